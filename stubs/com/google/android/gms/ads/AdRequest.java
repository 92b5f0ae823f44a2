// Stand-in for the Google Mobile Ads SDK's ad request, which cannot be had here.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, as there is no ad service to send it to.
 */
public class AdRequest {

    /** Builds a request. */
    public static class Builder {

        /** Adds a test device; without an ad service it means nothing. */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
