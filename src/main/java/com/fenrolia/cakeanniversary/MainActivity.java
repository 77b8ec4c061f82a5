/*
 * Runs the start screen: tiles open the single or dual frame picker, saved creations, this app's
 * store page, a publisher search and another store listing, while a native ad fills a placeholder.
 * Picking a frame type does not navigate at once. selectSingle or selectDual records the choice in
 * a flag and asks AdManager for an interstitial. When no ad is available, the ad is dismissed or
 * the ad fails to show, control ends in proceedToFrames, which consumes the flag and opens
 * SelectFrameActivity with the category. The native ad is requested at the end of onCreate, added
 * to adPlaceholder when it arrives and destroyed in onDestroy.
 */
package com.fenrolia.cakeanniversary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {
    ImageView rateAppView;
    ImageView moreAppView;
    ImageView myCreationView;
    ImageView singleFrameView;
    ImageView dualFrameView;
    ImageView adBannerView;
    private FirebaseAnalytics analytics;
    FrameLayout adPlaceholder;
    /**
     * Kept so that onDestroy can release the loaded ad.
     */
    NativeAd nativeAd;
    /**
     * At most one of these two flags is true; the select methods set them, and proceedToFrames
     * clears the one it uses.
     */
    private boolean singleSelected = false;
    private boolean dualSelected = false;

    class NativeAdLoadListener extends AdListener {
        NativeAdLoadListener() {
        }

        // A failed native ad simply leaves the placeholder empty
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /**
     * Attached to a shown interstitial: both dismissal and a failure to show lead on to the frame
     * picker, so the user reaches it either way. The moment the ad appears needs no action.
     */
    class InterstitialContentCallback extends FullScreenContentCallback {
        InterstitialContentCallback() {
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            MainActivity.this.proceedToFrames();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            MainActivity.this.proceedToFrames();
        }

        @Override
        public void onAdShowedFullScreenContent() {
        }
    }

    /**
     * Receives AdManager's answer. With no ad, the app moves on at once. With an ad, the content
     * callback is attached before show so that the end of the ad is reported back here.
     */
    class InterstitialCallback extends AdManager.AdCallback {
        InterstitialCallback() {
        }

        @Override
        public void onAdUnavailable() {
            MainActivity.this.proceedToFrames();
        }

        @Override
        public void onAdReady(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
            ad.setFullScreenContentCallback(new InterstitialContentCallback());
            ad.show(MainActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        this.analytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("  Anniversary Cake Photo Frame");
        this.dualFrameView = (ImageView) findViewById(R.id.ivDualFrame);
        this.singleFrameView = (ImageView) findViewById(R.id.ivSingleFrame);
        this.myCreationView = (ImageView) findViewById(R.id.ivMyCreation);
        this.rateAppView = (ImageView) findViewById(R.id.ivRateApp);
        this.moreAppView = (ImageView) findViewById(R.id.ivMoreApp);
        this.adBannerView = (ImageView) findViewById(R.id.ivAdBanner);
        this.adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // Logs a select_content analytics event with item id "a" each time this activity is
        // created.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "a");
        this.analytics.logEvent("select_content", bundle);
        this.singleFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.selectSingle(v);
            }
        });
        this.dualFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.selectDual(v);
            }
        });
        this.rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.rateApp(v);
            }
        });
        this.moreAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openMoreApps(v);
            }
        });
        this.myCreationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openMyCreation(v);
            }
        });
        this.adBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openGoodMorningApp(v);
            }
        });
        // Runs after adPlaceholder has been looked up, since the load callback adds the ad view
        // into it.
        loadNativeAd();
    }

    /**
     * Sets the single flag and clears the dual one so that proceedToFrames picks single; the
     * picker opens only after the interstitial flow ends.
     */
    private void selectSingle(View v) {
        this.singleSelected = true;
        this.dualSelected = false;
        showInterstitialAd();
    }

    private void selectDual(View v) {
        this.dualSelected = true;
        this.singleSelected = false;
        showInterstitialAd();
    }

    private void rateApp(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Opens a store search for a publisher's apps; if no activity can handle it, a toast is shown.
     */
    private void openMoreApps(View v) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/search?q=pub:Example+Apps&c=apps")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void openMyCreation(View v) {
        openMyCreations();
    }

    /**
     * Uses the same store-app-then-web fallback as rateApp, but for a fixed package id rather than
     * this app's.
     */
    private void openGoodMorningApp(View v) {
        Uri uri = Uri.parse("market://details?id=com.example.goodmorning");
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.example.goodmorning")));
        }
    }

    public void openMyCreations() {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the ad before showing it so that onDestroy can destroy it later.
     */
    private void onNativeAdLoaded(NativeAd unifiedNativeAd) {
        this.nativeAd = unifiedNativeAd;
        populateNativeAd(unifiedNativeAd);
    }

    /**
     * The category extra is "dual" or "single" when this is called from proceedToFrames.
     */
    public void openSelectFrame(String type) {
        Intent intent = new Intent(this, SelectFrameActivity.class);
        intent.putExtra("category", type);
        startActivity(intent);
    }

    /**
     * Goes to the launcher instead of finishing, so the app moves to the background rather than
     * closing; 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000).
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(268435456);
        startActivity(intent);
    }

    /**
     * Dual is checked first, and the chosen flag is cleared before navigating, so a later callback
     * for the same ad finds no flag and returns without opening a second picker. Example: tap
     * Dual, dualSelected becomes true, the ad is dismissed, the flag goes back to false and
     * SelectFrameActivity receives "dual".
     */
    private void proceedToFrames() {
        String category;
        if (this.dualSelected) {
            this.dualSelected = false;
            category = "dual";
        } else if (this.singleSelected) {
            this.singleSelected = false;
            category = "single";
        } else {
            return;
        }
        openSelectFrame(category);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    /**
     * Inflates the ad layout without a parent and appends it to adPlaceholder, so each call adds
     * one more view. Each asset view is registered on the NativeAdView before setNativeAd is
     * called, which lets the SDK link the ad to those views.
     */
    private void populateNativeAd(NativeAd unifiedNativeAd) {
        View adLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.unifiednativeads, null, false);
        // The placeholder text is hidden once real content arrives.
        NativeAdView adView = (NativeAdView) adLayout.findViewById(R.id.ad_view);
        ((TextView) adView.findViewById(R.id.txtplaceholderview)).setVisibility(View.GONE);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        // A missing icon is hidden with GONE so that it takes no space, while a missing rating or
        // advertiser below uses INVISIBLE and keeps its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
        this.adPlaceholder.addView(adLayout);
    }

    private void loadNativeAd() {
        // The ad unit id comes from a string resource; forNativeAd routes a loaded ad to
        // onNativeAdLoaded, and the listener covers failures.
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id)).forNativeAd(unifiedNativeAd -> MainActivity.this.onNativeAdLoaded(unifiedNativeAd)).withAdListener(new NativeAdLoadListener()).build();
        AdRequest.Builder builder = new AdRequest.Builder();
        adLoader.loadAd(builder.build());
    }

    /**
     * AdManager decides whether an ad is ready; InterstitialCallback then either shows it or
     * continues straight to the frame picker.
     */
    public void showInterstitialAd() {
        AdManager.getInstance().requestInterstitial(this, new InterstitialCallback());
    }
}
