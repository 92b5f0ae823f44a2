// Stand-in for the Google Analytics SDK's hit builders, which cannot be had here.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the hit builder.
 */
public class d {

    /** Builds a screen view hit. */
    public static class d_2 {

        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }
}
