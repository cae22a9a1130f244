/*
 * Drives the call-log export from the main screen end to end, as a signed-in user and as a user
 * who skipped sign-in. setUp loads four calls, two of them inside the exported 9 to 12 March
 * range. export chains the helpers in the order the dialog needs: open it, pick a start and an end
 * date through pick, choose a file type, start, then idle so the work finishes. row finds a file
 * in the files list by its shown name, which the later size, date, share and delete checks build
 * on.
 */
package com.cyrovo.contacts;

import static com.cyrovo.contacts.BackupTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Call-log export by dates, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Before
    public void setUp() throws Exception {
        // Each entry holds number, date, cached name, duration in seconds as text, and type. The
        // Excel rows below show type 2 as Outgoing and 1 as Incoming.
        BackupTestDevice device = install();
        // Newest first, as the call log gives them; the range 09-Mar to 12-Mar holds the middle two.
        device.calls.add(new Object[]{"5550103", date(13, 0, 10, 0), "Dan", "7", 2});
        // 3725 seconds is 1 h 2 min 5 s, which the export shows as 01:02:05. The null name becomes
        // an empty cell.
        device.calls.add(new Object[]{"5550102", date(12, 18, 30, 5), null, "3725", 2});
        device.calls.add(new Object[]{"5550101", date(9, 9, 5, 7), "Ann", "125", 1});
        // 23:59 on 8 March falls just outside a range starting 9 March, and Dan's call on 13 March
        // falls past its end.
        device.calls.add(new Object[]{"5550100", date(8, 23, 59, 0), "Bea", "0", 3});
    }

    private static long date(int day, int hour, int minute, int second) {
        // The month is fixed at March 2024, in the default time zone, which is the same zone the
        // exported Date and Time columns are expected in.
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute, second).getTimeInMillis();
    }

    private static void pick(View field, int day) {
        field.performClick();
        // Clicking a date field is expected to open a DatePickerDialog as the most recent dialog;
        // confirming with the positive button sets the field, and idle runs the callbacks that
        // posts.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void export(MainActivity main, int startDay, int endDay, int type) {
        main.findViewById(R.id.backup_file_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.start_date), startDay);
        pick(dialog.findViewById(R.id.end_date), endDay);
        dialog.findViewById(type).performClick();
        dialog.findViewById(R.id.btn_start_backup).performClick();
        idle();
    }

    private static View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.lstCallLog_files);
        // Rows start after the header views, and each is inflated fresh with a null convert view.
        // fail throws, so the final null only satisfies the compiler.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.txt_backup_name_list)).getText().toString())) return row;
        }
        fail("no row " + name);
        return null;
    }

    @Test
    public void signedInUserExportsARangeToExcelAndCsvSharesAndDeletes() throws Exception {
        String uid = signIn(true);
        MainActivity main = startMain();
        ListView history = main.findViewById(R.id.lstCallLog);
        // The history list is loaded once all four calls show, so the export has its source data.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 4);
        showPage(main, 3);
        View noFiles = main.findViewById(R.id.txtNoLogs_files);
        assertEquals(View.VISIBLE, noFiles.getVisibility());

        // Picking a file type asks for write access to the storage the export writes to.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.backup_file_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.export_excel_type).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        export(main, 9, 12, R.id.export_excel_type);
        export(main, 9, 12, R.id.export_csv_type);
        // After two exports the empty-files notice hides, and leaving the page and coming back
        // must not show it again.
        assertEquals(View.GONE, noFiles.getVisibility());
        showPage(main, 0);
        showPage(main, 3);
        assertEquals(View.GONE, noFiles.getVisibility());
        File dir = new File(Environment.getExternalStorageDirectory(), "callLog/" + uid);
        // Each export type is expected to have written exactly one file in the user's folder, so
        // index 0 picks it.
        File xls = dir.listFiles((d, n) -> n.endsWith(".xls"))[0];
        File csv = dir.listFiles((d, n) -> n.endsWith(".csv"))[0];
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Three rows: the header plus the two calls inside the range, newest first.
        assertEquals(3, sheet.getRows());
        String[][] rows = {{"Name", "Number", "Date", "Time", "Call Duration", "type"},
                {"", "5550102", "12-03-2024", "18:30:05", "01:02:05", "Outgoing"},
                {"Ann", "5550101", "09-03-2024", "09:05:07", "00:02:05", "Incoming"}};
        StringBuilder expected = new StringBuilder();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 6; c++) assertEquals(rows[r][c], sheet.getCell(c, r).getContents());
            expected.append('"').append(String.join("\",\"", rows[r])).append("\"\n");
        }
        // The CSV holds the same cells, each quoted, except that an empty field is written bare,
        // so the 5550102 line starts with ,"5550102".
        assertEquals(expected.toString().replace("\"\",", ","), read(csv));

        View csvRow = row(main, csv.getName());
        assertEquals(csv.length() + "B", ((TextView) csvRow.findViewById(R.id.txt_backup_size)).getText().toString());
        // Stripping the non-digits from the file name leaves a millisecond time, which the list
        // shows as, for example, 12-Mar-2024.
        String stamp = csv.getName().replaceAll("\\D", "");
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(Long.parseLong(stamp))),
                ((TextView) csvRow.findViewById(R.id.txt_backup_time_list)).getText().toString());
        assertEquals(R.drawable.exprt_excel_icon, shadowOf(((ImageView) row(main, xls.getName()).findViewById(R.id.export_file_img)).getDrawable()).getCreatedFromResId());

        // A start day after the end day is refused with a toast and no file.
        export(main, 12, 9, R.id.export_excel_type);
        assertEquals("Start Date always need to older than End Date", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.backup_file_download).performClick(); // end date left empty
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.start_date), 9);
        dialog.findViewById(R.id.export_csv_type).performClick();
        dialog.findViewById(R.id.btn_start_backup).performClick();
        idle();
        assertEquals("Start date And End date should not be null", ShadowToast.getTextOfLatestToast());
        // 1 to 2 March has no calls, so nothing is written; the folder still holds only the two
        // earlier files.
        export(main, 1, 2, R.id.export_csv_type);
        assertEquals("No Call logs History available for the selected duration", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dir.list().length);

        row(main, xls.getName()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_share_file).performClick();
        // The share option starts a chooser, and the send intent is read from its EXTRA_INTENT.
        // Its stream is a content URI for the file under external_files rather than a file path.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.cyrovo.contacts.my.package.name.provider/external_files/callLog/" + uid + "/" + xls.getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        row(main, csv.getName()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete_file).performClick();
        // Delete asks for confirmation; the positive button removes the file from disk and drops
        // its row, leaving only the Excel file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(csv.exists());
        ListView files = main.findViewById(R.id.lstCallLog_files);
        assertEquals(1, files.getAdapter().getCount() - files.getHeaderViewsCount());
    }

    @Test
    public void skippedUserIsAskedToSignIn() throws Exception {
        signIn(false);
        MainActivity main = startMain();
        showPage(main, 3);
        main.findViewById(R.id.backup_file_download).performClick();
        // Without sign-in, the export button shows an alert whose positive button is expected to
        // open LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
