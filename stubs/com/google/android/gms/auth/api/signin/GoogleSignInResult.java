// Stand-in for the Google Sign-In SDK's sign-in result, which cannot be had here.
package com.google.android.gms.auth.api.signin;

/**
 * A sign-in result: successful when it holds an account.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
