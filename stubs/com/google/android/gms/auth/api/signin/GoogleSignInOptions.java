// Stand-in for the Google Sign-In SDK's sign-in options, which cannot be had here.
package com.google.android.gms.auth.api.signin;

/**
 * Sign-in options; the stand-in sign-in reads none of them.
 */
public class GoogleSignInOptions {

    /** The default sign-in options. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** Builds options from a base; each setter below only returns the builder. */
    public static class Builder {

        public Builder(GoogleSignInOptions base) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
