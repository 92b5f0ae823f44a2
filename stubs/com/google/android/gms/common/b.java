// Stand-in for Google Play services' availability check, which cannot be had here.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports the services available, so that the stand-in sign-in is used.
 */
public class b {

    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    /** 0 means the services are available. */
    public int a(Context context) {
        return 0;
    }
}
