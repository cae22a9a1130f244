/*
 * Checks the passcode lock from settings and at app start by tapping the on-screen keypad. type
 * maps each character of a key string to a keypad cell or to the delete key. next asserts which
 * activity the previous screen started and builds it from that same intent, so each check
 * continues on the screen the app opened. One test enables, changes and disables the passcode. The
 * other starts locked from the splash and tries a wrong code, then the right one.
 */
package com.cyrovo.contacts;

import static com.cyrovo.contacts.SettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.PasscodeView;
import com.cyrovo.contacts.utils.PrefUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Before
    public void setUp() throws Exception {
        // Rebinds the preference singletons to this test's storage so the lock state starts
        // cleared.
        ProfileTest.resetPrefs();
    }

    /** Taps keypad keys: digits, '_' for the empty key left of 0, '<' for the delete key. */
    private static void type(Activity screen, String keys) {
        PasscodeView keypad = screen.findViewById(R.id.passcode_view);
        for (char key : keys.toCharArray()) {
            if (key == '<') {
                screen.findViewById(R.id.delete_passcode).performClick();
            } else {
                // Digits 1 to 9 map to cells 0 to 8, '_' to cell 9 and '0' to cell 10; for example
                // '4' taps cell 3.
                int position = key == '_' ? 9 : key == '0' ? 10 : key - '1';
                keypad.performItemClick(keypad.getChildAt(position), position, position);
            }
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs the activity through its create, start and resume steps, so its views exist
        // before keys are typed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void passcodeSetFromSettingsThenConfirmedThenDisabled() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference("enablepasscode");
        // Changing the passcode stays disabled until one is set.
        assertFalse(settings.findPreference("changepasscode").isEnabled());

        // Cancel leaves the passcode off.
        click(settings, "enablepasscode");
        PasswordActivity set = next(settings, PasswordActivity.class);
        type(set, "1");
        set.findViewById(R.id.cancel_passcode).performClick();
        assertTrue(set.isFinishing());
        assertFalse(PrefUtil.getBool(settings, "isLocked"));

        click(settings, "enablepasscode");
        set = next(settings, PasswordActivity.class);
        // The empty key is expected to add nothing and '<' to remove the 9, so the code entered is
        // 1234, which the confirm screen then matches.
        type(set, "1_9<234");
        assertFalse(PrefUtil.getBool(settings, "isLocked"));  // not before it is confirmed
        ConfirmPasswordActivity confirm = next(set, ConfirmPasswordActivity.class);
        type(confirm, "1234");
        next(confirm, LoginActivity.class);  // skipped sign-in
        assertTrue(confirm.isFinishing());
        assertTrue(PrefUtil.getBool(settings, "isLocked"));
        // The confirmed code is stored as the number 1234.
        assertEquals(1234, PrefUtil.getInt(settings, "password"));
        assertTrue(enable.isChecked());
        assertTrue(settings.findPreference("changepasscode").isEnabled());

        // A changed code left unconfirmed does not replace the one in use.
        click(settings, "changepasscode");
        // The new screen is never confirmed, so the stored code stays 1234.
        type(next(settings, PasswordActivity.class), "5678");
        assertEquals(1234, PrefUtil.getInt(settings, "password"));

        // Unchecking the option turns the lock off right away, without asking for the code.
        click(settings, "enablepasscode");
        assertFalse(PrefUtil.getBool(settings, "isLocked"));
        assertFalse(enable.isChecked());
        assertEquals(settings.getString(R.string.Passcode_deactivated_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedStartAsksForThePasscode() {
        PrefUtil.setBool(RuntimeEnvironment.getApplication(), "isLocked", true);
        PrefUtil.setInt(RuntimeEnvironment.getApplication(), "password", 1234);
        // A normal login type is stored alongside the lock and code, as a signed-in user would
        // have.
        Call_SharedPreference.getInstance(RuntimeEnvironment.getApplication()).putString("Login_Type", ConstantData.login_type_normal);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConfirmPasswordActivity confirm = next(splash, ConfirmPasswordActivity.class);

        // A wrong code: toast, the indicator shakes, keys are ignored meanwhile, the lock stays.
        type(confirm, "1235");
        assertEquals(confirm.getString(R.string.Passcode_is_incorrect), ShadowToast.getTextOfLatestToast());
        PasscodeIndicator indicator = confirm.findViewById(R.id.passcode_indicator);
        assertTrue(indicator.isAnimationInProgress());
        // The 9 is typed while the indicator is still shaking and must be ignored. Two seconds of
        // main-looper time let the animation end, and no screen has opened.
        type(confirm, "9");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(indicator.isAnimationInProgress());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(PrefUtil.getBool(confirm, "isLocked"));

        // 1, 2, delete, then 2, 3, 4 enters 1234, which unlocks and opens MainActivity.
        type(confirm, "12<234");
        next(confirm, MainActivity.class);
        assertTrue(confirm.isFinishing());
    }
}
