/*
 * Shows a two-column grid of photo frames read from the Firebase Realtime Database, with a native
 * ad in a full-width first row, and sends a tapped frame on to an editor. onCreate checks
 * connectivity and calls loadFrames, whose listener rebuilds frameList on every data change and
 * installs a new FrameAdapter. Binding row 0 then requests an ad, which attachNativeAd and
 * populateNativeAdView show. A dual-category tap opens EditDualFrameActivity directly; a
 * single-category tap stores frameUrl and opens an image picker, and onActivityResult later sends
 * that URL with the picked file to EditSingleFrameActivity.
 */
package com.fenrolia.cakeanniversary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.fenrolia.anniversarycakephotoframes.R;
import com.fenrolia.cakeanniversary.util.FrameRepository;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SelectFrameActivity extends androidx.appcompat.app.AppCompatActivity {
    private GridLayoutManager gridLayoutManager;
    /**
     * Path of the first picked file, set in onImagesPicked just before it is sent to the
     * single-frame editor.
     */
    String imagePath;
    FrameAdapter adapter;
    /**
     * Replaced in onCreate by the "category" intent extra; "dual" picks dual frames and the dual
     * editor, and any other value picks single frames and the picker flow.
     */
    private String category= "";
    TextView notAvailableText;
    /**
     * URL of the last tapped single frame, written by handleClick and read later by
     * onImagesPicked, so it must be set before a picker result arrives.
     */
    private String frameUrl="";
    /**
     * Rebuilt from scratch on each database change and handed to a new FrameAdapter, which keeps
     * this same list rather than a copy of it.
     */
    private ArrayList<ModelFrame> frameList;
    /**
     * Query and listener are kept so onDestroy can detach the listener; both stay null when
     * onCreate finds no network.
     */
    private Query frameQuery;
    private ValueEventListener frameListener;
    private RecyclerView recyclerView;
    /**
     * Latest native ad shown in row 0; replaced and destroyed by attachNativeAd and released in
     * onDestroy.
     */
    com.google.android.gms.ads.nativead.NativeAd nativeAd;

    /**
     * Reverses in place, so the key-ascending order from orderByKey becomes descending; keys a, b,
     * c are shown as c, b, a.
     */
    private void reverseFrames(List<ModelFrame> frames){
        Collections.reverse(frames);
    }

    private boolean hasPhotoPermission(){
        return pl.aprilapps.easyphotopicker.EasyImage.hasPhotoPermission(this);
    }




    /**
     * Keeps only the most recent ad, so onDestroy acts on that one alone; the one before it is
     * destroyed here.
     */
    private void attachNativeAd(FrameLayout fl_adplaceholder, com.google.android.gms.ads.nativead.NativeAd nativeAd){
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        populateNativeAdView(nativeAd, fl_adplaceholder);
    }

    /**
     * Below Jelly Bean the FishBun album is always used. Otherwise, with photo permission,
     * EasyImage's gallery is tried first, and the method returns if that call reports true. In
     * every other case the FishBun album is used. Each branch builds the same picker.
     */
    private void openImagePicker(){

        com.sangcomz.fishbun.FishBun fishBun;
        com.sangcomz.fishbun.adapter.image.impl.GlideAdapter imageAdapter;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            fishBun = com.sangcomz.fishbun.FishBun.with(this);
            imageAdapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        } else if (hasPhotoPermission()) {
            if (pl.aprilapps.easyphotopicker.EasyImage.openGallery(this, 1))
                return;
            fishBun = com.sangcomz.fishbun.FishBun.with(this);
            imageAdapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        } else {
            fishBun = com.sangcomz.fishbun.FishBun.with(this);
            imageAdapter = new com.sangcomz.fishbun.adapter.image.impl.GlideAdapter();
        }
        // Configures a single-image album: max and min counts of 1, no camera button, no detail
        // view, accent-colored action bar, and four columns per picker row.
        com.sangcomz.fishbun.FishBunCreator creator = fishBun.setImageAdapter(imageAdapter);
        creator.setIsUseDetailView(false);
        creator.setMaxCount(1);
        creator.setMinCount(1);
        creator.setPickerSpanCount(4);
        creator.setActionBarColor(
                androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                false);
        creator.setActionBarTitleColor(Color.WHITE);
        creator.setAlbumSpanCount(2, 4);
        creator.setButtonInAlbumActivity(false);
        creator.setCamera(false);
        creator.setReachLimitAutomaticClose(false);
        creator.setAllViewTitle("All");
        creator.setActionBarTitle("Image Library");
        creator.textOnImagesSelectionLimitReached("Do not select more then one");
        creator.textOnNothingSelected("Nothing Selected");
        creator.startAlbum();

    }

    /**
     * Inflates the ad layout without a parent, registers each asset view with the NativeAdView,
     * fills it from the ad, and only then binds the ad to the view.
     */
    private void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                      FrameLayout adFrame) {
        View adLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.unifiednativeads, null, false);
        NativeAdView adView1 = adLayout.findViewById(R.id.ad_view);
        // The placeholder text in the layout is hidden once a real ad is available.
        adView1.findViewById(R.id.txtplaceholderview).setVisibility(View.GONE);
        adView1.setMediaView((MediaView) adView1.findViewById(R.id.ad_media));
        adView1.setHeadlineView(adView1.findViewById(R.id.ad_headline));
        adView1.setCallToActionView(adView1.findViewById(R.id.ad_call_to_action));
        adView1.setIconView(adView1.findViewById(R.id.ad_icon));
        adView1.setStarRatingView(adView1.findViewById(R.id.ad_stars));
        adView1.setAdvertiserView(adView1.findViewById(R.id.ad_advertiser));

        ((TextView) adView1.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView1.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) adView1.getCallToActionView()).setVisibility(View.VISIBLE);
        com.google.android.gms.ads.nativead.NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon is GONE so its space collapses, while a missing rating or advertiser
        // below is INVISIBLE and keeps its space in the layout.
        if (icon == null) {
            adView1.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView1.getIconView()).setImageDrawable(icon.getDrawable());
            adView1.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView1.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView1.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView1.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView1.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView1.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView1.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView1.setNativeAd(nativeAd);
        // Clears the container first so a later ad replaces the earlier one instead of stacking
        // beside it.
        adFrame.removeAllViews();
        adFrame.addView(adLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, so canceled or failed results are not passed on to EasyImage
        // at all.
        if (resultCode == -1) {
            pl.aprilapps.easyphotopicker.EasyImage.handleActivityResult(requestCode, resultCode, intent, this, new pl.aprilapps.easyphotopicker.DefaultCallback() {
                @Override
                public void onCanceled(pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type) {
                    // A camera capture that was canceled can still leave a file behind; it is
                    // deleted here, and gallery cancellations need no cleanup.
                    if (source == pl.aprilapps.easyphotopicker.EasyImage.ImageSource.CAMERA_IMAGE) {
                        File photoFile = pl.aprilapps.easyphotopicker.EasyImage.lastlyTakenButCanceledPhoto(SelectFrameActivity.this);
                        if (photoFile != null) {
                            photoFile.delete();
                        }
                    }
                }

                @Override
                public void onImagePickerError(Exception exc, pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type) {
                    exc.printStackTrace();
                }

                @Override
                public void onImagesPicked(List<File> list, pl.aprilapps.easyphotopicker.EasyImage.ImageSource source, int type) {
                    // Only the first file is used; an empty list does nothing. The editor receives
                    // the frame URL under "Drawable" and the photo path under "imageUri".
                    if (list.size() > 0) {
                        imagePath = list.get(0).toString();
                        Intent intent2 = new Intent(getApplicationContext(), EditSingleFrameActivity.class);
                        intent2.putExtra("Drawable", frameUrl);
                        intent2.putExtra("imageUri", imagePath);
                        startActivity(intent2);
                    }
                }
            });
        }
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Frame");
        notAvailableText = findViewById(R.id.txtnotavailable);
        recyclerView = findViewById(R.id.mRecycleview);
        // Two spans with orientation 1, which is RecyclerView.VERTICAL, so tiles fill rows of two
        // and the list scrolls down.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, 1, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.three);
        recyclerView.addItemDecoration(new SpacingItemDecoration(dimensionPixelSize));
        // Both the current Firebase SDK and the legacy Firebase client are initialized here,
        // before loadFrames runs its query.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        Firebase.setAndroidContext(getApplicationContext());
        // The ad row at position 0 spans the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // "connectivity" is the CONNECTIVITY_SERVICE name. When there is no active connected
        // network, only the unavailable text is shown. No adapter is set, so neither frames nor
        // the ad row appear.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        category = getIntent().getStringExtra("category");
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            notAvailableText.setVisibility(View.VISIBLE);
        }else loadFrames(category.equals("dual")? FrameRepository.DUAL_FRAMES_PATH: FrameRepository.SINGLE_FRAMES_PATH);

    }


    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Only the latest ad is held here, because attachNativeAd already destroyed each earlier
        // one.
        com.google.android.gms.ads.nativead.NativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Offline, no frames were asked for.
        if (frameQuery != null) {
            // Detaching stops database updates from calling setupAdapter on a finished activity.
            frameQuery.removeEventListener(frameListener);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home is the toolbar's up arrow; every item reports handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void setupAdapter() {
        adapter = new FrameAdapter(frameList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Registers a persistent listener, so onDataChange runs once with the current data and again
     * on every later change under the path.
     */
    public void loadFrames(String path) {
        frameQuery = FirebaseDatabase.getInstance().getReference().child(path).orderByKey();
        frameListener = frameQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // A cancelled read, such as a permission error, shows the same text as having no
                // network.
                notAvailableText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // A fresh list and a fresh adapter on each change mean the grid is fully rebuilt,
                // and row 0 is bound again, which requests a new ad. An empty node still yields an
                // adapter holding only the ad row.
                frameList = new ArrayList();
                ArrayList arrayList = new ArrayList();
                for (com.google.firebase.database.DataSnapshot frameSnapshot : dataSnapshot.getChildren()) {
                    arrayList.add(frameSnapshot.getValue(ModelFrame.class));
                }
                if (arrayList.size() > 0) {
                    reverseFrames(arrayList);
                    frameList.addAll(arrayList);
                }
                setupAdapter();
            }
        });
    }

    /**
     * Each call starts a new ad request. A loaded ad goes to attachNativeAd, and a failed load is
     * ignored, which leaves the placeholder layout in place.
     */
    private void loadNativeAd(final FrameLayout adFrame) {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        builder.forNativeAd(nativeAd -> attachNativeAd(adFrame, nativeAd));
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelFrame> frames;
        /**
         * Taken from the application context in the constructor and used only for frame tiles; the
         * ad row inflates with the parent's context.
         */
        LayoutInflater inflater;

        class AdViewHolder extends RecyclerView.ViewHolder {
            FrameLayout adContainer;

            private AdViewHolder(View view) {
                super(view);
                adContainer = view.findViewById(R.id.fl_adplaceholder);
            }
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;
            ProgressBar progressBar;

            private ImageViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressbar);
                frameImage = view.findViewById(R.id.ivImage);
                // Each row's click listener is set once here, when the holder is created, and
                // handleClick finds the frame from the holder's current adapter position.
                view.setOnClickListener(view1 -> handleClick(view1));
            }

            private void handleClick(View view) {
                // Positions are shifted by one for the ad row, so tapping position 3 uses
                // frames.get(2).
                if(category.equals("dual")){
                    Intent frameIntent = new Intent(getApplicationContext(), EditDualFrameActivity.class);
                    frameIntent.putExtra("Drawable", frames.get(getAdapterPosition() - 1).getUrl());
                    frameIntent.putExtra("dir", frames.get(getAdapterPosition() - 1).getDir());
                    startActivity(frameIntent);
                }else {
                    // The picker opens first, but its result arrives in a later onActivityResult
                    // call, so frameUrl is already set by then.
                    openImagePicker();
                    getActivity().frameUrl = frames.get(getAdapterPosition() - 1).getUrl();
                }
            }
        }

        private FrameAdapter(ArrayList<ModelFrame> arrayList) {
            frames = arrayList;
            if (inflater == null) {
                inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the ad: six frames give a count of seven, and an empty list still
            // gives one.
            return frames.size() + 1;
        }

        // Position 0 holds the native ad, the frames follow it
        @Override
        public int getItemViewType(int i) {
            if (i == 0) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ImageViewHolder) {
                ImageViewHolder holder = (ImageViewHolder) viewHolder;
                // Position minus one skips the ad row, so position 1 binds frames.get(0).
                ModelFrame frameModel=frames.get(position - 1);
                // A recycled tile could still show its previous frame, so the image is cleared and
                // the spinner shown until Glide reports back.
                holder.frameImage.setImageBitmap(null);
                holder.progressBar.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(SelectFrameActivity.this).load(frameModel.getFthumburl()).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    // Both callbacks only hide the spinner and return false, so Glide still
                    // handles the drawable or the failure in its usual way.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.frameImage);
            } else if (viewHolder instanceof AdViewHolder) {
                // Each time row 0 is bound, a new ad request goes into its container, for example
                // when the row scrolls back into view or the adapter is replaced.
                loadNativeAd(((AdViewHolder) viewHolder).adContainer);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 1 is a frame tile; any other type, which getItemViewType gives only for
            // position 0, gets the ad layout.
            if (i == 1) {
                View inflate = inflater.inflate(R.layout.image_item, viewGroup, false);
                return new ImageViewHolder(inflate);
            }
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loadnativeads, viewGroup, false));
        }

        /**
         * Gives the inner holder the outer activity, so handleClick can write frameUrl on it.
         */
        final SelectFrameActivity getActivity() {
            return SelectFrameActivity.this;
        }
    }
}
