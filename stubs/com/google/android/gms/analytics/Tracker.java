// Stand-in for the Google Analytics SDK's tracker, which cannot be had here.
package com.google.android.gms.analytics;

/**
 * The tracker GoogleAnalytics hands out; the screens hold it as a g.
 */
public class Tracker extends g {
}
