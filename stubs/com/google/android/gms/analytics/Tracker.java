// Stand-in for the Google Analytics SDK's tracker, which cannot be had here.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * A tracker that sends nothing: there is no analytics service here.
 */
public class Tracker {

    public void setScreenName(String screenName) {
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
    }
}
