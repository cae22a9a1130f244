/*
 * Robolectric tests of Remote Config fetching, the ad helpers, the launcher's consent and app-open
 * ad flow, and the analytics events they log. Each test starts with a new Call_SharedPreference
 * singleton and empty Remote Config server values, then drives real activities: startMain builds
 * MainActivity and drains the main looper so posted work finishes. Ad load failures are seen by
 * counting analytics events in the FirebaseAnalytics log tag. The banner and interstitial checks
 * go through views of the contacts backup tab, found among the activity's fragments.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.AppAdmob;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Remote config, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Call_SharedPreference prefs;

    @Before
    public void setUp() {
        // Clearing the static instance keeps a wrapper from an earlier test from being reused.
        ReflectionHelpers.setStaticField(Call_SharedPreference.class, "instance", null);
        prefs = Call_SharedPreference.getInstance(app);
        // Each test sees only the server values it sets itself.
        FirebaseRemoteConfig.setServerValues(new HashMap<>());
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so work posted during start-up, such as the Remote Config fetch,
        // has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void fetchedRemoteValuesLandInFieldsAndPrefsButEmptyOnesAreNotStored() {
        Map<String, String> server = new HashMap<>();
        server.put("android_admob_interstitial_time", "90");
        // The open-ad time is fetched empty while 300 is already saved, to show that an empty
        // value reaches the field but leaves the saved preference alone.
        server.put("android_admob_open_ad_time", "");
        server.put("pages_url", "https://pages.example/");
        FirebaseRemoteConfig.setServerValues(server);
        prefs.putString("android_admob_open_ad_time", "300");

        startMain();
        // The non-empty interstitial time reaches both the AppAdmob field and the preference under
        // the same key name.
        assertEquals("90", AppAdmob.Companion.getInterstitialAdTime());
        assertEquals("90", prefs.getString("android_admob_interstitial_time"));
        assertEquals("https://pages.example/", ConstantData.pages_url);
        assertEquals("https://pages.example/", prefs.getString("pages_url"));
        // The empty fetch still overwrites the field, while the next assert shows the preference
        // kept 300.
        assertEquals("", AppAdmob.Companion.getOpenAdTime());
        assertEquals("300", prefs.getString("android_admob_open_ad_time"));
    }

    private static <T extends View> T contactBackupView(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns from the first ContactBackup_Fragment found; every tab is attached, so it is
            // among the fragments after start.
            if (f instanceof ContactBackup_Fragment) return f.getView().findViewById(id);
        }
        throw new AssertionError("no contacts backup tab");
    }

    @Test
    public void bannerGoesIntoItsContainerUnlessAdsAreRemoved() {
        ViewGroup banner = contactBackupView(startMain(), R.id.ad_view_container);
        // Without the remove flag the container's first child is the AdView that loadBannerAds
        // added.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // With the flag set, a newly started MainActivity leaves the banner container with no
        // children.
        prefs.putBoolean("Ad_Remove_Count", true);
        banner = contactBackupView(startMain(), R.id.ad_view_container);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void adTimersSayYesOnlyAfterTheirInterval() {
        MainActivity main = startMain();
        View contactCount = contactBackupView(main, R.id.txt_totalContacts);
        prefs.putString("android_admob_interstitial_time", "60");
        prefs.putString("android_admob_open_ad_time", "600");
        long now = System.currentTimeMillis();
        prefs.putLong(AppAdmob.KEY_INTERSTITIAL_TIMESTAMP, now - 30_000);
        prefs.putLong(AppAdmob.KEY_OPEN_AD_TIMESTAMP, now - 300_000);
        // Clicking the total-contacts text runs the interstitial timer: 30 s into a 60 s interval
        // is too soon, so no load is tried and no failure event is logged.
        contactCount.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events("ad_interstitial_load_failed"));
        // 300 s into a 600 s interval is also too soon for the app-open timer.
        assertFalse(AppAdmob.Companion.checkAppOpenAdTimer(main));

        // 61 s and 601 s are both past their intervals.
        prefs.putLong(AppAdmob.KEY_INTERSTITIAL_TIMESTAMP, now - 61_000);
        prefs.putLong(AppAdmob.KEY_OPEN_AD_TIMESTAMP, now - 601_000);
        // The interstitial is asked for; the stand-in fills none.
        contactCount.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial load was tried and failed once, which logs one
        // ad_interstitial_load_failed event.
        assertEquals(1, events("ad_interstitial_load_failed"));
        assertTrue(AppAdmob.Companion.checkAppOpenAdTimer(main));
        // The time of this ad is kept, so the next one waits again.
        assertFalse(AppAdmob.Companion.checkAppOpenAdTimer(main));
    }

    private static long events(String name) {
        // Counts log lines whose message starts with "event " followed by the name.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("event " + name)).count();
    }

    private Intent startSplash() {
        // Only onCreate: the launcher routes there and never comes to the foreground.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).create().get()).getNextStartedActivity();
    }

    @Test
    public void consentFromTheLauncherSetsUpTheAppOpenAdOnTheNextStart() {
        // The host creates the manifest's providers first; the process starts in the background
        // (the owner is one per JVM: earlier tests may have started activities).
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        // The counters are reset by reflection so the shared owner reports a stopped process
        // before the provider initialises it.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cyrovo.contacts.lifecycle-process");
        prefs.putString("android_admob_open_ad_time", "60");
        // OBTAINED holds only inside the try; the finally block puts UNKNOWN back for later tests.
        ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.OBTAINED);
        try {
            // This start has no app-open ads yet; the launcher stores the consent and moves on.
            assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
            // The launcher stored the consent as true under the "consent" key.
            assertTrue(prefs.getBoolean("consent"));
            // No app-open load was tried during this start.
            assertEquals(0, events("ad_open_load_failed"));

            // Running the application's onCreate again reads the stored consent and the 60 s
            // interval and asks for an app-open ad.
            app.onCreate(); // the next process start
            shadowOf(Looper.getMainLooper()).idle();
            // That load fails with code 3, "No ad to show.", which the next assert finds in the
            // event's log text.
            assertEquals(1, events("ad_open_load_failed"));
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l ->
                    l.msg.startsWith("event ad_open_load_failed") && l.msg.contains("Code: 3, Message: No ad to show.")));

            // The launcher goes through the app-open ad: none is available, so it asks for the
            // next one and moves on to the signed-in user's screen.
            prefs.putString("Login_Type", ConstantData.login_type_Gmail);
            assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idle();
            // The launcher's own request adds a second failure event.
            assertEquals(2, events("ad_open_load_failed"));

            Robolectric.buildActivity(LoginActivity.class).setup(); // the app comes to the foreground
            shadowOf(Looper.getMainLooper()).idle();
            // Coming to the foreground asks once more, giving the third event.
            assertEquals(3, events("ad_open_load_failed"));
        } finally {
            ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.UNKNOWN);
        }
    }
}
