// Stand-in for the Google Analytics SDK's tracker type as the screens hold it, which cannot be had here.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * A tracker that sends nothing: there is no analytics service here.
 */
public class g {

    /** Sets the screen name. */
    public void a(String screenName) {
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
    }
}
