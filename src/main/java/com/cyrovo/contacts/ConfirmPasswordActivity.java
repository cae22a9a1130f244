/*
 * Collects passcode digits from a PasscodeView grid and shows progress on a PasscodeIndicator,
 * then checks them once the entered length reaches the indicator length. A match either confirms a
 * newly chosen passcode, which is stored together with the isLocked flag, or unlocks with the
 * stored one. After a match it clears the background flag and opens MainActivity for the Gmail,
 * normal, phone and Facebook login types, or LoginActivity for any other type. A mismatch shows a
 * toast and the indicator's wrong-passcode state. Back and the cancel button move the whole task
 * to the background.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.PasscodeView;
import com.cyrovo.contacts.utils.PrefUtil;
import com.cyrovo.contacts.utils.ShowToast;

/**
 * Lock screen that collects tapped digits until the indicator is full, then compares them as an
 * int with the value stored under "password", or with a new passcode's "password" extra.
 */
public class ConfirmPasswordActivity extends AppCompatActivity {

    private PasscodeIndicator passcodeIndicator;
    private PasscodeView passcodeView;
    private IOSPasscodeAdapter iosPasscodeAdapter;
    private StringBuilder yourCurrentPasscode = new StringBuilder();
    private TextView cancel_passcode, delete_passcode;
    private Call_SharedPreference call_sharedPreference;
    private int password;
    /**
     * Read in onCreate with the skip login type as default, and that default leads to
     * LoginActivity after unlocking.
     */
    private String Login_Type ="";
    private StringBuilder stringBuilder;

    /**
     * The intent carries no password extra, so the activity checks against the stored passcode.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ConfirmPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_password);

        call_sharedPreference = Call_SharedPreference.getInstance(this);

        passcodeView = findViewById(R.id.passcode_view);
        passcodeIndicator = findViewById(R.id.passcode_indicator);

        cancel_passcode =findViewById(R.id.cancel_passcode);
        delete_passcode =findViewById(R.id.delete_passcode);

        iosPasscodeAdapter = new IOSPasscodeAdapter(this);
        passcodeView.setAdapter(iosPasscodeAdapter);


        Login_Type = call_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);

        passcodeView.setOnItemClickListener(new PasscodeView.OnItemClickListener() {
            @Override
            public void onItemClick(PasscodeView parent, int position, View view, Object item) {
                // Taps are ignored while the indicator is animating.
                if (passcodeIndicator != null && !passcodeIndicator.isAnimationInProgress()) {

                    yourCurrentPasscode.append(item.toString());
                    passcodeIndicator.setIndicatorLevel(yourCurrentPasscode.length());

                    // Parsed after every tap, so leading zeros are lost: taps 0, 1, 2, 3 give 123.
                    // A new passcode goes through the same parse before it is stored, so it still
                    // matches later.
                    password = Integer.parseInt(yourCurrentPasscode.toString());

                    if (yourCurrentPasscode.length() == passcodeIndicator.getIndicatorLength()) {
                        // Cleared before the comparison, so after a match or a mismatch the next
                        // attempt starts with no digits.
                        yourCurrentPasscode = new StringBuilder();

                        // A new passcode from PasswordActivity comes as the "password" extra and is
                        // stored, with the lock turned on, only once it is confirmed here.
                        if (password == getIntent().getIntExtra("password", PrefUtil.getInt(getApplicationContext(),"password"))) {
                            Log.e("password","::::passcode accepted");
                            if (getIntent().hasExtra("password")) {
                                PrefUtil.setBool(getApplicationContext(), "isLocked", true);
                                PrefUtil.setInt(getApplicationContext(), "password", password);
                            }
                            PrefUtil.setBool(getApplicationContext(),"background",false);

                              if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail)
                                        || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)
                                        || Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)
                                        || Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK))
                                {
                                    Intent intent = new Intent(ConfirmPasswordActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    Intent intent = new Intent(ConfirmPasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            finish();

                        } else {
                            ShowToast.show(getString(R.string.Passcode_is_incorrect),ConfirmPasswordActivity.this);
                            passcodeIndicator.wrongPasscode();
                            password = 0;
                        }
                    }
                }
            }
        });

    }

    /**
     * Removes the last digit when there is one, and lowers the indicator one level either way.
     */
    public void onDeletepass(View view) {
        int length = yourCurrentPasscode.length();

        if (length > 0) {
            yourCurrentPasscode.delete(length - 1, length);
        }
        passcodeIndicator.decrementIndicatorLevel();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task behind other tasks instead of leaving the lock screen, and the event
        // is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onCancel(View view) {
        moveTaskToBack(true);
    }
}
