/*
 * Exports rows of a local SQLite call_logs table for a user-chosen date range into an .xls or .csv
 * file under external storage, and lists, shares and deletes the exported files. A click on the
 * download button checks the login type and opens backupDailog, whose start button validates the
 * two picked dates, runs fetchCallLogData to fill callLogDatas_filterArraylist, and then calls
 * exportToExcel or exportToCSV. Each exporter names its file with the current milliseconds, then
 * rescans with listFiles and rebinds the list through showFiles. backupList is shared by the
 * fragment and CallLogs_Files_Adapter, and row clicks index into it by position for sharing or
 * deletion. fetchCallLogData has to run before either exporter, because the exporters read only
 * the filtered list.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.CallLogData_Filtered;
import com.cyrovo.contacts.data.CallLogsFiles;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * The fragment is itself the click listener for the download button and for both date fields of
 * the export dialog, and onClick dispatches on the view id.
 */
public class Fragment_CallLogs_FileList extends Fragment implements View.OnClickListener {
    private Call_SharedPreference call_sharedPreference;
    private FirebaseUser mFirebaseUser;
    private ListView lstCallLog_files;
    private TextView txtNoLogs_files;
    private CallLogs_Files_Adapter callLogs_files_adapter;
    private ArrayList<CallLogsFiles> callLogsFiles_arraylist = new ArrayList<>();
    private FirebaseFirestore firestore;
    private MainActivity mainActivity;
    private Button backup_file_download;
    public static final String LOG_DETAILS_ARRAY = "logDetailsArray";
    public static final String LAST_CALL_DATE = "LastCallLogDate";
    public static final String SharedPrefName = "CallLogPreference";
    /**
     * Files shown in the list. The adapter constructor reassigns this field to the list it
     * receives, and share and delete use adapter positions as indexes into it, so it has to stay
     * in the same order as the rows.
     */
    private ArrayList<Backup> backupList = new ArrayList<>();
    /**
     * Rows of the last range query. fetchCallLogData clears and refills it, and both exporters
     * read only this list, never the cursor.
     */
    private ArrayList<CallLogData_Filtered> callLogDatas_filterArraylist = new ArrayList<>();
    /**
     * Scratch entry that getView overwrites for every row it builds.
     */
    private Backup backup = new Backup();
    private CallLogData callLogData = new CallLogData();
    private CallLogData_Filtered callLogData_filtered = new CallLogData_Filtered();
    /**
     * One calendar shared by both date pickers and the dialog default, so each picked date moves
     * the day the next picker opens on.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * The ", " between date and time is what the exporters split on to fill separate Date and Time
     * columns.
     */
    private SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
    /**
     * The pickers write text with this pattern and the start button parses it back with the same
     * object, so the text round-trips. A parsed value lands at midnight of that day.
     */
    public SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("dd-MMM-yyyy");
    private DocumentReference docRef;
    /**
     * The same request code is also used when write permission is requested from the export
     * dialog.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE = 123;
    /**
     * str_date_formats holds a millisecond count as text and becomes the file-name suffix.
     * date_formats is the display pattern for row timestamps.
     */
    private String str_date_formats = "dd-MMM-yyyy", date_formats = "dd-MMM-yyyy";
    private boolean Is_Login;
    private String fileName;
    private FirebaseAuth mFirebaseAuth;
    private String Login_Type = "", Subscription_ProductId = "";
    private Button btn_start_backup;
    private EditText start_date, end_date;
    private RadioGroup file_type;
    private RadioButton export_excel_type, export_csv_type;
    private String path_Excel, path_CSV, startDate_Calllogs, endDate_Calllogs;
    private File dir;
    /**
     * Query result of fetchCallLogData, which closes it before returning.
     */
    private Cursor cursor_Calllogs;
    private String dateValue;
    private int mDay;
    private int mMonth;
    private int mYear;
    /**
     * Scratch values for splitting a call duration into hours, minutes and seconds.
     */
    private long secondValue = 0,minuteValue = 0, hourValue = 0;
    /**
     * Firebase uid, used both as the Firestore document id and as the per-user folder name under
     * callLog.
     */
    private String UUId = "";
    private FrameLayout ll_subscription;
    private TextView txt_subscription;
    /**
     * Id of the checked format radio button, or View.NO_ID when none is checked.
     */
    private int option_selection = 0;
    private boolean Ad_Remove_Flag = false;
    /**
     * Set when the start button parses the fields. The Excel branch moves end_myDate to the last
     * second of its day before querying.
     */
    private Date start_myDate = null, end_myDate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_logs_file_list, container, false);
        firestore = FirebaseFirestore.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();
        // getUid returns null when nobody is signed in, and UUId then carries null into folder
        // paths and the document id.
        if (mFirebaseAuth != null) {
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            UUId = mFirebaseAuth.getUid();
        }
        call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
        // The default is the skip login type, which matches none of the four signed-in types
        // checked below, so the Firestore fetch and the export dialog stay off.
        Login_Type = call_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count", false);
        Is_Login = call_sharedPreference.getBoolean("Is_Login");
        Subscription_ProductId = call_sharedPreference.getString("Subcription_Product_id");
        Log.e("Subscription_ProductId", "::" + Subscription_ProductId);
        lstCallLog_files = view.findViewById(R.id.lstCallLog_files);
        txtNoLogs_files = view.findViewById(R.id.txtNoLogs_files);
        // Seeds the suffix with the current milliseconds so the share path has a value before any
        // export runs.
        str_date_formats = String.valueOf(cal.getTimeInMillis());
        // The header takes list position 0. getView still receives positions of the wrapped
        // adapter, so row positions index backupList directly.
        lstCallLog_files.addHeaderView(getLayoutInflater().inflate(R.layout.call_logfile_header, lstCallLog_files, false));
        backup_file_download = view.findViewById(R.id.backup_file_download);
        backup_file_download.setOnClickListener(this);
        // Only these four login types count as signed in. Any other value skips the Firestore
        // fetch.
        if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)
                || Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {
            getCallLogsData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the page becomes visible to the user.
        if (isVisibleToUser) {
            if (this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE);
            }
            // The folders are scanned only while the list is empty. Later refreshes come from the
            // exporters calling listFiles themselves.
            if (backupList.size() <= 0) {
                 backupList = listFiles(getActivity());
            }
            showFiles();
        }
    }

    /** Lists backupList; "No exported files" shows only when it is empty. */
    private void showFiles() {
        txtNoLogs_files.setVisibility(backupList.size() <= 0 ? View.VISIBLE : View.GONE);
        // A new adapter is built on every call, and its constructor reassigns backupList to the
        // same list.
        callLogs_files_adapter = new CallLogs_Files_Adapter(getActivity(), backupList);
        lstCallLog_files.setAdapter(callLogs_files_adapter);
        callLogs_files_adapter.notifyDataSetChanged();
    }

    /**
     * Builds the export dialog. The date fields open pickers through the fragment's onClick, and
     * the start button validates the dates, queries the range and writes the chosen format.
     */
    public void backupDailog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.backup_file_dailog);
        // Only dateValue is preset here. The fields stay empty until a date is picked.
        dateValue = simpleDateFormat.format(cal.getTime());
        start_date = dialog.findViewById(R.id.start_date);
        end_date = dialog.findViewById(R.id.end_date);
        btn_start_backup = dialog.findViewById(R.id.btn_start_backup);
        file_type = dialog.findViewById(R.id.file_type);
        export_excel_type = dialog.findViewById(R.id.export_excel_type);
        export_csv_type = dialog.findViewById(R.id.export_csv_type);

        file_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = file_type.findViewById(checkedId);
                int index = file_type.indexOfChild(radioButton);
                if (checkedId == R.id.export_excel_type) {
                    // Either format asks for write permission when it has not been granted. The
                    // request goes out on selection, before any file is written.
                    if (Fragment_CallLogs_FileList.this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Fragment_CallLogs_FileList.this.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE);
                    }
                } else
                if (checkedId == R.id.export_csv_type) {
                    if (Fragment_CallLogs_FileList.this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Fragment_CallLogs_FileList.this.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE);
                    }
                }
            }
        });

        btn_start_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 1 means the end date lies before the start date. Every other valid
                // outcome leaves it at 0.
                int flag = 0;
                String   start_date_text = start_date.getText().toString();
                String   end_date_text = end_date.getText().toString();
                // Both fields must be non-empty. If parsing fails, the error is logged and the
                // handler returns with the dialog still open.
                if (!TextUtils.isEmpty(start_date_text) && !TextUtils.isEmpty(end_date_text)) {
                    try {
                        start_myDate = simpleDateFormat.parse(start_date_text);
                        startDate_Calllogs = String.valueOf(start_myDate.getTime());
                        end_myDate = simpleDateFormat.parse(end_date_text);
                        // Only a strictly earlier end is rejected. Picking the same day for both
                        // is allowed and, after the end is moved to 23:59:59, covers that whole
                        // day.
                        if (end_myDate.before(start_myDate)) {
                            flag = 1;
                        } else if (end_myDate.after(start_myDate)) {
                            flag = 0;
                        } else if (end_myDate.equals(start_myDate)) {
                            flag = 0;
                        } else {
                            flag = 0;
                        }
                    } catch (Exception e) {
                        Log.e("btn_start_backup error ", e.toString());
                        return;
                    }
                } else {
                    flag = 0;
                    Toast.makeText(Fragment_CallLogs_FileList.this.getActivity(), "Start date And End date should not be null", Toast.LENGTH_SHORT).show();
                    return;
                }
                option_selection = file_type.getCheckedRadioButtonId();
                Log.e("option_selection", ""+option_selection);
                if (flag == 1) {
                    Toast.makeText(Fragment_CallLogs_FileList.this.getActivity(), "Start Date always need to older than End Date", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (option_selection == View.NO_ID) {
                    dialog.dismiss();
                } else if (option_selection == export_excel_type.getId()) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        // The parsed end date sits at midnight in the AM half. Setting the 12-hour
                        // HOUR field to 23 therefore resolves, under the lenient calendar, to
                        // 23:00, and the end becomes 23:59:59 of that day, so calls made on the
                        // end day fall inside the range.
                        cal.setTime(end_myDate);
                        cal.set(Calendar.HOUR, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        end_myDate = cal.getTime();
                        endDate_Calllogs = String.valueOf(end_myDate.getTime());
                        Log.e("Start time", "" + simpleDateTimeFormat.format(start_myDate));
                        Log.e("End time", "" + simpleDateTimeFormat.format(end_myDate));
                    } catch (Exception e) {
                        Log.e("btn_start_backup error ", e.toString());
                    }
                    // The query must finish before exporting, because exportToExcel writes only
                    // what fetchCallLogData put into callLogDatas_filterArraylist.
                    fetchCallLogData();
                    if (cursor_Calllogs.getCount() > 0) {
                        exportToExcel();
                    } else {
                        Toast.makeText(Fragment_CallLogs_FileList.this.getActivity(), "No Call logs History available for the selected duration", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } else if (option_selection == export_csv_type.getId()) {
                    // The CSV branch parses both texts again into locals that shadow the fields.
                    // The fields keep the values from the validation step above.
                    Date start_myDate = null, end_myDate = null;
                    try {
                        start_myDate = simpleDateFormat.parse(start_date_text);
                        startDate_Calllogs = String.valueOf(start_myDate.getTime());
                        end_myDate = simpleDateFormat.parse(end_date_text);
                        // end of day
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(end_myDate);
                        cal.set(Calendar.HOUR, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        end_myDate = cal.getTime();
                        endDate_Calllogs = String.valueOf(end_myDate.getTime());
                        Log.e("Start time", "" + simpleDateTimeFormat.format(start_myDate));
                        Log.e("End time", "" + simpleDateTimeFormat.format(end_myDate));
                    } catch (Exception e) {
                        Log.e("option_selection error ", e.toString());
                        e.printStackTrace();
                    }
                    fetchCallLogData();
                    if (cursor_Calllogs.getCount() > 0) {
                        exportToCSV();
                    } else {
                        Toast.makeText(Fragment_CallLogs_FileList.this.getActivity(), "No Call logs History available for the selected duration", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }

            }
        });
        // Both date fields route their clicks to the fragment's onClick, which opens a date
        // picker.
        start_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backup_file_download) {
            if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail)
                    ||Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)
                    ||Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)
                    ||Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)){
                // Signed-in users get the export dialog. Everyone else gets the login prompt from
                // ConstantData.
                backupDailog();
            }else {
                ConstantData.showAlert_For_Login(getActivity());
            }
        } else if (v.getId() == R.id.start_date) {
            System.out.println("the start selected " + mDay);
            // The picker opens on the date currently held in cal: today at first, then whichever
            // date was last picked in either field. The set calls write back the same values they
            // just read.
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            mMonth = cal.get(Calendar.MONTH);
            mYear = cal.get(Calendar.YEAR);
            cal.set(Calendar.YEAR, mYear);
            cal.set(Calendar.MONTH, mMonth);
            cal.set(Calendar.DAY_OF_MONTH, mDay);
            DatePickerDialog dpDialog = new DatePickerDialog(getActivity(),
                    new Fragment_CallLogs_FileList.mDateSetListener(), mYear, mMonth, mDay);
            dpDialog.show();
        } else if (v.getId() == R.id.end_date) {
            System.out.println("the  end selected " + mDay);
            // The end picker reads the same shared cal, so after a start date is chosen it opens
            // on that start date.
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            mMonth = cal.get(Calendar.MONTH);
            mYear = cal.get(Calendar.YEAR);
            cal.set(Calendar.YEAR, mYear);
            cal.set(Calendar.MONTH, mMonth);
            cal.set(Calendar.DAY_OF_MONTH, mDay);
            DatePickerDialog dpDialog = new DatePickerDialog(getActivity(),
                    new Fragment_CallLogs_FileList.mEndDateSetListener(), mYear, mMonth, mDay);
            dpDialog.show();
        }
    }

    /**
     * Shows the subscription dialog and keeps references to its container and text view. Nothing
     * else is set up on them here.
     */
    public void dialog_Subscription() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.new_dialog_backup);
        ll_subscription = dialog.findViewById(R.id.ll_subscription);
        txt_subscription = dialog.findViewById(R.id.txt_subscription);
        dialog.show();
    }

    private void fetchCallLogData() {
        // Opens the shared database adapter lazily, the first time no one has created it yet.
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new CHM_DBAdapter(getActivity());
            ConstantData.dbAdapter.open();
        }
        // Both bounds are inclusive and are epoch milliseconds as text, taken from
        // startDate_Calllogs and endDate_Calllogs, which the start button sets before calling
        // this.
        String sql_call_logs = "SELECT * from call_logs where Call_Date>= '" + startDate_Calllogs + "' AND Call_Date<= '" + endDate_Calllogs+"'";
        Log.e("get Calllog Data sql", sql_call_logs);
        cursor_Calllogs = ConstantData.dbAdapter.execQuery(sql_call_logs, null);
        CallLogData_Filtered callLogData = new CallLogData_Filtered();
        try {
            if (cursor_Calllogs != null) {
                Log.e("cursor.getCount()", "" + cursor_Calllogs.getCount());
                // The list is cleared only when a cursor came back. A null cursor leaves the
                // previous rows in place.
                callLogDatas_filterArraylist.clear();
                if (cursor_Calllogs.getCount() > 0) {
                    int cursor_count = cursor_Calllogs.getCount();
                    // Each row becomes a fresh CallLogData_Filtered. An exception part way through
                    // is logged by the outer catch, and the rows already added stay in the list.
                    while (cursor_Calllogs.moveToNext()) {
                        callLogData = new CallLogData_Filtered();
                        String m_Name = cursor_Calllogs.getString(cursor_Calllogs.getColumnIndex("Name"));
                        String m_Number = cursor_Calllogs.getString(cursor_Calllogs.getColumnIndex("Number"));
                        String m_IsSync = cursor_Calllogs.getString(cursor_Calllogs.getColumnIndex("IsSync"));
                        long m_TimeStamp = cursor_Calllogs.getLong(cursor_Calllogs.getColumnIndex("TimeStamp"));
                        String m_Duration = cursor_Calllogs.getString(cursor_Calllogs.getColumnIndex("Call_Duration"));
                        int m_Type = cursor_Calllogs.getInt(cursor_Calllogs.getColumnIndex("Call_Type"));
                        // Call_Date, in milliseconds, is what the exporters later split into
                        // separate date and time columns.
                        long m_Date = cursor_Calllogs.getLong(cursor_Calllogs.getColumnIndex("Call_Date"));
                        callLogData.setName(m_Name);
                        callLogData.setNumber(m_Number);
                        callLogData.setSync_Id(m_IsSync);
                        callLogData.setTime_stamp(m_TimeStamp);
                        callLogData.setDuration(m_Duration);
                        callLogData.setType(m_Type);
                        callLogData.setDate(m_Date);
                        callLogDatas_filterArraylist.add(callLogData);
                    }
                }
                cursor_Calllogs.close();
            }
            Log.e("callLogDatas_filter", ":::" + callLogDatas_filterArraylist.size());
        } catch (Exception e) {
            Log.e("getData error ", e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on attach.
        mainActivity = (MainActivity) context;
    }

    private void getCallLogsData() {
        // The null check on docRef limits this to one read of CallLogData/<uid> per fragment
        // instance. The result is only logged and is not stored anywhere.
        if (docRef == null) {
            docRef = firestore.collection("CallLogData").document(UUId);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Log.d("onComplete", "DocumentSnapshot data: " + document.getData());
                        } else {
                            Log.d("Empty Doc", "No such document");
                        }
                    } else {
                        Log.d("Failed Get Doc", "get failed with ", task.getException());
                    }
                }
            });
        }
    }

    private void exportToExcel() {
        // A fresh millisecond suffix for every export keeps file names distinct. listDir2 later
        // parses the same number back as the backup time.
        str_date_formats = String.valueOf(Calendar.getInstance().getTimeInMillis());
        try {
            // The temp file in the SDK cache is created only to obtain a path and is deleted at
            // once. The workbook itself goes to the per-user folder below.
            File temp_Excel = File.createTempFile("callLog_Excel_" + str_date_formats, ".xls", FacebookSdk.getCacheDir());
            path_Excel = temp_Excel.getAbsolutePath();
            Log.e("XLS Path:", "" + path_Excel);
            temp_Excel.delete();
            String folder_main = "callLog";
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder_main);
            if (!f.exists()) {
                f.mkdirs();
            }
            // Exports land in callLog/<uid> under external storage, the same folder listFiles
            // scans first.
            File user_folder = new File(f.getAbsolutePath() + "/" + UUId);
            if (!user_folder.exists()) {
                user_folder.mkdirs();
            }
            // This local shadows the path_Excel field and is the path the workbook is actually
            // written to.
            String path_Excel = user_folder.getAbsolutePath() + "/callLog_Excel_" + str_date_formats + ".xls";
            Log.e("XLS File Path 2:", path_Excel);
            WritableWorkbook w = Workbook.createWorkbook(new File(path_Excel));
            WritableSheet sheet = w.createSheet("First Sheet", 0);
            Label label = null;
            // Row 0 receives the six column headings in the order used for every data row.
            for (int i = 0; i <= 5; i++) {
                if (i == 0) {
                    label = new Label(i, 0, "Name");
                } else if (i == 1) {
                    label = new Label(i, 0, "Number");
                } else if (i == 2) {
                    label = new Label(i, 0, "Date");
                } else if (i == 3) {
                    label = new Label(i, 0, "Time");
                } else if (i == 4) {
                    label = new Label(i, 0, "Call Duration");
                } else if (i == 5) {
                    label = new Label(i, 0, "type");
                }
                sheet.addCell(label);
            }
            String callType = "";
            // Record k is written to sheet row k+1, below the heading row.
            for (int k = 0; k < callLogDatas_filterArraylist.size(); k++) {
                callLogData_filtered = callLogDatas_filterArraylist.get(k);
                String Call_DateTime = simpleDateTimeFormat.format(callLogData_filtered.getDate()).toString();
                String call_date = null;
                // With the pattern dd-MM-yyyy, HH:mm:ss, the space sits at index 11. The time is
                // everything after it, and cutting at index 10 leaves the ten-character date
                // without its trailing comma.
                String call_time = Call_DateTime.substring(Call_DateTime.indexOf(" ") + 1);
                call_date = Call_DateTime.substring(0, Call_DateTime.indexOf(" ") - 1);
                // Incoming and outgoing keep their own labels, missed and rejected share "Miss
                // call", and any other type leaves the cell empty.
                if (callLogData_filtered.getType() == CallLog.Calls.INCOMING_TYPE) {
                    callType = "Incoming";
                } else  if (callLogData_filtered.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    callType = "Outgoing";
                } else if (callLogData_filtered.getType() == CallLog.Calls.MISSED_TYPE || callLogData_filtered.getType() == CallLog.Calls.REJECTED_TYPE) {
                    callType = "Miss call";
                } else {
                    callType = "";
                }
                // Duration is stored as seconds in text. For example, 3725 gives 1 hour, (3725 %
                // 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds, written as "01:02:05". Text
                // that is not a number throws and ends the export in the final catch.
                secondValue = Long.parseLong(callLogData_filtered.getDuration());
                hourValue = secondValue / 3600;
                minuteValue = (secondValue % 3600) / 60;
                secondValue = secondValue % 60;
                String minute = "";
                String sec = "";
                String hour ="";
                // Only values below 10 get a leading zero, so 36000 seconds prints as "10:00:00"
                // and 360000 as "100:00:00".
                if (hourValue < 10) {
                    hour = "0" + hourValue;
                } else {
                    hour = "" + hourValue;
                }
                if (minuteValue < 10) {
                    minute = "0" + minuteValue;
                } else {
                    minute = "" + minuteValue;
                }
                if (secondValue < 10) {
                    sec = "0" + secondValue;
                } else {
                    sec = "" + secondValue;
                }
                String time =  hour + ":" + minute + ":" + sec;
                for (int j = 0; j <= 5; j++) {
                    if (j == 0) {
                        label = new Label(j, k+1, callLogData_filtered.getName());
                    } else if (j == 1) {
                        label = new Label(j, k+1, callLogData_filtered.getNumber());
                    } else if (j == 2) {
                        label = new Label(j, k+1, call_date);
                    } else if (j == 3) {
                        label = new Label(j, k+1, call_time);
                    } else if (j == 4) {
                        label = new Label(j, k + 1, time);
                    } else if (j == 5) {
                        label = new Label(j, k+1, callType);
                    }
                    sheet.addCell(label);
                }
            }
            // Cells reach the file only on write, and close releases the workbook file.
            w.write();
            w.close();
            Toast.makeText(getActivity(), "Successfully created backup for the selected date range.", Toast.LENGTH_SHORT).show();
            try {
                // The folders are rescanned so that the new file shows up at once.
                backupList = listFiles(getActivity());
                showFiles();
            } catch (Exception e) {
                Log.e("exportToExcel", "" + e.toString());
            }
        } catch (RowsExceededException e1) {
            e1.printStackTrace();
        } catch (WriteException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            Log.e("IOException", e2.toString());
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private void exportToCSV() {
        try {
            str_date_formats = String.valueOf(Calendar.getInstance().getTimeInMillis());
            // Same per-user folder as the Excel export, built in one step.
            String folder_main = "callLog/" + UUId;
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder_main);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The file name ends in _<millis>.csv, which listDir2 relies on to recover the
            // timestamp.
            path_CSV = f.getAbsolutePath() + "/callLog_csv_" + str_date_formats + ".csv";
            CSVWriter writer = new CSVWriter(new FileWriter(path_CSV));
            // The heading order matches the Excel sheet, so both formats carry the same columns.
            String arrStr1[] = {"Name", "Number","Date", "Time", "Call Duration", "type"};
            writer.writeNext(arrStr1);
            // Rows are collected first and written with a single writeAll after the loop.
            List<String[]> data = new ArrayList<String[]>();
            String callType = "";
            for (int k = 0; k < callLogDatas_filterArraylist.size(); k++) {
                callLogData_filtered = callLogDatas_filterArraylist.get(k);
                String Call_DateTime = simpleDateTimeFormat.format(callLogData_filtered.getDate()).toString();
                String call_date = null;
                // The date and time are split exactly as in exportToExcel: the text after the
                // space is the time, and the text before the comma is the date.
                String call_time = Call_DateTime.substring(Call_DateTime.indexOf(" ") + 1);
                call_date = Call_DateTime.substring(0, Call_DateTime.indexOf(" ") - 1);
                if (callLogData_filtered.getType() == CallLog.Calls.INCOMING_TYPE) {
                    callType = "Incoming";
                } else  if (callLogData_filtered.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    callType = "Outgoing";
                } else if (callLogData_filtered.getType() == CallLog.Calls.MISSED_TYPE || callLogData_filtered.getType() == CallLog.Calls.REJECTED_TYPE) {
                    callType = "Miss call";
                } else {
                    callType = "";
                }
                // Same split as in exportToExcel. For example, 59 seconds gives "00:00:59".
                secondValue = Long.parseLong(callLogData_filtered.getDuration());
                hourValue = secondValue / 3600;
                minuteValue = (secondValue % 3600) / 60;
                secondValue = secondValue % 60;
                String minute = "";
                String sec = "";
                String hour ="";
                if (hourValue < 10) {
                    hour = "0" + hourValue;
                } else {
                    hour = "" + hourValue;
                }
                if (minuteValue < 10) {
                    minute = "0" + minuteValue;
                } else {
                    minute = "" + minuteValue;
                }
                if (secondValue < 10) {
                    sec = "0" + secondValue;
                } else {
                    sec = "" + secondValue;
                }
                String time =  hour + ":" + minute + ":" + sec;
                String arrStr[] = {callLogData_filtered.getName(), callLogData_filtered.getNumber(),call_date, call_time, time, callType};
                data.add(arrStr);
            }
            writer.writeAll(data);
            writer.close();
            Toast.makeText(getActivity(), "Successfully created backup for the selected date range.", Toast.LENGTH_SHORT).show();
            // The media scan broadcast makes the new file visible to other apps browsing storage.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path_CSV))));
            try {
                Log.e("Current userId ", "::" + mFirebaseUser.getUid());
                // The list is rebuilt from disk rather than appended to, so it matches what
                // listDir2 accepts.
                backupList = listFiles(getActivity());
                showFiles();
            } catch (Exception e) {
                Log.e("exportToCSV", "" + e.toString());
            }
        } catch (IOException e) {
            Log.e("Exception Exporting CSV file.", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked day into cal and into the start field, using the same format object that
     * the start button parses with.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Log.e("DatePicker", "" + (mMonth + 1) + "/" + (mDay) + "/" + (mYear) + " ");
            cal.set(Calendar.YEAR, mYear);
            cal.set(Calendar.MONTH, mMonth);
            cal.set(Calendar.DAY_OF_MONTH, mDay);
            // Formatting with simpleDateFormat gives text that parses back to midnight of the
            // picked day.
            dateValue = simpleDateFormat.format(cal.getTime());
            start_date.setText(dateValue);
            start_date.invalidate();
        }
    }

    /**
     * Same as the start listener, but fills the end field.
     */
    class mEndDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Log.e("DatePicker", "" + (mMonth + 1) + "/" + (mDay) + "/" + (mYear) + " ");
            cal.set(Calendar.YEAR, mYear);
            cal.set(Calendar.MONTH, mMonth);
            cal.set(Calendar.DAY_OF_MONTH, mDay);
            dateValue = simpleDateFormat.format(cal.getTime());
            end_date.setText(dateValue);
            end_date.invalidate();
        }
    }

    /**
     * Builds the file list from the per-user external folder, followed by the app's internal files
     * directory, so external entries come first. An exception is logged and whatever was collected
     * so far is returned.
     */
    public ArrayList<Backup> listFiles(Activity activity) {
        ArrayList<Backup> tempArrList = new ArrayList<>();
        try {
            String folder_main = "callLog/" + UUId;
            String excelPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ folder_main;
            File file = new File(excelPath);
            tempArrList = listDir2(file, activity);
            String str_Internal_path = activity.getFilesDir().getAbsolutePath();
            tempArrList.addAll(listDir2(new File(str_Internal_path), activity));
        } catch (Exception e) {
            Log.e("listFiles", ":::" + e.toString());
        }
        return tempArrList;
    }

    /**
     * Turns every non-empty export file in one directory into a Backup entry whose time comes from
     * its file name. Entries are returned in the order listFiles reports them, and unreadable
     * directories yield an empty list.
     */
    public ArrayList<Backup> listDir2(File f, Activity act) {
        ArrayList<Backup> files_list = new ArrayList<>();
        try {
            File[] files = f.listFiles();
            if (files != null) {
                for (File inFile : files) {
                    // The test is "contains", so a name with .xls or .csv anywhere in it passes
                    // this filter.
                    if (inFile.getName().contains(".xls") || inFile.getName().contains(".csv") ) {
                        String name = inFile.getName();
                        // For callLog_csv_<millis>.csv, the text between the last underscore and
                        // the last dot must parse as a long. If it does not, the exception is
                        // logged and the file is left out.
                        String time_stamps = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("."));
                        try {
                            long time_stamp = Long.parseLong(time_stamps);
                            Date date = new Date(time_stamp);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                            String dates = call_sharedPreference.getString("dateposition");
                            if (dates != null) {
                                dateFormat = new SimpleDateFormat(dates);
                            }
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            String dateszz = dateFormat.format(date);
                            // Every entry is marked local, not deleted, with sync id "0", and its
                            // time is the parsed number.
                            Backup backup = new Backup();
                            backup.setStr_Name(act.getResources().getString(R.string.backup));
                            backup.setStr_path(inFile.getAbsolutePath());
                            backup.setTime_stamp(time_stamp);
                            backup.setStr_File_Name(name);
                            backup.setIsDeleted(0);
                            backup.setInLocal(true);
                            backup.setSync_Id("0");
                            // Empty files are skipped, so a failed export that left a zero-byte
                            // file does not appear.
                            if (inFile.length() > 0) {
                                files_list.add(backup);
                            }
                        } catch (Exception e) {
                            Log.e(" listDir2", e.toString());
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
        return files_list;
    }

    /**
     * Opens the share/delete menu for the row at position. Position indexes backupList, which must
     * not have changed since the row was drawn.
     */
    public void dialog_BackupFileShareAndDelete(final int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.file_dialog);
        final TextView txt_delete_file = dialog.findViewById(R.id.txt_delete_file);
        TextView txt_share_file = dialog.findViewById(R.id.txt_share_file);
        txt_share_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // As in exportToExcel, a temp file is created and deleted, and path_Excel is
                    // updated along the way.
                    File temp_Excel = File.createTempFile("callLog_Excel_" + str_date_formats, ".xls", FacebookSdk.getCacheDir());
                    path_Excel = temp_Excel.getAbsolutePath();
                    Log.e("XLS Path:", "" + path_Excel);
                    temp_Excel.delete();
                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.app_folder_name));
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    f.getAbsolutePath();
                    final String str_date_ = str_date_formats;
                    String path_Excel = backupList.get(position).getStr_path();
                    final File file = new File(Uri.parse(backupList.get(position).getStr_path()).getPath());
                    Log.e("XLS File Path 2:", path_Excel);
                    File file_1 = new File(path_Excel);
                    if (!file_1.exists()) {
                        Log.e("File Exist :", "true");
                        file_1 = file;
                    } else {
                        Log.e("File Exist :", "false");
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(Uri.fromFile(new File(file_1.getAbsolutePath())));
                    getActivity().sendBroadcast(intent);
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type follows the extension. Anything not ending in .csv is sent as
                    // Excel.
                    String type = path_Excel.endsWith(".csv") ? "text/csv" : "application/vnd.ms-excel";
                    emailIntent.setType(type);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile works only when this authority matches a FileProvider declared
                    // in the manifest and the file lies under one of its configured paths.
                    emailIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                    getActivity(),
                                    getActivity().getPackageName() + ".my.package.name.provider",
                                    new File(file_1.getAbsolutePath())));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The menu closes whether or not sharing succeeded.
                dialog.cancel();
            }
        });
        txt_delete_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_FileDeleteConfirmation(getActivity(), position);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation. On yes, the file at position is deleted, its Backup table row is
     * marked deleted, and it is removed from the list.
     */
    public void dialog_FileDeleteConfirmation(Activity activity, final int position) {
        final Activity activities = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activities);
        builder.setMessage(activities.getString(R.string.file_share_dialg_msg))
                .setCancelable(false)
                .setPositiveButton(activities.getResources().getString(R.string.confirm_delete_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.app_folder_name));
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            f.getAbsolutePath();
                            final String str_date_ = str_date_formats;
                            String path_Excel = backupList.get(position).getStr_path();
                            final File file = new File(Uri.parse(backupList.get(position).getStr_path()).getPath());
                            Log.e("XLS File Path 2:", path_Excel);
                            try {
                                Backup backup = backupList.get(position);
                                String filename = backup.getStr_File_Name();
                                Log.e("file ", "" + new File(file, filename).getAbsolutePath());
                                // The file is deleted only if it exists. The database update and
                                // the list removal run either way.
                                if (file.exists()) {
                                    file.delete();
                                }
                                long time_stamp = backup.getTime_stamp();
                                ContentValues cv = new ContentValues();
                                cv.put("is_Deleted", 1);
                                // The row is matched on Create_TimeStamp, which has to equal the
                                // millisecond value listDir2 parsed from the file name.
                                ConstantData.dbAdapter.updateTableData("Backup", cv, "Create_TimeStamp= ?", new String[]{String.valueOf(time_stamp)});

                                // The adapter holds this same list, so the notify call redraws it
                                // without the removed row.
                                backupList.remove(position);
                                callLogs_files_adapter.notifyDataSetChanged();
                            } catch (Exception e2) {
                                Log.e("file.delete", "" + e2.toString());
                            }
                        } catch (Exception e) {
                            Log.e("delete Local files", "" + e.toString());
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(activities.getResources().getString(R.string.confirm_delete_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adapter for the export list. It draws each Backup row with file name, type icon, size and
     * time, and opens the share/delete menu on click.
     */
    public class CallLogs_Files_Adapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Activity activity_call;

        public CallLogs_Files_Adapter(Activity activity, ArrayList<Backup> arrlist) {
            // The fragment's backupList becomes the list passed in, so the fragment and the
            // adapter always read the same instance.
            backupList = arrlist;
            layoutInflater = (LayoutInflater) Fragment_CallLogs_FileList.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            activity_call = activity;
        }

        @Override
        public int getCount() {
            return backupList.size();
        }

        @Override
        public Object getItem(int position) {
            return backupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Stores the row's entry in the fragment's shared backup field, which the code below
            // reads.
            backup = backupList.get(position);
            if (backupList.get(position) != null) {
                ViewHolder holder = new ViewHolder();

                // A fresh row is inflated on every call. convertView is never reused.
                convertView = layoutInflater.inflate(R.layout.backup_list_row, null);

                holder.ll_backup = convertView.findViewById(R.id.ll_backup);
                holder.txt_backup_name_list = convertView.findViewById(R.id.txt_backup_name_list);
                holder.backup_Time = convertView.findViewById(R.id.txt_backup_time_list);
                holder.txt_backup_size = convertView.findViewById(R.id.txt_backup_size);
                holder.img_download = convertView.findViewById(R.id.img_download);
                holder.export_file_img = convertView.findViewById(R.id.export_file_img);
                convertView.setTag(holder);
                try {
                    holder.txt_backup_size.setText("");

                    ConstantData.direct_sd = ConstantData.direct_sd_create_folder(activity_call);
                    String file_path_api = backup.getStr_File_Name();
                    File file_api = new File(backup.getStr_path());

                    holder.txt_backup_name_list.setText(file_path_api);
                    // The text after the last dot picks the icon. Any other extension keeps the
                    // layout's default image.
                    if (file_path_api.length() > 1) {
                        int dot = file_path_api.lastIndexOf(".");
                        fileName = file_path_api.substring(dot + 1);
                        Log.e("fileName", ":::" + fileName);
                        if (fileName.equals("xls")) {
                            holder.export_file_img.setImageResource(R.drawable.exprt_excel_icon);
                        } else if (fileName.equals("csv")) {
                            holder.export_file_img.setImageResource(R.drawable.exprt_csv_icon);
                        }
                    }
                    try {
                        holder.ll_backup.setTag("" + position);
                    } catch (Exception e) {
                    }
                    // The click listener captures this row's position for the share/delete menu.
                    holder.ll_backup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog_BackupFileShareAndDelete(position);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // The size stays blank for empty or missing files, because length() is 0 for
                    // both.
                    if (file_api.length() > 0) {
                        String text_file_size = size(file_api.length());
                        holder.txt_backup_size.setText(""+text_file_size);
                    }

                } catch (Exception e) {
                    Log.e("Exception", "" + e.toString());
                }
                try {
                    // This local shadows the field and formats the row's timestamp with the
                    // date_formats pattern.
                    String str_date_formats = ConstantData.get_date_with_formats(backup.getTime_stamp(), date_formats);
                    holder.backup_Time.setText(str_date_formats);
                } catch (Exception e) {
                }
            }
            return convertView;

        }

        /**
         * Reports the largest unit whose value exceeds 1, rounded to a whole number with
         * DecimalFormat's default half-even rounding. For example, 1536 bytes is 1.5 KB and prints
         * "2KB", while exactly 1024 bytes is not above 1 KB and prints "1024B".
         */
        public String size(long size) {
            String hrSize = null;
            double b = size;
            double k = size / 1024.0;
            double m = ((size / 1024.0) / 1024.0);
            double g = (((size / 1024.0) / 1024.0) / 1024.0);
            double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);
            DecimalFormat dec = new DecimalFormat("0");
            if (t > 1) {
                hrSize = dec.format(t).concat("TB");
            } else if (g > 1) {
                hrSize = dec.format(g).concat("GB");
            } else if (m > 1) {
                hrSize = dec.format(m).concat("MB");
            } else if (k > 1) {
                hrSize = dec.format(k).concat("KB");
            } else if (b > 1) {
                hrSize = dec.format(b).concat("B");
            } else {
                hrSize = dec.format(b).concat("B");
            }
            return hrSize;
        }
    }

    /**
     * Holds the views of one row and is attached to the row as its tag.
     */
    public class ViewHolder {
        public TextView backup_Time, txt_backup_name_list, txt_backup_size;
        public LinearLayout ll_backup;
        public ImageView img_download, export_file_img;
    }

}
