// Stand-in for Google Play services' connection result, which cannot be had here.
package com.google.android.gms.common;

/**
 * A connection's outcome; the stand-in client never fails, so none is made.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
