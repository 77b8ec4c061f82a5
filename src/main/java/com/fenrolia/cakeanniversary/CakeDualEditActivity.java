/*
 * Lets the user place two photos inside a frame, edit each photo's brightness, contrast, effect
 * and mirror image, lay image stickers and text stickers on top, and then capture the whole canvas
 * as one bitmap. activeImageIndex (1 or 2) picks the slot that the picker, the seek bars, flip and
 * the effect buttons act on, and each slot keeps its own working bitmap, original bitmap,
 * brightness, contrast and needs-load flag. A photo arrives through checkPermissionAndPickImage,
 * then onActivityResult stores selectedImageUri and loadSelectedImage decodes it into the active
 * slot. Frames come from a Firebase list shown by FrameAdapter, and tapping one reloads
 * frameImage, after which FrameLoadListener puts the photos and placeholders back. Saving draws
 * canvasLayout into a bitmap that SaveFrameTask puts in the application cache before
 * EditFrameActivity opens.
 */
package com.fenrolia.cakeanniversary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import sticker.StickerView;
import com.fenrolia.cakeanniversary.text.TextStickerView;
import util.AppHelper;
import com.fenrolia.cakeanniversary.util.ImageTouchListener;

public class CakeDualEditActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, TextEditorFragment.TextEditor, ImageTouchListener.PhotoEditor {

    /**
     * Shows the frame picture. onCreate loads the intent's "Drawable" URL into it, and
     * onFrameClick replaces it with the URL of a tapped frame.
     */
    private ImageView frameImage;

    ImageView firstPhotoView;

    /**
     * Placeholder views come in five pairs (top, bottom, left, right, center). Suffix 1 belongs to
     * the first photo slot and suffix 2 to the second. The frame's dir code decides which view of
     * each pair is shown, and loading a photo hides all five views of its slot.
     */
    ImageView topView1;
    ImageView topView2;
    ImageView bottomView1;
    ImageView bottomView2;
    ImageView leftView1;
    ImageView leftView2;

    ImageView rightView1;
    ImageView rightView2;
    ImageView centerView1;
    ImageView centerView2;
    private String selectedFrameUrl;

    private ImageView adjustIcon;
    /**
     * True while tapping slot 1 should open the picker. selectFirstImage clears it before picking,
     * a cancelled pick that leaves the slot empty sets it back, and FrameLoadListener shows
     * placeholders only while this flag or secondNeedsLoad is true.
     */
    boolean firstNeedsLoad = true;
    boolean secondNeedsLoad = true;
    private ImageView textIcon;
    private ImageView frameIcon;

    private ImageView flipIcon;

    private LinearLayout flipLayout;
    /**
     * Set to "dual" at the end of onCreate.
     */
    public static String themeName;
    /**
     * textContent, textColor, textBackColor and textTypeface hold what saveTextSettings copied
     * from the current text sticker, so the text editor can read it back through the getters. They
     * stay 0 or null until editSelectedText first runs.
     */
    String textContent;
    private ImageView galleryIcon;

    /**
     * Static, so it outlives this instance. It is set to null in removeSelectedText and when back
     * leaves the screen.
     */
    public static TextStickerView currentTextSticker;

    private ImageView effectsIcon;
    Typeface textTypeface;
    private ImageView stickerIcon;
    /**
     * The last bitmap Glide delivered in loadSelectedImage. The photo view shows this object,
     * while a copyBitmap result becomes the slot's working bitmap.
     */
    private Bitmap loadedBitmap;
    /**
     * Working bitmap of slot 2, and null until a photo loads. Effects and contrast render from it,
     * and flip replaces it. Effect output is only shown in the view and never stored here, so
     * every new effect starts again from this bitmap.
     */
    private Bitmap secondBitmap;
    /**
     * Set to the same object as secondBitmap when a photo loads. A later flip reassigns
     * secondBitmap only, so the effect_none button brings back the unflipped, unfiltered load.
     */
    private Bitmap secondOriginalBitmap;
    private RelativeLayout adjustPanel;

    ImageView secondPhotoView;

    private RecyclerView frameRecyclerView;
    /**
     * Rebuilt on every Firebase data change, highest key first.
     */
    private ArrayList<ModelFrame> frameList;
    private com.google.firebase.database.Query frameQuery;
    private com.google.firebase.database.ValueEventListener frameListListener;

    /**
     * Image stickers in stacking order. onDelete removes one from the list and from canvasLayout,
     * and onBringToFront moves one to the end of the list.
     */
    private ArrayList<View> stickerViews;
    /**
     * Last contrast progress for slot 1. selectFirstImage and the adjust tool put it back on the
     * seek bar.
     */
    int firstContrast;
    private LinearLayout textLayout;
    private LinearLayout adjustLayout;
    private LinearLayout effectsLayout;
    int secondContrast;
    private LinearLayout frameLayout;
    private LinearLayout stickerLayout;
    private TextView frameLabel;
    private FirebaseAnalytics analytics;
    private LinearLayout galleryLayout;
    private TextView galleryLabel;
    private TextView flipLabel;
    private TextView adjustLabel;
    private TextView stickerLabel;
    private TextView textLabel;
    private TextView effectsLabel;
    private Bitmap firstBitmap;

    private LinearLayout bottomLayout;
    private Bitmap firstOriginalBitmap;
    private RelativeLayout canvasLayout;

    private HorizontalScrollView effectsScrollView;

    /**
     * The default is replaced in onCreate by the intent's "dir" extra. The code chooses which
     * placeholder pair is shown once the first frame has loaded.
     */
    private String frameDir = "c";
    ProgressBar progressBar;

    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    /**
     * String form of the last picked image URI. loadSelectedImage passes it to Glide.
     */
    private String selectedImageUri;
    /**
     * The image sticker that is currently in edit mode. setActiveSticker and onSelect keep at most
     * one sticker in that state.
     */
    private StickerView activeSticker;
    int textBackColor;
    int textColor;

    int firstBrightness;
    ProgressDialog progressDialog;
    int secondBrightness;

    /**
     * Stays -1 until a slot is selected. Only the value 1 targets slot 1. showEditedBitmap, both
     * seek bar listeners and loadSelectedImage treat every other value, -1 included, as slot 2.
     */
    private int activeImageIndex = -1;

    /**
     * Adds an image sticker from the bitmap when one is given, or else from the drawable id. The
     * sticker is added to canvasLayout and stickerViews and then becomes the sticker in edit mode.
     * Its listener keeps stickerViews in step with the canvas on delete and reorders the list on
     * bring-to-front.
     */
    private void addOverlayImage(int drawableId, Bitmap bitmap) {
        final StickerView overlay = new StickerView(this);
        if (bitmap == null) {
            overlay.setImageResource(drawableId);
        } else {
            overlay.setBitmap(bitmap);
        }
        overlay.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelect(StickerView sticker) {
                // Moves edit mode from the previously active sticker to the tapped one.
                CakeDualEditActivity.this.activeSticker.setInEdit(false);
                CakeDualEditActivity.this.activeSticker = sticker;
                CakeDualEditActivity.this.activeSticker.setInEdit(true);
            }

            @Override
            public void onDelete() {
                CakeDualEditActivity.this.stickerViews.remove(overlay);
                CakeDualEditActivity.this.canvasLayout.removeView(overlay);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // Example: for the list [a, b, c], bringing a to the front removes index 0 and
                // appends it, giving [b, c, a]. A sticker that is already last is left where it
                // is.
                int position = CakeDualEditActivity.this.stickerViews.indexOf(sticker);
                if (position != CakeDualEditActivity.this.stickerViews.size() - 1) {
                    StickerView sticker2 = (StickerView) CakeDualEditActivity.this.stickerViews.remove(position);
                    CakeDualEditActivity.this.stickerViews.add(CakeDualEditActivity.this.stickerViews.size(), sticker2);
                }
            }
        });
        // Width and height -1 are MATCH_PARENT, so every image sticker spans the whole canvas.
        this.canvasLayout.addView(overlay, new RelativeLayout.LayoutParams(-1, -1));
        this.stickerViews.add(overlay);
        setActiveSticker(overlay);
    }

    private boolean hasStoragePermission() {
        return AppHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * Resolves a drawable by name in this app's package. getIdentifier returns 0 when there is no
     * drawable with that name.
     */
    private int getDrawableId(String name) {
        Resources resources = getResources();
        return resources.getIdentifier(getPackageName() + ":drawable/" + name, null, null);
    }

    /**
     * Moves the view from one parent width to the right into place over 500 ms, speeding up as it
     * goes.
     */
    private Animation createSlideInAnimation() {
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideIn.setDuration(500);
        slideIn.setInterpolator(new AccelerateInterpolator());
        return slideIn;
    }

    /**
     * The reverse of createSlideInAnimation: the view moves one parent width to the right over 500
     * ms.
     */
    private Animation createSlideOutAnimation() {
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOut.setDuration(500);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;
    }

    private void dismissProgressDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * Any touch on the canvas takes the active image sticker out of edit mode. Returning false
     * leaves the event unconsumed.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        clearActiveSticker();
        return false;
    }

    /**
     * Clears every tool highlight before EditFrameActivity opens. SaveFrameTask calls this once
     * the captured frame is cached.
     */
    private void openEditFrame() {
        resetToolIcons(null);
        startActivity(new Intent(this, EditFrameActivity.class));
    }

    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }

    /**
     * Passes an identity scale over the whole source to Bitmap.createBitmap with filtering on. The
     * result keeps the source's width and height.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Slides a visible panel out and resets the owner tool's icon and label, or slides a hidden
     * panel in. Only the adjust, effects, sticker and frame owners have an icon to reset here.
     * Highlighting on open is done separately by resetToolIcons in onClick.
     */
    private void toggleOptionPanel(View target, View owner) {
        if (target.getVisibility() == View.VISIBLE) {
            target.startAnimation(createSlideOutAnimation());
            target.setVisibility(View.GONE);
            if (owner == adjustLayout) {
                adjustIcon.setImageResource(R.drawable.unselectedadjust);
                adjustLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (owner == effectsLayout) {
                effectsIcon.setImageResource(R.drawable.unselectedeffect);
                effectsLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (owner == stickerLayout) {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                stickerLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (owner == frameLayout) {
                frameIcon.setImageResource(R.drawable.unselectedframe);
                frameLabel.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            target.startAnimation(createSlideInAnimation());
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only changes what the view shows. firstBitmap and secondBitmap stay as they are, so filtered
     * output never becomes a slot's working bitmap.
     */
    private void showEditedBitmap(Bitmap b) {
        ImageView imageView;
        if (this.activeImageIndex == 1) {
            imageView = this.firstPhotoView;
        } else {
            imageView = this.secondPhotoView;
        }
        imageView.setImageBitmap(b);
    }

    /**
     * Below API 29 the helper picker is tried only when storage permission is granted. Without
     * permission, or when the helper returns false, the library picker opens. useImageLibrary is
     * set false before the helper is tried and true when it returns false. Without permission it
     * is left unchanged.
     */
    private void checkPermissionAndPickImage() {
        // From API 29 on, the helper picker is tried without any storage permission check.
        if (Build.VERSION.SDK_INT < 29) {
            if (hasStoragePermission()) {
                AnniCakeApplication.useImageLibrary = false;
                if (AppHelper.getInstance(this).tryPickImage(this)) {
                    return;
                }
                AnniCakeApplication.useImageLibrary = true;
            }
        } else {
            AnniCakeApplication.useImageLibrary = false;
            if (AppHelper.getInstance(this).tryPickImage(this)) {
                return;
            }
            AnniCakeApplication.useImageLibrary = true;
        }
        // Reached when the helper picker declined, or below API 29 when storage permission is
        // missing.
        openImagePicker();
    }

    /**
     * Acts only on VISIBLE views, so panels that are already hidden do not replay the slide-out.
     */
    private void hideWithAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Deselects the current text sticker but leaves currentTextSticker pointing at it.
     */
    private void commitTextSticker() {
        TextStickerView textSticker = currentTextSticker;
        if (textSticker != null) {
            textSticker.deselect(textSticker);
        }
    }

    /**
     * Takes image stickers out of edit mode and deselects the current text sticker before the
     * capture. It then sizes the canvas to its drawing cache, draws canvasLayout into a new
     * ARGB_8888 bitmap of that size and hands the bitmap to SaveFrameTask. Any exception on the
     * way is printed, and then no task starts.
     */
    private void saveFrame() {
        clearActiveSticker();
        commitTextSticker();
        // Turning the cache off and on again drops any earlier cache, so getDrawingCache builds
        // one from the current canvas.
        this.canvasLayout.setDrawingCacheEnabled(false);
        this.canvasLayout.setDrawingCacheEnabled(true);
        Bitmap drawingCache = this.canvasLayout.getDrawingCache();
        // resizeCanvas writes real pixel sizes into the layout params, which createBitmap reads
        // next. MATCH_PARENT or WRAP_CONTENT would leave negative values there.
        resizeCanvas(drawingCache.getWidth(), drawingCache.getHeight());
        System.gc();
        try {
            Bitmap createBitmap = Bitmap.createBitmap(this.canvasLayout.getLayoutParams().width, this.canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            RelativeLayout relativeLayout = this.canvasLayout;
            // Lays the canvas out again at its current bounds before draw renders it into the
            // bitmap.
            relativeLayout.layout(relativeLayout.getLeft(), this.canvasLayout.getTop(), this.canvasLayout.getRight(), this.canvasLayout.getBottom());
            this.canvasLayout.draw(canvas);
            new SaveFrameTask().execute(new Bitmap[]{createBitmap});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all seven tools to their unselected icons and white labels. If the view matches a
     * tool, that tool's icon and label are then switched to the selected icon and yellow. The
     * adjust tool is matched by adjustPanel, not by adjustLayout. A null or unmatched view leaves
     * every tool unselected.
     */
    private void resetToolIcons(View view) {
        this.adjustIcon.setImageResource(R.drawable.unselectedadjust);
        this.effectsIcon.setImageResource(R.drawable.unselectedeffect);
        this.stickerIcon.setImageResource(R.drawable.unselectedsticker);
        this.frameIcon.setImageResource(R.drawable.unselectedframe);
        this.galleryIcon.setImageResource(R.drawable.unselectedgallery);
        this.flipIcon.setImageResource(R.drawable.unselectedflip);
        this.textIcon.setImageResource(R.drawable.unselectedtext);
        this.frameLabel.setTextColor(getResources().getColor(R.color.white));
        this.galleryLabel.setTextColor(getResources().getColor(R.color.white));
        this.flipLabel.setTextColor(getResources().getColor(R.color.white));
        this.adjustLabel.setTextColor(getResources().getColor(R.color.white));
        this.stickerLabel.setTextColor(getResources().getColor(R.color.white));
        this.textLabel.setTextColor(getResources().getColor(R.color.white));
        this.effectsLabel.setTextColor(getResources().getColor(R.color.white));
        if (view != null) {
            if (view == this.flipLayout) {
                this.flipIcon.setImageResource(R.drawable.selectedflip);
                this.flipLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.adjustPanel) {
                this.adjustIcon.setImageResource(R.drawable.selectedadjust);
                this.adjustLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.effectsLayout) {
                this.effectsIcon.setImageResource(R.drawable.selectedeffect);
                this.effectsLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.stickerLayout) {
                this.stickerIcon.setImageResource(R.drawable.selectedsticker);
                this.stickerLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.frameLayout) {
                this.frameIcon.setImageResource(R.drawable.selectedframe);
                this.frameLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.galleryLayout) {
                this.galleryIcon.setImageResource(R.drawable.selectedgallery);
                this.galleryLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.textLayout) {
                this.textIcon.setImageResource(R.drawable.selectedtext);
                this.textLabel.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }

    /**
     * Takes the previous sticker out of edit mode before the new one enters it, so only one
     * sticker is being edited.
     */
    private void setActiveSticker(StickerView sticker) {
        StickerView previous = this.activeSticker;
        if (previous != null) {
            previous.setInEdit(false);
        }
        this.activeSticker = sticker;
        this.activeSticker.setInEdit(true);
    }

    /**
     * Builds a new adapter over the current frameList each time, so every data change replaces the
     * whole list.
     */
    private void populateFrameList() {
        this.frameRecyclerView.setAdapter(new FrameAdapter(this.frameList));
    }

    /**
     * Fixes canvasLayout to an exact pixel size centred in its parent (-1 is RelativeLayout.TRUE)
     * and reports the size to the application through onLayoutSize.
     */
    private void resizeCanvas(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.canvasLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layoutParams.width = width;
        layoutParams.height = height;
        AnniCakeApplication.getInstance().onLayoutSize(width, height);
        this.canvasLayout.setLayoutParams(layoutParams);
        this.canvasLayout.requestLayout();
    }

    /**
     * Opens the FishBun album picker with Glide thumbnails. It requires exactly one image, offers
     * no camera and shows a grid of four columns.
     */
    private void openImagePicker() {
        com.sangcomz.fishbun.FishBun.with(this).setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter())
                .setIsUseDetailView(false)
                .setMaxCount(1)
                .setMinCount(1)
                .setPickerSpanCount(4)
                .setActionBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false)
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
     * Adds a TextEditorFragment to fl_texteditorfragment and records it on the back stack, which
     * is how onBackPressed finds it and exitTextEditor pops it. Passing true opens it for the
     * current sticker.
     */
    private void showTextEditor(boolean edit) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(edit)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * These getters hand the text editor the values saved by saveTextSettings.
     */
    public int getBackTextColor() {
        return this.textBackColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getText() {
        return this.textContent;
    }

    /**
     * The listener stays attached until onDestroy removes it, so every change under
     * AppHelper.framesPath rebuilds the list. Children arrive in key order and are reversed: keys
     * a, b, c show as c, b, a. An empty node still installs an empty adapter. Cancellation is
     * ignored.
     */
    public void loadFramesFromDatabase() {
        frameQuery = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(AppHelper.framesPath).orderByKey();
        frameListListener = frameQuery.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                CakeDualEditActivity.this.frameList = new ArrayList<>();
                ArrayList<ModelFrame> arrayList = new ArrayList<>();
                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    arrayList.add(child.getValue(ModelFrame.class));
                }
                if (arrayList.size() > 0) {
                    CakeDualEditActivity.this.reverseList(arrayList);
                    CakeDualEditActivity.this.frameList.addAll(arrayList);
                }
                CakeDualEditActivity.this.populateFrameList();
            }
        });
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    /**
     * Adds window flag 1024 and then pops the editor fragment. onBackPressed uses this when the
     * editor is on top.
     */
    public void exitTextEditor() {
        getWindow().addFlags(1024);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Deselects the previous text sticker and then records the new one as current. The new sticker
     * itself is not deselected.
     */
    public void selectText(TextStickerView textSticker) {
        commitTextSticker();
        currentTextSticker = textSticker;
    }

    /**
     * Does nothing when there is no current text sticker. Otherwise it removes the sticker from
     * the canvas and clears the static reference.
     */
    public void removeSelectedText() {
        TextStickerView textSticker = currentTextSticker;
        if (textSticker != null) {
            this.canvasLayout.removeView(textSticker);
            currentTextSticker = null;
        }
    }

    /**
     * Edits the current text sticker in place and does nothing when there is none. The text is
     * replaced only when the colour is non-zero. The background colour is always applied,
     * including 0.
     */
    public void updateSelectedText(int color, int backColor, Typeface typeface, String text) {
        TextStickerView textSticker = currentTextSticker;
        if (textSticker != null) {
            textSticker.setTextColor(color);
            if (typeface != null) {
                currentTextSticker.setTypefaceN(typeface);
            }
            currentTextSticker.setBackTextColor(backColor);
            if (color != 0) {
                currentTextSticker.setText(text);
            }
        }
    }

    /**
     * Colour 0 falls back to opaque white. A background of 0 leaves the
     * sticker's default. The previous text sticker is deselected before this one becomes current.
     */
    public void addText(int color, int backColor, Typeface typeface, String text) {
        TextStickerView textSticker = new TextStickerView(this);
        textSticker.setText(text);
        if (typeface != null) {
            textSticker.setTypefaceN(typeface);
        }
        if (backColor != 0) {
            textSticker.setBackTextColor(backColor);
        }
        if (color == 0) {
            color = Color.WHITE;
        }
        textSticker.setTextColor(color);
        // The previous text sticker is deselected before the new one is added and made current.
        commitTextSticker();
        // The sticker is its own touch listener, so TextStickerView handles touches on it.
        textSticker.setOnTouchListener(textSticker);
        this.canvasLayout.addView(textSticker);
        currentTextSticker = textSticker;
    }

    /**
     * Renders a new GPUImage copy of original with the filter at the given level and shows it in
     * the active slot. original is never changed. The contrast seek bar calls this on every
     * progress change, so each step renders again from the unfiltered bitmap instead of stacking
     * on the last result. A null original only shows a toast.
     */
    public void applyFilterAtLevel(FilterTools.FilterType filterOp, float level, Bitmap original) {
        if (original != null) {
            jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
            gpuImage.setImage(original);
            gpuImage.setFilter(FilterTools.createFilterWithValue(this, filterOp, level));
            showEditedBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the working bitmap of the active slot and shows that slot's bitmap with the filter
     * applied. When slot 1 is active and empty, the toast appears even if slot 2 holds a photo.
     * Effects do not stack, because the source is always the stored working bitmap and never the
     * shown result.
     */
    public void applyFilter(FilterTools.FilterType filterOp) {
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
        Bitmap original;
        if (this.activeImageIndex == 1) {
            if (this.firstBitmap != null) {
                gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
                original = this.firstBitmap;
                gpuImage.setImage(original);
                gpuImage.setFilter(FilterTools.createFilter(this, filterOp));
                showEditedBitmap(gpuImage.getBitmapWithFilterApplied());
                return;
            }
        } else if (this.secondBitmap != null) {
            gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
            original = this.secondBitmap;
            gpuImage.setImage(original);
            gpuImage.setFilter(FilterTools.createFilter(this, filterOp));
            showEditedBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Type 1 mirrors top to bottom (y scale -1), type 2 mirrors left to right (x scale -1), and
     * any other type returns null. onClick only passes 2.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        if (type != 1) {
            if (type != 2) {
                return null;
            }
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * activeImageIndex is set first, so if setProgress changes a value, the seek bar listeners
     * apply it to slot 1. On the first tap, all panels are hidden and the picker opens. The flag
     * is then cleared, so later taps only select the slot until a cancelled pick sets it again.
     */
    public void selectFirstImage() {
        this.activeImageIndex = 1;
        clearActiveSticker();
        if (this.firstBitmap != null) {
            this.brightnessSeekBar.setProgress(this.firstBrightness);
            this.contrastSeekBar.setProgress(this.firstContrast);
        }
        if (this.firstNeedsLoad) {
            hideWithAnimation(this.frameRecyclerView);
            hideWithAnimation(this.effectsScrollView);
            hideWithAnimation(this.bottomLayout);
            hideWithAnimation(this.adjustPanel);
            resetToolIcons(null);
            checkPermissionAndPickImage();
            this.firstNeedsLoad = false;
        }
    }

    /**
     * Mirrors selectFirstImage for slot 2, using secondBrightness, secondContrast and
     * secondNeedsLoad.
     */
    public void selectSecondImage() {
        this.activeImageIndex = 2;
        clearActiveSticker();
        if (this.secondBitmap != null) {
            this.brightnessSeekBar.setProgress(this.secondBrightness);
            this.contrastSeekBar.setProgress(this.secondContrast);
        }
        if (this.secondNeedsLoad) {
            hideWithAnimation(this.frameRecyclerView);
            hideWithAnimation(this.effectsScrollView);
            hideWithAnimation(this.bottomLayout);
            hideWithAnimation(this.adjustPanel);
            resetToolIcons(null);
            checkPermissionAndPickImage();
            this.secondNeedsLoad = false;
        }
    }

    /**
     * A result comes back in one of two ways. The helper callback accepts only requestCode 34962
     * and turns the first file into a file URI. requestCode 27 reads the first Uri of the
     * "intent_path" list. Either way, both seek bars go to 0 and loadSelectedImage fills the
     * active slot. A result that is not OK, with the active slot still empty, re-arms that slot's
     * needs-load flag so the next tap opens the picker again.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            AppHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data, this, new pl.aprilapps.easyphotopicker.EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(pl.aprilapps.easyphotopicker.MediaFile[] files, pl.aprilapps.easyphotopicker.MediaSource imageSource) {
                    // An empty file array shows image_not_found, and any other request code ends
                    // the callback without loading.
                    if (files.length > 0) {
                        if (requestCode == 34962) {
                            CakeDualEditActivity.this.selectedImageUri = Uri.fromFile(files[0].getFile()).toString();
                            if (CakeDualEditActivity.this.selectedImageUri == null) {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        Toast.makeText(CakeDualEditActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CakeDualEditActivity.this.brightnessSeekBar.setProgress(0);
                    CakeDualEditActivity.this.contrastSeekBar.setProgress(0);
                    int imageIndex = CakeDualEditActivity.this.activeImageIndex;
                    CakeDualEditActivity.this.loadSelectedImage();
                }

                @Override
                public void onImagePickerError(Throwable th, pl.aprilapps.easyphotopicker.MediaSource imageSource) {
                    th.printStackTrace();
                }

                @Override
                public void onCanceled(pl.aprilapps.easyphotopicker.MediaSource imageSource) {
                }
            });
            if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
                ArrayList<Uri> stringArrayListExtra = data.getParcelableArrayListExtra("intent_path");
                // An empty "intent_path" list loads nothing.
                if (stringArrayListExtra.size() > 0) {
                    Uri imageUri = stringArrayListExtra.get(0);
                    this.selectedImageUri = imageUri.toString();
                    if (this.selectedImageUri != null) {
                        this.brightnessSeekBar.setProgress(0);
                        this.contrastSeekBar.setProgress(0);
                        int imageIndex = this.activeImageIndex;
                        loadSelectedImage();
                    }
                }
            }
        } else if (this.activeImageIndex == 1 && this.firstBitmap == null) {
            this.firstNeedsLoad = true;
        } else if (this.activeImageIndex == 2 && this.secondBitmap == null) {
            this.secondNeedsLoad = true;
        }
        // Every result, whether OK or not, clears the gallery tool's highlight.
        this.galleryIcon.setImageResource(R.drawable.unselectedgallery);
        this.galleryLabel.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Every tool tap first takes the active image sticker out of edit mode. Effects, frame and
        // sticker break to toggleOptionPanel, so a second tap on the same tool closes its panel.
        // Adjust, flip, gallery and text act and return.
        clearActiveSticker();
        ViewGroup group;
        LinearLayout linearLayout;

        switch (view.getId()) {
            case R.id.llbrightness:
                // Slot 1's saved levels are used only when slot 1 is active and loaded. In every
                // other case slot 2's levels are used, or a toast appears when slot 2 is empty.
                if (this.activeImageIndex == 1 && this.firstBitmap != null) {
                    this.brightnessSeekBar.setProgress(this.firstBrightness);
                    this.contrastSeekBar.setProgress(this.firstContrast);
                    toggleOptionPanel(this.adjustPanel, this.adjustLayout);
                    // The adjust highlight in resetToolIcons is keyed to adjustPanel.
                    resetToolIcons(this.adjustPanel);
                } else if (this.secondBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                } else {
                    this.brightnessSeekBar.setProgress(this.secondBrightness);
                    this.contrastSeekBar.setProgress(this.secondContrast);
                    toggleOptionPanel(this.adjustPanel, this.adjustLayout);
                    resetToolIcons(this.adjustPanel);
                }
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.effectsScrollView);
                return;
            case R.id.llfilter:
                resetToolIcons(this.effectsLayout);
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.adjustPanel);
                group = this.effectsScrollView;
                linearLayout = this.effectsLayout;
                break;
            case R.id.llflip:
                // Flips whatever bitmap the view shows, which after an effect is the filtered
                // result, and stores that as the slot's working bitmap. The original bitmap stays
                // unflipped, so effect_none undoes the flip.
                if (this.activeImageIndex == 1 && this.firstBitmap != null) {
                    Bitmap bitmap = ((BitmapDrawable) this.firstPhotoView.getDrawable()).getBitmap();
                    this.firstPhotoView.setImageBitmap(flipBitmap(bitmap, 2));
                    this.firstBitmap = ((BitmapDrawable) this.firstPhotoView.getDrawable()).getBitmap();
                } else if (this.secondBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Bitmap bitmap2 = ((BitmapDrawable) this.secondPhotoView.getDrawable()).getBitmap();
                    this.secondPhotoView.setImageBitmap(flipBitmap(bitmap2, 2));
                    this.secondBitmap = ((BitmapDrawable) this.secondPhotoView.getDrawable()).getBitmap();
                }
                hideWithAnimation(this.effectsScrollView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.adjustPanel);
                hideWithAnimation(this.frameRecyclerView);
                resetToolIcons(this.flipLayout);
                return;
            case R.id.llframe:
                resetToolIcons(this.frameLayout);
                hideWithAnimation(this.effectsScrollView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.adjustPanel);
                group = this.frameRecyclerView;
                linearLayout = this.frameLayout;
                break;
            case R.id.llgallery:
                resetToolIcons(this.galleryLayout);
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.effectsScrollView);
                hideWithAnimation(this.adjustPanel);
                // The picked photo loads into the active slot. While activeImageIndex is still -1,
                // that is slot 2.
                checkPermissionAndPickImage();
                return;
            case R.id.llsticker:
                resetToolIcons(this.stickerLayout);
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.effectsScrollView);
                hideWithAnimation(this.adjustPanel);
                group = this.bottomLayout;
                linearLayout = this.stickerLayout;
                break;
            case R.id.lltext:
                resetToolIcons(this.textLayout);
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.adjustPanel);
                hideWithAnimation(this.effectsScrollView);
                // false opens the editor for a new text sticker, not for the current one.
                showTextEditor(false);
                return;
            default:
                return;
        }
        toggleOptionPanel(group, linearLayout);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rlMain);
        this.frameImage = (ImageView) findViewById(R.id.ivFrame);
        this.firstPhotoView = (ImageView) findViewById(R.id.ivPhto);
        this.secondPhotoView = (ImageView) findViewById(R.id.ivPhto2);
        this.centerView1 = (ImageView) findViewById(R.id.ivaad1);
        this.centerView2 = (ImageView) findViewById(R.id.ivadd2);
        this.topView1 = (ImageView) findViewById(R.id.ivaadTop1);
        this.topView2 = (ImageView) findViewById(R.id.ivaddTop2);
        this.bottomView1 = (ImageView) findViewById(R.id.ivaadBottom1);
        this.bottomView2 = (ImageView) findViewById(R.id.ivaddBottom2);
        this.leftView1 = (ImageView) findViewById(R.id.ivaadLeft1);
        this.leftView2 = (ImageView) findViewById(R.id.ivaadLeft2);
        this.rightView1 = (ImageView) findViewById(R.id.ivaadRight1);
        this.rightView2 = (ImageView) findViewById(R.id.ivaadRight2);

        this.effectsIcon = (ImageView) findViewById(R.id.ivEffects);
        this.adjustIcon = (ImageView) findViewById(R.id.ivbrightness);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seekbarBrightness);
        this.contrastSeekBar = (SeekBar) findViewById(R.id.seekbarContast);
        this.textIcon = (ImageView) findViewById(R.id.ivText);
        this.frameIcon = (ImageView) findViewById(R.id.ivframetools);
        this.galleryIcon = (ImageView) findViewById(R.id.ivgallery);
        this.effectsLayout = (LinearLayout) findViewById(R.id.llfilter);
        this.textLayout = (LinearLayout) findViewById(R.id.lltext);
        this.stickerLayout = (LinearLayout) findViewById(R.id.llsticker);
        this.adjustLayout = (LinearLayout) findViewById(R.id.llbrightness);
        this.flipLayout = (LinearLayout) findViewById(R.id.llflip);
        this.frameLayout = (LinearLayout) findViewById(R.id.llframe);
        this.galleryLayout = (LinearLayout) findViewById(R.id.llgallery);
        this.frameLabel = (TextView) findViewById(R.id.txt_frame);
        this.galleryLabel = (TextView) findViewById(R.id.txt_gallery);
        this.flipLabel = (TextView) findViewById(R.id.txt_flips);
        this.adjustLabel = (TextView) findViewById(R.id.txt_brightness);
        this.stickerLabel = (TextView) findViewById(R.id.txt_sticker);
        this.textLabel = (TextView) findViewById(R.id.txt_text);
        this.effectsLabel = (TextView) findViewById(R.id.txt_effects);
        this.adjustPanel = (RelativeLayout) findViewById(R.id.llAdjust);
        this.effectsScrollView = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        this.bottomLayout = (LinearLayout) findViewById(R.id.ll_bottomview);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbarmain);

        // "Drawable" carries the frame URL and "dir" carries the placeholder code that the Glide
        // listener below switches on.
        Intent intent = getIntent();
        String frameUrl = intent.getStringExtra("Drawable");
        this.frameDir = intent.getStringExtra("dir");

        // Both listener methods return false, so Glide still sets the drawable into frameImage or
        // runs its own failure handling.
        Glide.with(this).load(frameUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Show the "add photo" placeholders that match the frame's photo layout
                switch (frameDir) {
                    case "c":
                        centerView1.setVisibility(View.VISIBLE);
                        centerView2.setVisibility(View.VISIBLE);
                        break;
                    case "tt":
                        topView1.setVisibility(View.VISIBLE);
                        topView2.setVisibility(View.VISIBLE);
                        break;
                    case "bb":
                        bottomView1.setVisibility(View.VISIBLE);
                        bottomView2.setVisibility(View.VISIBLE);
                        break;
                    case "lr":
                        leftView1.setVisibility(View.VISIBLE);
                        leftView2.setVisibility(View.VISIBLE);
                        break;
                    case "rl":
                        rightView1.setVisibility(View.VISIBLE);
                        rightView2.setVisibility(View.VISIBLE);
                        break;
                    case "tc":
                        topView1.setVisibility(View.VISIBLE);
                        centerView2.setVisibility(View.VISIBLE);
                        break;
                    case "ct":
                        centerView1.setVisibility(View.VISIBLE);
                        topView2.setVisibility(View.VISIBLE);
                        break;
                    case "cb":
                        centerView1.setVisibility(View.VISIBLE);
                        bottomView2.setVisibility(View.VISIBLE);
                        break;
                    case "bc":
                        bottomView1.setVisibility(View.VISIBLE);
                        centerView2.setVisibility(View.VISIBLE);
                        break;
                    case "lc":
                        leftView1.setVisibility(View.VISIBLE);
                        centerView2.setVisibility(View.VISIBLE);
                        break;
                    case "cl":
                        centerView1.setVisibility(View.VISIBLE);
                        rightView2.setVisibility(View.VISIBLE);
                        break;
                    case "cr":
                        centerView1.setVisibility(View.VISIBLE);
                        leftView2.setVisibility(View.VISIBLE);
                        break;
                    case "bt":
                        bottomView1.setVisibility(View.VISIBLE);
                        topView2.setVisibility(View.VISIBLE);
                        break;
                    case "tb":
                        topView1.setVisibility(View.VISIBLE);
                        bottomView2.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(CakeDualEditActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }
        }).into(this.frameImage);
        // Each photo slot gets its own ImageTouchListener, so the two are handled independently.
        firstPhotoView.setOnTouchListener(new ImageTouchListener(this));
        // The canvas listener below only clears sticker edit mode. Touches on the photos go to
        // these listeners.
        secondPhotoView.setOnTouchListener(new ImageTouchListener(this));

        RecyclerView stickerRecycler = findViewById(R.id.rv_sticker);
        this.stickerIcon = (ImageView) findViewById(R.id.ivSticker);
        this.flipIcon = (ImageView) findViewById(R.id.ivFlip);
        this.frameRecyclerView = (RecyclerView) findViewById(R.id.mRecycleview);
        this.canvasLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.frameRecyclerView.setLayoutManager(layoutManager);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setAdapter(new StickerAdapter(AppHelper.getStickerNames()));
        // Both lists use the same spacing, read from the R.dimen.two resource.
        int margin = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(margin));
        this.frameRecyclerView.setVisibility(View.GONE);
        this.frameRecyclerView.addItemDecoration(new SpacingItemDecoration(margin));
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();
        // Brightness is applied as a colour filter on the slot's ImageView, not written into its
        // bitmap. It survives effect changes, is not part of the working bitmap, and still appears
        // in saveFrame's capture because draw renders the view. Progress is stored per slot so
        // that reselecting a slot restores it.
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ImageView iv;
                if (CakeDualEditActivity.this.activeImageIndex == 1) {
                    CakeDualEditActivity.this.firstBrightness = progress;
                    iv = CakeDualEditActivity.this.firstPhotoView;
                } else {
                    CakeDualEditActivity.this.secondBrightness = progress;
                    iv = CakeDualEditActivity.this.secondPhotoView;
                }
                iv.setColorFilter(ColorFilterFactory.getBrightnessFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Contrast renders again from the slot's working bitmap, which replaces any effect the
        // view was showing. With no bitmap, every change shows a toast.
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CakeDualEditActivity activity;
                float f;
                FilterTools.FilterType filterType;
                Bitmap bitmap;
                if (CakeDualEditActivity.this.activeImageIndex == 1) {
                    CakeDualEditActivity.this.firstContrast = progress;
                    activity = CakeDualEditActivity.this;
                    f = (float) progress;
                    filterType = FilterTools.FilterType.CONTRAST;
                    bitmap = CakeDualEditActivity.this.firstBitmap;
                } else {
                    CakeDualEditActivity.this.secondContrast = progress;
                    activity = CakeDualEditActivity.this;
                    f = (float) progress;
                    filterType = FilterTools.FilterType.CONTRAST;
                    bitmap = CakeDualEditActivity.this.secondBitmap;
                }
                activity.applyFilterAtLevel(filterType, f, bitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.textLayout.setOnClickListener(this);
        this.effectsLayout.setOnClickListener(this);
        this.stickerLayout.setOnClickListener(this);
        this.adjustLayout.setOnClickListener(this);
        this.flipLayout.setOnClickListener(this);
        this.frameLayout.setOnClickListener(this);
        this.galleryLayout.setOnClickListener(this);
        // Must exist before any sticker tap, because addOverlayImage and the sticker listeners use
        // this list.
        this.stickerViews = new ArrayList<>();
        loadFramesFromDatabase();
        // Logs a select_content event with item id "1" and name "Dual" each time the activity is
        // created.
        this.analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "1");
        bundle1.putString("item_name", "Dual");
        this.analytics.logEvent("select_content", bundle1);
        themeName = "dual";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static text sticker would otherwise keep a view of this finished activity reachable.
        currentTextSticker = null;
        // Detaching the Firebase listener stops data changes from rebuilding adapters for a
        // destroyed activity.
        if (frameQuery != null) {
            frameQuery.removeEventListener(frameListListener);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // "next" hides every panel and then captures the canvas. Home behaves like back. Every
        // item reports handled.
        int id = menuItem.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.next) {
                hideWithAnimation(this.frameRecyclerView);
                hideWithAnimation(this.adjustPanel);
                hideWithAnimation(this.bottomLayout);
                hideWithAnimation(this.effectsScrollView);
                saveFrame();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each press closes one thing, in this order: adjust panel, effects, stickers, frame list,
        // text editor. Only when none of them is open is the static text sticker cleared and the
        // activity left. Tool highlights are reset on every press.
        resetToolIcons(null);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        if (this.adjustPanel.getVisibility() == View.VISIBLE) {
            hideWithAnimation(this.adjustPanel);
        } else if (this.effectsScrollView.getVisibility() == View.VISIBLE) {
            hideWithAnimation(this.effectsScrollView);
        } else if (this.bottomLayout.getVisibility() == View.VISIBLE) {
            hideWithAnimation(this.bottomLayout);
        } else if (this.frameRecyclerView.getVisibility() == View.VISIBLE) {
            hideWithAnimation(this.frameRecyclerView);
        } else if (fragment instanceof TextEditorFragment) {
            exitTextEditor();
        } else {
            currentTextSticker = null;
            super.onBackPressed();
        }
    }

    public void loadSelectedImage() {
        try {
            // submit(640, 480) asks Glide for a bitmap at that target size, and get() waits for
            // it. A failure inside get() is printed. The listener does the slot update on the UI
            // thread, choosing the slot from activeImageIndex at that moment.
            Glide.with(getApplicationContext()).asBitmap().load(this.selectedImageUri).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    runOnUiThread(() -> {
                        loadedBitmap = resource;
                        if (loadedBitmap != null) {
                            if (activeImageIndex == 1) {
                                firstBitmap = copyBitmap(loadedBitmap);
                                // The original and working bitmaps are the same object until a
                                // flip replaces the working one.
                                firstOriginalBitmap = firstBitmap;
                                // The view shows loadedBitmap itself, while the copy becomes the
                                // source for effects, contrast and flip.
                                firstPhotoView.setImageBitmap(loadedBitmap);
                                centerView1.setVisibility(View.GONE);
                                topView1.setVisibility(View.GONE);
                                bottomView1.setVisibility(View.GONE);
                                leftView1.setVisibility(View.GONE);
                                rightView1.setVisibility(View.GONE);
                                firstNeedsLoad = false;
                            } else {
                                secondBitmap = copyBitmap(loadedBitmap);
                                secondOriginalBitmap = secondBitmap;
                                secondPhotoView.setImageBitmap(loadedBitmap);
                                centerView2.setVisibility(View.GONE);
                                topView2.setVisibility(View.GONE);
                                bottomView2.setVisibility(View.GONE);
                                leftView2.setVisibility(View.GONE);
                                rightView2.setVisibility(View.GONE);
                                secondNeedsLoad = false;
                            }
                        }
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buttonClicked(View view) {
        // Needs a selected slot and at least one loaded photo. applyFilter then checks the active
        // slot on its own. For example, slot 2 active with only slot 1 loaded passes here and then
        // shows a toast there.
        if (this.activeImageIndex != 1 && this.activeImageIndex != 2 || (this.firstBitmap == null && this.secondBitmap == null)) {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog shows for a fixed 1000 ms whether or not a filter ran, including for
        // effect_none and unmatched buttons.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Applying Effect");
        this.progressDialog.show();
        FilterTools.FilterType filterToApply = null;
        if (view.getId() == R.id.effect_none) {
            if (this.activeImageIndex == 1) {
                // effect_none shows the slot's original bitmap but leaves the working bitmap as it
                // is.
                showEditedBitmap(this.firstOriginalBitmap);
            } else {
                showEditedBitmap(this.secondOriginalBitmap);
            }
        } else {
            if (view.getId() == R.id.e_amatorka) {
                filterToApply = FilterTools.FilterType.LOOKUP_AMATORKA;
            } else if (view.getId() == R.id.e_colorbalance) {
                filterToApply = FilterTools.FilterType.COLOR_BALANCE;
            } else if (view.getId() == R.id.e_contrast) {
                filterToApply = FilterTools.FilterType.CONTRAST;
            } else if (view.getId() == R.id.e_emboss) {
                filterToApply = FilterTools.FilterType.EMBOSS;
            } else if (view.getId() == R.id.e_exposure) {
                filterToApply = FilterTools.FilterType.EXPOSURE;
            } else if (view.getId() == R.id.e_falsecolor) {
                filterToApply = FilterTools.FilterType.FALSE_COLOR;
            } else if (view.getId() == R.id.e_gamma) {
                filterToApply = FilterTools.FilterType.GAMMA;
            } else if (view.getId() == R.id.e_haze) {
                filterToApply = FilterTools.FilterType.HAZE;
            } else if (view.getId() == R.id.e_hightlightshadow) {
                // Some buttons map to filter types of other names: e_hightlightshadow to
                // LEVELS_FILTER_MIN and e_vintage to VIGNETTE.
                filterToApply = FilterTools.FilterType.LEVELS_FILTER_MIN;
            } else if (view.getId() == R.id.e_hue) {
                filterToApply = FilterTools.FilterType.HUE;
            } else if (view.getId() == R.id.e_kuwahra) {
                filterToApply = FilterTools.FilterType.KUWAHARA;
            } else if (view.getId() == R.id.e_monochrome) {
                filterToApply = FilterTools.FilterType.MONOCHROME;
            } else if (view.getId() == R.id.e_posterize) {
                filterToApply = FilterTools.FilterType.POSTERIZE;
            } else if (view.getId() == R.id.e_saturation) {
                filterToApply = FilterTools.FilterType.SATURATION;
            } else if (view.getId() == R.id.e_sepia) {
                filterToApply = FilterTools.FilterType.SEPIA;
            } else if (view.getId() == R.id.e_sharpness) {
                filterToApply = FilterTools.FilterType.SHARPEN;
            } else if (view.getId() == R.id.e_tonecurve) {
                filterToApply = FilterTools.FilterType.TONE_CURVE;
            } else if (view.getId() == R.id.e_vintage) {
                filterToApply = FilterTools.FilterType.VIGNETTE;
            }

            // Unknown effect buttons apply nothing
            if (filterToApply != null) {
                applyFilter(filterToApply);
            }
        }
        new Handler().postDelayed(() -> CakeDualEditActivity.this.dismissProgressDialog(), 1000);
    }

    /**
     * Leaves activeSticker set, so setActiveSticker and onSelect can still switch edit mode off it
     * later.
     */
    public void clearActiveSticker() {
        StickerView sticker = this.activeSticker;
        if (sticker != null) {
            sticker.setInEdit(false);
        }
    }

    /**
     * The current sticker's colours, typeface and text are copied into the fields before the
     * editor opens in edit mode, so the getters already return them. With no current text sticker,
     * nothing opens.
     */
    public void editSelectedText() {
        TextStickerView textSticker = currentTextSticker;
        if (textSticker != null) {
            saveTextSettings(textSticker.getTextColor(), currentTextSticker.getBackTextColor(), currentTextSticker.getTypeFace(), currentTextSticker.getText());
            showTextEditor(true);
        }
    }

    private void saveTextSettings(int color, int backColor, Typeface typeface, String text) {
        this.textColor = color;
        this.textContent = text;
        this.textTypeface = typeface;
        this.textBackColor = backColor;
    }

    /**
     * Stores the captured frame under "FrameFinal" after clearing the cache, then moves on through
     * AdsManager.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * Sets the application's frameSaved flag before EditFrameActivity starts.
         */
        private void navigateToEditFrame() {
            AnniCakeApplication.frameSaved = true;
            openEditFrame();
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * The whole application bitmap cache is cleared before the capture is stored under
         * "FrameFinal". An exception yields FALSE.
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmapArr) {
            try {
                AnniCakeApplication.getInstance().clearBitmapCache();
                AnniCakeApplication.getInstance().putBitmap("FrameFinal", bitmapArr[0]);
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Navigation runs as the callback passed to AdsManager.showInterstitial. It is the
            // same for a TRUE or a FALSE result.
            AdsManager.getInstance().showInterstitial(CakeDualEditActivity.this, () -> navigateToEditFrame(), true, true);
        }
    }

    /**
     * Lists the drawables named by AppHelper.getStickerNames. Tapping one adds it to the canvas as
     * an image sticker through addOverlayImage.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> stickerNames;

        StickerAdapter(ArrayList<String> stickerList) {
            this.stickerNames = stickerList;
        }

        @Override
        public int getItemCount() {
            return this.stickerNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                Resources resources = CakeDualEditActivity.this.getResources();
                // Loads the sticker drawable by its resource name. The spinner hides whether the
                // load succeeds or fails.
                Glide.with(CakeDualEditActivity.this).load(resources.getIdentifier(CakeDualEditActivity.this.getPackageName() + ":drawable/" + this.stickerNames.get(position), null, null))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                stickerViewHolder.stickerProgress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                stickerViewHolder.stickerProgress.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(stickerViewHolder.stickerImage);
            }
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;
            ProgressBar stickerProgress;

            StickerViewHolder(View view) {
                super(view);
                this.stickerImage = (ImageView) view.findViewById(R.id.img_display);
                this.stickerProgress = (ProgressBar) view.findViewById(R.id.progressbar);
                this.stickerImage.setOnClickListener(view1 -> StickerViewHolder.this.onStickerClick(view1));
            }

            /**
             * Reads the adapter position at tap time and turns the sticker name into a drawable id
             * for addOverlayImage.
             */
            private void onStickerClick(View view) {
                CakeDualEditActivity activity = CakeDualEditActivity.this;
                activity.addOverlayImage(activity.getDrawableId(StickerAdapter.this.stickerNames.get(getAdapterPosition())), null);
            }
        }
    }

    /**
     * Shows each frame's thumbnail from getFthumburl. A tap loads the full frame from getUrl into
     * frameImage, and FrameLoadListener finishes the change.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ModelFrame> frames;
        LayoutInflater inflater;

        private FrameAdapter(ArrayList<ModelFrame> localArrayList) {
            this.frames = localArrayList;
            // inflater is always null at this point, so the application context's inflater is
            // always fetched.
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) CakeDualEditActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            ModelFrame modelFrame = frames.get(position);
            // Clears the recycled holder's old image and shows its spinner before the new
            // thumbnail loads.
            frameViewHolder.frameImage.setImageBitmap(null);
            frameViewHolder.frameProgress.setVisibility(View.VISIBLE);
            Glide.with(CakeDualEditActivity.this).load(modelFrame.getFthumburl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            frameViewHolder.frameProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            frameViewHolder.frameProgress.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(frameViewHolder.frameImage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.displayview, parent, false);
            return new FrameViewHolder(itemView);
        }

        /**
         * Lets FrameLoadListener reach the activity's fields through the holder.
         */
        CakeDualEditActivity getActivity() {
            return CakeDualEditActivity.this;
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar frameProgress;
            ImageView frameImage;

            private FrameViewHolder(View view) {
                super(view);
                frameProgress = (ProgressBar) view.findViewById(R.id.progressbar);
                frameImage = (ImageView) view.findViewById(R.id.img_display);
                view.setOnClickListener(view2 -> onFrameClick(view2));
            }

            FrameAdapter getAdapter() {
                return FrameAdapter.this;
            }

            /**
             * Hides every placeholder and both photo views while the new frame loads.
             * FrameLoadListener shows the photos again and reads the frame's dir through this
             * holder's adapter position once loading finishes.
             */
            private void onFrameClick(View view) {
                selectedFrameUrl = frames.get(getAdapterPosition()).getUrl();
                progressBar.setVisibility(View.VISIBLE);
                topView1.setVisibility(View.GONE);
                topView2.setVisibility(View.GONE);
                centerView1.setVisibility(View.GONE);
                centerView2.setVisibility(View.GONE);
                bottomView1.setVisibility(View.GONE);
                bottomView2.setVisibility(View.GONE);
                leftView1.setVisibility(View.GONE);
                leftView2.setVisibility(View.GONE);
                rightView1.setVisibility(View.GONE);
                rightView2.setVisibility(View.GONE);
                firstPhotoView.setVisibility(View.GONE);
                secondPhotoView.setVisibility(View.GONE);
                Glide.with(CakeDualEditActivity.this).load(selectedFrameUrl)
                        .listener(new FrameLoadListener(this))
                        .into(CakeDualEditActivity.this.frameImage);
            }
        }
    }
}
