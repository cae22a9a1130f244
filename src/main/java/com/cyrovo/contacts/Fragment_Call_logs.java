/*
 * Shows the device call log in a searchable list and caches it in private preferences, so later
 * loads only query entries newer than the last stored date. On creation it checks contacts and
 * call log permissions on Android M and later, then RetrieveData runs refreshData in the
 * background, which reads the content provider through getColumnData into callLogDatas, and
 * setCallLogData runs on the UI thread to persist that list and bind CallLogAdapter. Typing in the
 * search box filters through the adapter's Filter against the full callLogDatas list, and clearing
 * the box rebinds the full list. onResume re-reads the contact-name setting and, when
 * ConstantData.deleteFlag is set, reloads the stored list. The export methods write the list to a
 * CSV or XLS file on external storage and offer it through a send chooser.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.DrawableManager;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class Fragment_Call_logs extends Fragment {

    /**
     * Name of the private preferences file that holds the cached list and the date of its newest
     * entry.
     */
    public static final String SharedPrefName = "CallLogPreference";
    /**
     * Key for the newest cached entry's date, stored as a string of epoch milliseconds.
     */
    public static final String LAST_CALL_DATE = "LastCallLogDate";
    /**
     * Key for the whole cached list, stored as a Gson JSON array of CallLogData.
     */
    public static final String LOG_DETAILS_ARRAY = "logDetailsArray";
    /**
     * Intent extra key under which a tapped row's CallLogData is passed as JSON to
     * New_CallLogDetail.
     */
    public static final String LOG_NUMBER = "Log Number";
    public static final String CONTACT_IDENTITY = "ContactIdentity";

    private ListView lstCallLog;
    private TextView txtNoLogs;
    private CallLogAdapter callLogAdapter;
    private CallLogData callLogData;
    private DrawableManager drawableManager;
    /**
     * Master list, newest entry first. The adapter may hold a filtered subset, but
     * getFilteredResults always searches this list.
     */
    private ArrayList<CallLogData> callLogDatas;
    private AdView adView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ActionBar actionBar;

    private EditText edtSearch;
    private ImageView img_all_contact;

    /**
     * Date of the newest stored entry as a millisecond string. Null means nothing is cached, so
     * refreshData queries the whole call log.
     */
    private String lastCallDate;
    private Toolbar toolbar;
    private SharedPreferences preferences;

    /**
     * When false, rows show the number as the title and skip the contact photo lookup.
     */
    private boolean showContact = true;

    /**
     * Shared by the row display and both exports. The exports split its output at the single space
     * after the comma into date and time parts.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

    /**
     * Scratch fields used by getView and by both export methods. Each computes all three from the
     * duration before reading any of them.
     */
    private long secondValue = 0, minuteValue = 0, hourValue = 0;
    private boolean dialogFlag = false;

    private final int REQUEST_CODE_ASK_PERMISSIONS_READ_CALL_LOG = 121;
    private final int REQUEST_CODE_ASK_PERMISSIONS_OneAudience = 122;
    private final int REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE = 123;

    private File dir;
    private String path_CSV, path_Excel;
    /**
     * Chooses which export runs once the storage permission result arrives.
     */
    private boolean isCsv = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_call_logs, container, false);

        txtNoLogs = view.findViewById(R.id.txtNoLogs);
        edtSearch = view.findViewById(R.id.edtSearch);
        lstCallLog = view.findViewById(R.id.lstCallLog);

        drawableManager = new DrawableManager();

        // The cache lives in this named file, separate from the default preferences that hold the
        // contactIdentity setting.
        preferences = getActivity().getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE);

        lastCallDate = preferences.getString(LAST_CALL_DATE, null);


        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // publishResults replaces the adapter's list with a filtered one, so clearing the
                // box builds a new adapter over the full list instead of filtering with empty
                // text, which would yield no rows.
                if (s.length() == 0) {
                    if (callLogDatas != null) {
                        callLogAdapter = new CallLogAdapter(callLogDatas);
                        lstCallLog.setAdapter(callLogAdapter);
                    }
                } else if (callLogAdapter != null) {
                    // Filter runs performFiltering off the UI thread and delivers the matches to
                    // publishResults, so the list updates asynchronously.
                    callLogAdapter.getFilter().filter(s);
                }
            }
        });


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The contactIdentity setting from the default preferences defaults to true, which shows
        // names and photos.
        showContact = sharedPref.getBoolean("contactIdentity", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // READ_CONTACTS and READ_CALL_LOG are checked and requested together.
            int hasReadCallLogPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            if (hasReadCallLogPermission != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_CALL_LOG},
                        REQUEST_CODE_ASK_PERMISSIONS_READ_CALL_LOG);
            } else {
                try {
                    // Reached only when both permissions are already granted. Otherwise loading
                    // starts from onRequestPermissionsResult.
                    new RetrieveData().execute();
                } catch (Exception e) {
                    Log.e("OneAudience", "" + e.toString());
                }
            }
        } else {
            try {
                // Below Android M, permissions are granted at install time, so loading starts at
                // once.
                new RetrieveData().execute();
            } catch (Exception e) {
                Log.e("OneAudience", "" + e.toString());
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean contactFlag = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("contactIdentity", true);
        // getView reads showContact for every row, so notifying the adapter re-renders titles and
        // photos with the new setting.
        if (contactFlag != showContact) {
            showContact = contactFlag;
            if (callLogDatas != null && callLogAdapter != null) {
                callLogAdapter.notifyDataSetChanged();
            }
        }

        // When deleteFlag is set, the list is reloaded from the JSON cache. A parse failure is
        // ignored and the list held in memory is kept.
        if (ConstantData.deleteFlag) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<CallLogData>>() {
                }.getType();
                String out = preferences.getString(LOG_DETAILS_ARRAY, null);
                if (out != null && out.length() > 0) {
                    callLogDatas = gson.fromJson(out, listType);
                }
            } catch (Exception e) {

            }
            // The adapter is rebuilt only if one was already bound. Otherwise the later
            // setCallLogData call binds it.
            if (callLogDatas != null && callLogAdapter != null) {
                callLogAdapter = new CallLogAdapter(callLogDatas);
                lstCallLog.setAdapter(callLogAdapter);
            }
            if (callLogDatas.size() == 0) {
                txtNoLogs.setVisibility(View.VISIBLE);
                lstCallLog.setVisibility(View.GONE);
            } else {
                txtNoLogs.setVisibility(View.GONE);
                lstCallLog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match, first on the name and then on the number.
     */
    protected ArrayList<CallLogData> getFilteredResults(CharSequence constraint) {

        ArrayList<CallLogData> filteredList = new ArrayList<CallLogData>();

        String name = null;
        try {
            // Searches the master list rather than the adapter's current list, so each query
            // starts from all entries. For example, "an" matches the name "Anna"; if the name does
            // not match, "012" matches the number "555 0123".
            for (int i = 0; i < callLogDatas.size(); i++) {
                CallLogData callLog = callLogDatas.get(i);

                name = callLog.getName();
                String number = callLog.getNumber();

                // A name match adds the entry, and the number is checked only when the name fails,
                // so no entry is added twice.
                if (name != null && name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filteredList.add(callLog);
                } else if (number != null && !number.equals("")) {
                    if (number.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(callLog);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through returns the matches found so far. The logged name is the
            // last one read.
            Log.e("Story Name", "" + name);
            Log.e("get Filter Result()", e.toString());
        }

        return filteredList;
    }

    /**
     * Binds call log rows from callLog_list_adpt and filters them by name or number. Filtering
     * swaps that list reference, so the fragment recreates the adapter to restore the full list.
     */
    private class CallLogAdapter extends BaseAdapter implements Filterable {

        private ArrayList<CallLogData> callLog_list_adpt;
        private LayoutInflater layoutInflater;

        public CallLogAdapter() {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public CallLogAdapter(ArrayList<CallLogData> callLogDatas) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Keeps the caller's list reference rather than a copy, so the adapter shares
            // callLogDatas until publishResults swaps in a filtered list.
            callLog_list_adpt = callLogDatas;
        }

        @Override
        public int getCount() {
            return callLog_list_adpt.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            View view = layoutInflater.inflate(R.layout.row_calllog, null);

            holder.txtTitle = view.findViewById(R.id.txtTitle);
            holder.txtNumber = view.findViewById(R.id.txtNumber);
            holder.txtDateTime = view.findViewById(R.id.txtDateTime);
            holder.txtDuration = view.findViewById(R.id.txtDuration);
            holder.ll_main = view.findViewById(R.id.ll_main);

            view.setTag(holder);
            holder.imgUser = view.findViewById(R.id.imgUser);
            try {
                // The contact URI was resolved when the entry was loaded. A failure to load the
                // photo is logged so the row still renders.
                if (showContact && callLog_list_adpt.get(position).getUri() != null) {
                    drawableManager.fetchDrawablefromURI(getActivity(), callLog_list_adpt.get(position).getUri(), holder.imgUser, false);
                }
            } catch (Exception e) {
                Log.e("Error DrawableManager", e.toString());
            }


            holder.imgIsIncoming = view.findViewById(R.id.imgIsIncoming);
            // Call types other than incoming, outgoing, missed or rejected leave the icon as the
            // layout defines it.
            int type = callLog_list_adpt.get(position).getType();
            if (type == CallLog.Calls.INCOMING_TYPE) {
                holder.imgIsIncoming.setImageResource(R.drawable.incoming_);
            } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                holder.imgIsIncoming.setImageResource(R.drawable.outgoing_);
            } else if (type == CallLog.Calls.MISSED_TYPE || type == CallLog.Calls.REJECTED_TYPE) {
                holder.imgIsIncoming.setImageResource(R.drawable.missed_call);
            }

            // The number becomes the title when names are turned off or the cached name is null or
            // empty.
            if (showContact && callLog_list_adpt.get(position).getName() != null
                    && callLog_list_adpt.get(position).getName().length() > 0) {
                holder.txtTitle.setText(callLog_list_adpt.get(position).getName());
            } else {
                holder.txtTitle.setText(callLog_list_adpt.get(position).getNumber());
            }

            holder.txtDateTime.setText(simpleDateFormat.format(callLog_list_adpt.get(position).getDate()).toString());
            holder.txtNumber.setText(callLog_list_adpt.get(position).getNumber());

            // Duration is a seconds string from the provider and must parse as a long. For
            // example, 3725 gives hour 1, minute 125/60 = 2 and second 5, shown as 01:02:05. Hours
            // above 99 print with more digits.
            secondValue = Long.parseLong(callLog_list_adpt.get(position).getDuration());
            hourValue = secondValue / 3600;
            minuteValue = (secondValue % 3600) / 60;
            secondValue = secondValue % 60;

            String hourString, minuteString, secondString;

            if (hourValue < 10) hourString = "0" + hourValue;
            else hourString = "" + hourValue;

            if (minuteValue < 10) minuteString = "0" + minuteValue;
            else minuteString = "" + minuteValue;

            if (secondValue < 10) secondString = "0" + secondValue;
            else secondString = "" + secondValue;

            holder.txtDuration.setText(hourString + ":" + minuteString + ":" + secondString);

            // The position is stored on the view so the click handler can recover it when tapped,
            // rather than capturing the loop variable.
            holder.ll_main.setTag(position);
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str_tag = v.getTag().toString();
                    int current_pos = Integer.parseInt(str_tag);
                    // The index is resolved against the adapter's current list, so in a filtered
                    // view it picks the filtered entry. It also overwrites the fragment's
                    // callLogData field.
                    callLogData = callLog_list_adpt.get(current_pos);
                    Gson gson = new Gson();

                    // The entry travels as JSON so the detail screen can rebuild it with Gson.
                    String jsonString = gson.toJson(callLogData);

                    Intent intent = new Intent(getActivity(), New_CallLogDetail.class);
                    intent.putExtra(LOG_NUMBER, jsonString);
                    startActivity(intent);
                }
            });

            return view;
        }

        public class ViewHolder {
            TextView txtTitle, txtNumber, txtDateTime, txtDuration;
            ImageView imgIsIncoming, imgUser;
            LinearLayout ll_main;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                // Runs on the UI thread. It replaces the shown list and notifies through the
                // fragment's callLogAdapter field, which is this adapter because afterTextChanged
                // calls getFilter on it.
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    Log.d("PUBLISHING RESULTS for: ", "" + constraint);
                    callLog_list_adpt = (ArrayList<CallLogData>) results.values;
                    callLogAdapter.notifyDataSetChanged();

                    Log.e("search::", "" + callLog_list_adpt.size());
                }

                protected FilterResults performFiltering(CharSequence constraint) {

                    Log.d("**** PERFORM FILTERING for: ", "" + constraint);
                    FilterResults results;

                    // An empty constraint yields an empty list. afterTextChanged never filters
                    // with empty text and rebuilds the adapter instead.
                    if (constraint.length() > 0) {
                        ArrayList<CallLogData> filteredResults = getFilteredResults(constraint);

                        FilterResults filterResults = new FilterResults();
                        filterResults.values = filteredResults;

                        results = filterResults;
                    } else {
                        ArrayList<CallLogData> filteredResults = new ArrayList<CallLogData>();

                        FilterResults filterResults = new FilterResults();
                        filterResults.values = filteredResults;

                        results = filterResults;
                    }

                    return results;
                }
            };
        }
    }

    private void filterCallLog_Date(long startDate, long endDate) {
        String[] strFields = { // Which columns to return.
                android.provider.CallLog.Calls.NUMBER, // number of
                // caller
                android.provider.CallLog.Calls.DATE, // Date of the
                // call
                // in
                // milliseconds
                android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.DURATION,
                android.provider.CallLog.Calls.TYPE, };
        // Both bounds are inclusive and compare against DATE in epoch milliseconds.
        String mSelectionClause = android.provider.CallLog.Calls.DATE
                + " >= ? and " + android.provider.CallLog.Calls.DATE
                + " <= ?";
        Calendar calendar = Calendar.getInstance();
        calendar.set(2014, Calendar.JANUARY, 20);
        long time = calendar.getTimeInMillis();
        String dateSelection = simpleDateFormat.format(time);
        Log.e("Fitered Date:- ", "" + dateSelection);
        String[] mSelectionArgs = {String.valueOf(startDate),
                String.valueOf(endDate)};
        // No sort order is passed, so rows come in the provider's default order. getColumnData
        // then merges them into callLogDatas, inserting at the front if the list is not empty.
        Cursor mCallCursor = getActivity().getContentResolver().query(
                CallLog.Calls.CONTENT_URI, strFields, mSelectionClause,
                mSelectionArgs, null);
        getColumnData(mCallCursor);
    }

    private void refreshData() {
        // Create a projection that selects columns
        String[] projection = {
                CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION,
                CallLog.Calls.TYPE,};

        final Uri CallLogURI = CallLog.Calls.CONTENT_URI;

        // With no cache, the query takes every call newest first, and getColumnData appends the
        // rows in that order.
        if (lastCallDate == null) {
            Cursor managedCursor = getActivity().getContentResolver().query(CallLogURI, projection,
                    null, null, CallLog.Calls.DATE + " DESC");
            getColumnData(managedCursor);
        } else {
            // Loads the cached list first so getColumnData adds the new rows to it instead of
            // starting fresh.
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<CallLogData>>() {
                }.getType();
                String out = preferences.getString(LOG_DETAILS_ARRAY, null);
                if (out != null && out.length() > 0) {
                    callLogDatas = gson.fromJson(out, listType);
                }
            } catch (Exception e) {

            }
            // The stored date is exclusive, so the newest cached entry is not fetched again.
            long lastDate = Long.parseLong(lastCallDate);
            String mSelectionClause = CallLog.Calls.DATE
                    + " > ?";
            String[] mSelectionArgs = {String.valueOf(lastDate)};
            // Ascending order pairs with the insert-at-front in getColumnData. For example, cached
            // [t5, t3] with new rows t6 then t7 becomes [t6, t5, t3] and then [t7, t6, t5, t3], so
            // the newest entry stays first.
            Cursor mCallCursor = getActivity().getContentResolver().query(CallLogURI, projection, mSelectionClause,
                    mSelectionArgs, CallLog.Calls.DATE + " ASC");
            getColumnData(mCallCursor);
        }
    }

    /**
     * Runs on the UI thread after the background load. It persists a non-empty list, binds a new
     * adapter and switches between the empty message and the list.
     */
    public void setCallLogData() {
        if (callLogDatas == null) {
            callLogDatas = new ArrayList<>();
        } else if (callLogDatas.size() > 0) {
            // Index 0 holds the newest call, so its date becomes the lower bound for the next
            // incremental refresh.
            lastCallDate = String.valueOf(callLogDatas.get(0).getDate());

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(LAST_CALL_DATE, lastCallDate);
            edit.commit();

            Gson gson = new Gson();
            String json = gson.toJson(callLogDatas);
            edit.putString(LOG_DETAILS_ARRAY, json);
            edit.commit();
            // The same list is also handed to ConstantData.save_CallLogsData.
            ConstantData.save_CallLogsData(getActivity(), callLogDatas);
        }
        callLogAdapter = new CallLogAdapter(callLogDatas);
        lstCallLog.setAdapter(callLogAdapter);
        callLogAdapter.notifyDataSetChanged();


        // An empty list, including one just created from null because nothing was read, shows
        // txtNoLogs instead of the list.
        if (callLogDatas.size() == 0) {
            txtNoLogs.setVisibility(View.VISIBLE);
            lstCallLog.setVisibility(View.GONE);
        } else {
            txtNoLogs.setVisibility(View.GONE);
            lstCallLog.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns each cursor row into a CallLogData with a resolved contact URI and merges it into
     * callLogDatas. The cursor is closed in finally even when it is empty or a row fails.
     */
    private void getColumnData(Cursor cur) {
        int nameColumn;
        int numberColumn;
        int dateColumn;
        int durationColumn;
        int typeColumn;

        try {

            // An empty cursor leaves callLogDatas untouched, possibly still null.
            if (cur.moveToFirst()) {
                nameColumn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
                numberColumn = cur.getColumnIndex(CallLog.Calls.NUMBER);
                dateColumn = cur.getColumnIndex(CallLog.Calls.DATE);
                durationColumn = cur.getColumnIndex(CallLog.Calls.DURATION);
                typeColumn = cur.getColumnIndex(CallLog.Calls.TYPE);

                boolean index0Flag = false;
                // A non-empty existing list means this is an incremental load, so new rows go to
                // the front. Otherwise a fresh list is filled in cursor order.
                if (callLogDatas != null && callLogDatas.size() != 0) {
                    index0Flag = true;
                } else {
                    callLogDatas = new ArrayList<CallLogData>();
                }

                System.out.println("Reading Call Details: ");
                do {
                    String name = cur.getString(nameColumn);
                    String number = cur.getString(numberColumn);
                    long date = cur.getLong(dateColumn);
                    String duration = cur.getString(durationColumn);
                    int type = cur.getInt(typeColumn);


                    callLogData = new CallLogData();


                    callLogData.setName(name);
                    callLogData.setNumber(number);
                    callLogData.setDate(date);
                    callLogData.setDuration(duration);
                    callLogData.setType(type);
                    // Contact lookup happens here on the background thread, so getView only loads
                    // the photo from the stored URI.
                    callLogData.setUri(ConstantData.getContactURIFromNumber(getActivity(), number));

                    if (index0Flag) {
                        callLogDatas.add(0, callLogData);
                    } else {
                        callLogDatas.add(callLogData);
                    }

                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
    }

    private void exportToExcel() {

        try {
            //GIving unique name to the file.
            File outputFile = File.createTempFile("callLog_Excel", ".xls", getActivity().getCacheDir());
            this.path_Excel = outputFile.getAbsolutePath(); //Getting the absolute path of the file.
            Log.e("XLS Path:", this.path_Excel);
            outputFile.delete();

            // Files go to a callLog folder on external storage, created if missing. The file name
            // is fixed, so each export overwrites the previous one.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/callLog");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            //Path of the exported file.
            String path_Excel = dir.getAbsolutePath() + "/callLog_Excel.xls";
            Log.e("XLS File Path 2:", path_Excel);

            WritableWorkbook workbook = Workbook.createWorkbook(new File(path_Excel));
            //Creating a sheet with name.
            WritableSheet sheet = workbook.createSheet("First Sheet", 0);

            Label label = null;
            //Writing column headers.
            for (int column = 0; column <= 5; column++) {
                if (column == 0) {
                    label = new Label(column, 0, "Name");
                } else if (column == 1) {
                    label = new Label(column, 0, "Number");
                } else if (column == 2) {
                    label = new Label(column, 0, "Date");
                } else if (column == 3) {
                    label = new Label(column, 0, "Time");
                } else if (column == 4) {
                    label = new Label(column, 0, "Call Duration");
                } else if (column == 5) {
                    label = new Label(column, 0, "type");
                }
                sheet.addCell(label);
            }

            String type = "";
            for (int i = 0; i < callLogDatas.size(); i++) {
                callLogData = callLogDatas.get(i);

                String date = simpleDateFormat.format(callLogData.getDate()).toString();
                // With "05-03-2021, 14:07:09", the space is at index 11, so time is "14:07:09".
                // Cutting at index 10 drops the comma, leaving date as "05-03-2021".
                String time = date.substring(date.indexOf(" ") + 1);
                date = date.substring(0, date.indexOf(" ") - 1);

                // Same type mapping as the row icons. Any other type exports an empty string.
                if (callLogData.getType() == CallLog.Calls.INCOMING_TYPE) {
                    type = "Incoming";
                } else if (callLogData.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    type = "Outgoing";
                } else if (callLogData.getType() == CallLog.Calls.MISSED_TYPE || callLogData.getType() == CallLog.Calls.REJECTED_TYPE) {
                    type = "Miss call";
                } else {
                    type = "";
                }

                secondValue = Long.parseLong(callLogData.getDuration());
                hourValue = secondValue / 3600;
                minuteValue = (secondValue % 3600) / 60;
                secondValue = secondValue % 60;

                String hourString, minuteString, secondString;

                if (hourValue < 10) hourString = "0" + hourValue;
                else hourString = "" + hourValue;

                if (minuteValue < 10) minuteString = "0" + minuteValue;
                else minuteString = "" + minuteValue;

                if (secondValue < 10) secondString = "0" + secondValue;
                else secondString = "" + secondValue;

                String duration = hourString + ":" + minuteString + ":" + secondString;

                for (int column = 0; column <= 5; column++) {
                    if (column == 0) {
                        label = new Label(column, i + 1, callLogData.getName());
                    } else if (column == 1) {
                        label = new Label(column, i + 1, callLogData.getNumber());
                    } else if (column == 2) {
                        label = new Label(column, i + 1, date);
                    } else if (column == 3) {
                        label = new Label(column, i + 1, time);
                    } else if (column == 4) {
                        label = new Label(column, i + 1, duration);
                    } else if (column == 5) {
                        label = new Label(column, i + 1, type);
                    }
                    sheet.addCell(label);
                }
            }
            // The workbook is written and then closed; the file is complete only after both calls.
            workbook.write();
            workbook.close();

            //Adding above file to the media to get visible on the internal storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(path_Excel));
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path_Excel)));
            }

            //Intent to fire when we have to send mail from the app.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/vnd.ms-excel");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this app, and the file's folder
            // must be among its configured paths. Otherwise getUriForFile throws, and the final
            // catch below handles it.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".my.package.name.provider", new File(path_Excel)));
            startActivity(Intent.createChooser(sendIntent, "Send email..."));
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
     * Writes the same six columns as the Excel export. It collects all rows first and writes them
     * with writeAll after the header.
     */
    private void exportToCSV() {

        try {
            //Creating the file to store the exported call log.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/callLog");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Fixed file name, so each CSV export replaces the last one.
            String path_CSV = dir.getAbsolutePath() + "/callLog_csv.csv";
            CSVWriter writer = new CSVWriter(new FileWriter(path_CSV));
            writer.writeNext(new String[]{"Name", "Number", "Date", "Time", "Call Duration", "type"});

            List<String[]> data = new ArrayList<>();

            //Writing each call log entry in to the file line by line.
            String type = "";
            for (int i = 0; i < callLogDatas.size(); i++) {
                callLogData = callLogDatas.get(i);

                String date = simpleDateFormat.format(callLogData.getDate()).toString();
                String time = date.substring(date.indexOf(" ") + 1);
                date = date.substring(0, date.indexOf(" ") - 1);

                if (callLogData.getType() == CallLog.Calls.INCOMING_TYPE) {
                    type = "Incoming";
                } else if (callLogData.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    type = "Outgoing";
                } else if (callLogData.getType() == CallLog.Calls.MISSED_TYPE || callLogData.getType() == CallLog.Calls.REJECTED_TYPE) {
                    type = "Miss call";
                } else {
                    type = "";
                }

                secondValue = Long.parseLong(callLogData.getDuration());
                hourValue = secondValue / 3600;
                minuteValue = (secondValue % 3600) / 60;
                secondValue = secondValue % 60;

                String hourString, minuteString, secondString;

                if (hourValue < 10) hourString = "0" + hourValue;
                else hourString = "" + hourValue;

                if (minuteValue < 10) minuteString = "0" + minuteValue;
                else minuteString = "" + minuteValue;

                if (secondValue < 10) secondString = "0" + secondValue;
                else secondString = "" + secondValue;

                String duration = hourString + ":" + minuteString + ":" + secondString;
                // A null name or number from the provider is passed to the writer as is.
                data.add(new String[]{callLogData.getName(), callLogData.getNumber(), date, time, duration, type});
            }
            writer.writeAll(data);

            writer.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(path_CSV));
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path_CSV)));
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/csv");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".my.package.name.provider", new File(path_CSV)));
            startActivity(Intent.createChooser(sendIntent, "Send email..."));

        } catch (IOException e) {
            Log.e("Exception Exporting CSV file.", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // grantResults[1], which is READ_CALL_LOG in the request order, decides whether
            // loading starts. If it is refused, nothing is loaded and no message is shown.
            case REQUEST_CODE_ASK_PERMISSIONS_READ_CALL_LOG:
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        new RetrieveData().execute();
                    } catch (Exception e) {
                        Log.e("OneAudience", "" + e.toString());
                    }
                }
                break;
            // isCsv, set before this permission was requested, decides which export runs. A
            // refusal does nothing.
            case REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isCsv) {
                        exportToCSV();
                    } else {
                        exportToExcel();
                    }
                }
                break;
        }
    }

    /**
     * Loads the call log off the UI thread and then binds the results on it. refreshData must not
     * touch views, since it runs in doInBackground.
     */
    class RetrieveData extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;

        protected String doInBackground(String... args) {
            try {
                // An error is only logged, so onPostExecute still runs setCallLogData with
                // whatever list was built.
                refreshData();
            } catch (Exception e) {
                Log.e("Retrieving Data", "Error " + e.toString());
            }

            return null;
        }

        protected void onPostExecute(String result) {

            // The same flag guards creating the dialog in onPreExecute and dismissing it here, so
            // dialog is never dismissed while null.
            if (dialogFlag) {
                dialog.dismiss();
            }
            setCallLogData();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (dialogFlag) {
                dialog = new ProgressDialog(getActivity());
                dialog.setTitle(getString(R.string.dialog_title));
                dialog.setMessage(getString(R.string.contact_dialog_text));
                dialog.setCancelable(false);

                dialog.show();
            }
        }
    }
}
