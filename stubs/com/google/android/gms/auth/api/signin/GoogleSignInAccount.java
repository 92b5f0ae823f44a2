// Stand-in for the Google Sign-In SDK's signed-in account, which cannot be had here.
package com.google.android.gms.auth.api.signin;

/**
 * The signed-in account: user id, id token and email.
 */
public class GoogleSignInAccount {

    private final String userId;
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String userId, String idToken, String email) {
        this.userId = userId;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return userId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
