// Stand-in for Firebase phone sign-in: no SMS leaves; each verification gets a six-digit code kept here for the SMS a test plays.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** Sent codes and the numbers they went to, by verification id. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> numbers = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * A number not in international form ("+", then 7 to 15 digits) fails; any other gets a new
     * verification id and code. The callbacks run on the main looper.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        codes.put(verificationId, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        numbers.put(verificationId, phoneNumber);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** Every request here sends a new code, so the token adds nothing. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The code "sent by SMS" for a verification id, for a test to type; null for an unknown id. */
    public static String sentCode(String verificationId) {
        return codes.get(verificationId);
    }

    /** The number a credential proves, or null when its code is not the one sent for its id. */
    static String numberFor(PhoneAuthCredential credential) {
        String code = codes.get(credential.token);
        return code != null && code.equals(credential.getSmsCode()) ? numbers.get(credential.token) : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    /** Travels in an Intent to ask for a resend from another screen. */
    public static class ForceResendingToken implements Parcelable {

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel in) {
                return new ForceResendingToken();
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }
    }
}
