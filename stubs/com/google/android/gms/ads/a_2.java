// Stand-in for the Google Mobile Ads SDK's listener type taken by AppUtils.setupAd, which cannot be had here.
package com.google.android.gms.ads;

/**
 * The type of the ad listener parameter; nothing calls it.
 */
public interface a_2 {
}
