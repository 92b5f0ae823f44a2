// Stand-in for the Google Analytics SDK's hit builders, which cannot be had here.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the hit builder.
 */
public class HitBuilders {

    /** Builds a screen view hit. */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
