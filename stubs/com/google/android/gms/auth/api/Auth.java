// Stand-in for the Google Sign-In SDK's entry point, which cannot be had here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * The sign-in API and its handle for GoogleApiClient.Builder.addApi.
 */
public final class Auth {

    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
