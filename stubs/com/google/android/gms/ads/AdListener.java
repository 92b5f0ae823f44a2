// Stand-in for the Google Mobile Ads SDK's ad listener, which cannot be had here.
package com.google.android.gms.ads;

/**
 * Told of ad events; the stand-in banner never calls it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
