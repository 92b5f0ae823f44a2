// Stand-in for the Google Mobile Ads SDK's ad request, which cannot be had here.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, as there is no ad service to send it to.
 */
public class c {

    /** Builds a request. */
    public static class a_2 {

        /** Adds a test device; without an ad service it means nothing. */
        public a_2 b(String testDevice) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
