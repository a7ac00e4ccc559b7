/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it behaves as a network that fills
 * every request, delivering each callback later on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
