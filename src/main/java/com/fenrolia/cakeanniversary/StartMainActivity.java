/*
 * Home screen with buttons for single frames, dual frames, saved creations, rating and more apps,
 * plus a native ad and a consent check. Choosing single or dual sets a flag and shows an
 * interstitial through AdsManager. Only the dismissal callback, onAdDismissed, opens
 * SelectCakeFrameActivity with the matching "category" extra. onCreate also starts a native ad
 * load, whose result fills adContainer and is kept in nativeAd until onDestroy releases it, and a
 * consent-info update that may show the consent form.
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

import androidx.appcompat.widget.Toolbar;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.ump.UserMessagingPlatform;

import java.util.Objects;

public class StartMainActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * The two click handlers keep at most one of these flags true. openSelectedCategory clears it,
     * so a later dismissal opens nothing.
     */
    private boolean singleSelected = false;
    private boolean dualSelected = false;
    ImageView dualFrameView;
    ImageView singleFrameView;
    ImageView myCreationView;
    ImageView rateAppView;
    ImageView moreAppsView;
    private com.google.android.ump.ConsentForm consentForm;
    private com.google.android.ump.ConsentInformation consentInformation;
    FrameLayout adContainer;
    NativeAd nativeAd;


    private void onSingleClick(View view) {
        singleSelected = true;
        dualSelected = false;
        showInterstitialAd();
    }

    private void onDualClick(View view) {
        dualSelected = true;
        singleSelected = false;
        showInterstitialAd();
    }

    private void onRateClick(View view) {
        // Tries the store app's market scheme first. If no app handles it, the
        // ActivityNotFoundException leads to the store's web page instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void onMoreAppsClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Wallpaper+Collection&c=apps")));
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void onMyCreationClick(View view) {
        openMyCreations();
    }

    /**
     * Runs after a successful consent-info update. The form is loaded only when the platform
     * reports one is available.
     */
    private void checkConsentForm() {
        if (consentInformation.isConsentFormAvailable()) {
            showConsentForm();
        }
    }

    /**
     * Consent-update errors are ignored, so the home screen works the same when the request fails.
     */
    private static void ignoreConsentError(com.google.android.ump.FormError error) {

    }

    /**
     * The shared AnniCakeApplication flag is set before the chosen category opens.
     */
    private void onAdDismissed() {
        AnniCakeApplication.adDismissed = true;
        openSelectedCategory();
    }

    private void onNativeAdLoaded(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        populateNativeAd(nativeAd);
    }

    /**
     * Dual is checked first. The flag is cleared before opening, so the screen opens only once per
     * click.
     */
    private void openSelectedCategory() {
        if (dualSelected) {
            dualSelected = false;
            openFrameList("dual");

        } else if (singleSelected) {
            singleSelected = false;
            openFrameList("single");
        }
    }

    private void populateNativeAd(NativeAd nativeAd) {
        // Inflated with no parent; it is attached to adContainer at the end of this method.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.unifiednativeads, null, false);
        NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);
        TextView textView = ((TextView) adView.findViewById(R.id.txtplaceholderview));
        // The placeholder text is hidden once a real ad is ready to show.
        textView.setVisibility(View.GONE);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon frees its space (GONE). A missing rating or advertiser uses INVISIBLE,
        // which keeps their space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
        adContainer.addView(view);
    }

    private void requestConsentInfo() {
        // Requests are not tagged as under the age of consent.
        com.google.android.ump.ConsentRequestParameters params = new com.google.android.ump.ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> checkConsentForm(),
                StartMainActivity::ignoreConsentError);
    }

    private void loadNativeAd() {
        // The ad unit id comes from resources. Load failures are ignored, so the placeholder text
        // stays visible.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        builder.forNativeAd(this::onNativeAdLoaded);
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
            }
        }).build()
                .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(com.google.android.ump.ConsentForm form) {

                        consentForm = form;
                        // 2: consent is required
                        if (consentInformation.getConsentStatus() == 2) {
                            // The dismissal result is not used.
                            consentForm.show(StartMainActivity.this,
                                    new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(com.google.android.ump.FormError formError) {
                                        }
                                    });
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(com.google.android.ump.FormError formError) {
                    }
                });
    }

    public void openMyCreations() {
        startActivity(new Intent(StartMainActivity.this, MyCreationActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.start_activity);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("  Anniversary Cake Photo Frame");
        dualFrameView = (ImageView) findViewById(R.id.ivDualFrame);
        singleFrameView = (ImageView) findViewById(R.id.ivSingleFrame);
        myCreationView = (ImageView) findViewById(R.id.ivMyCreation);
        rateAppView = (ImageView) findViewById(R.id.ivRateApp);
        moreAppsView = (ImageView) findViewById(R.id.ivMoreApp);
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // Logs a select_content event with item_id "a" each time this screen is created.
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "a");
        analytics.logEvent("select_content", bundle1);
        singleFrameView.setOnClickListener(view -> {
            onSingleClick(view);
        });
        dualFrameView.setOnClickListener(view -> {
            onDualClick(view);
        });
        rateAppView.setOnClickListener(view -> {
            onRateClick(view);
        });
        moreAppsView.setOnClickListener(view -> {
            onMoreAppsClick(view);
        });
        myCreationView.setOnClickListener(view -> {
            onMyCreationClick(view);
        });
        loadNativeAd();
        requestConsentInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }


    public void openFrameList(String category) {
        Intent intent = new Intent(this, SelectCakeFrameActivity.class);
        intent.putExtra("category", category);
        startActivity(intent);
    }

    public void showInterstitialAd() {
        // onAdDismissed is the callback that opens the chosen category after the ad closes.
        AdsManager.getInstance().showInterstitial(this, () -> onAdDismissed(), true, true);
    }

}
