/*
 * Robolectric tests of the call history in MainActivity and of the two call detail activities.
 * They cover listing, search, permission requests, per-number statistics, per-type lists with ad
 * rows, and export to Excel and CSV shared through a chooser. setUp signs in, makes AsyncTasks run
 * inline, resets static state and a FileProvider cache, and fills DeviceData with a fixed call log
 * whose counts and durations the tests assert. Tests reach a detail screen by clicking a history
 * row and reusing the intent MainActivity started. Helpers read rendered rows, fragment views and
 * the exported files, each file as "|"-joined rows, so Excel and CSV exports can be compared
 * directly.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.PrefUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * Numbers of two saved contacts and of one caller with no contact.
     */
    private static final String ALICE = "5550101", BOB = "5550202", UNKNOWN = "5550303";
    private static final long HOUR = 3600_000L;
    /**
     * Time of the newest call; the first history row must show its date and time.
     */
    private final long t0 = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTimeInMillis();
    private Application app;
    private DeviceData device;
    /**
     * Captured when the test object is built and restored in tearDown, so a language change made
     * during one test does not carry into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // A new signed-in account for each test, before any activity starts.
        BackupTestDevice.signIn(true);
        // Static fields persist across tests in one process, so cached preferences and a delete
        // request left by an earlier test are cleared here.
        PrefUtil.shPref = null;
        ConstantData.deleteFlag = false;
        // AsyncTasks then run on the calling thread at once, so their results exist when execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it read first, i.e. an earlier test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // Alice: 11 incoming of 5 min, one outgoing of 3725 s (the newest call), a missed and a
        // rejected call; Bob one outgoing; an unknown number one incoming.
        device = DeviceData.install();
        device.contact("Alice", ALICE);
        device.contact("Bob", BOB);
        for (int i = 0; i < 11; i++) {
            // These eleven calls lie 5 to 15 hours before t0, older than all other calls, so they
            // fill history rows 5 to 15.
            device.call(ALICE, "Alice", t0 - (5 + i) * HOUR, 300, CallLog.Calls.INCOMING_TYPE);
        }
        device.call(ALICE, "Alice", t0, 3725, CallLog.Calls.OUTGOING_TYPE);
        device.call(ALICE, "Alice", t0 - HOUR, 0, CallLog.Calls.MISSED_TYPE);
        device.call(ALICE, "Alice", t0 - 2 * HOUR, 0, CallLog.Calls.REJECTED_TYPE);
        device.call(BOB, "Bob", t0 - 3 * HOUR, 42, CallLog.Calls.OUTGOING_TYPE);
        device.call(UNKNOWN, null, t0 - 4 * HOUR, 7, CallLog.Calls.INCOMING_TYPE);
    }

    @After
    public void tearDown() {
        // Releases what DeviceData.install set up, so the next test installs its own data.
        device.shutdown();
        Locale.setDefault(locale);
    }

    @Test
    public void signedInStartHostsFiveTabsOpensSettingsAndAsksBeforeExit() {
        // Stored before the splash screen runs, so the app starts with French as its language.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ConstantData.KEY_Language_Code, "fr").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash screen started, as a real launch would
        // pass it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = screen.get();

        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = main.findViewById(R.id.viewpager);
        Class<?>[] tabs = {Fragment_Call_logs.class, ContactBackup_Fragment.class, Backup_List_Fragment.class,
                Fragment_CallLogs_FileList.class, User_Profile_Fragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Checks that the pager's tabs are in this order: call logs, contact backup, backup
            // list, call-log files, profile.
            assertEquals(tabs[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ConstantData.dbAdapter != null && ConstantData.my_DB_Ref != null);
        // The storage folder reference is named after the signed-in user's uid.
        assertEquals(FirebaseAuth.getInstance().getUid(), ConstantData.folder_ref.getName());
        assertEquals(CallNoteService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().restart().start().resume(); // left for Settings (or Home) and back

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_dailog_message), shadowOf(exit).getMessage());
        // Confirming the exit dialog finishes the activity only once the main looper runs the
        // posted work.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void historyListsCallsSearchesByNameAndNumberAddsOnlyNewerCallsAndOpensDetail() {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lstCallLog);
        // 14 calls of the first contact, plus one of the second and one of the unknown number,
        // make 16 rows.
        assertEquals(16, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Alice", text(newest, R.id.txtTitle));
        // Date as day-month-year, then time in 24-hour form.
        assertEquals("05-03-2024, 14:07:09", text(newest, R.id.txtDateTime));
        // 3725 s is 1 h 2 min 5 s.
        assertEquals("01:02:05", text(newest, R.id.txtDuration));
        // Newest first: outgoing at t0, missed at t0-1h, rejected at t0-2h, the second contact at
        // t0-3h, then the unknown number at t0-4h, in row 4.
        assertEquals(UNKNOWN, text(row(list, 4), R.id.txtTitle));

        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("bOB");
        // Search ignores case and its filtering finishes later, so the test waits for the count to
        // drop.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", text(row(list, 0), R.id.txtTitle));
        // Clearing the search restores all 16 rows at once, with no wait.
        search.setText("");
        assertEquals(16, list.getAdapter().getCount());
        // A fragment of the number also matches, here the unknown caller's.
        search.setText("0303");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(UNKNOWN, text(row(list, 0), R.id.txtTitle));
        search.setText("");

        row(list, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(New_CallLogDetail.class.getName(), detail.getComponent().getClassName());
        // The clicked row travels to the detail screen as Gson JSON under the "Log Number" extra.
        CallLogData sent = new Gson().fromJson(detail.getStringExtra("Log Number"), CallLogData.class);
        assertEquals(ALICE, sent.getNumber());
        assertEquals("content://com.android.contacts/contacts/1", sent.getUri());

        // A later run reads only the calls after LastCallLogDate, newest first.
        device.call(BOB, "Bob", t0 + HOUR, 20, CallLog.Calls.INCOMING_TYPE);
        ListView later = startMain().findViewById(R.id.lstCallLog);
        // 16 earlier rows plus the one new call; the new call is the newest, so it tops the list.
        assertEquals(17, later.getAdapter().getCount());
        assertEquals("Bob", text(row(later, 0), R.id.txtTitle));
        // The stored marker becomes the new call's time in milliseconds, as text.
        assertEquals(String.valueOf(t0 + HOUR), app.getSharedPreferences("CallLogPreference",
                Context.MODE_PRIVATE).getString("LastCallLogDate", null));
    }

    @Test
    public void historyAsksAgainForARefusedCallLogAndShowsTheSavedListOnReturn() {
        // Call-log access refused and account access granted, so only the call-log permission is
        // missing at start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("bob"); // typed before any list is there
        search.setText("");
        // The screen asks for contacts and call-log access together, in this order.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG),
                Arrays.asList(ask.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Simulates the user granting both in the system dialog; the list then loads and the test
        // waits for its 16 rows.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ListView list = main.findViewById(R.id.lstCallLog);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);

        // Settings' "delete all" empties the saved list, then the watcher saves one new call:
        // back on the history only that call shows.
        CallLogData call = new CallLogData();
        call.setName("Bob");
        call.setNumber(BOB);
        call.setDate(t0 + HOUR);
        call.setDuration("20");
        call.setType(CallLog.Calls.INCOMING_TYPE);
        // The saved list is one call stored as Gson JSON under "logDetailsArray".
        app.getSharedPreferences("CallLogPreference", Context.MODE_PRIVATE).edit()
                .putString("logDetailsArray", new Gson().toJson(Arrays.asList(call))).commit();
        ConstantData.deleteFlag = true;
        // With deleteFlag set, returning to the history shows the saved list, now one row.
        screen.pause().stop().restart().start().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob", text(row(list, 0), R.id.txtTitle));
    }

    @Test
    public void detailExportAsksForWriteAccessAndExportsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        New_CallLogDetail detail = Robolectric.buildActivity(New_CallLogDetail.class, openRow(0)).setup().get();
        detail.findViewById(R.id.imgExport).performClick();
        // Item 0 of the export dialog picks Excel; without write access no file is written and
        // write access is requested instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "callLog/callLog_Excel_.xls").exists());
        ShadowActivity.PermissionsRequest ask = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted, the result callback does the pending export and shares the
        // Excel file.
        detail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(shared("callLog_Excel_.xls"), stream(detail));
    }

    /** The file shared through the chooser that the activity started last. */
    private static Uri stream(Activity activity) {
        // getNextStartedActivity consumes the intent it returns. The chooser's EXTRA_INTENT holds
        // the share intent, which carries the file in EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static Uri shared(String name) {
        // Expected FileProvider uri of an exported file in the callLog folder of external storage.
        return Uri.parse("content://com.cyrovo.contacts.my.package.name.provider/external_files/callLog/" + name);
    }

    @Test
    public void withContactIdentityOffTheHistoryShowsNumbers() {
        // With contact identity off, a row is titled by its number even when a contact matches.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("contactIdentity", false).commit();
        ListView list = startMain().findViewById(R.id.lstCallLog);
        assertEquals(ALICE, text(row(list, 0), R.id.txtTitle));
    }

    @Test
    public void detailCountsANumbersCallsListsThemWithAdRowsAndExportsExcelAndCsv() throws Exception {
        Intent intent = openRow(0);
        ActivityController<New_CallLogDetail> screen = Robolectric.buildActivity(New_CallLogDetail.class, intent).setup();
        New_CallLogDetail detail = screen.get();
        View stats = fragment(detail, Fragment_All_Calls.class).getView();
        assertEquals("Alice", text(stats, R.id.txtName));
        // 11 incoming, 1 outgoing, and the missed plus the rejected call counted together as 2
        // missed; 11 + 1 + 2 = 14 calls in all.
        assertEquals("11", text(stats, R.id.txtIncomingValue));
        assertEquals("1", text(stats, R.id.txtOutgoingValue));
        assertEquals("2", text(stats, R.id.txtMissedValue));
        assertEquals("14", text(stats, R.id.txtTotalCallsValue));
        // 11 × 300 s + 3725 s = 7025 s, which is 1 h 57 min 5 s.
        assertEquals("01:57:05", text(stats, R.id.txtDurationValue));
        stats.findViewById(R.id.imgCall).performClick();
        assertEquals("tel:" + ALICE, shadowOf(detail).getNextStartedActivity().getDataString());
        // Brings the screen back after the dialer, so the message button is used on a resumed
        // activity.
        screen.pause().stop().restart().start().resume(); // back from the dialer
        stats.findViewById(R.id.imgMessage).performClick();
        assertEquals("smsto:" + ALICE, shadowOf(detail).getNextStartedActivity().getDataString());

        // An ad placeholder row goes before the 1st and the 11th call.
        RecyclerView.Adapter<?> incoming = rows(detail, Fragment_Incoming.class);
        // 11 incoming calls plus ad rows at positions 0 and 11, of view type 2; positions 1 to 10
        // hold the first ten calls and position 12 the eleventh.
        assertEquals(13, incoming.getItemCount());
        assertEquals(2, incoming.getItemViewType(0));
        assertEquals(2, incoming.getItemViewType(11));
        // One outgoing call with one ad row, and two missed-type calls with one ad row.
        assertEquals(2, rows(detail, Fragment_Outgoing.class).getItemCount());
        assertEquals(3, rows(detail, Fragment_Missed_Calls.class).getItemCount());

        detail.findViewById(R.id.imgExport).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.ms-excel",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(shared("callLog_Excel_.xls"), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        List<String> excel = excel();
        // One header row plus the 14 calls.
        assertEquals(15, excel.size());
        assertEquals("Alice|5550101|05-03-2024|14:07:09|01:02:05|Outgoing", excel.get(1));
        // Row 3 is the rejected call, two hours before t0, exported with the missed-call label.
        assertEquals("Alice|5550101|05-03-2024|12:07:09|00:00:00|Miss call", excel.get(3));

        detail.findViewById(R.id.imgExport).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 picks CSV; its rows must equal the Excel rows cell for cell.
        assertEquals(excel, csv());
        assertEquals(shared("callLog_csv_.csv"), stream(detail));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        screen.pause().stop().destroy();

        // With ads removed, the incoming list holds only the 11 calls.
        Call_SharedPreference.getInstance(app).putBoolean("Ad_Remove_Count", true);
        New_CallLogDetail noAds = Robolectric.buildActivity(New_CallLogDetail.class, intent).setup().get();
        assertEquals(11, rows(noAds, Fragment_Incoming.class).getItemCount());
    }

    @Test
    public void statisticsKeepTheirCountsWhenTheirViewIsMadeAgain() {
        New_CallLogDetail detail = Robolectric.buildActivity(New_CallLogDetail.class, openRow(0)).setup().get();
        Fragment stats = fragment(detail, Fragment_All_Calls.class);
        // As a pager does with a page it leaves and comes back to.
        detail.getSupportFragmentManager().beginTransaction().detach(stats).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(stats).commitNow();
        assertEquals("11", text(stats.getView(), R.id.txtIncomingValue));
        assertEquals("14", text(stats.getView(), R.id.txtTotalCallsValue));
    }

    @Test
    public void detailOpensEmptyWhenNoCallLogIsStored() {
        CallLogData call = new CallLogData();
        call.setNumber(ALICE);
        // An intent with only a number, for which no call log has been stored.
        Intent intent = new Intent(app, New_CallLogDetail.class).putExtra("Log Number", new Gson().toJson(call));
        New_CallLogDetail detail = Robolectric.buildActivity(New_CallLogDetail.class, intent).setup().get();
        assertEquals("0", text(fragment(detail, Fragment_All_Calls.class).getView(), R.id.txtTotalCallsValue));
        // With no calls, none of the lists shows an ad row either.
        assertEquals(0, rows(detail, Fragment_Incoming.class).getItemCount());
        assertEquals(0, rows(detail, Fragment_Outgoing.class).getItemCount());
        assertEquals(0, rows(detail, Fragment_Missed_Calls.class).getItemCount());
        // The older detail screen starts from the same empty list.
        Robolectric.buildActivity(CallLogDetail.class, intent.setClass(app, CallLogDetail.class)).setup();
    }

    @Test
    public void olderDetailOpensByIntentWithStatisticsListTabsAndExportDialog() throws Exception {
        // Row 4 is the unknown caller's call; its intent is retargeted to the older detail screen.
        Intent intent = new Intent(openRow(4)).setClass(app, CallLogDetail.class);
        CallLogDetail detail = Robolectric.buildActivity(CallLogDetail.class, intent).setup().get();
        View stats = detail.findViewById(R.id.linearStatic);
        assertEquals(UNKNOWN, text(stats, R.id.txtName));
        assertEquals("1", text(stats, R.id.txtIncomingValue));
        assertEquals("1", text(stats, R.id.txtTotalCallsValue));
        // The single 7 s incoming call.
        assertEquals("00:00:07", text(stats, R.id.txtDurationValue));

        TabHost tabHost = detail.findViewById(R.id.tabHost);
        ListView list = detail.findViewById(R.id.lstCallLog);
        tabHost.setCurrentTabByTag("incoming");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("00:00:07", text(list.getAdapter().getView(0, null, list), R.id.txtDuration));
        tabHost.setCurrentTabByTag("outgoing");
        // No outgoing calls for this number, so the empty-list notice shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtNoLogs).getVisibility());

        detail.findViewById(R.id.imgExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExportCSV).performClick();
        List<String> csv = csv();
        assertEquals(2, csv.size());
        // The name cell is empty because the call has no cached name.
        assertEquals("|5550303|05-03-2024|10:07:09|00:00:07|Incoming", csv.get(1));
        assertEquals(shared("callLog_csv_.csv"), stream(detail));
        detail.findViewById(R.id.imgExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExportExcel).performClick();
        // Excel export of the same data must match the CSV rows.
        assertEquals(csv, excel());
        assertEquals(shared("callLog_Excel_.xls"), stream(detail));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lstCallLog);
        // The history list gets its adapter only after the calls load, so waits for it.
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    private Intent openRow(int position) {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.lstCallLog);
        row(list, position).performClick();
        // The detail intent MainActivity started for the clicked row.
        return shadowOf(main).getNextStartedActivity();
    }

    private static View row(ListView list, int position) {
        // A new view built from the adapter with no convertView, so rows off screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(New_CallLogDetail detail, Class<?> type) {
        // Returns the first fragment of that type; failing with its name if none is attached.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getName());
    }

    private static RecyclerView.Adapter<?> rows(New_CallLogDetail detail, Class<?> type) {
        return ((RecyclerView) fragment(detail, type).getView().findViewById(R.id.lstCallLog)).getAdapter();
    }

    /** The exported rows, cells joined with "|". */
    private static List<String> excel() throws Exception {
        // Reads the Excel export with jxl, first sheet only.
        Workbook book = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "callLog/callLog_Excel_.xls"));
        Sheet sheet = book.getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            List<String> cells = new ArrayList<>();
            for (Cell cell : sheet.getRow(r)) cells.add(cell.getContents());
            rows.add(String.join("|", cells));
        }
        book.close();
        return rows;
    }

    private static List<String> csv() throws Exception {
        // try-with-resources closes the reader even when an assertion or read fails.
        try (CSVReader reader = new CSVReader(new FileReader(new File(Environment.getExternalStorageDirectory(), "callLog/callLog_csv_.csv")))) {
            List<String> rows = new ArrayList<>();
            for (String[] cells : reader.readAll()) rows.add(String.join("|", cells));
            return rows;
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // Checks before each wait, at most 300 rounds of 10 ms (about three seconds), idling the
        // main looper after every sleep; the final assertTrue fails if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
