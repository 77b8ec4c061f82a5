/*
 * Builds a single-photo frame editor. The user's photo sits under a downloaded frame inside a
 * canvas layout sized to that frame, and stickers and text overlays are stacked on top. Glide
 * loads the photo into editBitmap, the base for every GPUImage effect and contrast pass, and into
 * originalBitmap, which the "none" effect shows; brightness is a color filter on the view, and
 * flip replaces editBitmap. Tabs in onClick hide all other panels, toggle their own sliding panel
 * and recolour through highlightTab, while back closes panels before leaving. Frames come from a
 * Firebase value listener and are shown newest key first. Saving deselects overlays, captures the
 * canvas drawing cache, stores it in the application bitmap cache on a background task, then opens
 * EditFrameActivity after an interstitial.
 */
package com.fenrolia.cakeanniversary;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.firebase.database.ValueEventListener;

import sticker.StickerView;

import com.fenrolia.cakeanniversary.text.TextStickerView;

import utils.AppUtils;
import com.fenrolia.cakeanniversary.util.ImageTouchListener;

/**
 * Serves as the click listener for the seven tab layouts and passes itself to the
 * ImageTouchListener on mainImage as a PhotoEditor; TextEditorFragment.TextEditor is the other
 * role it takes.
 */
public class CakeSingleEditActivity extends AppCompatActivity implements View.OnClickListener, TextEditorFragment.TextEditor, ImageTouchListener.PhotoEditor {

    /**
     * canvasHeight and screenWidth are set by computeCanvasSize and bound every frame scaled by
     * AppUtils.scaleToFit, so they must be set before any frame load completes.
     */
    int canvasHeight;
    /**
     * textColor, backTextColor, text and typeface hold the attributes of the text being edited;
     * saveTextState writes them and the public getters read them back, so before any edit they are
     * 0, 0, null and null.
     */
    int textColor;
    int backTextColor;
    String text;

    private ImageView adjustIcon;
    private ImageView effectIcon;
    private TextView effectText;
    private LinearLayout filterLayout;
    private LinearLayout textLayout;
    private TextView textText;
    private TextView flipText;
    private TextView brightnessText;
    private TextView frameText;
    ProgressBar loadingBar;
    private TextView galleryText;
    private TextView stickerText;
    private ImageView textIcon;
    private ImageView frameIcon;
    private ImageView stickerIcon;
    private LinearLayout galleryLayout;
    private LinearLayout frameLayout;
    private LinearLayout stickerLayout;
    private ImageView galleryIcon;
    private LinearLayout brightnessLayout;
    private LinearLayout flipLayout;
    private ImageView flipIcon;
    private RelativeLayout adjustLayout;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private HorizontalScrollView effectsScroll;
    /**
     * The bitmap shown here can differ from editBitmap, because effects and contrast change only
     * what is displayed.
     */
    ImageView mainImage;
    private ImageView frameImage;
    private LinearLayout topLayout;
    ProgressDialog progressDialog;
    private LinearLayout bottomLayout;
    Typeface typeface;
    /**
     * Raw result of the last Glide photo load; mainImage shows it right after loading.
     */
    private Bitmap loadedBitmap;
    /**
     * contrast and brightness mirror the seek bar progress so the bars can be restored when the
     * adjust panel reopens or selectFirstImage runs.
     */
    int contrast;
    int brightness;
    private RecyclerView frameRecycler;
    /**
     * Starts as the same object as editBitmap in loadImage; a flip replaces editBitmap only, so
     * the "none" effect goes back to the unflipped photo.
     */
    private Bitmap originalBitmap;
    /**
     * Base that every effect and contrast pass starts from; its null value is the "no photo yet"
     * check used by the effect, adjust and flip tools.
     */
    private Bitmap editBitmap;
    /**
     * URL of the frame last picked from the frame list; the URL from the starting Intent lives
     * only in a local variable in onCreate.
     */
    private String frameUrl;
    int screenWidth;
    private String imageUri;
    private RelativeLayout canvasLayout;
    /**
     * Replaced with a new list on every database change; each FrameAdapter keeps the list it was
     * built with.
     */
    private ArrayList<ModelFrame> frames;
    /**
     * frameQuery and framesListener are kept together so onDestroy can detach the listener from
     * the same query.
     */
    private Query frameQuery;
    private ValueEventListener framesListener;
    /**
     * Sticker in edit mode; stays null until the first sticker is added.
     */
    public StickerView currentSticker;
    /**
     * Stickers in the order onBringToFront maintains, with the last entry counted as the front
     * one.
     */
    private ArrayList<View> stickerViews;
    /**
     * Static, so it outlives the activity instance; onBackPressed and onDestroy set it to null to
     * release the old text view.
     */
    public static TextStickerView currentText;

    /**
     * Builds a bitmap with the source's full width and height through an identity scale matrix,
     * with filtering on; loadImage uses the result as editBitmap.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale((float) 1, (float) 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * flip 1 mirrors top to bottom by scaling y by -1, and flip 2 mirrors left to right by scaling
     * x by -1; any other value returns null. The flip tab passes 2, so two taps restore the first
     * orientation.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, int flip) {
        Matrix matrixHorizontal = new Matrix();
        Matrix matrixVertical = new Matrix();

        switch (flip) {
            case 1:
                matrixVertical.preScale((float) 1, (float) -1);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrixVertical, true);
            case 2:
                matrixHorizontal.preScale((float) -1, (float) 1);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrixHorizontal, true);
        }
        return null;
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable has that name, and addSticker then passes
     * 0 on to setImageResource.
     */
    private int getDrawableId(String name) {
        String pkgName = getPackageName();
        return getResources()
                .getIdentifier(pkgName + ":drawable/" + name, null, null);
    }

    /**
     * Moves from one parent width to the right to the laid-out position over 500 ms, speeding up
     * as it goes; createSlideOutAnimation is the mirror image.
     */
    private Animation createSlideInAnimation() {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        in.setDuration(500);
        in.setInterpolator(new AccelerateInterpolator());
        return in;
    }

    /**
     * Run by a Handler one second after buttonClicked shows the dialog, so it relies on
     * progressDialog being the dialog created there.
     */
    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * A touch on the canvas background takes stickers out of edit mode; returning false leaves the
     * touch unconsumed so the layout's own handling still runs.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        deselectSticker();
        return false;
    }

    /**
     * Loads a frame picked from the frame list. The bitmap is scaled by AppUtils.scaleToFit to fit
     * screenWidth by canvasHeight, and the canvas is resized to exactly the scaled frame so photo,
     * stickers and text share its bounds. Unlike the frame load in onCreate, this path neither
     * reveals mainImage nor reloads the photo; FrameViewHolder.onItemClick handles visibility.
     */
    private void loadFrameImage(String url) {
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    private void showFrame(final Bitmap frameBitmap) {
                        Bitmap frame = AppUtils.scaleToFit(frameBitmap, screenWidth, canvasHeight);
                        resizeCanvas(frame.getWidth(), frame.getHeight());
                        frameImage.setImageBitmap(frame);
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // runOnUiThread keeps the view changes in showFrame on the UI thread.
                        runOnUiThread(() -> showFrame(resource));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure only a toast appears; the canvas keeps its previous size and
                        // frame.
                        Toast.makeText(getApplicationContext(), getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Clears every tab highlight before leaving, so the tabs show as unselected when the user
     * returns.
     */
    private void openEditFrameActivity() {
        highlightTab(null);
        Intent i = new Intent(this, EditFrameActivity.class);
        startActivity(i);
    }

    /**
     * Stores the chosen text's attributes in the fields that getTextColor, getBackTextColor,
     * getTextTypeface and getText return; editSelectedText calls it just before opening the editor
     * in edit mode.
     */
    private void saveTextState(int color, int backcolor, Typeface typeface, String text) {
        textColor = color;
        this.text = text;
        this.typeface = typeface;
        backTextColor = backcolor;
    }

    /**
     * selectedTab is compared by reference with the four icon views, and only those tabs get their
     * icon and label reset when their panel closes. Opening a panel changes no highlight, because
     * onClick has already called highlightTab.
     */
    private void toggleTabPanel(View panel, View selectedTab) {

        // A visible panel slides out and a hidden one slides in.
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
            if (selectedTab == adjustIcon) {
                adjustIcon.setImageResource(R.drawable.unselectedadjust);
                brightnessText.setTextColor(this.getResources().getColor(R.color.white));
            } else if (selectedTab == effectIcon) {
                effectIcon.setImageResource(R.drawable.unselectedeffect);
                effectText.setTextColor(this.getResources().getColor(R.color.white));
            } else if (selectedTab == stickerIcon) {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                stickerText.setTextColor(this.getResources().getColor(R.color.white));
            } else if (selectedTab == frameIcon) {
                frameIcon.setImageResource(R.drawable.unselectedframe);
                frameText.setTextColor(this.getResources().getColor(R.color.white));
            }
        } else {
            panel.startAnimation(createSlideInAnimation());
            panel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens FishBun's album for exactly one image (minimum and maximum count 1), with no camera,
     * no detail view and accent-coloured bars.
     */
    private void openImagePicker() {
        com.sangcomz.fishbun.FishBun
                .with(CakeSingleEditActivity.this)
                .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter())
                .setIsUseDetailView(false)
                .setMaxCount(1)
                .setMinCount(1)
                .setPickerSpanCount(4)
                .setActionBarColor(ContextCompat
                        .getColor(getApplicationContext(), R.color.colorAccent), ContextCompat
                        .getColor(getApplicationContext(), R.color.colorAccent), false)
                .setActionBarTitleColor(Color.WHITE)
                .setAlbumSpanCount(2, 4)
                .setButtonInAlbumActivity(false)
                .setCamera(false)
                .setReachLimitAutomaticClose(false)
                .setAllViewTitle("All")
                .setActionBarTitle("Image Library")
                .textOnImagesSelectionLimitReached("Do not select more then one")
                .textOnNothingSelected("Nothing Selected")
                .startAlbum();
    }


    /**
     * Adds the fragment into fl_texteditorfragment and pushes it on the back stack, so
     * exitTextEditor can close it with popBackStack and onBackPressed can find it by that
     * container id. editSelectedText passes true and the text tab passes false.
     */
    private void showTextEditor(boolean edit) {
        TextEditorFragment textEditor = TextEditorFragment.newInstance(edit);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, textEditor).addToBackStack(TextEditorFragment.class.getName()).commit();
    }


    /**
     * Moves from the laid-out position to one parent width to the right over 500 ms; callers set
     * the panel GONE right after starting it.
     */
    private Animation createSlideOutAnimation() {
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        out.setDuration(500);
        out.setInterpolator(new AccelerateInterpolator());
        return out;
    }

    /**
     * Below Android 10 the AppUtils picker is tried only when storage permission is held, and
     * without it FishBun's album opens directly. From Android 10 up the AppUtils picker is always
     * tried first. Whenever it is tried, useImageLibrary is set to false beforehand and to true if
     * tryPickImage returns false and FishBun opens instead; the no-permission path leaves the flag
     * untouched.
     */
    private void checkPermissionAndPickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (hasStoragePermission()) {
                AnniCakeApplication.useImageLibrary = false;
                if (!AppUtils.getImagePicker(this).tryPickImage(CakeSingleEditActivity.this)) {
                    AnniCakeApplication.useImageLibrary = true;
                    openImagePicker();
                }
            } else {
                openImagePicker();
            }
        } else {
            AnniCakeApplication.useImageLibrary = false;
            if (!AppUtils.getImagePicker(this).tryPickImage(CakeSingleEditActivity.this)) {
                AnniCakeApplication.useImageLibrary = true;
                openImagePicker();
            }

        }
    }

    /**
     * Reverses in place; because the query is ordered by key, the list then shows the highest key
     * first.
     */
    private void reverseFrames(List<ModelFrame> frames) {
        Collections.reverse(frames);
    }

    /**
     * Only a visible panel is animated out, so onClick can call this for every other panel without
     * playing animations on panels that are already hidden.
     */
    private void hidePanel(View panel) {

        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
        }

    }

    /**
     * TextStickerView.deselect takes the view to clear, here the current text itself.
     */
    private void deselectText() {
        if (currentText != null) {
            currentText.deselect(currentText);
        }
    }


    private void setMainImage(Bitmap image) {
        mainImage.setImageBitmap(image);
    }

    /**
     * Stickers and text are deselected first so their edit borders and handles are not drawn into
     * the saved picture. Turning the drawing cache off destroys any older cache, so
     * getDrawingCache renders canvasLayout as it looks now, with photo, frame, stickers and text.
     * The bitmap then goes to SaveFrameTask, and an exception while starting the task is only
     * printed.
     */
    private void saveImage() {

        deselectSticker();
        deselectText();
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap completeFrame = canvasLayout.getDrawingCache();

        System.gc();

        try {
            new SaveFrameTask().execute(completeFrame);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Resets all seven tab icons and labels to their unselected white look, then marks in yellow
     * only the tab whose layout matches selected by reference. Passing null, or any view that is
     * not one of these layouts, leaves every tab unselected. The brightness tab is matched through
     * adjustLayout, the panel view, which is what onClick passes for it.
     */
    private void highlightTab(View selected) {
        adjustIcon.setImageResource(R.drawable.unselectedadjust);
        effectIcon.setImageResource(R.drawable.unselectedeffect);
        stickerIcon.setImageResource(R.drawable.unselectedsticker);
        frameIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);

        frameText.setTextColor(this.getResources().getColor(R.color.white));
        galleryText.setTextColor(this.getResources().getColor(R.color.white));
        flipText.setTextColor(this.getResources().getColor(R.color.white));
        brightnessText.setTextColor(this.getResources().getColor(R.color.white));
        stickerText.setTextColor(this.getResources().getColor(R.color.white));
        textText.setTextColor(this.getResources().getColor(R.color.white));
        effectText.setTextColor(this.getResources().getColor(R.color.white));

        if (selected != null) {
            if (selected == flipLayout) {
                flipIcon.setImageResource(R.drawable.selectedflip);
                flipText.setTextColor(this.getResources().getColor(R.color.yellow));
            } else if (selected == adjustLayout) {
                adjustIcon.setImageResource(R.drawable.selectedadjust);
                brightnessText.setTextColor(this.getResources().getColor(R.color.yellow));

            } else if (selected == filterLayout) {
                effectIcon.setImageResource(R.drawable.selectedeffect);

                effectText.setTextColor(this.getResources().getColor(R.color.yellow));
            } else if (selected == stickerLayout) {
                stickerIcon.setImageResource(R.drawable.selectedsticker);

                stickerText.setTextColor(this.getResources().getColor(R.color.yellow));
            } else if (selected == frameLayout) {
                frameIcon.setImageResource(R.drawable.selectedframe);

                frameText.setTextColor(this.getResources().getColor(R.color.yellow));
            } else if (selected == galleryLayout) {
                galleryIcon.setImageResource(R.drawable.selectedgallery);

                galleryText.setTextColor(this.getResources().getColor(R.color.yellow));
            } else if (selected == textLayout) {
                textIcon.setImageResource(R.drawable.selectedtext);

                textText.setTextColor(this.getResources().getColor(R.color.yellow));
            }
        }


    }

    /**
     * Keeps one sticker in edit mode at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void setCurrentSticker(StickerView stickerView) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }


    /**
     * Builds a new adapter over the current frames list on each call, so the list reflects the
     * latest database snapshot.
     */
    private void populateFrameList() {
        FrameAdapter frameAdapter = new FrameAdapter(frames);
        frameRecycler.setAdapter(frameAdapter);

    }

    /**
     * bitmap takes priority, and id is used only when bitmap is null, as the sticker list passes
     * it. Each new sticker spans the whole canvas and becomes the selected one at once.
     */
    private void addSticker(int id, Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);

        if (bitmap == null) {
            sticker.setImageResource(id);
        } else {
            sticker.setBitmap(bitmap);
        }

        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelect(StickerView stickerView) {
                // currentSticker is already set by the time a sticker can be touched, since
                // addSticker selects each sticker as it is added; the touched one takes its place
                // in edit mode.
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onDelete() {
                // Removes this listener's own sticker from both the list and the canvas.
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews, where the last entry counts as the
                // front; one that is already last is left alone. For example, stickers A, B, C
                // with A brought forward become B, C, A.
                int currentIndex = stickerViews.indexOf(stickerView);
                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                StickerView topSticker = (StickerView) stickerViews.remove(currentIndex);
                stickerViews.add(stickerViews.size(), topSticker);
            }
        });

        // MATCH_PARENT makes each sticker view span the whole canvas.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasLayout.addView(sticker, layoutParams);
        stickerViews.add(sticker);
        setCurrentSticker(sticker);
    }

    private boolean hasStoragePermission() {
        return AppUtils.getImagePicker(CakeSingleEditActivity.this).hasStoragePermission();
    }

    /**
     * canvasHeight is the screen height minus the bars above and below. For example, a 1920 px
     * screen with a 150 px fivezero, a 126 px fourtwo and a 72 px bannerHeight gives 1920 - 348 =
     * 1572. screenWidth is the full display width.
     */
    private void computeCanvasSize() {
        int bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int actionBarHeight = Math.round(getResources().getDimension(R.dimen.fivezero));
        int bottomHeight = Math.round(getResources().getDimension(R.dimen.fourtwo));
        int dynamicHeight = displayMetrics.heightPixels;
        canvasHeight = dynamicHeight - (actionBarHeight + bottomHeight + bannerHeight);
        int dynamicWidth = displayMetrics.widthPixels;
        screenWidth = dynamicWidth;
    }

    /**
     * Writes the new size into canvasLayout's existing layout params and asks both it and
     * topLayout to lay out again. For example, a frame scaled to 1080 by 1350 makes the canvas
     * 1080 by 1350.
     */
    private void resizeCanvas(int width, int height) {
        canvasLayout.getLayoutParams().height = height;
        canvasLayout.getLayoutParams().width = width;
        canvasLayout.requestLayout();
        topLayout.requestLayout();
    }


    /**
     * These getters and getTextTypeface return whatever saveTextState stored last.
     */
    public int getBackTextColor() {
        return backTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }


    /**
     * Attaches a lasting value listener at AppUtils.framesPath, ordered by key. Firebase calls
     * onDataChange once with the current data and again after every change, and each call rebuilds
     * frames from scratch and resets the adapter. The listener is kept in framesListener so
     * onDestroy can remove it.
     */
    public void loadFrames() {
        frameQuery = FirebaseDatabase.getInstance().getReference().child(AppUtils.framesPath).orderByKey();
        framesListener = frameQuery.addValueEventListener(new ValueEventListener() {
                           @Override
                           public void onDataChange(DataSnapshot dataSnapshot) {
                               frames = new ArrayList<>();
                               List<ModelFrame> frameList = new ArrayList<>();
                               // Children arrive in key order because of orderByKey, and each is
                               // mapped onto ModelFrame.
                               for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                   ModelFrame o = ds.getValue(ModelFrame.class);
                                   frameList.add(o);
                               }
                               // An empty snapshot leaves frames empty, and the new adapter then
                               // shows no items.
                               if (frameList.size() > 0) {
                                   reverseFrames(frameList);
                                   frames.addAll(frameList);
                               }
                               populateFrameList();
                           }

                           // A cancelled read is ignored, so the frame list stays as it was.
                           @Override
                           public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                           }
                       });
    }


    public Typeface getTextTypeface() {
        return typeface;
    }

    /**
     * The previous text is deselected before the new one is stored, so at most one text shows as
     * selected.
     */
    public void selectText(TextStickerView textSticker) {
        deselectText();
        currentText = textSticker;
    }

    /**
     * After removal currentText is null, so edit and update calls do nothing until another text is
     * added or touched.
     */
    public void removeSelectedText() {
        if (currentText != null) {
            canvasLayout.removeView(currentText);
            currentText = null;
        }
    }


    /**
     * FLAG_FULLSCREEN is set as the editor closes; popBackStack removes the fragment
     * asynchronously, not within this call.
     */
    public void exitTextEditor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }


    /**
     * Loads imageUri as a bitmap sized for a 640 by 480 target. The listener stores the result on
     * the UI thread: loadedBitmap is shown in mainImage, and editBitmap and originalBitmap both
     * become the result of copyBitmap, which drops any earlier flip. onCreate calls this at once
     * and again once its frame is shown, and onActivityResult calls it after a new pick.
     * Exceptions from the blocking get are printed and otherwise ignored.
     */
    public void loadImage() {
        try {

            com.bumptech.glide.Glide
                    .with(getApplicationContext())
                    .asBitmap()
                    .load(imageUri)

                    .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                        private void applyLoadedBitmap(Bitmap loadedBitmap) {
                            CakeSingleEditActivity.this.loadedBitmap = loadedBitmap;
                            // A null bitmap leaves the previous photo and working bitmaps in
                            // place.
                            if (CakeSingleEditActivity.this.loadedBitmap != null) {
                                editBitmap = copyBitmap(CakeSingleEditActivity.this.loadedBitmap);

                                // Both fields point at one bitmap here; only a later flip
                                // separates them.
                                originalBitmap = editBitmap;
                                mainImage.setImageBitmap(CakeSingleEditActivity.this.loadedBitmap);

                            }
                        }

                        @Override
                        public boolean onResourceReady(
                                Bitmap resource,
                                Object model,
                                com.bumptech.glide.request.target.Target<Bitmap> target,
                                com.bumptech.glide.load.DataSource dataSource,
                                boolean isFirstResource) {
                            runOnUiThread(() -> applyLoadedBitmap(resource));
                            // Returning false lets Glide carry on with its normal delivery as
                            // well.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                            // Only a toast appears; the previous photo stays in place.
                            Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    })
                    .submit(640, 480)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only clears edit mode; currentSticker keeps its reference, so a later touch or add can
     * switch it off again.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Shows a dialog, applies the filter that matches the tapped view's id, and dismisses the
     * dialog one second later. Each filter starts from editBitmap, so effects replace each other
     * instead of stacking: sepia then monochrome gives a monochrome photo with no sepia. "None"
     * shows originalBitmap, the photo as loaded before any flip. An unmatched id applies nothing,
     * but the dialog is still shown and dismissed.
     */
    public void buttonClicked(View v) {
        if (editBitmap != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();


            if (v.getId() == R.id.effect_none) {
                setMainImage(originalBitmap);
            } else if (v.getId() == R.id.e_amatorka) {
                applyEffect(FilterTools.FilterType.LOOKUP_AMATORKA);
            } else if (v.getId() == R.id.e_colorbalance) {
                applyEffect(FilterTools.FilterType.COLOR_BALANCE);
            } else if (v.getId() == R.id.e_contrast) {
                applyEffect(FilterTools.FilterType.CONTRAST);
            } else if (v.getId() == R.id.e_emboss) {
                applyEffect(FilterTools.FilterType.EMBOSS);
            } else if (v.getId() == R.id.e_exposure) {
                applyEffect(FilterTools.FilterType.EXPOSURE);
            } else if (v.getId() == R.id.e_falsecolor) {
                applyEffect(FilterTools.FilterType.FALSE_COLOR);
            } else if (v.getId() == R.id.e_gamma) {
                applyEffect(FilterTools.FilterType.GAMMA);
            } else if (v.getId() == R.id.e_haze) {
                applyEffect(FilterTools.FilterType.HAZE);
            } else if (v.getId() == R.id.e_hightlightshadow) {
                applyEffect(FilterTools.FilterType.LEVELS_FILTER_MIN);
            } else if (v.getId() == R.id.e_hue) {
                applyEffect(FilterTools.FilterType.HUE);
            } else if (v.getId() == R.id.e_kuwahra) {
                applyEffect(FilterTools.FilterType.KUWAHARA);
            } else if (v.getId() == R.id.e_monochrome) {
                applyEffect(FilterTools.FilterType.MONOCHROME);
            } else if (v.getId() == R.id.e_posterize) {
                applyEffect(FilterTools.FilterType.POSTERIZE);
            } else if (v.getId() == R.id.e_saturation) {
                applyEffect(FilterTools.FilterType.SATURATION);
            } else if (v.getId() == R.id.e_sepia) {
                applyEffect(FilterTools.FilterType.SEPIA);
            } else if (v.getId() == R.id.e_sharpness) {
                applyEffect(FilterTools.FilterType.SHARPEN);
            } else if (v.getId() == R.id.e_tonecurve) {
                applyEffect(FilterTools.FilterType.TONE_CURVE);
            } else if (v.getId() == R.id.e_vintage) {
                applyEffect(FilterTools.FilterType.VIGNETTE);
            }

            final CakeSingleEditActivity cakeSingleEditActivity = this;
            // new Handler() binds to the calling thread's looper, the UI thread here, and the
            // dismissal runs 1000 ms later.
            new Handler().postDelayed(cakeSingleEditActivity::dismissProgress, 1000);
        } else {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no text is selected; otherwise stores its attributes in the shared fields
     * so the editor can start from them.
     */
    public void editSelectedText() {
        if (currentText != null) {
            saveTextState(currentText.getTextColor(), currentText.getBackTextColor(), currentText.getTypeFace(), currentText.getText());
            showTextEditor(true);
        }
    }

    /**
     * Color and background are always applied, the typeface only when non-null, and the words only
     * when color is non-zero. For example, a call with color 0 sets the color to 0 and updates the
     * background but keeps the old words.
     */
    public void updateSelectedText(int color, int backcolor, Typeface typeface, String text) {
        if (currentText != null) {
            currentText.setTextColor(color);
            if (typeface != null) {
                currentText.setTypefaceN(typeface);
            }
            currentText.setBackTextColor(backcolor);
            if (color != 0) {
                currentText.setText(text);
            }
        }
    }

    /**
     * Two result paths run independently. For any RESULT_OK, the AppUtils picker gets the result,
     * and its callback loads a file only when the request code is 34962. Separately, request code
     * 27 reads a Uri list from the "intent_path" extra. The gallery icon is reset afterwards in
     * every case, including cancellation.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            AppUtils.getImagePicker(this).handleActivityResult(requestCode, resultCode, data, CakeSingleEditActivity.this, new pl.aprilapps.easyphotopicker.EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(pl.aprilapps.easyphotopicker.MediaFile[] list, pl.aprilapps.easyphotopicker.MediaSource source) {
                    // An empty list shows a toast; a non-empty list under any request code other
                    // than 34962 is ignored here.
                    if (list.length > 0) {
                        if (requestCode == 34962) {
                            imageUri = Uri.fromFile(list[0].getFile()).toString();
                            if (imageUri != null) {
                                // setProgress(0) runs each bar's change listener when the value
                                // changes, so brightness and contrast return to 0 before the new
                                // photo loads.
                                brightnessSeekBar.setProgress(0);
                                contrastSeekBar.setProgress(0);

                                loadImage();
                            }

                        }
                    } else {
                        Toast.makeText(CakeSingleEditActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onImagePickerError(Throwable error, pl.aprilapps.easyphotopicker.MediaSource source) {
                    error.printStackTrace();
                }

                @Override
                public void onCanceled(pl.aprilapps.easyphotopicker.MediaSource source) {

                }
            });
        }

        if (requestCode == 27 && resultCode == RESULT_OK) {
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("intent_path");
            // The first Uri becomes the photo: Glide shows it in mainImage at once, and loadImage
            // then rebuilds the working bitmaps from it. Only the brightness bar is reset on this
            // path.
            if (uriList.size() > 0) {
                imageUri = uriList.get(0).toString();
                if (imageUri != null) {
                    brightnessSeekBar.setProgress(0);
                    com.bumptech.glide.Glide.with(CakeSingleEditActivity.this)
                            .load(imageUri).into(mainImage);

                    loadImage();

                }

            }
        }
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
    }

    @Override
    public void onBackPressed() {
        // Every back press clears the tab highlight, including one that only closes a panel.
        highlightTab(null);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        // Back closes the first open panel in this order. Only when none is open does it leave,
        // and while a TextEditorFragment is present it calls exitTextEditor instead of finishing.
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hidePanel(adjustLayout);
        } else if (effectsScroll.getVisibility() == View.VISIBLE) {
            hidePanel(effectsScroll);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hidePanel(bottomLayout);
        } else if (frameRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(frameRecycler);
        } else {
            if (fragment instanceof TextEditorFragment) {
                exitTextEditor();
            } else {
                // currentText is static, so it is cleared before the activity finishes.
                currentText = null;
                super.onBackPressed();
            }
        }
    }

    /**
     * Every tap first takes stickers out of edit mode. Each tab then hides the other panels and
     * toggles or opens its own, so at most one panel is visible at a time. Brightness and flip
     * need a loaded photo (editBitmap not null) and otherwise only show a toast.
     */
    @Override
    public void onClick(View view) {
        deselectSticker();
        int id = view.getId();

        switch (id) {
            case R.id.llfilter:
                highlightTab(filterLayout);
                hidePanel(frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                toggleTabPanel(effectsScroll, effectIcon);
                break;

            // The text tab always opens the editor for a new text; editing an existing one goes
            // through editSelectedText.
            case R.id.lltext:
                highlightTab(textLayout);
                hidePanel(frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                hidePanel(effectsScroll);
                showTextEditor(false);


                break;

            case R.id.llbrightness:

                if (editBitmap != null) {
                    highlightTab(adjustLayout);
                    hidePanel(frameRecycler);
                    hidePanel(bottomLayout);
                    hidePanel(effectsScroll);

                    toggleTabPanel(adjustLayout, adjustIcon);
                    // The bars are set back to the stored values; when they already match, no
                    // listener runs and the shown image stays as it is.
                    brightnessSeekBar.setProgress(brightness);
                    contrastSeekBar.setProgress(contrast);
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.llsticker:
                highlightTab(stickerLayout);
                hidePanel(frameRecycler);
                hidePanel(effectsScroll);
                hidePanel(adjustLayout);
                toggleTabPanel(bottomLayout, stickerIcon);
                break;

            case R.id.llflip:
                if (editBitmap != null) {
                    // Flips the bitmap currently displayed, which may carry an effect or contrast
                    // pass, and makes the flipped result the new editBitmap. That bakes the shown
                    // effect into the base, so later effects apply on top of it, while
                    // originalBitmap keeps the unflipped photo. The cast relies on mainImage
                    // holding a BitmapDrawable, as setImageBitmap gives it.
                    Bitmap drawable = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    setMainImage(flipBitmap(drawable, 2));
                    editBitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    hidePanel(effectsScroll);
                    hidePanel(bottomLayout);
                    hidePanel(adjustLayout);
                    hidePanel(frameRecycler);
                    highlightTab(flipLayout);
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.llframe:
                highlightTab(frameLayout);
                hidePanel(effectsScroll);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                toggleTabPanel(frameRecycler, frameIcon);

                break;

            // Hides every panel and starts the picker chain; onActivityResult clears the gallery
            // highlight again.
            case R.id.llgallery:

                highlightTab(galleryLayout);
                hidePanel(frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(effectsScroll);
                hidePanel(adjustLayout);
                checkPermissionAndPickImage();

                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound first, computeCanvasSize runs before the frame load
        // whose callback needs screenWidth and canvasHeight, and mainImage stays hidden until that
        // frame is scaled and the canvas is resized to it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        // Allow file:// URIs to be passed to other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // StrictMode.disableDeathOnFileUriExposure is hidden from the public API, so it is
                // invoked through reflection; any failure is printed and startup continues.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        canvasLayout = findViewById(R.id.rlMain);
        topLayout = findViewById(R.id.ll_top);
        frameImage = findViewById(R.id.ivFrame);
        mainImage = findViewById(R.id.ivSinglePhto);
        effectIcon = findViewById(R.id.ivEffects);
        adjustIcon = findViewById(R.id.ivbrightness);
        brightnessSeekBar = findViewById(R.id.seekbarBrightness);
        contrastSeekBar = findViewById(R.id.seekbarContast);
        textIcon = findViewById(R.id.ivText);
        frameIcon = findViewById(R.id.ivframetools);
        galleryIcon = findViewById(R.id.ivgallery);
        effectsScroll = findViewById(R.id.scrollEffects);
        bottomLayout = findViewById(R.id.ll_bottomview);
        loadingBar = findViewById(R.id.progressbarmain);
        filterLayout = findViewById(R.id.llfilter);
        textLayout = findViewById(R.id.lltext);
        stickerLayout = findViewById(R.id.llsticker);
        brightnessLayout = findViewById(R.id.llbrightness);
        flipLayout = findViewById(R.id.llflip);
        frameLayout = findViewById(R.id.llframe);
        galleryLayout = findViewById(R.id.llgallery);
        frameText = findViewById(R.id.txt_frame);
        galleryText = findViewById(R.id.txt_gallery);
        flipText = findViewById(R.id.txt_flips);
        brightnessText = findViewById(R.id.txt_brightness);
        stickerText = findViewById(R.id.txt_sticker);
        textText = findViewById(R.id.txt_text);
        effectText = findViewById(R.id.txt_effects);
        adjustLayout = findViewById(R.id.llAdjust);

        // The touch listener on the photo receives this activity as its PhotoEditor.
        mainImage.setOnTouchListener(new ImageTouchListener(this));
        RecyclerView stickerRecycler = findViewById(R.id.rv_sticker);
        stickerIcon = findViewById(R.id.ivSticker);
        flipIcon = findViewById(R.id.ivFlip);
        frameRecycler = findViewById(R.id.mRecycleview);
        final CakeSingleEditActivity cakeSingleEditActivity = this;
        canvasLayout.setOnTouchListener(cakeSingleEditActivity::onCanvasTouch);

        final LinearLayoutManager frameManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameManager);
        final LinearLayoutManager stickerManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerManager);
        // Sticker names come from AppUtils.getStickerNames and are resolved to drawables by name,
        // both when bound and when tapped.
        StickerAdapter stickerAdapter = new StickerAdapter(AppUtils.getStickerNames());
        stickerRecycler.setAdapter(stickerAdapter);
        int spaceInPixels = getResources()
                .getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(spaceInPixels));
        // The frame list starts hidden and opens only from the frame tab.
        frameRecycler.setVisibility(View.GONE);
        frameRecycler.addItemDecoration(new SpacingItemDecoration(spaceInPixels));


        //Admob Banner
        AdView adView = findViewById(R.id.adView);
        // computeCanvasSize subtracts the smart banner height from the screen height to leave room
        // for this ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();


        // Brightness tool
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

                // Brightness is a color filter on the ImageView, not a bitmap change, so it stays
                // over whatever bitmap is shown, including after an effect or flip. It is not part
                // of editBitmap, but the saved capture includes it because the drawing cache draws
                // the view.
                brightness = progress;
                mainImage.setColorFilter(ColorFilterFactory.getBrightnessFilter(brightness));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Each change reruns the contrast filter from editBitmap with the raw progress as
                // its value, so moves do not add up, and any effect that was shown is replaced by
                // the contrast result.
                contrast = progress;
                applyContrastEffect(FilterTools.FilterType.CONTRAST, contrast);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });




        /*
         * Add onClickListeners to selection buttons
         * */
        textLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        Intent intent = getIntent();
        // The "Drawable" extra holds the frame URL and "imageUri" holds the photo; this local
        // frameUrl hides the field, which stays null until a frame is picked from the list.
        String frameUrl = intent.getStringExtra("Drawable");
        imageUri = intent.getStringExtra("imageUri");
        computeCanvasSize();
        // The photo loads once here and again in showFrame below, after the canvas has its frame
        // size.
        loadImage();

        // mainImage stays hidden until showFrame reveals it; a failed frame load leaves it hidden
        // and the loading bar showing.
        mainImage.setVisibility(View.GONE);

        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(frameUrl)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    private void showFrame(final Bitmap frameBitmap) {
                        Bitmap frame = AppUtils.scaleToFit(frameBitmap, screenWidth, canvasHeight);
                        resizeCanvas(frame.getWidth(), frame.getHeight());
                        frameImage.setImageBitmap(frame);
                        mainImage.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        loadImage();
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        runOnUiThread(() -> showFrame(resource));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        // Created before any sticker can be tapped, since addSticker and its listener use it.
        stickerViews = new ArrayList<>();
        loadFrames();

        // A static shared with CakeDualEditActivity; this screen sets it to "single".
        CakeDualEditActivity.themeName = "single";


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_next supplies the next item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the static text reference and detaches the database listener, so onDataChange stops
     * reaching this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentText = null;
        if (frameQuery != null) {
            frameQuery.removeEventListener(framesListener);
        }
    }

    /**
     * Home acts as back and so closes panels before leaving. Next hides all four panels, then
     * saves. Every item returns true, marking it as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.next) {
            hidePanel(frameRecycler);
            hidePanel(adjustLayout);
            hidePanel(bottomLayout);
            hidePanel(effectsScroll);
            saveImage();
        }
        return true;
    }

    /**
     * Builds a new text overlay and replaces zero or null inputs with defaults: color 0 becomes
     * white, while a background of 0 and a null typeface leave the view's own defaults. The view
     * is its own touch listener, is added last so it draws above earlier stickers and texts, and
     * becomes currentText after the old one is deselected.
     */
    public void addText(int color, int backcolor, Typeface typeface, String text) {
        final TextStickerView textSticker = new TextStickerView(this);
        textSticker.setText(text);
        if (typeface != null) {
            textSticker.setTypefaceN(typeface);
        }

        if (backcolor != 0) {
            textSticker.setBackTextColor(backcolor);
        }
        textSticker.setTextColor(color == 0 ? Color.WHITE : color);
        deselectText();
        textSticker.setOnTouchListener(textSticker);
        canvasLayout.addView(textSticker);
        currentText = textSticker;
    }

    /**
     * value is the contrast bar's raw progress as a float, and FilterTools.createFilterWithValue
     * turns it into the filter. Only what mainImage shows changes; editBitmap stays the same.
     * Without a photo, a toast is shown instead.
     */
    public void applyContrastEffect(FilterTools.FilterType type, float value) {
        if (editBitmap != null) {
            jp.co.cyberagent.android.gpuimage.GPUImage contrastEdit = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
            contrastEdit.setImage(editBitmap);
            contrastEdit.setFilter(FilterTools.createFilterWithValue(this, type, value));
            setMainImage(contrastEdit.getBitmapWithFilterApplied());
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the same GPUImage pass as applyContrastEffect, but with FilterTools' preset filter for
     * the type.
     */
    public void applyEffect(FilterTools.FilterType type) {
        if (editBitmap != null) {
            jp.co.cyberagent.android.gpuimage.GPUImage effectEditor = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
            effectEditor.setImage(editBitmap);
            effectEditor.setFilter(FilterTools.createFilter(this, type));
            setMainImage(effectEditor.getBitmapWithFilterApplied());
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears sticker edit mode and, when a photo is loaded, pushes the stored brightness and
     * contrast back onto the bars; when the values already match, no listener runs.
     */
    public void selectFirstImage() {
        deselectSticker();

        if (editBitmap != null) {
            brightnessSeekBar.setProgress(brightness);
            contrastSeekBar.setProgress(contrast);
        }
    }

    /**
     * Hands the captured canvas to the application's bitmap cache off the UI thread, then shows an
     * interstitial and opens EditFrameActivity when it is done. As an inner class it holds the
     * activity until it completes.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                // The application cache is cleared, then the capture is stored under the key
                // "FrameFinal"; any exception makes the task report false.
                AnniCakeApplication.getInstance().clearBitmapCache();
                Bitmap combinedImage = bitmaps[0];
                AnniCakeApplication.getInstance().putBitmap("FrameFinal", combinedImage);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The success flag is not read here; onSaveDone runs as the ad's completion callback.
            final SaveFrameTask task = this;
            AdsManager
                    .getInstance()
                    .showInterstitial(CakeSingleEditActivity.this, () -> task.onSaveDone(),
                            true, true);

        }


        private void onSaveDone() {
            // Static flag on the application class, set before the next screen opens.
            AnniCakeApplication.frameSaved = true;

            CakeSingleEditActivity.this.openEditFrameActivity();
        }
    }

    /**
     * Shows one thumbnail per frame from the list it was built with; tapping an item loads that
     * frame's full image into the canvas.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ModelFrame> frameList;
        LayoutInflater inflater;

        private FrameAdapter(ArrayList<ModelFrame> frames) {
            frameList = frames;
            // A new adapter always starts with a null inflater, so the system inflater is fetched
            // once per adapter.
            if (inflater == null)
                inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getItemCount() {
            return frameList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final FrameViewHolder frameHolder = (FrameViewHolder) holder;
            ModelFrame frame = frameList.get(position);
            // Clearing the image and showing the spinner first keeps a recycled row from showing
            // the previous frame's thumbnail while the new one loads.
            frameHolder.frameImage.setImageBitmap(null);
            frameHolder.progressBar.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide
                    .with(CakeSingleEditActivity.this)
                    .load(frame.getFthumburl())
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                com.bumptech.glide.request.target.Target<Drawable> target,
                                com.bumptech.glide.load.DataSource dataSource,
                                boolean isFirstResource) {
                            // Both outcomes hide the spinner; returning false lets Glide still set
                            // the thumbnail or its error drawable.
                            frameHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            frameHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(frameHolder.frameImage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.displayview,
                    parent, false);
            return new FrameViewHolder(view);
        }


        class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView frameImage;


            private FrameViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressbar);
                frameImage = itemView.findViewById(R.id.img_display);

                final FrameViewHolder frameHolder = this;
                // The click listener is set once per holder and reads the adapter position at tap
                // time, so a recycled holder picks the frame it currently shows.
                itemView.setOnClickListener(frameHolder::onItemClick);
            }

            /**
             * Starts two loads for the same URL. loadFrameImage scales the frame to the screen,
             * resizes the canvas and sets frameImage, while this direct request also targets
             * frameImage and its listener restores the loading bar and photo once the image is
             * ready. On failure the loading bar stays visible and the photo stays hidden.
             */
            private void onItemClick(View view) {
                frameUrl = frameList.get(getAdapterPosition()).getUrl();
                loadingBar.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
                loadFrameImage(frameUrl);
                com.bumptech.glide.Glide
                        .with(CakeSingleEditActivity.this)
                        .load(frameUrl)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(
                                    Drawable resource,
                                    Object model,
                                    com.bumptech.glide.request.target.Target<Drawable> target,
                                    com.bumptech.glide.load.DataSource dataSource,
                                    boolean isFirstResource) {
                                loadingBar.setVisibility(View.GONE);
                                mainImage.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                return false;
                            }
                        })
                        .into(CakeSingleEditActivity.this.frameImage);
            }
        }


    }

    /**
     * Lists sticker drawables by resource name; tapping one adds it to the canvas.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> stickerNames;


        StickerAdapter(ArrayList<String> list) {
            stickerNames = list;
        }

        @Override
        public int getItemCount() {
            return stickerNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                StickerViewHolder stickerHolder = (StickerViewHolder) holder;
                // Uses the same lookup as getDrawableId, which yields 0 when the name has no
                // drawable.
                int id = getResources()
                        .getIdentifier(getPackageName() + ":drawable/" + stickerNames.get(position), null, null);

                com.bumptech.glide.Glide
                        .with(CakeSingleEditActivity.this)
                        .load(id)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(
                                    Drawable resource,
                                    Object model,
                                    com.bumptech.glide.request.target.Target<Drawable> target,
                                    com.bumptech.glide.load.DataSource dataSource,
                                    boolean isFirstResource) {
                                stickerHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                stickerHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(stickerHolder.stickerImage);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview,
                    parent, false);
            return new StickerViewHolder(view);
        }


        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;

            ProgressBar progressBar;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.img_display);
                progressBar = itemView.findViewById(R.id.progressbar);
                final StickerViewHolder stickerHolder = this;
                // Only the image, not the whole row, is clickable, unlike in the frame list.
                stickerImage.setOnClickListener(stickerHolder::onImageClick);
            }

            private void onImageClick(View view) {
                // The drawable is resolved again from its name at tap time and added with a null
                // bitmap, so addSticker uses the resource id.
                addSticker(getDrawableId(stickerNames.get(getAdapterPosition())), null);

            }
        }


    }
}
