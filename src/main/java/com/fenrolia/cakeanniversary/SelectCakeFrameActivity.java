/*
 * Shows a two-column grid of cake frames read from a Firebase Realtime Database path and sends the
 * chosen frame to an editing screen. onCreate picks the dual or single path from the "category"
 * extra. When a network is connected it calls loadFrames, whose listener rebuilds frameList and a
 * new FrameAdapter on every data change. Tapping a dual frame opens CakeDualEditActivity at once.
 * Tapping any other frame starts an image pick and stores the frame url in selectedDrawable;
 * onActivityResult later sends that url and the picked image URI to CakeSingleEditActivity.
 * onDestroy removes the database listener that loadFrames added.
 */
package com.fenrolia.cakeanniversary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolia.anniversarycakephotoframes.R;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdView;

import util.AppHelper;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import com.google.android.gms.ads.AdRequest;

import com.google.firebase.database.ValueEventListener;

public class SelectCakeFrameActivity extends androidx.appcompat.app.AppCompatActivity {
    private final int viewType = FrameAdapter.ITEM_VIEW;
    private RecyclerView recyclerView;
    private ArrayList<ModelFrame> frameList;
    private com.google.firebase.database.Query frameQuery;
    private ValueEventListener frameListener;
    private GridLayoutManager layoutManager;
    TextView emptyText;
    FrameAdapter adapter;
    /**
     * Starts empty and is replaced in onCreate by the "category" extra. FrameViewHolder compares
     * it with "dual" on every tap.
     */
    private String category = "";
    /**
     * Url of the last frame tapped outside the dual category. onActivityResult sends it as the
     * "Drawable" extra to CakeSingleEditActivity once an image comes back.
     */
    private String selectedDrawable = "";
    /**
     * Set in onActivityResult from whichever picker returned, then sent as the "imageUri" extra.
     */
    String imageUri;

    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }

    private boolean hasStoragePermission() {
        return AppHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * Opens a gallery album that needs exactly one image, since min and max count are both 1, with
     * the camera off. The choice comes back through onActivityResult in the album-picker branch,
     * which reads only the first URI.
     */
    private void openImagePicker() {
        com.sangcomz.fishbun.FishBun.with(this)
                .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter())
                .setIsUseDetailView(false)
                .setMaxCount(1)
                .setMinCount(1)
                .setPickerSpanCount(4)
                .setActionBarColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false)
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
     * Before Q, the gallery is tried only when storage permission is already held. From Q on, no
     * permission is checked. useImageLibrary is cleared before tryPickImage and set only when
     * tryPickImage returns false. When it returns true, this method does not open the album itself.
     */
    private void checkPermissionsAndPick() {
        // Before Q with no permission held, neither inner step runs and the album opens straight
        // away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (hasStoragePermission()) {
                AnniCakeApplication.useImageLibrary = false;
                if (AppHelper.getInstance(this).tryPickImage(this)) return;
                AnniCakeApplication.useImageLibrary = true;
            }
        } else {
            AnniCakeApplication.useImageLibrary = false;
            if (AppHelper.getInstance(this).tryPickImage(this)) return;
            AnniCakeApplication.useImageLibrary = true;
        }
        openImagePicker();
    }

    /**
     * One grid cell, and the whole cell is the click target. The row is looked up with
     * getAdapterPosition at click time, so the frame read is the one shown in that cell now, not
     * the one it held when first bound.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ProgressBar progressBar;

        private FrameViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.imageView = view.findViewById(R.id.ivImage);
            view.setOnClickListener(this);
        }

        private void onItemClick(View view) {
            // Dual frames need no photo from this screen, so the frame's url and dir go straight
            // to CakeDualEditActivity.
            if (category.equals("dual")) {
                Intent intent = new Intent(getApplicationContext(), CakeDualEditActivity.class);
                intent.putExtra("Drawable", adapter.frames.get(getAdapterPosition()).getUrl());
                intent.putExtra("dir", adapter.frames.get(getAdapterPosition()).getDir());
                startActivity(intent);
            } else {
                // The pick result reaches onActivityResult only after this click handler has
                // returned. Setting selectedDrawable on the next line therefore still happens
                // before that result reads it.
                checkPermissionsAndPick();
                adapter.outerActivity().selectedDrawable = adapter.frames.get(getAdapterPosition()).getUrl();
            }
        }

        public void onClick(View view) {
            onItemClick(view);
        }
    }

    /**
     * Holds a FrameLayout for a native ad. onCreateViewHolder builds one for any view type other
     * than 1, but getItemViewType returns only 1.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private AdViewHolder(View view) {
            super(view);
            this.adPlaceholder = view.findViewById(R.id.fl_adplaceholder);
        }

        FrameLayout adPlaceholder;
    }

    /**
     * Binds the list it is given and keeps that same list object. The adapter and the activity
     * share one list until onDataChange assigns a new frameList and builds a new adapter.
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int ITEM_VIEW = 1;
        private ArrayList<ModelFrame> frames;
        LayoutInflater inflater;

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only FrameViewHolder is bound. getItemViewType always returns 1, so
            // onCreateViewHolder always builds FrameViewHolder.
            if (viewHolder instanceof FrameViewHolder) {
                FrameViewHolder holder = (FrameViewHolder) viewHolder;
                ModelFrame model = this.frames.get(position);
                // Clearing the old bitmap and showing the spinner first stops a recycled cell from
                // showing the previous frame's thumbnail while the new one loads.
                holder.imageView.setImageBitmap(null);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Loads the thumbnail url from getFthumburl, not the full frame url. Both
                // callbacks hide the spinner and return false, so Glide still applies the loaded
                // image, or its failure handling, to the ImageView itself.
                com.bumptech.glide.Glide.with(SelectCakeFrameActivity.this).load(model.getFthumburl()).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == 1) {
                View inflate = this.inflater.inflate(R.layout.image_item, parent, false);
                return new FrameViewHolder(inflate);
            }
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loadnativeads, parent, false));
        }

        /**
         * The inflater comes from the application context and is used only for frame cells. Ad
         * cells inflate from the parent's context instead.
         */
        private FrameAdapter(ArrayList<ModelFrame> arrayList) {
            frames = arrayList;
            if (inflater == null) {
                inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        /**
         * Lets the view holders reach the enclosing activity, where the tapped frame's url is
         * stored as selectedDrawable.
         */
        final SelectCakeFrameActivity outerActivity() {
            return SelectCakeFrameActivity.this;
        }
    }

    /**
     * Wraps the current frameList in a fresh adapter and swaps it into the RecyclerView, so each
     * data change redraws the whole grid.
     */
    private void setupAdapter() {
        adapter = new FrameAdapter(frameList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * path is AppHelper.DUAL_FRAMES_PATH or AppHelper.SINGLE_FRAMES_PATH, chosen in onCreate.
     */
    public void loadFrames(String path) {
        // The children of path come back ordered by key. The listener stays attached: it fires
        // once with the current data and again on every change, and is kept in frameListener so
        // onDestroy can remove it.
        frameQuery = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(path).orderByKey();
        frameListener = frameQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                // On cancellation the grid is left as it is and only the "not available" text is
                // shown.
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // A new list each time, so frames from an earlier snapshot are never kept.
                frameList = new ArrayList<>();
                ArrayList arrayList = new ArrayList();
                // Each child is converted with ModelFrame.class. The grid shows them in reverse of
                // the snapshot's order.
                for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                    arrayList.add(child.getValue(ModelFrame.class));
                }
                // With keys f1, f2 and f3 the grid reads f3, f2, f1. An empty snapshot skips this
                // step and still builds an adapter, which gives an empty grid.
                if (arrayList.size() > 0) {
                    reverseList(arrayList);
                    frameList.addAll(arrayList);
                }
                setupAdapter();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, so a cancelled or failed pick does nothing here.
        if (resultCode == -1) {
            // AppHelper receives the EasyImage callbacks for this result. Only request code 34962
            // with at least one file leads on, and then only the first file's URI is used.
            AppHelper.getInstance(this).handleActivityResult(requestCode, resultCode, intent, this, new EasyImage.Callbacks() {
                @Override
                public void onCanceled(MediaSource source) {
                }

                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                    if (files.length > 0) {
                        if (requestCode == 34962) {
                            imageUri = Uri.fromFile(files[0].getFile()).toString();
                            if (imageUri != null) {
                                Intent inte = new Intent(getApplicationContext(), CakeSingleEditActivity.class);
                                inte.putExtra("Drawable", selectedDrawable);
                                inte.putExtra("imageUri", imageUri);
                                startActivity(inte);
                            }
                        }
                    } else {
                        // An empty file array shows the image_not_found message instead of opening
                        // the editor.
                        Toast.makeText(SelectCakeFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onImagePickerError(Throwable th, MediaSource source) {
                    // Picker errors are only printed; the user stays on the grid.
                    th.printStackTrace();
                }
            });
            // Result of the album picker
            if (requestCode == 27 && resultCode == -1) {
                // The album returns the chosen images as a Uri list under "intent_path". Only the
                // first is used, which matches the max count of 1 set in openImagePicker.
                ArrayList<Uri> parcelableArrayListExtra = intent.getParcelableArrayListExtra("intent_path");
                if (parcelableArrayListExtra.size() > 0) {
                    imageUri = parcelableArrayListExtra.get(0).toString();
                    if (imageUri != null) {
                        Intent intent2 = new Intent(getApplicationContext(), CakeSingleEditActivity.class);
                        intent2.putExtra("Drawable", selectedDrawable);
                        intent2.putExtra("imageUri", imageUri);
                        startActivity(intent2);
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Frame");
        emptyText = (TextView) findViewById(R.id.txtnotavailable);
        recyclerView = (RecyclerView) findViewById(R.id.mRecycleview);
        // Two columns, scrolling vertically, not reversed.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.three)));
        // Firebase is initialized here, before loadFrames queries the database further down.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        Firebase.setAndroidContext(getApplicationContext());
        AdView adView = (AdView) findViewById(R.id.adView);
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        category = getIntent().getStringExtra("category");
        // If there is no active network or it is not connected, the empty text is shown and
        // onCreate returns. That skips both loadFrames and the banner ad, so frameQuery stays
        // null.
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // "dual" selects DUAL_FRAMES_PATH. Every other category, "single" included, selects
        // SINGLE_FRAMES_PATH.
        loadFrames(category.equals("dual") ? AppHelper.DUAL_FRAMES_PATH : AppHelper.SINGLE_FRAMES_PATH);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, no frames were asked for.
        if (frameQuery != null) {
            frameQuery.removeEventListener(frameListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu event is reported as handled, not just the home
        // button.
        return true;
    }
}
