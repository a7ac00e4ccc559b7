/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it behaves as a network that fills
 * every request, delivering each callback later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;

    AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
