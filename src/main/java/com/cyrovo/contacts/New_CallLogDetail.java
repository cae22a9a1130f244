/*
 * Shows the call history of one number picked elsewhere in four tabs (statistics, incoming,
 * outgoing, missed), and exports that number's calls to an Excel or CSV file that is then offered
 * for sharing. onCreate decodes the chosen entry from the intent and the full log from shared
 * preferences, both as JSON. It then filters the log by that number to fill the per-type lists and
 * counters. Both export paths run the same filter again over callLogDatas, so they depend on
 * onCreate having set callLogData and callLogDatas first. The export choice is kept in isCsv so
 * the permission callback can resume the right export.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class New_CallLogDetail extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "InterstitialSample";
    private Toolbar toolbar;
    private ConnectivityManager connMgr_bsmain;
    private AlertDialog basic_reg;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Icons in the same order as the pages added in setupViewPager: statistics, incoming,
     * outgoing, missed.
     */
    private int[] tabIcons = {R.drawable.graph, R.drawable.incom, R.drawable.outgoing, R.drawable.miss};
    /**
     * Produces strings such as "05-03-2021, 14:07:09"; both exports split this string at its
     * space, so the comma and space in the pattern matter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
    private ImageView img_back_process, imgExport;
    /**
     * Matched in onRequestPermissionsResult to tell this storage request apart from any other.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 123;
    /**
     * Set from the export dialog: true when item 1 (CSV) is picked, false for item 0 (Excel).
     */
    private boolean isCsv = false;
    /**
     * Scratch values for turning a duration in seconds into hh:mm:ss, overwritten for every
     * exported row.
     */
    long secondValue = 0, minuteValue = 0, hourValue = 0;
    private ActionBar actionBar;
    /**
     * Whole call log decoded from preferences; stays the empty list if nothing is stored or
     * decoding fails.
     */
    private ArrayList<CallLogData> callLogDatas = new ArrayList<>();
    private Gson gson;
    /**
     * Entry passed in through the intent; its number selects which rows of callLogDatas belong to
     * this screen.
     */
    private CallLogData callLogData;
    private ArrayList<CallLogData> incomingCallLogDatas, outgoingCallLogDatas, missedCallLogDatas;
    private ArrayList<CallLogData> callLogDatasToShow;
    private SharedPreferences preferences;
    /**
     * Counters for the rows that match the selected number; totalCalls is set to the sum of the
     * other three.
     */
    private int totalCalls = 0, incoming = 0, outgoing = 0, missed = 0;
    private long totalDuration = 0;
    private Call_SharedPreference call_sharedPreference;
    private boolean Ad_Remove_Flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);

        call_sharedPreference = Call_SharedPreference.getInstance(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDefaultDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.app_name));

        connMgr_bsmain = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The network state only decides whether the detail counter is logged.
        if (connMgr_bsmain.getActiveNetworkInfo() != null && connMgr_bsmain.getActiveNetworkInfo().isAvailable() && connMgr_bsmain.getActiveNetworkInfo().isConnected()) {
            Log.e("detailcounter", "" + ConstantData.detailcounter);
        }

        img_back_process = findViewById(R.id.img_back_process);
        img_back_process.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        // A limit of 4 with four pages keeps every tab fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Icons can only be set after setupWithViewPager has created the four tabs.
        setupTabIcons();

        imgExport = findViewById(R.id.imgExport);
        gson = new Gson();

        // The chosen entry arrives as a JSON string under this key.
        String callLogString = getIntent().getStringExtra("Log Number");
        if (callLogString != null && callLogString.length() > 0) {
            callLogData = gson.fromJson(callLogString, CallLogData.class);
        }

        preferences = getSharedPreferences("CallLogPreference", Context.MODE_PRIVATE);
        // Any parse failure is swallowed, leaving callLogDatas as the empty list it was created
        // with.
        try {
            Type type = new TypeToken<ArrayList<CallLogData>>() {
            }.getType();
            String callLogDatasString = preferences.getString("logDetailsArray", null);
            if (callLogDatasString != null && callLogDatasString.length() > 0)
                callLogDatas = gson.fromJson(callLogDatasString, type);
        } catch (Exception e) {
        }

        incomingCallLogDatas = new ArrayList<>();
        outgoingCallLogDatas = new ArrayList<>();
        missedCallLogDatas = new ArrayList<>();
        totalDuration = 0;

        // Rows match by number, ignoring case. Every matching row adds its seconds to
        // totalDuration, but only incoming, outgoing, missed and rejected rows are counted. A row
        // of any other type therefore adds time without adding a call. Rejected calls go to the
        // missed list.
        for (int i = 0; i < callLogDatas.size(); i++) {
            if (callLogDatas.get(i).getNumber().equalsIgnoreCase(callLogData.getNumber())) {
                totalDuration += Long.parseLong(callLogDatas.get(i).getDuration());
                if (callLogDatas.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {
                    incomingCallLogDatas.add(callLogDatas.get(i));
                    incoming++;
                } else if (callLogDatas.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
                    outgoingCallLogDatas.add(callLogDatas.get(i));
                    outgoing++;
                } else if (callLogDatas.get(i).getType() == CallLog.Calls.MISSED_TYPE || callLogDatas.get(i).getType() == CallLog.Calls.REJECTED_TYPE) {
                    missedCallLogDatas.add(callLogDatas.get(i));
                    missed++;
                }
            }
        }

        // Example: 3 incoming, 2 outgoing and 1 missed give totalCalls 6.
        totalCalls = incoming + outgoing + missed;
        Log.e("Total Calls", totalCalls + "");
        Log.i("Incoming : ", incoming + "" + "\n" + "Outgoing : " + outgoing + "\n" + "Missed : " + missed);

        imgExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportDialog();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the soft keyboard whenever the user moves to another tab.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Offers Excel (index 0) and CSV (index 1), then either exports at once or first asks for
     * storage write permission.
     */
    private void ExportDialog() {
        final String[] options = {getString(R.string.export_excel), getString(R.string.export_csv)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_option);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without the permission the chosen export runs from onRequestPermissionsResult.
                isCsv = which == 1;
                // Every branch cancels the dialog first, so it does not stay open behind the
                // permission prompt or the share chooser.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    dialog.cancel();
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                } else if (which == 0) {
                    dialog.cancel();
                    exportToExcel(New_CallLogDetail.this);
                } else if (which == 1) {
                    dialog.cancel();
                    exportToCSV();
                }
            }
        });
        // The shown dialog is kept in basic_reg.
        basic_reg = builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code resumes the export; a denial or an empty result does
        // nothing.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (isCsv) {
                exportToCSV();
            } else {
                exportToExcel(New_CallLogDetail.this);
            }
        }
    }

    /**
     * Expects exactly four tabs; getTabAt returns null for an index with no tab.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    /**
     * The order of addFragment calls fixes the tab order, which tabIcons must follow. Titles come
     * from string resources.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_All_Calls(), getResources().getString(R.string.Statistics));
        adapter.addFragment(new Fragment_Incoming(), getResources().getString(R.string.incoming_call));
        adapter.addFragment(new Fragment_Outgoing(), getResources().getString(R.string.outgoing_call));
        adapter.addFragment(new Fragment_Missed_Calls(), getResources().getString(R.string.missed_call));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Reads the ad-removal flag again each time the activity comes back to the foreground.
        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count", false);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The toolbar's back image acts like the system back button.
        if (v.getId() == R.id.img_back_process) {
            onBackPressed();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position i refers to the i-th
     * addFragment call in both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, which keeps them the same length for getItem and
         * getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Writes a .xls sheet with a header row and one row per call to the selected number. The file
     * goes under a callLog folder on external storage with a fixed name, so each export overwrites
     * the last. It is then announced to the media scanner and offered through a share chooser. Any
     * exception, such as a failed write or a duration that is not a number, is printed and ends
     * the export without sharing.
     */
    private void exportToExcel(Context context) {
        try {
            File tempFile = File.createTempFile("callLog_Excel_", ".xls", getCacheDir());
            Log.e("XLS Path:", tempFile.getAbsolutePath());
            tempFile.delete();

            // Creates the callLog folder on external storage if it is missing.
            String excelFolder = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/callLog";
            File dir = new File(excelFolder);
            if (!dir.exists())
                dir.mkdirs();

            String excelFilePath = dir.getAbsolutePath() + "/callLog_Excel_.xls";
            Log.e("XLS File Path 2:", excelFilePath);

            WritableWorkbook myFirstWbook = Workbook.createWorkbook(new File(excelFilePath));
            WritableSheet mySheet = myFirstWbook.createSheet("First Sheet", 0);
            Label label = null;
            // Row 0 holds the six column headers in columns 0 to 5.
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
                mySheet.addCell(label);
            }

            // k counts only matched rows, so the data fills rows 1, 2, 3 and so on with no gaps
            // for skipped entries.
            int k = 0;
            String type = "";
            for (int j = 0; j < callLogDatas.size(); j++) {
                if (callLogDatas.get(j).getNumber().equalsIgnoreCase(callLogData.getNumber())) {
                    k += 1;
                    // For "05-03-2021, 14:07:09" the space is at index 11. The time is "14:07:09",
                    // and the date, which stops one character before the space, drops the comma to
                    // give "05-03-2021".
                    String d = simpleDateFormat.format(callLogDatas.get(j).getDate()).toString();
                    String time = d.substring(d.indexOf(" ") + 1);
                    String date = d.substring(0, d.indexOf(" ") - 1);

                    // Rejected calls are labelled as missed; any other type leaves the type column
                    // blank.
                    if (callLogDatas.get(j).getType() == CallLog.Calls.INCOMING_TYPE) {
                        type = "Incoming";
                    } else if (callLogDatas.get(j).getType() == CallLog.Calls.OUTGOING_TYPE) {
                        type = "Outgoing";
                    } else if (callLogDatas.get(j).getType() == CallLog.Calls.MISSED_TYPE || callLogDatas.get(j).getType() == CallLog.Calls.REJECTED_TYPE) {
                        type = "Miss call";
                    } else {
                        type = "";
                    }

                    String duration = "";
                    // Example: 3725 seconds gives 1 hour, 125 % 3600 / 60 = 2 minutes and 5
                    // seconds, so "01:02:05". Each part is zero-padded to two digits; 100 hours or
                    // more print all their digits.
                    secondValue = Long.parseLong(callLogDatas.get(j).getDuration());
                    hourValue = secondValue / 3600;
                    minuteValue = (secondValue % 3600) / 60;
                    secondValue = secondValue % 60;
                    if (hourValue < 10) {
                        duration += "0" + hourValue;
                    } else {
                        duration += hourValue + "";
                    }
                    if (minuteValue < 10)
                        duration += ":" + "0" + minuteValue;
                    else
                        duration += ":" + minuteValue;

                    if (secondValue < 10)
                        duration += ":" + "0" + secondValue;
                    else
                        duration += ":" + secondValue;


                    for (int i = 0; i <= 5; i++) {
                        if (i == 0) {
                            label = new Label(i, k, callLogDatas.get(j).getName());
                        } else if (i == 1) {
                            label = new Label(i, k, callLogDatas.get(j).getNumber());
                        } else if (i == 2) {
                            label = new Label(i, k, date);
                        } else if (i == 3) {
                            label = new Label(i, k, time);
                        } else if (i == 4) {
                            label = new Label(i, k, duration);
                        } else if (i == 5) {
                            label = new Label(i, k, type);
                        }
                        mySheet.addCell(label);
                    }
                }
            }
            // write must come before close for the cells to reach the file.
            myFirstWbook.write();
            myFirstWbook.close();

            // Asks the media scanner to index the new file so other apps can see it.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(new File(excelFilePath));
            scanIntent.setData(fileUri);
            sendBroadcast(scanIntent);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("application/vnd.ms-excel");
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Shares through a FileProvider content URI, whose authority string must match the
            // provider's declared authority. The read grant lets the receiving app open the file.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", new File(excelFilePath)));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } catch (RowsExceededException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same filter and row format as exportToExcel, written with CSVWriter to a fixed
     * callLog_csv_.csv path that each export overwrites. Only IOException is caught here, so any
     * other exception propagates to the caller.
     */
    private void exportToCSV() {
        try {
            String csvFolder = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/callLog";
            File dirCSV = new File(csvFolder);
            if (!dirCSV.exists())
                dirCSV.mkdirs();

            String csvFilePath = dirCSV.getAbsolutePath() + "/callLog_csv_.csv";
            CSVWriter csvWrite = new CSVWriter(new FileWriter(csvFilePath));

            String[] header = {"Name", "Number", "Date", "Time", "Call Duration", "type"};
            csvWrite.writeNext(header);

            // Rows are collected first and written in one writeAll call after the header.
            List<String[]> data = new ArrayList<String[]>();
            String type = "";
            for (int j = 0; j < callLogDatas.size(); j++) {
                if (callLogDatas.get(j).getNumber().equalsIgnoreCase(callLogData.getNumber())) {
                    // Date and time are split the same way as in exportToExcel.
                    String d = simpleDateFormat.format(callLogDatas.get(j).getDate()).toString();
                    String time = d.substring(d.indexOf(" ") + 1);
                    String date = d.substring(0, d.indexOf(" ") - 1);


                    if (callLogDatas.get(j).getType() == CallLog.Calls.INCOMING_TYPE) {
                        type = "Incoming";
                    } else if (callLogDatas.get(j).getType() == CallLog.Calls.OUTGOING_TYPE) {
                        type = "Outgoing";
                    } else if (callLogDatas.get(j).getType() == CallLog.Calls.MISSED_TYPE || callLogDatas.get(j).getType() == CallLog.Calls.REJECTED_TYPE) {
                        type = "Miss call";
                    } else {
                        type = "";
                    }


                    String duration = "";
                    // Uses the same hh:mm:ss formatting as exportToExcel; for example, 59 seconds
                    // gives "00:00:59".
                    secondValue = Long.parseLong(callLogDatas.get(j).getDuration());
                    hourValue = secondValue / 3600;
                    minuteValue = (secondValue % 3600) / 60;
                    secondValue = secondValue % 60;
                    if (hourValue < 10) {
                        duration += "0" + hourValue;
                    } else {
                        duration += hourValue + "";
                    }
                    if (minuteValue < 10)
                        duration += ":" + "0" + minuteValue;
                    else
                        duration += ":" + minuteValue;

                    if (secondValue < 10)
                        duration += ":" + "0" + secondValue;
                    else
                        duration += ":" + secondValue;


                    data.add(new String[]{callLogDatas.get(j).getName(), callLogDatas.get(j).getNumber(), date, time, duration, type});
                }
            }

            csvWrite.writeAll(data);
            // Closing flushes the rows to the file before it is scanned and shared.
            csvWrite.close();

            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(new File(csvFilePath));
            scanIntent.setData(fileUri);
            sendBroadcast(scanIntent);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/csv");
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", new File(csvFilePath)));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } catch (IOException e) {
            Log.e("Exception Exporting CSV file.", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu's export item opens the same dialog as the export image; the home arrow goes
        // back.
        if (id == R.id.action_export) {
            ExportDialog();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
