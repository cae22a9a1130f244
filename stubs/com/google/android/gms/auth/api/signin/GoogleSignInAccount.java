// Stand-in for a signed-in Google account: its id and an ID token carrying its claims (sub, email, name, URL-encoded).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    private final String id;
    private final String idToken;

    /** An account as the picker returns it. */
    public GoogleSignInAccount(String id, String email, String displayName) {
        // Here the ID token is only the claims as a URL-encoded query string, unlike Google
        // Sign-In, whose ID tokens are signed JWTs.
        this(id, new Uri.Builder().appendQueryParameter("sub", id).appendQueryParameter("email", email)
                .appendQueryParameter("name", displayName).build().getEncodedQuery());
    }

    private GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(idToken);
    }
}
