// Stand-in for the Firebase Auth client: accounts held in memory, passwords checked, provider and phone credentials accepted.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /** Accounts by sign-in key: "password:<e-mail>", "<provider>:<subject>" or "phone:<number>". */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** Passwords of the e-mail accounts, by the same key. */
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        if (accounts.containsKey(key)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        passwords.put(key, password);
        return signIn(key, email, null);
    }

    /** An unknown e-mail or a wrong password fails. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = emailKey(email);
        if (!password.equals(passwords.get(key))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The e-mail address or password is wrong."));
        }
        return signIn(key, email, null);
    }

    /** No mail leaves here; an e-mail with no account fails. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(emailKey(email))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("There is no account with this e-mail address."));
        }
        return Tasks.forResult(null);
    }

    /**
     * A phone credential signs in only with the code sent for its verification id. A provider
     * token is read as URL-encoded claims: sub (required), email and name.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            String number = PhoneAuthProvider.numberFor((PhoneAuthCredential) credential);
            if (number == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
            }
            return signIn("phone:" + number, null, null);
        }
        Uri claims = Uri.parse("?" + credential.token);
        String subject = claims.getQueryParameter("sub");
        if (subject == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed."));
        }
        return signIn(credential.provider + ":" + subject, claims.getQueryParameter("email"), claims.getQueryParameter("name"));
    }

    public void signOut() {
        currentUser = null;
    }

    void delete(FirebaseUser user) {
        accounts.values().remove(user);
        passwords.keySet().retainAll(accounts.keySet());
        if (user == currentUser) {
            currentUser = null;
        }
    }

    /** Makes the account under key when it is new, and signs it in. */
    private Task<AuthResult> signIn(String key, String email, String displayName) {
        FirebaseUser user = accounts.get(key);
        boolean isNewUser = user == null;
        if (isNewUser) {
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, displayName);
            accounts.put(key, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, isNewUser));
    }

    private static String emailKey(String email) {
        return "password:" + email.toLowerCase(Locale.ROOT);
    }
}
