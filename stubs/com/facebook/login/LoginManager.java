// Stand-in for Facebook's login manager: login is an activity started for result, answered through CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** Request code of the login screen; CallbackManager answers this one only. */
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** The access token in a successful answer. */
    public static final String EXTRA_TOKEN = "access_token";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    /** No session is kept here, so there is nothing to clear. */
    public void logOut() {
    }

    /**
     * The login screen's answer for a user, to return with RESULT_OK: its token carries the
     * claims sub, email and name (URL-encoded), which the Firebase Auth stand-in reads.
     */
    public static Intent resultIntent(String userId, String email, String name) {
        String token = new Uri.Builder().appendQueryParameter("sub", userId).appendQueryParameter("email", email)
                .appendQueryParameter("name", name).build().getEncodedQuery();
        return new Intent().putExtra(EXTRA_TOKEN, token);
    }
}
