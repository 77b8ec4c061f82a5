/*
 * Runs a two-photo frame editor: a frame image from the launching intent sits over two photo
 * slots, the user fills each slot from a gallery picker, then adjusts it with brightness and
 * contrast bars, GPUImage effects and a horizontal flip, and adds image stickers and text stickers
 * on top. The field selectedPhoto is the shared state that routes the bars, effects, flip and each
 * newly loaded picture to slot 1, or to slot 2 for any other value. The flags photo1Pending and
 * photo2Pending decide whether add-photo placeholders show and whether tapping a slot opens the
 * picker. Frame thumbnails come from a Firebase Realtime Database listener, and tapping one swaps
 * the frame image. The next menu item hides the tool panels, draws the canvas layout into a
 * bitmap, stores it in the application's bitmap cache under "FrameFinal" and, once an interstitial
 * ad is dismissed, fails to show or is unavailable, opens EditFrameActivity.
 */
package com.fenrolia.cakeanniversary;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.FilterTools.FilterType;
import sticker.StickerView;
import com.fenrolia.cakeanniversary.text.TextStickerView;
import com.fenrolia.cakeanniversary.util.FrameRepository;
import com.fenrolia.cakeanniversary.util.ImageTouchListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also acts as click listener for the seven tool buttons, and is handed as PhotoEditor to the
 * ImageTouchListener of each photo view.
 */
public class EditDualFrameActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, TextEditorFragment.TextEditor, ImageTouchListener.PhotoEditor
{
    /**
     * Holds the frame, both photos, the placeholders and every sticker and text view added later;
     * captureAndSave draws this layout into the saved bitmap.
     */
    private RelativeLayout canvasLayout;
    private ImageView frameImage, photoView1, photoView2;
    /**
     * Five placeholder images per slot, suffix 1 for the first photo and 2 for the second; a known
     * dir code makes exactly one of each slot visible, and loading a photo hides all five of that
     * slot.
     */
    private ImageView borderTop1, borderTop2;
    private ImageView borderTopEdge1, borderTopEdge2;
    private ImageView borderBottom1, borderBottom2;
    private ImageView borderLeft1, borderLeft2;
    private ImageView borderRight1, borderRight2;

    private RecyclerView frameRecycler;
    private LinearLayout filterLayout, textLayout, stickerLayout, brightnessLayout,
            flipLayout, frameLayout, galleryLayout;
    private TextView frameLabel, galleryLabel, flipLabel, brightnessLabel,
            stickerLabel, textLabel, effectsLabel;
    private ImageView stickerIcon, flipIcon, galleryIcon;

    private ImageView effectsIcon, brightnessIcon, textIcon, frameIcon;

    /**
     * Main spinner over the canvas, shown while a frame image loads and hidden by the success
     * callback.
     */
    ProgressBar progressBar;
    private HorizontalScrollView effectsScroll;
    private LinearLayout bottomView;
    private RelativeLayout adjustLayout;

    /**
     * Rebuilt from scratch on every database change, in reverse key order; null until the first
     * snapshot arrives.
     */
    private ArrayList<ModelFrame> frames;
    /**
     * Both are kept so onDestroy can detach the same listener from the same query.
     */
    private Query frameQuery;
    private ValueEventListener frameValueListener;
    /**
     * Style of the text being edited, filled by setTextState and read back through getTextColor,
     * getBackTextColor, getText and getTextTypeface.
     */
    int textColor;
    String textValue;
    int textBackColor;
    Typeface textTypeface;
    /**
     * Static and set to "dual" at the end of onCreate.
     */
    public static String category;
    /**
     * Static reference to the text view last added or selected; onDestroy and the final branch of
     * onBackPressed set it back to null.
     */
    public static TextStickerView currentText;
    private Bitmap loadedBitmap;
    /**
     * Last seek bar values per slot, written by the bar listeners and pushed back into the bars
     * when a slot is selected again.
     */
    int brightness1, contrast1, brightness2, contrast2;
    /**
     * Base images that the contrast bar, the effects and the flip start from; null until a photo
     * loads into that slot, and most tools show a toast while they are null.
     */
    private Bitmap bitmap1, bitmap2;
    /**
     * Set to the same reference as the slot's base image at load time and shown by the effect_none
     * button; a flip replaces bitmap1 or bitmap2 but not these, so none shows the photo as it was
     * loaded.
     */
    private Bitmap unfilteredBitmap1, unfilteredBitmap2;
    private StickerView selectedSticker;
    /**
     * Stacking list of image stickers with the front one last; only addSticker and each sticker's
     * operation listener change it.
     */
    private ArrayList<View> stickerViews;
    ProgressDialog progressDialog;

    private SeekBar brightnessBar, contrastBar;
    /**
     * -1 until a photo slot is tapped, then 1 or 2; every check compares against 1 only, so -1
     * routes to slot 2, and a photo picked through the gallery button before any slot was tapped
     * lands in photoView2.
     */
    private int selectedPhoto = -1;
    /**
     * The "c" default is overwritten in onCreate by the intent's "dir" extra.
     */
    private String photoPath, frameDir = "c", frameUrl;
    /**
     * True while a slot has no photo and the picker may still open for it; selecting the slot
     * clears it as the picker opens, a loaded photo clears it, and a cancelled pick on an empty
     * slot sets it back.
     */
    private boolean photo1Pending = true, photo2Pending = true;
    private FirebaseAnalytics analytics;

    /**
     * Binds the views, loads the frame given by the "Drawable" extra, wires the photo touch
     * listeners, sticker list, banner and both seek bars, starts the frame query and logs an
     * analytics event. The intent must carry a non-null "dir" extra, because the frame load
     * callback switches on it and a switch on a null String throws NullPointerException.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException here, before any setter runs, when the theme provides no
        // action bar.
        actionBar.getClass();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        // Allow file:// URIs to be handed to other apps
        if (Build.VERSION.SDK_INT >= 24) try
        {
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        canvasLayout = (RelativeLayout) findViewById(R.id.rlMain);
        frameImage = (ImageView) findViewById(R.id.ivFrame);
        photoView1 = (ImageView) findViewById(R.id.ivPhto);
        photoView2 = (ImageView) findViewById(R.id.ivPhto2);

        borderTop1 = (ImageView) findViewById(R.id.ivaad1);
        borderTop2 = (ImageView) findViewById(R.id.ivadd2);
        borderTopEdge1 = (ImageView) findViewById(R.id.ivaadTop1);
        borderTopEdge2 = (ImageView) findViewById(R.id.ivaddTop2);
        borderBottom1 = (ImageView) findViewById(R.id.ivaadBottom1);
        borderBottom2 = (ImageView) findViewById(R.id.ivaddBottom2);
        borderLeft1 = (ImageView) findViewById(R.id.ivaadLeft1);
        borderLeft2 = (ImageView) findViewById(R.id.ivaadLeft2);
        borderRight1 = (ImageView) findViewById(R.id.ivaadRight1);
        borderRight2 = (ImageView) findViewById(R.id.ivaadRight2);

        effectsIcon = (ImageView) findViewById(R.id.ivEffects);
        brightnessIcon = (ImageView) findViewById(R.id.ivbrightness);
        brightnessBar = (SeekBar) findViewById(R.id.seekbarBrightness);
        contrastBar = (SeekBar) findViewById(R.id.seekbarContast);
        textIcon = (ImageView) findViewById(R.id.ivText);
        frameIcon = (ImageView) findViewById(R.id.ivframetools);
        galleryIcon = (ImageView) findViewById(R.id.ivgallery);

        filterLayout = (LinearLayout) findViewById(R.id.llfilter);
        textLayout = (LinearLayout) findViewById(R.id.lltext);
        stickerLayout = (LinearLayout) findViewById(R.id.llsticker);
        brightnessLayout = (LinearLayout) findViewById(R.id.llbrightness);
        flipLayout = (LinearLayout) findViewById(R.id.llflip);
        frameLayout = (LinearLayout) findViewById(R.id.llframe);
        galleryLayout = (LinearLayout) findViewById(R.id.llgallery);

        frameLabel = (TextView) findViewById(R.id.txt_frame);
        galleryLabel = (TextView) findViewById(R.id.txt_gallery);
        flipLabel = (TextView) findViewById(R.id.txt_flips);
        brightnessLabel = (TextView) findViewById(R.id.txt_brightness);
        stickerLabel = (TextView) findViewById(R.id.txt_sticker);
        textLabel = (TextView) findViewById(R.id.txt_text);
        effectsLabel = (TextView) findViewById(R.id.txt_effects);

        adjustLayout = (RelativeLayout) findViewById(R.id.llAdjust);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        bottomView = (LinearLayout) findViewById(R.id.ll_bottomview);
        progressBar = (ProgressBar) findViewById(R.id.progressbarmain);

        Intent in = getIntent();
        String uri = in.getStringExtra("Drawable");
        frameDir = in.getStringExtra("dir");
        // Returning false from both callbacks lets Glide still set the loaded or error drawable on
        // frameImage after the listener runs.
        Glide.with(this).load(uri).listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                progressBar.setVisibility(View.GONE);
                // Show the add-photo placeholders that match the frame's layout
                switch (frameDir)
                {
                    // Each code turns on one placeholder for slot 1 and one for slot 2, and a code
                    // not listed shows none; for "cl", borderTop1 and borderRight2 appear.
                    case "c":
                        borderTop1.setVisibility(View.VISIBLE);
                        borderTop2.setVisibility(View.VISIBLE);
                        break;
                    case "tc":
                        borderTopEdge1.setVisibility(View.VISIBLE);
                        borderTop2.setVisibility(View.VISIBLE);
                        break;
                    case "bc":
                        borderBottom1.setVisibility(View.VISIBLE);
                        borderTop2.setVisibility(View.VISIBLE);
                        break;
                    case "cb":
                        borderTop1.setVisibility(View.VISIBLE);
                        borderBottom2.setVisibility(View.VISIBLE);
                        break;
                    case "tt":
                        borderTopEdge1.setVisibility(View.VISIBLE);
                        borderTopEdge2.setVisibility(View.VISIBLE);
                        break;
                    case "bb":
                        borderBottom1.setVisibility(View.VISIBLE);
                        borderBottom2.setVisibility(View.VISIBLE);
                        break;
                    case "tb":
                        borderTopEdge1.setVisibility(View.VISIBLE);
                        borderBottom2.setVisibility(View.VISIBLE);
                        break;
                    case "bt":
                        borderBottom1.setVisibility(View.VISIBLE);
                        borderTopEdge2.setVisibility(View.VISIBLE);
                        break;
                    case "ct":
                        borderTop1.setVisibility(View.VISIBLE);
                        borderTopEdge2.setVisibility(View.VISIBLE);
                        break;
                    case "cl":
                        borderTop1.setVisibility(View.VISIBLE);
                        borderRight2.setVisibility(View.VISIBLE);
                        break;
                    case "cr":
                        borderTop1.setVisibility(View.VISIBLE);
                        borderLeft2.setVisibility(View.VISIBLE);
                        break;
                    case "lc":
                        borderLeft1.setVisibility(View.VISIBLE);
                        borderTop2.setVisibility(View.VISIBLE);
                        break;
                    case "lr":
                        borderLeft1.setVisibility(View.VISIBLE);
                        borderLeft2.setVisibility(View.VISIBLE);
                        break;
                    case "rl":
                        borderRight1.setVisibility(View.VISIBLE);
                        borderRight2.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }
        }).into(frameImage);

        // Each photo view gets its own listener instance, and both report to this activity.
        photoView1.setOnTouchListener(new ImageTouchListener(this));
        photoView2.setOnTouchListener(new ImageTouchListener(this));

        RecyclerView stickerRecycler = (RecyclerView) findViewById(R.id.rv_sticker);
        stickerIcon = (ImageView) findViewById(R.id.ivSticker);
        flipIcon = (ImageView) findViewById(R.id.ivFlip);

        frameRecycler = (RecyclerView) findViewById(R.id.mRecycleview);
        // The same deselection happens on every canvas touch through onCanvasTouch.
        canvasLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(manager);

        LinearLayoutManager stickerManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerManager);
        // The names are resolved to drawable resources by name in the adapter, so each must match
        // a drawable in this package.
        StickerAdapter stickerAdapter = new StickerAdapter(FrameRepository.getStickerNames());
        stickerRecycler.setAdapter(stickerAdapter);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        // Hidden at start; the frame tool button toggles it open and closed.
        frameRecycler.setVisibility(View.GONE);
        frameRecycler.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        // The banner is requested once per creation of the screen.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        // Brightness is a color filter on the ImageView, not a change to the bitmap, so it sits on
        // top of any effect and is replaced by the next value. The value goes to slot 1 only when
        // selectedPhoto is 1, else to slot 2; calls to setProgress from code also arrive here
        // whenever the value changes.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                ImageView currentView;
                if (selectedPhoto == 1)
                {
                    brightness1 = progress;
                    currentView = photoView1;
                } else
                {
                    brightness2 = progress;
                    currentView = photoView2;
                }
                // The same progress value is both stored and turned into the filter, so a stored
                // 40 shows the same brightness when the slot is selected again.
                currentView.setColorFilter(ColorFilterFactory.getBrightnessFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        // Contrast is rendered into a fresh bitmap from the slot's base image each time, so moving
        // from 40 to 20 does not stack two passes; the result is only shown, and bitmap1 or
        // bitmap2 stays the base. With no photo in the slot, applyFilterWithIntensity shows a
        // toast.
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (selectedPhoto == 1)
                {
                    contrast1 = progress;
                    applyFilterWithIntensity(FilterType.CONTRAST, contrast1, bitmap1);
                } else
                {
                    contrast2 = progress;
                    applyFilterWithIntensity(FilterType.CONTRAST, contrast2, bitmap2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // All seven tool buttons go to onClick, which tells them apart by view id.
        textLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);

        // Created before any sticker can be added, since addSticker and the sticker listeners use
        // it.
        stickerViews = new ArrayList<>();

        loadFrames();
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundleData = new Bundle();
        bundleData.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundleData.putString(FirebaseAnalytics.Param.ITEM_NAME, "Dual");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleData);
        category = "dual";
    }

    /**
     * Handles an effect button by its view id: effect_none shows the slot's image as loaded, and
     * each known id maps to one FilterType rendered by applyFilter. The outer check only asks that
     * either photo exists, so applyFilter still checks the selected slot and shows a toast if it
     * is empty. The dialog closes after a fixed delay, while the filter itself runs synchronously
     * before that delay is posted.
     */
    public void buttonClicked(View view)
    {
        if ((selectedPhoto == 1 || selectedPhoto == 2) && (bitmap1 != null || bitmap2 != null))
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();
            if (view.getId() == R.id.effect_none)
            {
                setPhotoBitmap(selectedPhoto == 1 ? unfilteredBitmap1 : unfilteredBitmap2);
            } else
            {
                // Stays null for an id not listed, and then nothing is rendered.
                FilterType filterType = null;
                if (view.getId() == R.id.e_amatorka)
                {
                    filterType = FilterType.LOOKUP_AMATORKA;
                } else if (view.getId() == R.id.e_colorbalance)
                {
                    filterType = FilterType.COLOR_BALANCE;
                } else if (view.getId() == R.id.e_contrast)
                {
                    filterType = FilterType.CONTRAST;
                } else if (view.getId() == R.id.e_emboss)
                {
                    filterType = FilterType.EMBOSS;
                } else if (view.getId() == R.id.e_exposure)
                {
                    filterType = FilterType.EXPOSURE;
                } else if (view.getId() == R.id.e_falsecolor)
                {
                    filterType = FilterType.FALSE_COLOR;
                } else if (view.getId() == R.id.e_gamma)
                {
                    filterType = FilterType.GAMMA;
                } else if (view.getId() == R.id.e_haze)
                {
                    filterType = FilterType.HAZE;
                } else if (view.getId() == R.id.e_hightlightshadow)
                {
                    filterType = FilterType.LEVELS_FILTER_MIN;
                } else if (view.getId() == R.id.e_hue)
                {
                    filterType = FilterType.HUE;
                } else if (view.getId() == R.id.e_kuwahra)
                {
                    filterType = FilterType.KUWAHARA;
                } else if (view.getId() == R.id.e_monochrome)
                {
                    filterType = FilterType.MONOCHROME;
                } else if (view.getId() == R.id.e_posterize)
                {
                    filterType = FilterType.POSTERIZE;
                } else if (view.getId() == R.id.e_saturation)
                {
                    filterType = FilterType.SATURATION;
                } else if (view.getId() == R.id.e_sepia)
                {
                    filterType = FilterType.SEPIA;
                } else if (view.getId() == R.id.e_sharpness)
                {
                    filterType = FilterType.SHARPEN;
                } else if (view.getId() == R.id.e_tonecurve)
                {
                    filterType = FilterType.TONE_CURVE;
                } else if (view.getId() == R.id.e_vintage)
                {
                    filterType = FilterType.VIGNETTE;
                }
                if (filterType != null) applyFilter(filterType);
            }
            // Handler() binds to the calling thread's looper, here the main thread, so
            // dismissProgress runs on the UI thread one second later.
            new Handler().postDelayed(this::dismissProgress, 1000);
        } else
        {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subscribes to the frames node ordered by key; Firebase calls onDataChange once with the
     * current data and again on every change. Each call rebuilds frames and installs a new
     * FrameAdapter. onCancelled does nothing, so on error the previous list stays on screen.
     */
    public void loadFrames()
    {
        frameValueListener = new ValueEventListener()
        {
            @Override
            public void onCancelled(DatabaseError databaseError)
            {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                frames = new ArrayList<>();
                List<ModelFrame> receivedFrames = new ArrayList<>();
                Iterable<DataSnapshot> dataSnapshotChildren = dataSnapshot.getChildren();
                for (DataSnapshot singleSnapshot : dataSnapshotChildren)
                {
                    ModelFrame download = singleSnapshot.getValue(ModelFrame.class);
                    receivedFrames.add(download);
                }
                // Reversal puts the last key first: children k1, k2, k3 in key order are shown as
                // k3, k2, k1.
                if (receivedFrames.size() > 0)
                {
                    reverseList(receivedFrames);
                    frames.addAll(receivedFrames);
                }
                // Runs for an empty snapshot too, which installs an adapter with zero items.
                showFrames();
            }
        };
        frameQuery = FirebaseDatabase.getInstance().getReference().child(FrameRepository.framesPath).orderByKey();
        frameQuery.addValueEventListener(frameValueListener);
    }

    /**
     * Reverses the list in place; the caller then copies it into frames.
     */
    private void reverseList(List<ModelFrame> list)
    {
        Collections.reverse(list);
    }

    private void showFrames()
    {
        FrameAdapter frameAdapter = new FrameAdapter(frames);
        frameRecycler.setAdapter(frameAdapter);
    }

    private boolean hasPermissions()
    {
        return pl.aprilapps.easyphotopicker.EasyImage.hasPhotoPermission(EditDualFrameActivity.this);
    }

    /**
     * Requests photoPath through Glide at a 640 by 480 target and, in the listener, fills the slot
     * named by selectedPhoto: its base and as-loaded references are set, its view shows the
     * bitmap, all five of its placeholders are hidden and its pending flag is cleared.
     * selectedPhoto is read when the UI runnable runs, not when the load starts. Any exception
     * from the request is caught and printed.
     */
    public void loadPhoto()
    {
        try
        {
            Glide.with(getApplicationContext()).asBitmap().load(photoPath).listener(new RequestListener<Bitmap>()
            {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                {
                    // The listener is not called on the main thread
                    runOnUiThread(() -> {
                        loadedBitmap = resource;
                        if (loadedBitmap != null)
                        {
                            if (selectedPhoto == 1)
                            {
                                // bitmap1 and unfilteredBitmap1 share one reference, while
                                // photoView1 shows the Glide resource itself.
                                bitmap1 = copyBitmap(loadedBitmap);
                                unfilteredBitmap1 = bitmap1;
                                photoView1.setImageBitmap(loadedBitmap);

                                // All five are hidden, whichever one the current frame had shown.
                                borderTop1.setVisibility(View.GONE);
                                borderTopEdge1.setVisibility(View.GONE);
                                borderBottom1.setVisibility(View.GONE);
                                borderLeft1.setVisibility(View.GONE);
                                borderRight1.setVisibility(View.GONE);

                                photo1Pending = false;
                            } else
                            {
                                bitmap2 = copyBitmap(loadedBitmap);
                                unfilteredBitmap2 = bitmap2;
                                photoView2.setImageBitmap(loadedBitmap);

                                borderTop2.setVisibility(View.GONE);
                                borderTopEdge2.setVisibility(View.GONE);
                                borderBottom2.setVisibility(View.GONE);
                                borderLeft2.setVisibility(View.GONE);
                                borderRight2.setVisibility(View.GONE);

                                photo2Pending = false;
                            }
                        }
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException q, Object o, Target<Bitmap> target, boolean b)
                {
                    // The toast is posted to the UI thread, since Toast needs a thread with a
                    // looper.
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show());
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the whole bitmap through Bitmap.createBitmap with an identity matrix (scale 1 by 1),
     * so the output has the same size, for example 640 by 480 in and 640 by 480 out.
     */
    public static Bitmap copyBitmap(Bitmap bitmap)
    {
        Matrix m = new Matrix();
        m.preScale(1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the static currentText and detaches the database listener so later snapshots no
     * longer call into this activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        currentText = null;
        if (frameQuery != null)
        {
            frameQuery.removeEventListener(frameValueListener);
        }
    }

    /**
     * Home behaves as back; next closes all four tool panels and then captures and saves. Returns
     * true for every item, so items not listed are consumed as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.next:
                hideView(frameRecycler);
                hideView(adjustLayout);
                hideView(bottomView);
                hideView(effectsScroll);
                captureAndSave();
                break;
        }
        return true;
    }

    /**
     * Turns off image and text selection first so their edit state is off when drawn. The drawing
     * cache gives the canvas's current pixel size, which resizeCanvas pins into its layout params;
     * the output bitmap takes that size in ARGB_8888 at four bytes per pixel, so a 1080 by 1080
     * canvas needs 4,665,600 bytes. The layout is drawn into it and handed to SaveImageTask.
     */
    private void captureAndSave()
    {
        deselectSticker();
        clearTextSelection();
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bt = canvasLayout.getDrawingCache();
        resizeCanvas(bt.getWidth(), bt.getHeight());
        System.gc();
        try
        {
            Bitmap returnedBitmap = Bitmap.createBitmap(
                    canvasLayout.getLayoutParams().width,
                    canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            // Lays the view out at its current bounds before drawing, since the params set by
            // resizeCanvas apply only on the next layout pass.
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(),
                    canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            new SaveImageTask().execute(returnedBitmap);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Puts the composed image into the application's bitmap cache on a background thread, then on
     * the UI thread asks AdManager for an interstitial. Ad dismissed, ad failed to show and ad
     * unavailable all end in openFrameEditor; onAdShowedFullScreenContent does nothing. Any
     * exception while caching returns FALSE.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps)
        {
            try
            {
                // The cache is cleared first, so afterwards it holds only this image under the key
                // "FrameFinal".
                AnniCakeApplication.getInstance().clearBitmapCache();
                AnniCakeApplication.getInstance().putBitmap(
                        "FrameFinal",
                        bitmaps[0]
                );
                return Boolean.TRUE;
            } catch (Exception e)
            {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean b)
        {
            AdManager.getInstance().requestInterstitial(
                    EditDualFrameActivity.this,
                    new AdManager.AdCallback()
                    {
                        @Override
                        public void onAdReady(com.google.android.gms.ads.interstitial.InterstitialAd interstitial)
                        {
                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
                            {
                                @Override
                                public void onAdDismissedFullScreenContent()
                                {
                                    openFrameEditor();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError)
                                {
                                    openFrameEditor();
                                }

                                @Override
                                public void onAdShowedFullScreenContent()
                                {
                                }
                            });
                            interstitial.show(EditDualFrameActivity.this);
                        }

                        @Override
                        public void onAdUnavailable()
                        {
                            openFrameEditor();
                        }
                    }
            );
        }
    }

    /**
     * Fixes the canvas layout params to explicit pixel sizes and centers it; -1 is
     * RelativeLayout.TRUE, so the CENTER_IN_PARENT rule is switched on. The same size is reported
     * to the application through onLayoutSize before the layout is requested again.
     */
    private void resizeCanvas(int width, int height)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.width = width;
        params.height = height;
        AnniCakeApplication.getInstance().onLayoutSize(width, height);
        canvasLayout.setLayoutParams(params);
        canvasLayout.requestLayout();
    }

    /**
     * Unhighlights the tool icons and starts EditFrameActivity with Category "Dual"; this activity
     * is not finished and stays on the back stack.
     */
    private void openFrameEditor()
    {
        resetIconSelection(null);
        Intent intent = new Intent(this, EditFrameActivity.class);
        intent.putExtra("Category", "Dual");
        startActivity(intent);
    }

    /**
     * Mirrors a bitmap with a -1 scale: type 1 flips top to bottom, type 2 left to right, and any
     * other type returns null. For a 100 by 50 bitmap and type 2, x maps to -x, so the mapped
     * bounds run from -100 to 0; createBitmap shifts them back to the origin, giving a 100 by 50
     * mirror image.
     */
    public static Bitmap flipBitmap(Bitmap source, int type)
    {
        Matrix matrix = new Matrix();
        switch (type)
        {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Shows frame thumbnails from a ModelFrame list; tapping one loads that frame's full image
     * into frameImage and redraws the placeholders for its dir code.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<ModelFrame> items;
        LayoutInflater layoutInflater;

        private FrameAdapter(ArrayList<ModelFrame> myDataset)
        {
            items = myDataset;
            if (layoutInflater == null)
                layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            ModelFrame item = items.get(position);
            // Cleared and the spinner shown first, so a recycled holder does not keep the previous
            // thumbnail while the new one loads; both Glide callbacks hide the spinner.
            frameViewHolder.image.setImageBitmap(null);
            frameViewHolder.progress.setVisibility(View.VISIBLE);
            Glide.with(EditDualFrameActivity.this).load(item.getFthumburl()).listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    frameViewHolder.progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    frameViewHolder.progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(frameViewHolder.image);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View photoView = layoutInflater.inflate(R.layout.displayview, parent, false);
            return new FrameViewHolder(photoView);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder
        {
            ProgressBar progress;
            ImageView image;

            private FrameViewHolder(View containerView)
            {
                super(containerView);
                progress = (ProgressBar) containerView.findViewById(R.id.progressbar);
                image = (ImageView) containerView.findViewById(R.id.img_display);
                // The whole item view takes the tap, not only its image.
                containerView.setOnClickListener(v -> onItemClicked(v));
            }

            /**
             * Shows the main spinner and hides every placeholder and both photo views while the
             * new frame loads; the photos stay in their views and only their visibility changes.
             * On success they reappear and the placeholders are redrawn for the new frame's dir
             * code, and a failed load only shows a toast.
             */
            private void onItemClicked(View view)
            {
                frameUrl = items.get(getAdapterPosition()).getUrl();
                progressBar.setVisibility(View.VISIBLE);
                borderBottom1.setVisibility(View.GONE);
                borderBottom2.setVisibility(View.GONE);
                borderTop1.setVisibility(View.GONE);
                borderTop2.setVisibility(View.GONE);
                borderTopEdge1.setVisibility(View.GONE);
                borderTopEdge2.setVisibility(View.GONE);
                borderLeft1.setVisibility(View.GONE);
                borderLeft2.setVisibility(View.GONE);
                borderRight1.setVisibility(View.GONE);
                borderRight2.setVisibility(View.GONE);
                photoView1.setVisibility(View.GONE);
                photoView2.setVisibility(View.GONE);
                Glide.with(EditDualFrameActivity.this)
                        .load(frameUrl)
                        .listener(new RequestListener<Drawable>()
                        {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                            {
                                progressBar.setVisibility(View.GONE);
                                photoView1.setVisibility(View.VISIBLE);
                                photoView2.setVisibility(View.VISIBLE);
                                // Example: photo 1 loaded, photo 2 pending, dir "c": the switch
                                // shows borderTop1 and borderTop2, then the loop for slot 1 hides
                                // borderTop1, leaving only borderTop2.
                                String Dir = items.get(getAdapterPosition()).getDir();
                                // Placeholders are only needed while a photo slot is still empty
                                if (photo1Pending || photo2Pending)
                                    switch (Dir)
                                    {
                                        case "c":
                                            borderTop1.setVisibility(View.VISIBLE);
                                            borderTop2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tc":
                                            borderTopEdge1.setVisibility(View.VISIBLE);
                                            borderTop2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bc":
                                            borderBottom1.setVisibility(View.VISIBLE);
                                            borderTop2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cb":
                                            borderTop1.setVisibility(View.VISIBLE);
                                            borderBottom2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tt":
                                            borderTopEdge1.setVisibility(View.VISIBLE);
                                            borderTopEdge2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bb":
                                            borderBottom1.setVisibility(View.VISIBLE);
                                            borderBottom2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tb":
                                            borderTopEdge1.setVisibility(View.VISIBLE);
                                            borderBottom2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bt":
                                            borderBottom1.setVisibility(View.VISIBLE);
                                            borderTopEdge2.setVisibility(View.VISIBLE);
                                            break;
                                        case "ct":
                                            borderTop1.setVisibility(View.VISIBLE);
                                            borderTopEdge2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cl":
                                            borderTop1.setVisibility(View.VISIBLE);
                                            borderRight2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cr":
                                            borderTop1.setVisibility(View.VISIBLE);
                                            borderLeft2.setVisibility(View.VISIBLE);
                                            break;
                                        case "lc":
                                            borderLeft1.setVisibility(View.VISIBLE);
                                            borderTop2.setVisibility(View.VISIBLE);
                                            break;
                                        case "lr":
                                            borderLeft1.setVisibility(View.VISIBLE);
                                            borderLeft2.setVisibility(View.VISIBLE);
                                            break;
                                        case "rl":
                                            borderRight1.setVisibility(View.VISIBLE);
                                            borderRight2.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                // A slot that already holds its photo keeps it uncovered
                                if (!photo1Pending)
                                    for (View border : new View[]{borderTop1, borderTopEdge1, borderBottom1, borderLeft1, borderRight1})
                                        border.setVisibility(View.GONE);
                                if (!photo2Pending)
                                    for (View border : new View[]{borderTop2, borderTopEdge2, borderBottom2, borderLeft2, borderRight2})
                                        border.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                            {
                                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }).into(frameImage);
            }
        }
    }


    /**
     * Makes slot 1 the target for the bars, effects, flip and the next picked photo. selectedPhoto
     * is set before setProgress because a changed bar fires its listener, which stores into and
     * filters whichever slot selectedPhoto names. If the slot is pending, the panels close and the
     * picker opens, and the flag is cleared at once so a second tap opens no second picker;
     * onActivityResult sets it back when the pick is cancelled and the slot is still empty.
     */
    public void selectFirstImage()
    {
        selectedPhoto = 1;
        deselectSticker();
        if (bitmap1 != null)
        {
            brightnessBar.setProgress(brightness1);
            contrastBar.setProgress(contrast1);
        }
        if (photo1Pending)
        {
            hideView(frameRecycler);
            hideView(effectsScroll);
            hideView(bottomView);
            hideView(adjustLayout);
            resetIconSelection(null);
            pickImages();
            photo1Pending = false;
        }
    }

    /**
     * Same steps as selectFirstImage, using brightness2, contrast2, bitmap2 and photo2Pending.
     */
    public void selectSecondImage()
    {
        // Same order as selectFirstImage: the slot is chosen before the bars are restored.
        selectedPhoto = 2;
        deselectSticker();
        if (bitmap2 != null)
        {
            brightnessBar.setProgress(brightness2);
            contrastBar.setProgress(contrast2);
        }
        if (photo2Pending)
        {
            hideView(frameRecycler);
            hideView(effectsScroll);
            hideView(bottomView);
            hideView(adjustLayout);
            resetIconSelection(null);
            pickImages();
            photo2Pending = false;
        }
    }

    /**
     * Dispatches the seven tool buttons; each case closes the panels it does not use and
     * highlights its own icon, and filter, brightness, sticker and frame toggle their panel, so a
     * second tap closes it. deselectSticker runs on every click, before the switch.
     */
    @Override
    public void onClick(View view)
    {
        deselectSticker();
        switch (view.getId())
        {
            case R.id.llfilter:
                resetIconSelection(filterLayout);
                hideView(frameRecycler);
                hideView(bottomView);
                hideView(adjustLayout);
                toggleOption(effectsScroll, filterLayout);
                break;
            case R.id.llbrightness:
                // The first branch needs slot 1 selected and loaded; any other state with a second
                // photo present uses slot 2's stored values. The setProgress calls fire the bar
                // listeners when the value changes.
                if (selectedPhoto == 1 && bitmap1 != null)
                {
                    brightnessBar.setProgress(brightness1);
                    contrastBar.setProgress(contrast1);
                    toggleOption(adjustLayout, brightnessLayout);
                    resetIconSelection(adjustLayout);
                } else if (bitmap2 != null)
                {
                    brightnessBar.setProgress(brightness2);
                    contrastBar.setProgress(contrast2);
                    toggleOption(adjustLayout, brightnessLayout);
                    resetIconSelection(adjustLayout);
                } else
                {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                }
                hideView(frameRecycler);
                hideView(bottomView);
                hideView(effectsScroll);
                break;
            case R.id.llflip:
                Bitmap bb;
                // Flips left to right with flipBitmap type 2 the bitmap the view currently shows,
                // which may already carry an effect, and makes the result the slot's new base, so
                // later effects start from the flipped image. With no photo, the toast shows and
                // the method returns before any panel changes.
                if (selectedPhoto == 1 && bitmap1 != null)
                {
                    bb = ((BitmapDrawable) photoView1.getDrawable()).getBitmap();
                    photoView1.setImageBitmap(EditDualFrameActivity.flipBitmap(bb, 2));
                    bitmap1 = ((BitmapDrawable) photoView1.getDrawable()).getBitmap();

                } else if (bitmap2 != null)
                {
                    bb = ((BitmapDrawable) photoView2.getDrawable()).getBitmap();
                    photoView2.setImageBitmap(EditDualFrameActivity.flipBitmap(bb, 2));
                    bitmap2 = ((BitmapDrawable) photoView2.getDrawable()).getBitmap();
                } else
                {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideView(effectsScroll);
                hideView(bottomView);
                hideView(adjustLayout);
                hideView(frameRecycler);
                resetIconSelection(flipLayout);
                break;
            case R.id.llsticker:
                resetIconSelection(stickerLayout);
                hideView(frameRecycler);
                hideView(effectsScroll);
                hideView(adjustLayout);
                toggleOption(bottomView, stickerLayout);
                break;
            case R.id.lltext:
                resetIconSelection(textLayout);
                hideView(frameRecycler);
                hideView(bottomView);
                hideView(adjustLayout);
                hideView(effectsScroll);
                // Opens the text editor fragment in add mode; edit mode comes only from
                // editSelectedText.
                showTextEditor(false);
                break;
            case R.id.llframe:
                resetIconSelection(frameLayout);
                hideView(effectsScroll);
                hideView(bottomView);
                hideView(adjustLayout);
                toggleOption(frameRecycler, frameLayout);
                break;
            case R.id.llgallery:
                resetIconSelection(galleryLayout);
                hideView(frameRecycler);
                hideView(bottomView);
                hideView(effectsScroll);
                hideView(adjustLayout);
                // Opens the picker without changing selectedPhoto, so the picked photo replaces
                // the slot last selected, or goes to slot 2 if none was.
                pickImages();
                break;
        }
    }


    /**
     * Moves the view from its place to one parent width to the right over 500 ms, speeding up as
     * it goes; slideInAnimation runs the same path in reverse.
     */
    private Animation slideOutAnimation()
    {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());

        return animation;
    }

    private Animation slideInAnimation()
    {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());

        return animation;
    }

    /**
     * Animates only a view that is showing, so callers can hide several panels this way without
     * knowing which one is open.
     */
    private void hideView(View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            view.startAnimation(slideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the panel with the slide-in animation when hidden; otherwise closes it and resets the
     * icon and label tied to selectedLayout. A layout not among the four listed returns after
     * closing without touching any icon.
     */
    private void toggleOption(View panel, View selectedLayout)
    {
        if (panel.getVisibility() == View.VISIBLE)
        {
            panel.startAnimation(slideOutAnimation());
            panel.setVisibility(View.GONE);
            TextView labelView;
            if (selectedLayout == brightnessLayout)
            {
                brightnessIcon.setImageResource(R.drawable.unselectedadjust);
                labelView = brightnessLabel;
            } else if (selectedLayout == filterLayout)
            {
                effectsIcon.setImageResource(R.drawable.unselectedeffect);
                labelView = effectsLabel;
            } else if (selectedLayout == stickerLayout)
            {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                labelView = stickerLabel;
            } else if (selectedLayout == frameLayout)
            {
                frameIcon.setImageResource(R.drawable.unselectedframe);
                labelView = frameLabel;
            } else
            {
                return;
            }
            labelView.setTextColor(getResources().getColor(R.color.white));
        } else
        {
            panel.startAnimation(slideInAnimation());
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets all seven tool icons to their unselected images and all labels to white, then
     * highlights the one matching selectedLayout in yellow; null, or a view not listed, leaves
     * everything unselected. The brightness tool is matched by adjustLayout, the panel, which is
     * what onClick passes, not by brightnessLayout.
     */
    private void resetIconSelection(View selectedLayout)
    {
        brightnessIcon.setImageResource(R.drawable.unselectedadjust);
        effectsIcon.setImageResource(R.drawable.unselectedeffect);
        stickerIcon.setImageResource(R.drawable.unselectedsticker);
        frameIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);

        frameLabel.setTextColor(getResources().getColor(R.color.white));
        galleryLabel.setTextColor(getResources().getColor(R.color.white));
        flipLabel.setTextColor(getResources().getColor(R.color.white));
        brightnessLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        effectsLabel.setTextColor(getResources().getColor(R.color.white));

        if (selectedLayout != null)
        {
            TextView labelView;
            if (selectedLayout == flipLayout)
            {
                flipIcon.setImageResource(R.drawable.selectedflip);
                labelView = flipLabel;
            } else if (selectedLayout == adjustLayout)
            {
                brightnessIcon.setImageResource(R.drawable.selectedadjust);
                labelView = brightnessLabel;
            } else if (selectedLayout == filterLayout)
            {
                effectsIcon.setImageResource(R.drawable.selectedeffect);
                labelView = effectsLabel;
            } else if (selectedLayout == stickerLayout)
            {
                stickerIcon.setImageResource(R.drawable.selectedsticker);
                labelView = stickerLabel;
            } else if (selectedLayout == frameLayout)
            {
                frameIcon.setImageResource(R.drawable.selectedframe);
                labelView = frameLabel;
            } else if (selectedLayout == galleryLayout)
            {
                galleryIcon.setImageResource(R.drawable.selectedgallery);
                labelView = galleryLabel;
            } else if (selectedLayout == textLayout)
            {
                textIcon.setImageResource(R.drawable.selectedtext);
                labelView = textLabel;
            } else
            {
                return;
            }
            labelView.setTextColor(getResources().getColor(R.color.yellow));
        }
    }

    /**
     * Dismisses the dialog created by the last call to buttonClicked.
     */
    private void dismissProgress()
    {
        progressDialog.dismiss();
    }


    /**
     * Lists sticker drawables by resource name; a tap on an image adds that sticker to the canvas
     * through addSticker.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        ArrayList<String> items;

        StickerAdapter(ArrayList<String> myDataset)
        {
            items = myDataset;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new StickerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof StickerViewHolder)
            {
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                // getIdentifier returns 0 when no drawable has that name; either Glide callback
                // hides the item spinner.
                int resourceId = getResources().getIdentifier(getPackageName() + ":drawable/" + items.get(position), null, null);
                Glide.with(EditDualFrameActivity.this).load(resourceId).listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        stickerViewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        stickerViewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(stickerViewHolder.image);
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder
        {
            ImageView image;
            ProgressBar progress;

            StickerViewHolder(View containerView)
            {
                super(containerView);
                image = (ImageView) containerView.findViewById(R.id.img_display);
                progress = (ProgressBar) containerView.findViewById(R.id.progressbar);
                // Only the image takes the tap, not the whole item view.
                image.setOnClickListener(v -> onItemClicked(v));
            }

            private void onItemClicked(View view)
            {
                // The resource id is resolved again from the name at click time.
                addSticker(drawableId(items.get(getAdapterPosition())), null);
            }
        }
    }

    /**
     * Creates a sticker from a resource id, or from bt when it is not null, adds it over the whole
     * canvas, appends it to stickerViews and selects it. The listener keeps stickerViews and the
     * canvas in step on delete, and moves a sticker to the end of the list on bring-to-front.
     */
    private void addSticker(int res, Bitmap bt)
    {
        StickerView sticker = new StickerView(this);
        if (bt == null)
            sticker.setImageResource(res);
        else
            sticker.setBitmap(bt);
        sticker.setOperationListener(new StickerView.OperationListener()
        {
            @Override
            public void onDelete()
            {
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onBringToFront(StickerView stickerView)
            {
                // Example with [a, b, c]: bringing a to front removes index 0, leaving [b, c],
                // then inserts at size 2, giving [b, c, a]; c, already last, returns at once.
                int currentIndex = stickerViews.indexOf(stickerView);
                if (currentIndex == stickerViews.size() - 1)
                    return;
                StickerView last = (StickerView) stickerViews.remove(currentIndex);
                int newIndex = stickerViews.size();
                stickerViews.add(newIndex, last);
            }

            @Override
            public void onSelect(StickerView stickerView)
            {
                // selectedSticker is already set here, because selectSticker runs at the end of
                // addSticker before any touch can reach the new sticker.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }
        });

        // The sticker view spans the whole canvas layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        canvasLayout.addView(sticker, layoutParams);
        stickerViews.add(sticker);
        selectSticker(sticker);
    }

    /**
     * Stores the style the text editor reads back through the four getters.
     */
    private void setTextState(int textColor, int textBackColor, Typeface typeface, String textValue)
    {
        this.textColor = textColor;
        this.textValue = textValue;
        this.textTypeface = typeface;
        this.textBackColor = textBackColor;
    }

    /**
     * Chooses a picker: below Jelly Bean, or without photo permission, FishBun; with permission,
     * EasyImage's gallery first, and FishBun only if openGallery returns false. FishBun is set for
     * exactly one image (min and max 1), four image columns, album span counts 2 and 4, no camera
     * and no detail view.
     */
    private void pickImages()
    {
        com.sangcomz.fishbun.FishBunCreator config;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            config = com.sangcomz.fishbun.FishBun.with(this)
                    .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter());
        } else
        {
            if (hasPermissions())
            {
                if (pl.aprilapps.easyphotopicker.EasyImage.openGallery(EditDualFrameActivity.this, 1))
                {
                    return;
                }
                config = com.sangcomz.fishbun.FishBun.with(this)
                        .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter());
            } else
            {
                config = com.sangcomz.fishbun.FishBun.with(this)
                        .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter());
            }
        }
        config.setIsUseDetailView(false);
        config.setMaxCount(1);
        config.setMinCount(1);
        config.setPickerSpanCount(4);
        config.setActionBarColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false);
        config.setActionBarTitleColor(Color.WHITE);
        config.setAlbumSpanCount(2, 4);
        config.setButtonInAlbumActivity(false);
        config.setCamera(false);
        config.setReachLimitAutomaticClose(false);
        config.setAllViewTitle("All");
        config.setActionBarTitle("Image Library");
        config.textOnImagesSelectionLimitReached("Do not select more then one");
        config.textOnNothingSelected("Nothing Selected");
        config.startAlbum();
    }

    /**
     * Each press does one thing, in this order: close the adjust panel, else the effects scroll,
     * else the sticker panel, else the frame list; with all closed, pop the text editor if it is
     * showing, otherwise clear currentText and leave. Icons are unhighlighted first in every case.
     */
    @Override
    public void onBackPressed()
    {
        resetIconSelection(null);
        Fragment fTextEditor = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        ViewGroup panelToHide = null;
        if (adjustLayout.getVisibility() == View.VISIBLE) panelToHide = adjustLayout;
        else if (effectsScroll.getVisibility() == View.VISIBLE) panelToHide = effectsScroll;
        else if (bottomView.getVisibility() == View.VISIBLE) panelToHide = bottomView;
        else if (frameRecycler.getVisibility() == View.VISIBLE) panelToHide = frameRecycler;
        if (panelToHide != null)
        {
            hideView(panelToHide);
        } else
        {
            if (fTextEditor instanceof TextEditorFragment)
            {
                exitTextEditor();
            } else
            {
                currentText = null;
                super.onBackPressed();
            }
        }
    }

    /**
     * Adds a new editor fragment to the container and puts the transaction on the back stack, so
     * popBackStack in exitTextEditor removes it; isEdit is true only from editSelectedText, after
     * the selected text's style was stored.
     */
    private void showTextEditor(boolean isEdit)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(isEdit));
        transaction.addToBackStack(TextEditorFragment.class.getName());
        transaction.commit();
    }

    /**
     * The four getters return what setTextState last stored, or 0 and null before any edit.
     */
    public int getBackTextColor()
    {
        return textBackColor;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public String getText()
    {
        return textValue;
    }

    public Typeface getTextTypeface()
    {
        return textTypeface;
    }

    /**
     * Looks up a drawable by name in this app's package; returns 0 if none has that name.
     */
    private int drawableId(String drawableName)
    {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + drawableName, null, null);
    }

    /**
     * Any touch on the canvas drops the image sticker's edit state; returning false leaves the
     * event unconsumed, so the layout's normal touch handling still runs.
     */
    private boolean onCanvasTouch(View view, MotionEvent event)
    {
        deselectSticker();
        return false;
    }

    /**
     * Turns edit mode off on the old selection before turning it on for the new one.
     */
    private void selectSticker(StickerView sticker)
    {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Turns off edit mode but keeps the reference, so a later selectSticker or onSelect still
     * switches the same sticker off.
     */
    public void deselectSticker()
    {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
    }

    /**
     * currentText stays set after deselect, so it can still be edited or removed.
     */
    private void clearTextSelection()
    {
        if (currentText != null)
            currentText.deselect(currentText);
    }

    /**
     * Applies the editor's result to currentText: text color and background always, typeface only
     * when not null, and the text only when colorCode is not 0. Does nothing when no text is
     * selected.
     */
    public void updateSelectedText(int colorCode, int backColorCode, Typeface typeface, String text)
    {
        if (currentText != null)
        {
            currentText.setTextColor(colorCode);
            if (typeface != null) currentText.setTypefaceN(typeface);
            currentText.setBackTextColor(backColorCode);
            if (colorCode != 0) currentText.setText(text);
        }
    }

    /**
     * Opens the editor in edit mode only when a text is selected.
     */
    public void editSelectedText()
    {
        if (currentText != null)
        {
            // Stored so that getTextColor, getBackTextColor, getText and getTextTypeface
            // return the selected text's style while the editor is open.
            setTextState(currentText.getTextColor(), currentText.getBackTextColor(),
                    currentText.getTypeFace(), currentText.getText());
            showTextEditor(true);
        }
    }

    /**
     * A colorCode of 0 becomes white, and a backColorCode of 0 leaves the view's own background
     * color. The previous text is deselected before the new view becomes currentText, and the view
     * handles its own touches.
     */
    public void addText(int colorCode, int backColorCode, Typeface typeface, String text)
    {
        TextStickerView stickerView = new TextStickerView(this);
        stickerView.setText(text);
        if (typeface != null) stickerView.setTypefaceN(typeface);
        if (backColorCode != 0) stickerView.setBackTextColor(backColorCode);
        stickerView.setTextColor(colorCode == 0
                ? Color.WHITE : colorCode);
        clearTextSelection();
        stickerView.setOnTouchListener(stickerView);
        canvasLayout.addView(stickerView);
        currentText = stickerView;
    }

    /**
     * Deselects the previous text before the tapped one becomes currentText.
     */
    public void selectText(TextStickerView stickerView)
    {
        clearTextSelection();
        currentText = stickerView;
    }

    /**
     * Removes the view from the canvas and drops the reference, so a later update or edit does
     * nothing until another text is selected.
     */
    public void removeSelectedText()
    {
        if (currentText != null)
        {
            canvasLayout.removeView(currentText);
            currentText = null;
        }
    }

    /**
     * 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, so the window returns to full screen as
     * the editor fragment is popped off the back stack.
     */
    public void exitTextEditor()
    {
        getWindow().addFlags(1024);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows a bitmap in the selected slot's view without changing bitmap1, bitmap2 or the
     * as-loaded images; any selectedPhoto other than 1 targets photoView2.
     */
    private void setPhotoBitmap(Bitmap bitmap)
    {
        ImageView targetView = (selectedPhoto == 1) ? photoView1 : photoView2;
        targetView.setImageBitmap(bitmap);
    }

    /**
     * Renders src through one GPUImage filter built with value and shows the result in the
     * selected view. A new GPUImage is made each call and src is the untouched base, so the value
     * is absolute, not cumulative. ImageView keeps its color filter across setImageBitmap, so the
     * brightness filter stays on top.
     */
    private void applyFilterWithIntensity(FilterType filterType, float value, Bitmap src)
    {
        if (src != null)
        {
            jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
            mGPUImage.setImage(src);
            mGPUImage.setFilter(FilterTools.createFilterWithValue(this, filterType, value));
            setPhotoBitmap(mGPUImage.getBitmapWithFilterApplied());
        } else
        {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same rendering as applyFilterWithIntensity, with the filter from FilterTools.createFilter
     * and the base chosen by selectedPhoto. The result is only displayed, so picking sepia after
     * vignette shows sepia alone on the base image. The toast shows when the selected slot has no
     * base image.
     */
    public void applyFilter(FilterType filterType)
    {
        if (selectedPhoto == 1)
        {
            if (bitmap1 != null)
            {
                jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
                mGPUImage.setImage(bitmap1);
                mGPUImage.setFilter(FilterTools.createFilter(this, filterType));
                setPhotoBitmap(mGPUImage.getBitmapWithFilterApplied());
                return;
            }
        } else
        {
            if (bitmap2 != null)
            {
                jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
                mGPUImage.setImage(bitmap2);
                mGPUImage.setFilter(FilterTools.createFilter(this, filterType));
                setPhotoBitmap(mGPUImage.getBitmapWithFilterApplied());
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles every activity result, the picker's included. On RESULT_OK, EasyImage parses the
     * result: the first returned file becomes photoPath, both bars return to 0, and loadPhoto
     * fills the selected slot. Any other result code sets the pending flag back for a still-empty
     * selected slot, so the next tap opens the picker again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            pl.aprilapps.easyphotopicker.EasyImage.handleActivityResult(requestCode, resultCode, data, this, new pl.aprilapps.easyphotopicker.DefaultCallback()
            {
                @Override
                public void onImagesPicked(List<File> imageFiles, pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type)
                {
                    if (imageFiles.size() > 0)
                    {
                        photoPath = imageFiles.get(0).toString();
                        // Resetting to 0 fires the bar listeners when the value changes, so the
                        // selected slot's stored brightness and contrast become 0 before the new
                        // photo arrives.
                        brightnessBar.setProgress(0);
                        contrastBar.setProgress(0);
                        int col = selectedPhoto;
                        loadPhoto();
                    }
                }

                @Override
                public void onImagePickerError(Exception error, pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type)
                {
                    error.printStackTrace();
                }

                @Override
                public void onCanceled(pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type)
                {
                    // Only a camera capture leaves a file behind; EasyImage's record of the last
                    // cancelled photo is deleted if present.
                    if (source == pl.aprilapps.easyphotopicker.EasyImage.ImageSource.CAMERA_IMAGE)
                    {
                        File photoFile = pl.aprilapps.easyphotopicker.EasyImage.lastlyTakenButCanceledPhoto(EditDualFrameActivity.this);
                        if (photoFile != null)
                            photoFile.delete();
                    }
                }
            });
        } else
        {
            // Picking was cancelled: let the empty slot ask for a photo again
            if ((selectedPhoto == 1 && bitmap1 == null))
                photo1Pending = true;
            else if (selectedPhoto == 2 && bitmap2 == null)
                photo2Pending = true;
        }
        // Runs for every result code, so the gallery tool is unhighlighted once the picker
        // returns.
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        galleryLabel.setTextColor(getResources().getColor(R.color.white));
    }
}
