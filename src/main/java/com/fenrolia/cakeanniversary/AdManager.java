/*
 * Loads one interstitial per request and hands the result to the caller through an AdCallback;
 * nothing is kept between requests. The caller decides whether to show the ad and when to go on.
 */
package com.fenrolia.cakeanniversary;

import android.app.Activity;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Requests an interstitial for each step of the older screens and tells the caller whether one is
 * ready to show; the caller shows it and goes on.
 */
public class AdManager {
    private static AdManager instance;

    /**
     * Created on first call and kept for the rest of the process.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void requestInterstitial(Activity activity, AdCallback callback) {
        // The result arrives later, through one of the two methods below, with the ad unit id
        // taken from the app's resources.
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        callback.onAdReady(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // The load error is dropped, so the caller only learns that no ad is
                        // available.
                        callback.onAdUnavailable();
                    }
                });
    }

    public abstract static class AdCallback {
        public abstract void onAdReady(InterstitialAd ad);

        public abstract void onAdUnavailable();
    }
}
