// Stand-in for Firebase Auth's Facebook provider: wraps a Facebook access token in a credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
