/*
 * Runs a single-photo frame editor. It loads a frame image and a photo named by the launching
 * intent, sizes the canvas to the scaled frame, and lets the user adjust, filter, flip or replace
 * the photo and add stickers and text before saving. The photo moves through three bitmaps:
 * sourceBitmap as loaded, editedBitmap as the base that every filter and the contrast bar start
 * from, and defaultBitmap as the image shown for the no-effect button; the brightness bar only
 * sets a color filter on the image view. Bottom tabs go through onClick, which hides the other
 * tool panels, highlights the tab and toggles its own panel, while onBackPressed closes panels
 * before leaving. A Firebase listener refills the frame strip until onDestroy detaches it, and
 * saving captures the canvas drawing cache, stores it in the application object on a background
 * task, then opens EditFrameActivity after the interstitial step ends.
 */
package com.fenrolia.cakeanniversary;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenrolia.anniversarycakephotoframes.R;
import sticker.StickerView;
import com.fenrolia.cakeanniversary.text.TextStickerView;
import com.fenrolia.cakeanniversary.util.FrameRepository;
import com.fenrolia.cakeanniversary.util.ImageTouchListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.FishBunCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Serves as the TextEditor that the text fragment calls back into and as the PhotoEditor for
 * ImageTouchListener; the tab containers send their clicks to onClick.
 */
public class EditSingleFrameActivity extends AppCompatActivity implements View.OnClickListener, TextEditorFragment.TextEditor, ImageTouchListener.PhotoEditor {
    /**
     * Static, so it outlives any one instance; selectText, addText and removeSelectedText keep it
     * on the one text overlay counted as selected, and onBackPressed and onDestroy set it to null.
     */
    public static TextStickerView selectedTextView;
    /**
     * Last positions of the two seek bars, written by their listeners and restored when the adjust
     * panel reopens or selectFirstImage runs.
     */
    int brightnessProgress;
    /**
     * Canvas limits from computeCanvasSize; each frame is scaled against screenWidth by
     * canvasHeight before resizeCanvas takes the scaled size.
     */
    int canvasHeight;
    int contrastProgress;
    int screenWidth;
    /**
     * Hand-off state for the text editor: saveTextState fills these from the selected text, and
     * the public getters return them.
     */
    int textColor;
    int backTextColor;
    String textValue;
    Typeface textTypeface;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    private ImageView brightnessButton, effectsButton, frameButton, textButton, stickerButton, galleryButton, flipButton;
    private SeekBar brightnessSeekBar, contrastSeekBar;
    /**
     * defaultBitmap and editedBitmap start as the same object in setPreview; a flip replaces only
     * editedBitmap, so defaultBitmap keeps the photo as it was loaded.
     */
    private Bitmap defaultBitmap, editedBitmap, sourceBitmap;
    private RelativeLayout adjustLayout, canvasLayout;
    /**
     * Stickers added by addStickerView, in stacking order, so the last entry is the one most
     * recently brought to front.
     */
    private ArrayList<View> overlayViews;
    private LinearLayout topLayout, bottomLayout, filterContainer, textContainer, stickerContainer, brightnessContainer, galleryContainer, frameContainer, flipContainer;
    private ArrayList<ModelFrame> frameList;
    /**
     * Kept so that onDestroy can detach the listener from this same query.
     */
    private Query frameQuery;
    private ValueEventListener frameListListener;
    private ImageView mainImage, frameImageView;
    private RecyclerView frameRecycler;
    private HorizontalScrollView effectsScroll;
    /**
     * imageUri starts from the intent and is replaced by the path of a picked file;
     * selectedFrameUrl is the frame last tapped in the strip.
     */
    private String imageUri, selectedFrameUrl;
    private TextView frameLabel, galleryLabel, flipLabel, brightnessLabel, stickerLabel, textLabel, effectsLabel;
    /**
     * The sticker currently in edit mode; null until the first sticker is added, and the shown
     * code never sets it back to null.
     */
    public StickerView activeOverlay;

    // Height left for the canvas once the top and bottom bars are taken off the screen height
    private void computeCanvasSize() {
        // A smart banner's height depends on the device's screen height, so it is read here rather
        // than fixed.
        int bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each dimension is rounded separately. For example, a 1920 px screen with bars of 150 px
        // and 126 px and a 72 px ad banner gives 1920 - 276 - 72 = 1572.
        canvasHeight = metrics.heightPixels - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fourtwo)))
                - bannerHeight;
        // The width is the full screen width; only the height is reduced.
        screenWidth = metrics.widthPixels;
    }

    /**
     * Sets width and height on the existing layout params; requestLayout on the canvas and the top
     * layout makes the new size take effect in the next layout pass. It is called with the scaled
     * frame's size, so the photo, stickers and text share the frame's bounds.
     */
    private void resizeCanvas(int w, int h) {
        this.canvasLayout.getLayoutParams().height = h;
        this.canvasLayout.getLayoutParams().width = w;
        this.canvasLayout.requestLayout();
        this.topLayout.requestLayout();
    }

    /**
     * Uses an identity matrix with filtering on, so the result keeps the source's width and
     * height.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Type 1 scales y by -1 for an upside-down flip and type 2 scales x by -1 for a mirror; for a
     * bitmap 100 pixels wide, a pixel at x 0 ends at x 99. Any other type returns null, so callers
     * pass only 1 or 2, and onClick passes 2.
     */
    public static Bitmap flipBitmap(Bitmap original, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Looks the drawable up as "package:drawable/name"; getIdentifier returns 0 when no drawable
     * has that name.
     */
    private int getDrawableId(String drawableText) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + drawableText, (String) null, (String) null);
    }

    /**
     * Starts one full parent width to the right and slides to its resting place in 500 ms,
     * speeding up as it goes.
     */
    private Animation slideInFromRight() {
        TranslateAnimation slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        slideInAnimation.setDuration(500);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());
        return slideInAnimation;
    }

    /**
     * Posted through a Handler to run one second after buttonClicked shows the dialog.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Any touch on the canvas takes the active sticker out of edit mode. Returning false leaves
     * the event unconsumed, so normal touch handling goes on.
     */
    private boolean onCanvasTouch(View view, MotionEvent event) {
        deselectOverlay();
        return false;
    }

    /**
     * Loads the frame at url as a bitmap, then scales it to the canvas limits, resizes the canvas
     * to the scaled size and shows it. A failed load only shows a toast and leaves the current
     * frame in place.
     */
    private void loadSelectedFrame(String url) {
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                runOnUiThread(() -> showFrame(bitmap));
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                Toast.makeText(EditSingleFrameActivity.this.getApplicationContext(), EditSingleFrameActivity.this.getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                super.onLoadFailed(drawable);
            }

            private void showFrame(Bitmap resource) {
                Bitmap scaledFrame = FrameRepository.scaleToFit(resource, EditSingleFrameActivity.this.screenWidth, EditSingleFrameActivity.this.canvasHeight);
                EditSingleFrameActivity.this.resizeCanvas(scaledFrame.getWidth(), scaledFrame.getHeight());
                EditSingleFrameActivity.this.frameImageView.setImageBitmap(scaledFrame);
            }
        });
    }

    /**
     * Clears all tab highlights before leaving, then starts EditFrameActivity with the extra
     * Category set to Single.
     */
    private void openEditFrameActivity() {
        highlightTab(null);
        Intent intent = new Intent(this, EditFrameActivity.class);
        intent.putExtra("Category", "Single");
        startActivity(intent);
    }

    /**
     * Stores the text attributes that the getters hand to the text editor when it opens in edit
     * mode.
     */
    private void saveTextState(int textColor2, int backTextColor2, Typeface textTypeface2, String text) {
        this.textColor = textColor2;
        this.textValue = text;
        this.textTypeface = textTypeface2;
        this.backTextColor = backTextColor2;
    }

    /**
     * Closing resets the icon and label only for the four buttons listed, and opening changes
     * neither, so callers call highlightTab first.
     */
    private void toggleToolPanel(View panel, View button) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(slideOutToRight());
            panel.setVisibility(View.GONE);
            if (button == this.brightnessButton) {
                this.brightnessButton.setImageResource(R.drawable.unselectedadjust);
                this.brightnessLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == this.effectsButton) {
                this.effectsButton.setImageResource(R.drawable.unselectedeffect);
                this.effectsLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == this.stickerButton) {
                this.stickerButton.setImageResource(R.drawable.unselectedsticker);
                this.stickerLabel.setTextColor(getResources().getColor(R.color.white));
            } else if (button == this.frameButton) {
                this.frameButton.setImageResource(R.drawable.unselectedframe);
                this.frameLabel.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            panel.startAnimation(slideInFromRight());
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * editMode is true when editing selectedTextView (from editSelectedText) and false for new text
     * from the text tab.
     */
    private void showTextEditorFragment(boolean editMode) {
        // Adds rather than replaces, so the editor sits in the fl_texteditorfragment container
        // above the canvas. The back stack entry is what exitTextEditor pops and what
        // onBackPressed finds with findFragmentById.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(editMode));
        transaction.addToBackStack(TextEditorFragment.class.getName());
        transaction.commit();
    }

    /**
     * Mirror of slideInFromRight: moves from the resting place to one parent width right over 500
     * ms.
     */
    private Animation slideOutToRight() {
        TranslateAnimation slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        return slideOutAnimation;
    }

    /**
     * Reverses in place, so the caller's own list changes order.
     */
    private void reverseFrameList(List<ModelFrame> frames) {
        Collections.reverse(frames);
    }

    /**
     * All branches build the same picker. The only exception is when storage permission is held
     * and EasyImage.openGallery(this, 1) returns true, in which case no picker opens here.
     */
    private void openGalleryPicker() {
        FishBun explorer;
        com.sangcomz.fishbun.adapter.image.impl.GlideAdapter adapter;
        if (Build.VERSION.SDK_INT < 16) {
            explorer = FishBun.with(this);
            adapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        } else if (hasStoragePermission()) {
            if (EasyImage.openGallery(this, 1)) {
                return;
            }
            explorer = FishBun.with(this);
            adapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        } else {
            explorer = FishBun.with(this);
            adapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        }
        FishBunCreator fishBun = explorer.setImageAdapter(adapter);
        fishBun.setIsUseDetailView(false);
        fishBun.setMaxCount(1);
        fishBun.setMinCount(1);
        fishBun.setPickerSpanCount(4);
        fishBun.setActionBarColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false);
        fishBun.setActionBarTitleColor(Color.WHITE);
        fishBun.setAlbumSpanCount(2, 4);
        fishBun.setButtonInAlbumActivity(false);
        fishBun.setCamera(false);
        fishBun.setReachLimitAutomaticClose(false);
        fishBun.setAllViewTitle("All");
        fishBun.setActionBarTitle("Image Library");
        fishBun.textOnImagesSelectionLimitReached("Do not select more then one");
        fishBun.textOnNothingSelected("Nothing Selected");
        fishBun.startAlbum();
    }

    private void saveCollage() {
        // Stickers and text are deselected first, so the drawing cache is taken with nothing in
        // edit mode or selected.
        deselectOverlay();
        clearTextSelection();
        // With the drawing cache enabled, getDrawingCache returns a bitmap of the canvas layout
        // and the views inside it.
        this.canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bm = this.canvasLayout.getDrawingCache();
        System.gc();
        try {
            // The bitmap goes to SaveCollageTask, which stores it off the UI thread and then moves
            // to the next screen; an exception while starting the task is only printed.
            new SaveCollageTask().execute(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike toggleToolPanel, this only closes a panel and never resets tab icons; a panel that is
     * already hidden is left alone, with no animation.
     */
    private void hidePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(slideOutToRight());
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Only the selection state changes; selectedTextView keeps pointing at the same view.
     */
    private void clearTextSelection() {
        if (selectedTextView != null) {
            selectedTextView.deselect(selectedTextView);
        }
    }

    /**
     * Shows a result without storing it, so editedBitmap stays the base for the next filter.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        this.mainImage.setImageBitmap(bitmap);
    }

    /**
     * Resets all seven tab icons and labels to unselected and white, then marks the tab matching
     * view with its selected icon and yellow. The keys are the panels or containers that onClick
     * passes, so adjustLayout, not brightnessContainer, selects the brightness tab; null or any
     * other view leaves every tab unselected.
     */
    private void highlightTab(View view) {
        this.brightnessButton.setImageResource(R.drawable.unselectedadjust);
        this.effectsButton.setImageResource(R.drawable.unselectedeffect);
        this.stickerButton.setImageResource(R.drawable.unselectedsticker);
        this.frameButton.setImageResource(R.drawable.unselectedframe);
        this.galleryButton.setImageResource(R.drawable.unselectedgallery);
        this.flipButton.setImageResource(R.drawable.unselectedflip);
        this.textButton.setImageResource(R.drawable.unselectedtext);
        this.frameLabel.setTextColor(getResources().getColor(R.color.white));
        this.galleryLabel.setTextColor(getResources().getColor(R.color.white));
        this.flipLabel.setTextColor(getResources().getColor(R.color.white));
        this.brightnessLabel.setTextColor(getResources().getColor(R.color.white));
        this.stickerLabel.setTextColor(getResources().getColor(R.color.white));
        this.textLabel.setTextColor(getResources().getColor(R.color.white));
        this.effectsLabel.setTextColor(getResources().getColor(R.color.white));
        if (view != null) {
            if (view == this.flipContainer) {
                this.flipButton.setImageResource(R.drawable.selectedflip);
                this.flipLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.adjustLayout) {
                this.brightnessButton.setImageResource(R.drawable.selectedadjust);
                this.brightnessLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.filterContainer) {
                this.effectsButton.setImageResource(R.drawable.selectedeffect);
                this.effectsLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.stickerContainer) {
                this.stickerButton.setImageResource(R.drawable.selectedsticker);
                this.stickerLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.frameContainer) {
                this.frameButton.setImageResource(R.drawable.selectedframe);
                this.frameLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.galleryContainer) {
                this.galleryButton.setImageResource(R.drawable.selectedgallery);
                this.galleryLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (view == this.textContainer) {
                this.textButton.setImageResource(R.drawable.selectedtext);
                this.textLabel.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is switched off before the new one
     * is switched on. sticker must not be null.
     */
    private void setActiveOverlay(StickerView sticker) {
        StickerView stickerImageView = this.activeOverlay;
        if (stickerImageView != null) {
            stickerImageView.setInEdit(false);
        }
        this.activeOverlay = sticker;
        this.activeOverlay.setInEdit(true);
    }

    /**
     * Builds a new adapter over the current frameList on each delivery from loadFrameList instead
     * of updating the old one.
     */
    private void setupFrameAdapter() {
        this.frameRecycler.setAdapter(new FrameAdapter(frameList));
    }

    /**
     * With bitmap null the drawable resId is shown; otherwise the bitmap is shown and resId is
     * ignored. The sticker fills the canvas (-1 is MATCH_PARENT), joins the end of overlayViews
     * and becomes the active overlay.
     */
    private void addStickerView(int resId, Bitmap bitmap) {
        StickerView stickerView = new StickerView(this);
        if (bitmap == null) {
            stickerView.setImageResource(resId);
        } else {
            stickerView.setBitmap(bitmap);
        }
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from both the list and the canvas, so the two stay in step.
                EditSingleFrameActivity.this.overlayViews.remove(stickerView);
                EditSingleFrameActivity.this.canvasLayout.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
                // Moves the touched sticker to the end of the overlay list
                int position = EditSingleFrameActivity.this.overlayViews.indexOf(sticker);
                // For a list A, B, C, touching A gives B, C, A; touching C returns at once because
                // it is already last. Only the list order changes here.
                if (position == EditSingleFrameActivity.this.overlayViews.size() - 1) {
                    return;
                }
                StickerView removed = (StickerView) EditSingleFrameActivity.this.overlayViews.remove(position);
                EditSingleFrameActivity.this.overlayViews.add(EditSingleFrameActivity.this.overlayViews.size(), removed);
            }

            @Override
            public void onSelect(StickerView sticker) {
                // activeOverlay is set by the time a sticker can be touched, because
                // setActiveOverlay ran when the sticker was added.
                EditSingleFrameActivity.this.activeOverlay.setInEdit(false);
                EditSingleFrameActivity.this.activeOverlay = sticker;
                sticker.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        this.canvasLayout.addView(stickerView, params);
        this.overlayViews.add(stickerView);
        setActiveOverlay(stickerView);
    }

    private boolean hasStoragePermission() {
        return EasyImage.hasPhotoPermission(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled or failed pick skips EasyImage and only resets
        // the gallery icon.
        if (resultCode == -1) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new pl.aprilapps.easyphotopicker.DefaultCallback() {
                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                        // A cancelled camera capture can leave a file behind; it is deleted if
                        // EasyImage still reports one.
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(EditSingleFrameActivity.this);
                        if (photoFile != null) {
                            photoFile.delete();
                        }
                    }
                }

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(List<File> files, EasyImage.ImageSource source, int type) {
                    // Only the first file is used. Setting both bars to 0 fires their listeners if
                    // they held other values, and loadPreviewBitmap then loads the new photo into
                    // all three bitmaps.
                    if (files.size() > 0) {
                        EditSingleFrameActivity.this.imageUri = files.get(0).toString();
                        EditSingleFrameActivity.this.brightnessSeekBar.setProgress(0);
                        EditSingleFrameActivity.this.contrastSeekBar.setProgress(0);
                        loadPreviewBitmap();
                    }
                }
            });
        }
        // Runs for every result but resets only the gallery icon; its label stays as highlightTab
        // left it.
        this.galleryButton.setImageResource(R.drawable.unselectedgallery);
    }

    /**
     * Takes stickers out of edit mode and, once a photo exists, puts the bars back to their stored
     * progress values.
     */
    public void selectFirstImage() {
        deselectOverlay();
        if (this.editedBitmap != null) {
            this.brightnessSeekBar.setProgress(this.brightnessProgress);
            this.contrastSeekBar.setProgress(this.contrastProgress);
        }
    }

    @Override
    public void onBackPressed() {
        // Every tab highlight is cleared, whichever step below runs.
        highlightTab(null);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        // Closes the open tool panel first, then the text editor, then the screen
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hidePanel(adjustLayout);
        } else if (effectsScroll.getVisibility() == View.VISIBLE) {
            hidePanel(effectsScroll);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hidePanel(bottomLayout);
        } else if (frameRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(frameRecycler);
        } else if (fragment instanceof TextEditorFragment) {
            exitTextEditor();
        } else {
            // The static selection is cleared before the activity finishes, so it does not keep
            // pointing at a view of this screen.
            selectedTextView = null;
            super.onBackPressed();
        }
    }

    /**
     * This getter and the next three return what saveTextState stored; before any edit they hold
     * field defaults, which are 0 for the colors and null for the text and typeface.
     */
    public int getBackTextColor() {
        return this.backTextColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getText() {
        return textValue;
    }

    /**
     * The list is rebuilt on every delivery. Frames are added only when there is at least one
     * child, so no child leaves the adapter empty. For example, children A, B, C are
     * shown as C, B, A.
     */
    public void loadFrameList() {
        // orderByKey delivers children sorted by key, so after the reversal the highest key comes
        // first. The listener stays registered and rebuilds the list on every change until
        // onDestroy removes it.
        frameQuery = FirebaseDatabase.getInstance().getReference().child(FrameRepository.framesPath).orderByKey();
        frameListListener = frameQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                EditSingleFrameActivity.this.frameList = new ArrayList<>();
                List<ModelFrame> receivedFrames = new ArrayList<>();
                for (DataSnapshot eachSnapshot : snapshot.getChildren()) {
                    // Each child is mapped onto a ModelFrame through Firebase's class mapping.
                    receivedFrames.add((ModelFrame) eachSnapshot.getValue(ModelFrame.class));
                }
                if (receivedFrames.size() > 0) {
                    EditSingleFrameActivity.this.reverseFrameList(receivedFrames);
                    EditSingleFrameActivity.this.frameList.addAll(receivedFrames);
                }
                EditSingleFrameActivity.this.setupFrameAdapter();
            }
        });
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    /**
     * The previous text is deselected before the new view is recorded; the new view is not
     * explicitly selected here.
     */
    public void selectText(TextStickerView textStickerView) {
        clearTextSelection();
        selectedTextView = textStickerView;
    }

    /**
     * Removes only the text view from the canvas and clears the reference; nothing else is
     * changed.
     */
    public void removeSelectedText() {
        if (selectedTextView != null) {
            this.canvasLayout.removeView(selectedTextView);
            selectedTextView = null;
        }
    }

    /**
     * Adds window flag 1024, then pops the top back stack entry, which closes the editor added by
     * showTextEditorFragment.
     */
    public void exitTextEditor() {
        getWindow().addFlags(1024);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Picks the effect by view id. Every filter starts from editedBitmap, so effects do not stack:
     * sepia then hue shows hue on the unfiltered photo. effect_none shows defaultBitmap, the photo
     * as loaded, which also drops any flip. An unknown id applies nothing but still shows the
     * dialog, which closes after a fixed 1000 ms rather than when the filter ends.
     */
    public void buttonClicked(View v) {
        if (this.editedBitmap != null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Applying Effect");
            this.progressDialog.show();
            FilterTools.FilterType filterType = null;
            if (v.getId() == R.id.effect_none) {
                showPreviewBitmap(this.defaultBitmap);
            } else {
                if (v.getId() == R.id.e_amatorka) {
                    filterType = FilterTools.FilterType.LOOKUP_AMATORKA;
                } else if (v.getId() == R.id.e_colorbalance) {
                    filterType = FilterTools.FilterType.COLOR_BALANCE;
                } else if (v.getId() == R.id.e_contrast) {
                    filterType = FilterTools.FilterType.CONTRAST;
                } else if (v.getId() == R.id.e_emboss) {
                    filterType = FilterTools.FilterType.EMBOSS;
                } else if (v.getId() == R.id.e_exposure) {
                    filterType = FilterTools.FilterType.EXPOSURE;
                } else if (v.getId() == R.id.e_falsecolor) {
                    filterType = FilterTools.FilterType.FALSE_COLOR;
                } else if (v.getId() == R.id.e_gamma) {
                    filterType = FilterTools.FilterType.GAMMA;
                } else if (v.getId() == R.id.e_haze) {
                    filterType = FilterTools.FilterType.HAZE;
                } else if (v.getId() == R.id.e_hightlightshadow) {
                    filterType = FilterTools.FilterType.LEVELS_FILTER_MIN;
                } else if (v.getId() == R.id.e_hue) {
                    filterType = FilterTools.FilterType.HUE;
                } else if (v.getId() == R.id.e_kuwahra) {
                    filterType = FilterTools.FilterType.KUWAHARA;
                } else if (v.getId() == R.id.e_monochrome) {
                    filterType = FilterTools.FilterType.MONOCHROME;
                } else if (v.getId() == R.id.e_posterize) {
                    filterType = FilterTools.FilterType.POSTERIZE;
                } else if (v.getId() == R.id.e_saturation) {
                    filterType = FilterTools.FilterType.SATURATION;
                } else if (v.getId() == R.id.e_sepia) {
                    filterType = FilterTools.FilterType.SEPIA;
                } else if (v.getId() == R.id.e_sharpness) {
                    filterType = FilterTools.FilterType.SHARPEN;
                } else if (v.getId() == R.id.e_tonecurve) {
                    filterType = FilterTools.FilterType.TONE_CURVE;
                } else if (v.getId() == R.id.e_vintage) {
                    filterType = FilterTools.FilterType.VIGNETTE;
                }
                if (filterType != null) {
                    applyFilter(filterType);
                }
            }
            new Handler().postDelayed(this::dismissProgressDialog, 1000);
            return;
        }
        // Without a photo no dialog appears, only this toast.
        Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the photo at imageUri sized to 640 by 480 and blocks on get() until Glide finishes,
     * while the listener posts setPreview to the UI thread. On failure a toast shows, get() throws
     * and the exception is printed, so the old bitmaps stay. It runs from onCreate and again once
     * the first frame is shown.
     */
    public void loadPreviewBitmap() {
        try {
            FutureTarget<Bitmap> request = Glide.with(getApplicationContext()).asBitmap().load(this.imageUri).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(EditSingleFrameActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    runOnUiThread(() -> setPreview(resource));
                    return false;
                }

                private void setPreview(Bitmap bitmap) {
                    // sourceBitmap is displayed; editedBitmap gets the copy, and defaultBitmap
                    // shares that same object until a flip or a new photo replaces editedBitmap.
                    EditSingleFrameActivity.this.sourceBitmap = bitmap;
                    if (EditSingleFrameActivity.this.sourceBitmap != null) {
                        EditSingleFrameActivity.this.editedBitmap = copyBitmap(EditSingleFrameActivity.this.sourceBitmap);
                        EditSingleFrameActivity.this.defaultBitmap = EditSingleFrameActivity.this.editedBitmap;
                        mainImage.setImageBitmap(EditSingleFrameActivity.this.sourceBitmap);
                    }
                }
            }).submit(640, 480);
            request.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only leaves edit mode; activeOverlay keeps its reference, so setActiveOverlay and onSelect
     * can still switch it off later.
     */
    public void deselectOverlay() {
        StickerView stickerImageView = this.activeOverlay;
        if (stickerImageView != null) {
            stickerImageView.setInEdit(false);
        }
    }

    /**
     * Copies the selected text's color, background, typeface and words into the hand-off fields,
     * then opens the editor in edit mode so it can read them through the getters.
     */
    public void editSelectedText() {
        TextStickerView textStickerView = selectedTextView;
        if (textStickerView != null) {
            saveTextState(textStickerView.getTextColor(), selectedTextView.getBackTextColor(), selectedTextView.getTypeFace(), selectedTextView.getText());
            showTextEditorFragment(true);
        }
    }

    /**
     * Color and background are always applied; the typeface only when not null, and the words only
     * when color is not 0. A call with color 0 therefore sets color 0 and leaves the words
     * unchanged.
     */
    public void updateSelectedText(int color, int colorBack, Typeface typeface, String text) {
        TextStickerView textStickerView = selectedTextView;
        if (textStickerView != null) {
            textStickerView.setTextColor(color);
            if (typeface != null) {
                selectedTextView.setTypefaceN(typeface);
            }
            selectedTextView.setBackTextColor(colorBack);
            if (color != 0) {
                selectedTextView.setText(text);
            }
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        // Lets file:// URIs be passed on from API 24 on
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The method is found by reflection; any failure is printed and startup carries
                // on.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rlMain);
        this.topLayout = (LinearLayout) findViewById(R.id.ll_top);
        this.frameImageView = (ImageView) findViewById(R.id.ivFrame);
        this.mainImage = (ImageView) findViewById(R.id.ivSinglePhto);
        this.effectsButton = (ImageView) findViewById(R.id.ivEffects);
        this.brightnessButton = (ImageView) findViewById(R.id.ivbrightness);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seekbarBrightness);
        this.contrastSeekBar = (SeekBar) findViewById(R.id.seekbarContast);
        this.textButton = (ImageView) findViewById(R.id.ivText);
        this.frameButton = (ImageView) findViewById(R.id.ivframetools);
        this.galleryButton = (ImageView) findViewById(R.id.ivgallery);
        this.effectsScroll = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        this.bottomLayout = (LinearLayout) findViewById(R.id.ll_bottomview);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbarmain);
        this.filterContainer = (LinearLayout) findViewById(R.id.llfilter);
        this.textContainer = (LinearLayout) findViewById(R.id.lltext);
        this.stickerContainer = (LinearLayout) findViewById(R.id.llsticker);
        this.brightnessContainer = (LinearLayout) findViewById(R.id.llbrightness);
        this.flipContainer = (LinearLayout) findViewById(R.id.llflip);
        this.frameContainer = (LinearLayout) findViewById(R.id.llframe);
        this.galleryContainer = (LinearLayout) findViewById(R.id.llgallery);
        this.frameLabel = (TextView) findViewById(R.id.txt_frame);
        this.galleryLabel = (TextView) findViewById(R.id.txt_gallery);
        this.flipLabel = (TextView) findViewById(R.id.txt_flips);
        this.brightnessLabel = (TextView) findViewById(R.id.txt_brightness);
        this.stickerLabel = (TextView) findViewById(R.id.txt_sticker);
        this.textLabel = (TextView) findViewById(R.id.txt_text);
        this.effectsLabel = (TextView) findViewById(R.id.txt_effects);
        this.adjustLayout = (RelativeLayout) findViewById(R.id.llAdjust);
        // Touches on the photo go to ImageTouchListener, with this activity as its PhotoEditor.
        this.mainImage.setOnTouchListener(new ImageTouchListener(this));
        RecyclerView recyclerSticker = findViewById(R.id.rv_sticker);
        this.stickerButton = (ImageView) findViewById(R.id.ivSticker);
        this.flipButton = (ImageView) findViewById(R.id.ivFlip);
        this.frameRecycler = (RecyclerView) findViewById(R.id.mRecycleview);
        this.canvasLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));
        // Orientation 0 is horizontal, so both the frame and the sticker strips scroll sideways.
        LinearLayoutManager frameRecycleManager = new LinearLayoutManager(getApplicationContext(), 0, false);
        this.frameRecycler.setLayoutManager(frameRecycleManager);
        recyclerSticker.setLayoutManager(new LinearLayoutManager(getApplicationContext(), 0, false));
        // The sticker strip is filled once from local drawable names; frames arrive later from
        // Firebase.
        StickerAdapter stickerAdapter = new StickerAdapter(FrameRepository.getStickerNames());
        recyclerSticker.setAdapter(stickerAdapter);
        int spacingLeftRight = getResources().getDimensionPixelSize(R.dimen.two);
        recyclerSticker.addItemDecoration(new SpacingItemDecoration(spacingLeftRight));
        // The frame strip starts hidden and is opened from the frame tab.
        this.frameRecycler.setVisibility(View.GONE);
        this.frameRecycler.addItemDecoration(new SpacingItemDecoration(spacingLeftRight));
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditSingleFrameActivity.this.brightnessProgress = progress;
                // Brightness is a color filter on the image view, not part of any bitmap, so it
                // never reaches editedBitmap and stays on the view when filters or a flip replace
                // the image.
                EditSingleFrameActivity.this.mainImage.setColorFilter(ColorFilterFactory.getBrightnessFilter(EditSingleFrameActivity.this.brightnessProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditSingleFrameActivity.this.contrastProgress = progress;
                // Each move reruns the contrast filter on editedBitmap with the raw progress as
                // the value; the result is shown but not stored.
                EditSingleFrameActivity.this.applyFilterWithValue(FilterTools.FilterType.CONTRAST, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.textContainer.setOnClickListener(this);
        this.filterContainer.setOnClickListener(this);
        this.stickerContainer.setOnClickListener(this);
        this.brightnessContainer.setOnClickListener(this);
        this.flipContainer.setOnClickListener(this);
        this.frameContainer.setOnClickListener(this);
        this.galleryContainer.setOnClickListener(this);
        Intent intent = getIntent();
        // Drawable carries the frame URL and imageUri the photo path from the launching screen.
        String frameUrl = intent.getStringExtra("Drawable");
        this.imageUri = intent.getStringExtra("imageUri");
        // Must run before either load finishes, because showFrame reads screenWidth and
        // canvasHeight.
        computeCanvasSize();
        loadPreviewBitmap();
        // The photo stays hidden, with the progress bar showing, until the first frame is drawn.
        this.mainImage.setVisibility(View.GONE);
        // Same frame display as loadSelectedFrame, plus showing the photo, hiding the progress bar
        // and loading the photo again at the end.
        Glide.with(this).asBitmap().load(frameUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                runOnUiThread(() -> showFrame(bitmap));
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                Toast.makeText(EditSingleFrameActivity.this.getApplicationContext(), EditSingleFrameActivity.this.getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
                super.onLoadFailed(drawable);
            }

            private void showFrame(Bitmap resource) {
                Bitmap scaledFrame = FrameRepository.scaleToFit(resource, EditSingleFrameActivity.this.screenWidth, EditSingleFrameActivity.this.canvasHeight);
                EditSingleFrameActivity.this.resizeCanvas(scaledFrame.getWidth(), scaledFrame.getHeight());
                EditSingleFrameActivity.this.frameImageView.setImageBitmap(scaledFrame);
                EditSingleFrameActivity.this.mainImage.setVisibility(View.VISIBLE);
                EditSingleFrameActivity.this.progressBar.setVisibility(View.GONE);
                EditSingleFrameActivity.this.loadPreviewBitmap();
            }
        });
        // Created here, before any sticker tap can reach addStickerView.
        this.overlayViews = new ArrayList<>();
        loadFrameList();
        // Sets the static category on EditDualFrameActivity to single.
        EditDualFrameActivity.category = "single";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static text selection is cleared, and the Firebase listener is detached so
        // onDataChange stops rebuilding the adapter after the screen is gone.
        selectedTextView = null;
        if (frameQuery != null) {
            frameQuery.removeEventListener(frameListListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tab tap first takes the active sticker out of edit mode.
        deselectOverlay();
        switch (v.getId()) {
            case R.id.llbrightness:
                if (this.editedBitmap != null) {
                    highlightTab(this.adjustLayout);
                    this.brightnessSeekBar.setProgress(this.brightnessProgress);
                    this.contrastSeekBar.setProgress(this.contrastProgress);
                    hidePanel(this.frameRecycler);
                    hidePanel(bottomLayout);
                    hidePanel(effectsScroll);
                    // highlightTab runs before toggleToolPanel, so tapping the open adjust tab
                    // closes the panel and toggleToolPanel then resets the brightness tab to
                    // unselected.
                    toggleToolPanel(this.adjustLayout, this.brightnessButton);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                return;
            case R.id.llfilter:
                hidePanel(this.frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                highlightTab(this.filterContainer);
                toggleToolPanel(this.effectsScroll, this.effectsButton);
                return;
            case R.id.llflip:
                if (this.editedBitmap != null) {
                    // Mirrors the image shown now, not editedBitmap, so a filter on screen becomes
                    // part of the new editedBitmap and later filters build on it. The drawable
                    // must be a BitmapDrawable.
                    Bitmap sourceImage = ((BitmapDrawable) this.mainImage.getDrawable()).getBitmap();
                    this.mainImage.setImageBitmap(flipBitmap(sourceImage, 2));
                    this.editedBitmap = ((BitmapDrawable) this.mainImage.getDrawable()).getBitmap();
                    hidePanel(effectsScroll);
                    hidePanel(bottomLayout);
                    hidePanel(adjustLayout);
                    hidePanel(frameRecycler);
                    highlightTab(this.flipContainer);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                return;
            case R.id.llframe:
                hidePanel(this.effectsScroll);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                highlightTab(this.frameContainer);
                toggleToolPanel(this.frameRecycler, this.frameButton);
                return;
            case R.id.llgallery:
                hidePanel(this.frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(this.effectsScroll);
                hidePanel(adjustLayout);
                highlightTab(this.galleryContainer);
                // The gallery tab stays highlighted until onActivityResult resets its icon.
                openGalleryPicker();
                return;
            case R.id.llsticker:
                hidePanel(this.frameRecycler);
                hidePanel(this.effectsScroll);
                hidePanel(adjustLayout);
                highlightTab(this.stickerContainer);
                toggleToolPanel(this.bottomLayout, this.stickerButton);
                return;
            case R.id.lltext:
                hidePanel(this.frameRecycler);
                hidePanel(bottomLayout);
                hidePanel(adjustLayout);
                hidePanel(effectsScroll);
                highlightTab(this.textContainer);
                // Always opens the editor for new text; existing text is edited through
                // editSelectedText.
                showTextEditorFragment(false);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                // All four panels close before the canvas is captured.
                hidePanel(frameRecycler);
                hidePanel(adjustLayout);
                hidePanel(bottomLayout);
                hidePanel(effectsScroll);
                saveCollage();
                break;
            case android.R.id.home:
                // Home acts like back, so panels and the text editor close before the screen does.
                onBackPressed();
                break;
        }
        // Returns true for every item, including unknown ones.
        return true;
    }

    /**
     * A background color of 0 keeps the view's default; a text color of 0 becomes -1, opaque white
     * with all bits set. The previous text is deselected, and the new view handles its own
     * touches, joins the canvas and becomes selectedTextView.
     */
    public void addText(int textColor2, int backText, Typeface typeface, String text) {
        TextStickerView textStickerView = new TextStickerView(this);
        textStickerView.setText(text);
        if (typeface != null) {
            textStickerView.setTypefaceN(typeface);
        }
        if (backText != 0) {
            textStickerView.setBackTextColor(backText);
        }
        if (textColor2 == 0) {
            textColor2 = -1;
        }
        textStickerView.setTextColor(textColor2);
        clearTextSelection();
        textStickerView.setOnTouchListener(textStickerView);
        this.canvasLayout.addView(textStickerView);
        selectedTextView = textStickerView;
    }

    /**
     * Builds a fresh GPUImage over editedBitmap for each call and shows the filtered result;
     * editedBitmap itself is unchanged.
     */
    public void applyFilterWithValue(FilterTools.FilterType filterType, float value) {
        if (this.editedBitmap != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(this.editedBitmap);
            gpuImage.setFilter(FilterTools.createFilterWithValue(this, filterType, value));
            showPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same path as applyFilterWithValue, but the filter is built without a value.
     */
    public void applyFilter(FilterTools.FilterType type) {
        if (this.editedBitmap != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(this.editedBitmap);
            gpuImage.setFilter(FilterTools.createFilter(this, type));
            showPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the Firebase frame thumbnails from the list frameList held when setupFrameAdapter
     * built this adapter.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;
        private ArrayList<ModelFrame> frameItems;

        private FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frameItems = frames;
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) EditSingleFrameActivity.this.getApplicationContext().getSystemService("layout_inflater");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameViewHolder(this.inflater.inflate(R.layout.displayview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            ModelFrame modelSingleFrame = this.frameItems.get(position);
            // Clearing the image and showing the spinner first stops a recycled row from showing
            // its old thumbnail while the new one loads.
            frameViewHolder.itemThumbnail.setImageBitmap(null);
            frameViewHolder.itemProgress.setVisibility(View.VISIBLE);
            // Both listener methods hide the spinner and return false, so Glide still puts the
            // result or error into the thumbnail view.
            Glide.with(EditSingleFrameActivity.this).load(modelSingleFrame.getFthumburl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    frameViewHolder.itemProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    frameViewHolder.itemProgress.setVisibility(View.GONE);
                    return false;
                }
            }).into(frameViewHolder.itemThumbnail);
        }

        @Override
        public int getItemCount() {
            return this.frameItems.size();
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar itemProgress;
            ImageView itemThumbnail;

            private FrameViewHolder(View itemView) {
                super(itemView);
                this.itemProgress = itemView.findViewById(R.id.progressbar);
                this.itemThumbnail = itemView.findViewById(R.id.img_display);
                itemView.setOnClickListener(v -> onItemClick(v));
            }

            /**
             * Reads the frame at the holder's current adapter position and starts two loads of the
             * same URL: loadSelectedFrame resizes the canvas and sets the scaled frame, and the
             * direct load below also sets frameImageView and, when ready, hides the progress bar
             * and shows the photo again.
             */
            private void onItemClick(View v) {
                selectedFrameUrl = frameItems.get(getAdapterPosition()).getUrl();
                progressBar.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
                loadSelectedFrame(selectedFrameUrl);
                Glide.with(EditSingleFrameActivity.this).load(selectedFrameUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(EditSingleFrameActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        EditSingleFrameActivity.this.progressBar.setVisibility(View.GONE);
                        EditSingleFrameActivity.this.mainImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(frameImageView);
            }
        }
    }

    /**
     * Resolves each row's drawable id from its name on every bind; only the image view, not the
     * whole row, takes clicks.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> stickerNames;

        StickerAdapter(ArrayList<String> arrayList) {
            stickerNames = arrayList;
        }

        @Override
        public int getItemCount() {
            return stickerNames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                StickerViewHolder viewHolder = (StickerViewHolder) holder;
                int stickerId = getResources().getIdentifier(getPackageName() + ":drawable/" + stickerNames.get(position), null, null);
                Glide.with(EditSingleFrameActivity.this).load(stickerId).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewHolder.stickerProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        viewHolder.stickerProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(viewHolder.stickerImage);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false));
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;
            ProgressBar stickerProgress;

            StickerViewHolder(View itemView) {
                super(itemView);
                this.stickerImage = itemView.findViewById(R.id.img_display);
                this.stickerProgress = itemView.findViewById(R.id.progressbar);
                this.stickerImage.setOnClickListener(v -> onItemClick(v));
            }

            /**
             * A tap adds the named drawable as a new sticker on the canvas through addStickerView,
             * with no bitmap.
             */
            private void onItemClick(View v) {
                EditSingleFrameActivity activity = EditSingleFrameActivity.this;
                activity.addStickerView(activity.getDrawableId(stickerNames.get(getAdapterPosition())), null);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveCollageTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Clears the application's bitmap cache first, so only the new capture is held, then
         * stores it under FrameFinal; any exception yields false.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                AnniCakeApplication.getInstance().clearBitmapCache();
                AnniCakeApplication.getInstance().putBitmap("FrameFinal", params[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The result is not checked: an interstitial is requested either way, and the next screen
         * opens when the ad is dismissed, fails to show, or is unavailable.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            AdManager.getInstance().requestInterstitial(EditSingleFrameActivity.this, new AdManager.AdCallback() {
                @Override
                public void onAdReady(com.google.android.gms.ads.interstitial.InterstitialAd interstitial) {
                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            openEditFrameActivity();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            openEditFrameActivity();
                        }
                    });
                    interstitial.show(EditSingleFrameActivity.this);
                }

                @Override
                public void onAdUnavailable() {
                    openEditFrameActivity();
                }
            });
        }
    }
}
