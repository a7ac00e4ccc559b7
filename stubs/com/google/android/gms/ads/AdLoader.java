/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it behaves as a network that fills
 * every request, delivering each callback later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    NativeAd.OnNativeAdLoadedListener nativeAdListener;
    int pending;

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int count) {
        pending += count;
        for (int i = 0; i < count; i++) {
            MobileAds.MAIN.post(() -> {
                pending--;
                nativeAdListener.onNativeAdLoaded(new NativeAd());
            });
        }
    }

    public static class Builder {
        final AdLoader adLoader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            adLoader.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            // Every request is filled here, so the listener's failure callback never comes.
            return this;
        }

        public AdLoader build() {
            return adLoader;
        }
    }
}
