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
import com.google.android.gms.ads.nativead.a_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import d5.f_2;

import java.util.Objects;

/**
 * Home screen. Frame-category taps show an interstitial first, and the frame list opens only from
 * its dismissal callback.
 */
public class StartMainActivity extends androidx.appcompat.app.c_2 {

    private boolean singleSelected = false;
    private boolean dualSelected = false;
    ImageView dualFrameView;
    ImageView singleFrameView;
    ImageView myCreationView;
    ImageView rateAppView;
    ImageView moreAppsView;
    private d5.b_2 consentForm;
    private d5.c_2 consentInformation;
    FrameLayout adContainer;
    a_2 nativeAd;


    /**
     * The two flags are mutually exclusive and are set before the ad. They tell
     * openSelectedCategory which list to open once the ad is dismissed.
     */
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
        // The market: scheme needs a store app installed. Without one, the https store page is
        // opened instead.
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

    private void checkConsentForm() {
        if (consentInformation.a()) {
            showConsentForm();
        }
    }

    private static void ignoreConsentError(d5.e_2 error) {

    }

    /**
     * Passed to showInterstitial in showInterstitialAd and runs when the ad is dismissed.
     */
    private void onConsentDismissed() {
        AnniCakeApplication.adDismissed = true;
        openSelectedCategory();
    }

    private void onNativeAdLoaded(a_2 nativeAd) {
        this.nativeAd = nativeAd;
        populateNativeAd(nativeAd);
    }

    /**
     * Each flag is cleared as it is used, so a later dismissal with no new tap opens nothing.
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

    /**
     * The placeholder text is hidden once a real ad arrives. A missing icon uses GONE. Missing
     * stars or advertiser use INVISIBLE, which keeps their layout space. setNativeAd runs after
     * every asset view is registered and filled. Each call appends a new view to adContainer.
     */
    private void populateNativeAd(a_2 nativeAd) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.unifiednativeads, null, false);
        NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);
        TextView textView = ((TextView) adView.findViewById(R.id.txtplaceholderview));
        textView.setVisibility(View.GONE);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());
        ((Button) adView.getCallToActionView()).setText(nativeAd.d());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        a_2.b_2 icon = nativeAd.f();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.h() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.h().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        adContainer.addView(view);
    }

    /**
     * The form is considered only when the consent update succeeds. Errors are passed to
     * ignoreConsentError.
     */
    private void requestConsentInfo() {
        d5.d_2 params = new d5.d_2.a_2().b(false).a();
        consentInformation = f_2.a(this);
        consentInformation.b(this, params,
                () -> checkConsentForm(),
                StartMainActivity::ignoreConsentError);
    }

    private void loadNativeAd() {
        l2.e_2.a_2 builder = new l2.e_2.a_2(this, getResources().getString(R.string.native_ad_unit_id));
        builder.c(this::onNativeAdLoaded);
        builder.e(new l2.c_2() {
            @Override
            public void e(l2.l_2 error) {
            }
        }).a()
                .a(new l2.f_2.a_2().c());
    }

    public void showConsentForm() {
        f_2.b(
                this,
                new f_2.b_2() {
                    @Override
                    public void a(d5.b_2 form) {

                        consentForm = form;
                        // 2: consent is required
                        if (consentInformation.c() == 2) {
                            consentForm.a(StartMainActivity.this,
                                    new d5.b_2.a_2() {
                                        @Override
                                        public void a(d5.e_2 formError) {
                                        }
                                    });
                        }

                    }
                },
                new f_2.a_2() {
                    @Override
                    public void b(d5.e_2 formError) {
                    }
                });
    }

    public void openMyCreations() {
        startActivity(new Intent(StartMainActivity.this, MyCakeCreationActivity.class));
    }

    /**
     * Sends the user to the launcher instead of finishing, so this activity stays alive. Back
     * never returns to Splash, which has already finished.
     */
    @Override
    public void onBackPressed() {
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
        O0(toolbar);
        Objects.requireNonNull(F0()).r(false);
        F0().t(false);
        F0().w("  Anniversary Cake Photo Frame");
        dualFrameView = (ImageView) findViewById(R.id.ivDualFrame);
        singleFrameView = (ImageView) findViewById(R.id.ivSingleFrame);
        myCreationView = (ImageView) findViewById(R.id.ivMyCreation);
        rateAppView = (ImageView) findViewById(R.id.ivRateApp);
        moreAppsView = (ImageView) findViewById(R.id.ivMoreApp);
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "a");
        // Logs a "select_content" event each time this screen is created.
        analytics.a("select_content", bundle1);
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
        // The native ad request and the consent request are started together. Neither waits for
        // the other.
        loadNativeAd();
        requestConsentInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAd is set only after a successful load, so it may still be null here.
        if (nativeAd != null) {
            nativeAd.a();
        }
    }


    public void openFrameList(String category) {
        Intent intent = new Intent(this, SelectCakeFrameActivity.class);
        intent.putExtra("category", category);
        startActivity(intent);
    }

    public void showInterstitialAd() {
        AdsManager.getInstance().showInterstitial(this, () -> onConsentDismissed(), true, true);
    }

}
