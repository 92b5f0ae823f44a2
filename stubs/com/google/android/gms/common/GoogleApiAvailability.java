// Stand-in for Google Play services' availability check, which cannot be had here.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports the services available, so that the stand-in sign-in is used.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
