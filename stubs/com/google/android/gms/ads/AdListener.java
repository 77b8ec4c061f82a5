// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): no ad ever fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
