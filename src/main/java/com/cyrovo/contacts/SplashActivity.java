/*
 * Launcher activity that records the user's ad consent, picks the next screen and shows an
 * app-open ad before leaving. The consent status from the User Messaging Platform is saved as one
 * boolean, true for OBTAINED or NOT_REQUIRED. The target class is fixed before the ad is asked
 * for, and all three outcomes of showAdOpen lead to the same moveOn, which starts that class and
 * finishes the launcher.
 */
package com.cyrovo.contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.PrefUtil;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The launcher: stores the UMP consent for the next start's app-open ads, then, through the
 * app-open ad: passcode on -> ConfirmPasswordActivity, signed in -> MainActivity, else LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int consentStatus = UserMessagingPlatform.getConsentInformation(this).getConsentStatus();
        Call_SharedPreference.getInstance(this).putBoolean(Call_SharedPreference.KEY_IS_CONSENT,
                consentStatus == ConsentInformation.ConsentStatus.OBTAINED
                        || consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED);
        // With no stored Login_Type the default login_type_SKIP is used; it matches none of the
        // four signed-in types and so leads to LoginActivity.
        String Login_Type = Call_SharedPreference.getInstance(this).getString("Login_Type", ConstantData.login_type_SKIP);
        Class<?> next;
        // The passcode lock is checked first, so a locked app goes to ConfirmPasswordActivity
        // whatever the login type.
        if (PrefUtil.getBool(getApplicationContext(), AppConfig.PREF_KEY_IS_LOCKED)) {
            next = ConfirmPasswordActivity.class;
        } else if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {
            next = MainActivity.class;
        } else {
            next = LoginActivity.class;
        }
        ((AppApplication) getApplication()).showAdOpen(this, new AppApplication.OnShowAdCompleteListener() {
            @Override
            public void onAdDismissed() {
                moveOn(next);
            }

            @Override
            public void onAdNotAvailable() {
                moveOn(next);
            }

            @Override
            public void onAdFailed() {
                moveOn(next);
            }
        });
    }

    private void moveOn(Class<?> next) {
        startActivity(new Intent(this, next));
        // Finishing removes the launcher from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
}
