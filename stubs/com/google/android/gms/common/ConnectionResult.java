// Stand-in for Google Play services' connection result, which cannot be had here.
package com.google.android.gms.common;

/**
 * A failed connection; the stand-in client never fails, so none is made.
 */
public class ConnectionResult {
}
