// Stand-in for the Google Play games sample helpers, which cannot be had here.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connection failure helper; with no services there is nothing to resolve.
 */
public class BaseGameUtils {

    /** Returns false: no resolution was started. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackMessage) {
        return false;
    }
}
