/*
 * Collects a numeric passcode one tapped key at a time and shows progress on the indicator. When
 * the entry reaches the indicator's full length, it passes the parsed number to
 * ConfirmPasswordActivity and closes itself. The key listener, onDelete and onCancel all share one
 * digit buffer and one indicator level.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.PasscodeView;

public class PasswordActivity extends AppCompatActivity {

    private PasscodeView passcodeView;
    private PasscodeIndicator passcodeIndicator;
    private TextView cancel_passcode, delete_passcode;
    private IOSPasscodeAdapter iosPasscodeAdapter;
    /**
     * Holds the digits typed so far. Its length drives the indicator level and the completion
     * check, and it is replaced with a fresh builder after a full entry.
     */
    private StringBuilder yourCurrentPasscode = new StringBuilder();
    private int password;

    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        passcodeView = findViewById(R.id.passcode_view);
        passcodeIndicator = findViewById(R.id.passcode_indicator);
        cancel_passcode = findViewById(R.id.cancel_passcode);
        delete_passcode = findViewById(R.id.delete_passcode);
        iosPasscodeAdapter = new IOSPasscodeAdapter(this);

        passcodeView.setAdapter(iosPasscodeAdapter);
        passcodeView.setOnItemClickListener(new PasscodeView.OnItemClickListener() {
            @Override
            public void onItemClick(PasscodeView parent, int position, View view, Object item) {

                // Taps that arrive while the indicator is animating are ignored, so no digit is
                // added while the dots are still changing.
                if (!passcodeIndicator.isAnimationInProgress()) {
                    yourCurrentPasscode.append(item.toString());
                    passcodeIndicator.setIndicatorLevel(yourCurrentPasscode.length());
                    // Re-parsed from the whole buffer on every tap, so after the digits 1, 2, 3, 4
                    // it holds 1234. It is sent as an int extra under the key "password".
                    password = Integer.parseInt(yourCurrentPasscode.toString());
                    // Once every digit is entered, move on to confirmation with the new passcode;
                    // ConfirmPasswordActivity stores it and turns the lock on once it is confirmed
                    if (yourCurrentPasscode.length() == passcodeIndicator.getIndicatorLength()) {
                        yourCurrentPasscode = new StringBuilder();
                        Log.e("confirmPassword", "::::");
                        startActivity(ConfirmPasswordActivity.createIntent(getApplicationContext()).putExtra("password", password));
                        PasswordActivity.this.finish();
                    }
                }
            }
        });
    }

    public void onDelete(View view) {
        // Removes only the last digit, and only when one exists; the indicator is stepped down
        // either way.
        int length = yourCurrentPasscode.length();
        if (length > 0)
            yourCurrentPasscode.delete(length - 1, length);
        passcodeIndicator.decrementIndicatorLevel();
    }

    public void onCancel(View view) {
        Log.e("onCancel", "::::");
        finish();
    }
}
