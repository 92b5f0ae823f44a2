// Stand-in for the Google Sign-In SDK's sign-in options, which cannot be had here.
package com.google.android.gms.auth.api.signin;

/**
 * Sign-in options; the stand-in sign-in reads none of them.
 */
public class GoogleSignInOptions {

    /** The default sign-in options. */
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** Builds options from a base; each setter below only returns the builder. */
    public static class Builder {

        public Builder(GoogleSignInOptions base) {
        }

        /** Requests the email. */
        public Builder b() {
            return this;
        }

        /** Requests an id token for the server client id. */
        public Builder a(String serverClientId) {
            return this;
        }

        /** Requests a server auth code for the server client id. */
        public Builder b(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
