// Stand-in for a Facebook access token: the token string the login screen returned.
package com.facebook;

public class AccessToken {

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
