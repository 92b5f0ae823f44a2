// Stand-in for the Google Analytics SDK, which cannot be had here.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers that send nothing.
 */
public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** The configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
