package com.fenrolia.cakeanniversary;

import android.app.Activity;
import android.content.Context;

import com.fenrolia.anniversarycakephotoframes.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps one interstitial loaded ahead and shows it before the next step of the newer screens.
 * With no ad loaded, the next step runs at once.
 */
public class AdsManager {
    private static AdsManager instance;
    private InterstitialAd interstitialAd;

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void loadInterstitial(Context context) {
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad and runs next once it is dismissed or fails to show; with no ad loaded,
     * or showAd false, runs next at once. A shown ad is used up, and with reload the next one is
     * loaded when it closes.
     */
    public void showInterstitial(Activity activity, Runnable next, boolean showAd, boolean reload) {
        InterstitialAd ad = interstitialAd;
        if (!showAd || ad == null) {
            next.run();
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                afterAd(activity, next, reload);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                afterAd(activity, next, reload);
            }
        });
        ad.show(activity);
    }

    private void afterAd(Activity activity, Runnable next, boolean reload) {
        if (reload) {
            loadInterstitial(activity.getApplicationContext());
        }
        next.run();
    }
}
