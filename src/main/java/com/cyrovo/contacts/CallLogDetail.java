/*
 * Shows one phone number's call history and statistics, and exports that number's calls as a
 * spreadsheet or CSV file that can then be shared. onCreate decodes the chosen call entry from the
 * intent and the full stored call list from shared preferences. It then matches entries to the
 * chosen number, sorting them into incoming, outgoing and missed lists and summing counts and
 * durations. A TabHost holds a statistics tab, built once by displayStatistic, and three list tabs
 * that share one ListView. Switching tabs repoints callLogDatasToShow, which the inner adapter
 * reads on every call. Both export methods scan the full list again with the same match and the
 * same date, time, duration and type formatting before writing a file and opening a share chooser.
 */
package com.cyrovo.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.DrawableManager;
import com.cyrovo.contacts.utils.AppAdmob;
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

public class CallLogDetail extends Activity implements OnClickListener {
	private static final String LOG_TAG = "InterstitialSample";
	/**
	 * Parses both the intent extra and the stored array; it is created in onCreate before either
	 * parse runs.
	 */
	private Gson gson;
	private ImageView img_back_process;
	private LinearLayout linearStatic, linearLogs;
	private TextView txtNoLogs;
	private ListView lstCallLog;

	private TabHost tabHost;
	/**
	 * The entry chosen by the caller. Its number is the key that filters the category lists, the
	 * statistics and both exports.
	 */
	private CallLogData callLogData;
	/**
	 * Every stored call for all numbers. It starts empty, so a missing or unreadable preference
	 * leaves the loops over it with nothing to do.
	 */
	private ArrayList<CallLogData> callLogDatas = new ArrayList<>();
	/**
	 * The list the adapter currently shows. After a tab change it points at one of the three
	 * category lists rather than holding a copy.
	 */
	private ArrayList<CallLogData> callLogDatasToShow;
	/**
	 * The three category lists are filled once in onCreate from entries whose number matches
	 * callLogData, and are not changed afterwards.
	 */
	private ArrayList<CallLogData> incomingCallLogDatas;
	private ArrayList<CallLogData> outgoingCallLogDatas;
	private ArrayList<CallLogData> missedCallLogDatas;

	private DrawableManager drawableManager;

	private SharedPreferences preferences;
	private CallLogDetailAdapter callLogDetailAdapter;
	/**
	 * The pattern is day-month-year, a comma, one space, then 24-hour time. Both exports rely on
	 * that single space to split the date from the time.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"dd-MM-yyyy, HH:mm:ss");
	/**
	 * Per-category counts of matched calls. totalCalls is only their sum, so calls of any other
	 * type are left out of it.
	 */
	private int totalCalls = 0, incoming = 0, outgoing = 0, missed = 0;
	/**
	 * Sum in seconds of every matched call's duration, including types that fall in no category.
	 */
	private long totalDuration = 0;
	/**
	 * Read from the "contactIdentity" default preference. When false, rows and the statistics card
	 * show the number instead of a name, and photos are not loaded.
	 */
	private boolean showContact = true;
	ConnectivityManager connMgr_bsmain;
	private String APP_LINK;

	/**
	 * Builds the tabs, loads and sorts the data, then fills the statistics tab. The tab listener
	 * reads fields that are only assigned further down this method; it runs only when the user
	 * switches tabs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calllog_detail_tab);

		// Ad setup is wrapped so any exception there is printed and does not stop the rest of the
		// screen from building.
		try {
			LinearLayout adContainerView = findViewById(R.id.ad_view_container);
			ConstantData.sharedPreference = new Call_SharedPreference(
					CallLogDetail.this);
			ConstantData.sharedPreference.getBoolean("Ad_Remove_Count", false);
			AppAdmob.Companion.loadBannerAds(CallLogDetail.this,
					adContainerView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connMgr_bsmain = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr_bsmain.getActiveNetworkInfo() != null
				&& connMgr_bsmain.getActiveNetworkInfo().isAvailable()
				&& connMgr_bsmain.getActiveNetworkInfo().isConnected()) {

			Log.e("detailcounter", "" + ConstantData.detailcounter);

		}

		ImageView imgExport = findViewById(R.id.imgExport);
		// Opens a dialog offering the two export formats. Each choice cancels the dialog before
		// starting its export.
		imgExport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(CallLogDetail.this);
				dialog.setContentView(R.layout.dialog_export);

				TextView txtExportExcel = dialog
						.findViewById(R.id.txtExportExcel);
				TextView txtExportCSV = dialog
						.findViewById(R.id.txtExportCSV);

				txtExportExcel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						exportToExcel(CallLogDetail.this);
					}
				});

				txtExportCSV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						exportToCSV();
					}
				});

				dialog.setTitle("" + getString(R.string.export));
				dialog.show();
			}
		});

		showContact = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("contactIdentity", true);
		drawableManager = new DrawableManager();

		linearStatic = findViewById(R.id.linearStatic);
		linearLogs = findViewById(R.id.linearLogs);
		lstCallLog = findViewById(R.id.lstCallLog);
		txtNoLogs = findViewById(R.id.txtNoLogs);

		img_back_process = findViewById(R.id.img_back_process);
		img_back_process.setOnClickListener(this);

		tabHost = findViewById(R.id.tabHost);
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();

		// The statistics tab has its own container. The next three tabs all use linearLogs, so one
		// ListView serves them and only its backing list changes.
		TabHost.TabSpec tabCallStatic = tabHost.newTabSpec("statistic");
		tabCallStatic.setContent(R.id.linearStatic);
		tabCallStatic.setIndicator("", getResources().getDrawable(
				R.drawable.graph_tab_32));
		tabHost.addTab(tabCallStatic);

		TabHost.TabSpec tabCallIncoming = tabHost.newTabSpec("incoming");
		tabCallIncoming.setContent(R.id.linearLogs);
		tabCallIncoming.setIndicator("", getResources().getDrawable(
				R.drawable.incoming_tab_32));
		tabHost.addTab(tabCallIncoming);

		TabHost.TabSpec tabCallOutgoing = tabHost.newTabSpec("outgoing");
		tabCallOutgoing.setContent(R.id.linearLogs);
		tabCallOutgoing.setIndicator("", getResources().getDrawable(
				R.drawable.outgoing_tab_32));
		tabHost.addTab(tabCallOutgoing);

		TabHost.TabSpec tabCallMissed = tabHost.newTabSpec("missed");
		tabCallMissed.setContent(R.id.linearLogs);
		tabCallMissed.setIndicator("", getResources().getDrawable(
				R.drawable.misscall_tab_32));
		tabHost.addTab(tabCallMissed);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The statistics tab needs nothing on selection because its content was added once
				// by displayStatistic.
				if (tabId.equals("statistic")) {
				} else if (tabId.equals("incoming")) {
					// Each list tab swaps in its category list and calls notifyDataSetChanged so
					// the adapter re-reads the size. An empty category shows the "no logs" text in
					// place of the list.
					callLogDatasToShow = incomingCallLogDatas;
					callLogDetailAdapter.notifyDataSetChanged();
					if (callLogDatasToShow.size() == 0) {
						txtNoLogs.setVisibility(View.VISIBLE);
						lstCallLog.setVisibility(View.GONE);
					} else {
						txtNoLogs.setVisibility(View.GONE);
						lstCallLog.setVisibility(View.VISIBLE);
					}
				} else if (tabId.equals("outgoing")) {
					callLogDatasToShow = outgoingCallLogDatas;
					callLogDetailAdapter.notifyDataSetChanged();
					if (callLogDatasToShow.size() == 0) {
						txtNoLogs.setVisibility(View.VISIBLE);
						lstCallLog.setVisibility(View.GONE);
					} else {
						txtNoLogs.setVisibility(View.GONE);
						lstCallLog.setVisibility(View.VISIBLE);
					}
				} else if (tabId.equals("missed")) {
					callLogDatasToShow = missedCallLogDatas;
					callLogDetailAdapter.notifyDataSetChanged();
					if (callLogDatasToShow.size() == 0) {
						txtNoLogs.setVisibility(View.VISIBLE);
						lstCallLog.setVisibility(View.GONE);
					} else {
						txtNoLogs.setVisibility(View.GONE);
						lstCallLog.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		gson = new Gson();

		// The caller passes the chosen entry as JSON under "Log Number". If the extra is absent or
		// empty, callLogData stays null.
		String jsonString = getIntent().getStringExtra("Log Number");
		if (jsonString != null && jsonString.length() > 0)
			callLogData = gson.fromJson(jsonString, CallLogData.class);
		// The stored array comes from the private "CallLogPreference" file, which is separate from
		// the default preferences that hold "contactIdentity".
		preferences = getSharedPreferences("CallLogPreference", MODE_PRIVATE);

		try {
			Type type = new TypeToken<ArrayList<CallLogData>>() {
			}.getType();
			// "logDetailsArray" holds a JSON array of CallLogData. Any parse error is swallowed,
			// leaving callLogDatas empty.
			String callData = preferences.getString("logDetailsArray", null);
			if (callData != null && callData.length() > 0)
				callLogDatas = gson.fromJson(callData, type);
		} catch (Exception e) {
		}
		incomingCallLogDatas = new ArrayList<CallLogData>();
		outgoingCallLogDatas = new ArrayList<CallLogData>();
		missedCallLogDatas = new ArrayList<CallLogData>();
		totalDuration = 0;

		// callLogData must be non-null here; the parse above leaves it null when the intent extra
		// is missing or empty. callLogDatas stays empty when the stored array is.
		for (int i = 0; i < callLogDatas.size(); i++) {
			// Matching ignores case but compares whole strings, so the same number stored with
			// different formatting, such as with and without a country prefix, is treated as a
			// different number.
			if (callLogDatas.get(i).getNumber()
					.equalsIgnoreCase(callLogData.getNumber())) {
				// Durations are decimal strings of seconds. Long.parseLong throws on anything
				// non-numeric, and nothing here catches it.
				totalDuration += Long.parseLong(callLogDatas.get(i)
						.getDuration());

				// Incoming, outgoing, and missed or rejected map to the three categories. Any other
				// type still adds to totalDuration but to no count or list.
				if (callLogDatas.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {

					incomingCallLogDatas.add(callLogDatas.get(i));
					incoming++;
				} else if (callLogDatas.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {

					outgoingCallLogDatas.add(callLogDatas.get(i));
					outgoing++;
				} else if (callLogDatas.get(i).getType() == CallLog.Calls.MISSED_TYPE
						|| callLogDatas.get(i).getType() == CallLog.Calls.REJECTED_TYPE) {

					missedCallLogDatas.add(callLogDatas.get(i));
					missed++;
				}
			}
		}

		// For example, 3 incoming, 2 outgoing and 1 missed give 6. A call of another type adds its
		// duration but not to this total.
		totalCalls = incoming + outgoing + missed;
		Log.e("Total Calls", totalCalls + "");
		Log.i("Incoming : ", incoming + "\nOutgoing : " + outgoing
				+ "\nMissed : " + missed);

		// The adapter starts on an empty list, so the list reports zero rows until a list tab is
		// selected.
		callLogDatasToShow = new ArrayList<CallLogData>();
		callLogDetailAdapter = new CallLogDetailAdapter();
		lstCallLog.setAdapter(callLogDetailAdapter);

		// Must run after the counts above are final, because it copies them into text views only
		// once.
		displayStatistic();
	}

	private View getTabLayout(int drawableId) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs_layout,
				null);
		ImageView imgTab = view.findViewById(R.id.imgTab_Icon);
		imgTab.setImageResource(drawableId);
		return view;
	}

	/**
	 * Inflates the statistics card, fills it from the counts and callLogData, and appends it to
	 * linearStatic. A second call would append a second card.
	 */
	private void displayStatistic() {
		View view_ = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.calllog_detail_spec, null);
		ImageView imgUser = view_.findViewById(R.id.img_photo);
		if (showContact) {
			// The photo is looked up by number. If no bytes come back, the layout's default image
			// stays.
			byte[] photo = ConstantData.getContactPhotoFromNumber(this,
					callLogData.getNumber());
			if (photo != null) {
				Bitmap photoChange = BitmapFactory.decodeByteArray(photo, 0,
						photo.length);
				imgUser.setImageBitmap(photoChange);
			}
		}
		TextView txtName = view_.findViewById(R.id.txtName);
		// A missing or empty name, or hidden contacts, falls back to showing the number as the
		// title.
		if (showContact && callLogData.getName() != null
				&& callLogData.getName().length() > 0)
			txtName.setText(callLogData.getName());
		else
			txtName.setText(callLogData.getNumber());
		TextView txtNumber = view_.findViewById(R.id.txtNumber);
		txtNumber.setText(callLogData.getNumber());

		TextView txtIncomingValue = view_
				.findViewById(R.id.txtIncomingValue);
		txtIncomingValue.setText("" + incoming);
		TextView txtOutgoingValue = view_
				.findViewById(R.id.txtOutgoingValue);
		txtOutgoingValue.setText("" + outgoing);
		TextView txtMissedValue = view_
				.findViewById(R.id.txtMissedValue);
		txtMissedValue.setText("" + missed);
		TextView txtTotalCallsValue = view_
				.findViewById(R.id.txtTotalCallsValue);
		txtTotalCallsValue.setText("" + totalCalls);
		TextView txtDurationValue = view_
				.findViewById(R.id.txtDurationValue);
		// For example, a total of 3725 seconds is shown as "01:02:05".
		txtDurationValue.setText(getDurationString(totalDuration));

		ImageView imgCall = view_.findViewById(R.id.imgCall);
		imgCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in. The user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + callLogData.getNumber()));
				startActivity(intent);
			}
		});

		ImageView imgMessage = view_.findViewById(R.id.imgMessage);
		imgMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens messaging through the "vnd.android-dir/mms-sms" type, with the number
				// under "address" and an empty "sms_body".
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setType("vnd.android-dir/mms-sms");
				i.putExtra("address", callLogData.getNumber());
				i.putExtra("sms_body", "");
				startActivity(i);
			}
		});

		linearStatic.addView(view_);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles only the back image, which routes to onBackPressed and closes the screen.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.img_back_process) {
			onBackPressed();
		}
	}

	/**
	 * Reads callLogDatasToShow directly on each call. Reassigning that field and calling
	 * notifyDataSetChanged is therefore all a tab switch needs.
	 */
	private class CallLogDetailAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		public CallLogDetailAdapter() {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count follows whichever list is assigned at the moment.
			return callLogDatasToShow.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			class ViewHolder {
				ImageView imgUser, imgIsIncoming;
				TextView txtTitle, txtNumber, txtDuration, txtDateTime;
			}

			ViewHolder viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.row_calllog, null);
			viewHolder.txtTitle = view.findViewById(R.id.txtTitle);
			viewHolder.txtNumber = view.findViewById(R.id.txtNumber);
			viewHolder.txtDateTime = view
					.findViewById(R.id.txtDateTime);
			viewHolder.txtDuration = view
					.findViewById(R.id.txtDuration);
			view.setTag(viewHolder);

			viewHolder.imgUser = view.findViewById(R.id.imgUser);

			try {
				// The row photo is fetched from the entry's URI only when contacts are shown. Any
				// exception from that call sets the app icon instead.
				if (showContact && callLogDatasToShow.get(i).getUri() != null) {
					drawableManager.fetchDrawablefromURI(CallLogDetail.this,
							callLogDatasToShow.get(i).getUri(),
							viewHolder.imgUser, true);
				}
			} catch (Exception e) {
				viewHolder.imgUser.setImageResource(R.drawable.icon);
			}
			viewHolder.imgIsIncoming = view
					.findViewById(R.id.imgIsIncoming);

			// Other types keep the row layout's default indicator image.
			if (callLogDatasToShow.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {
				viewHolder.imgIsIncoming.setImageResource(R.drawable.incoming_48x48);
			} else if (callLogDatasToShow.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
				viewHolder.imgIsIncoming.setImageResource(R.drawable.outgoing_48x48);
			} else if (callLogDatasToShow.get(i).getType() == CallLog.Calls.MISSED_TYPE
					|| callLogDatasToShow.get(i).getType() == CallLog.Calls.REJECTED_TYPE) {
				// Rejected calls also show as missed.
				viewHolder.imgIsIncoming.setImageResource(R.drawable.misscall_48x48);
			}

			if (showContact && callLogDatasToShow.get(i).getName() != null
					&& callLogDatasToShow.get(i).getName().length() > 0)
				viewHolder.txtTitle.setText(callLogDatasToShow.get(i).getName());
			else
				viewHolder.txtTitle.setText(callLogDatasToShow.get(i)
						.getNumber());
			// getDate holds epoch milliseconds. It is boxed to Long on the call, so
			// SimpleDateFormat.format(Object) treats it as a Number.
			viewHolder.txtDateTime.setText(simpleDateFormat.format(
					callLogDatasToShow.get(i).getDate())
					.toString());
			viewHolder.txtNumber
					.setText(callLogDatasToShow.get(i).getNumber());
			// Uses the same hh:mm:ss formatting as the statistics total; for example, "75" seconds
			// becomes "00:01:15".
			viewHolder.txtDuration
					.setText(getDurationString(Long
							.parseLong(callLogDatasToShow.get(i).getDuration())));
			return view;
		}

	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds, and pads any part below 10 with a
	 * leading zero. Hours are not wrapped at 24, so 90000 seconds gives "25:00:00". Tracing 3725:
	 * 3725/3600 is 1, (3725%3600)/60 is 125/60, which is 2, and 3725%60 is 5, giving "01:02:05".
	 */
	private String getDurationString(long timeSec) {
		String formattedTimeString = "";
		String hours;
		String minutes;
		String seconds;

		long hoursLong = timeSec / 3600;
		long minutesLong = (timeSec % 3600) / 60;
		long secondsLong = timeSec % 60;

		hours = String.valueOf(hoursLong);
		if (hoursLong < 10) {
			hours = "0" + hours;
		}

		minutes = String.valueOf(minutesLong);
		if (minutesLong < 10) {
			minutes = "0" + minutes;
		}

		seconds = String.valueOf(secondsLong);
		if (secondsLong < 10) {
			seconds = "0" + seconds;
		}
		formattedTimeString = hours + ":" + minutes + ":" + seconds;
		return formattedTimeString;
	}

	/**
	 * Writes the chosen number's calls to a JExcelApi workbook in the "callLog" folder on external
	 * storage, then offers it through a share chooser. The file name is fixed, so each export
	 * replaces the previous one. Every exception is caught and only printed.
	 */
	private void exportToExcel(Context context) {
		try {
			File myFile = File.createTempFile("callLog_Excel_", ".xls",
					getCacheDir());
			Log.e("XLS Path:", myFile.getAbsolutePath());
			myFile.delete();
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/callLog");

			if (!dir.exists()) {
				dir.mkdirs();
			}

			String filepath = dir.getAbsolutePath() + "/callLog_Excel_.xls";
			Log.e("XLS File Path 2:", filepath);
			File excelFile = new File(filepath);
			WritableWorkbook workbook = Workbook.createWorkbook(excelFile);
			WritableSheet sheet = workbook.createSheet("First Sheet", 0);
			String type = "";
			Label label = null;
			// Row 0 holds six headers in the same column order the data loop writes below.
			for (int i = 0; i <= 5; i++) {
				if (i == 0) {
					label = new Label(i, 0, "Name");

				}
				if (i == 1) {
					label = new Label(i, 0, "Number");

				}
				if (i == 2) {
					label = new Label(i, 0, "Date");

				}
				if (i == 3) {
					label = new Label(i, 0, "Time");

				}
				if (i == 4) {
					label = new Label(i, 0, "Call Duration");

				}
				if (i == 5) {
					label = new Label(i, 0, "type");

				}

				sheet.addCell(label);
			}

			// Data rows start at 1 under the header. count grows only for matching calls, so the
			// rows stay contiguous even though the list holds other numbers.
			int count = 0;
			for (int i = 0; i < callLogDatas.size(); i++) {

				String numbers = callLogDatas.get(i).getNumber();

				if (numbers.equalsIgnoreCase(callLogData.getNumber())) {
					count++;

					String dateWithTime = simpleDateFormat
							.format(callLogDatas.get(i).getDate())
							.toString();
					// In a 20-character formatted value, the space sits at index 11 and the comma
					// at 10. The time is characters 12 to 19, and the date is characters 0 to 9,
					// which drops the comma.
					int spaceIndex = dateWithTime.indexOf(" ");

					String calledTime = dateWithTime
							.substring(spaceIndex + 1);
					String calledDate = dateWithTime.substring(0,
							(spaceIndex - 1));

					if (callLogDatas.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {
						type = "Incoming";
					} else if (callLogDatas.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
						type = "Outgoing";
					} else if (callLogDatas.get(i).getType() == CallLog.Calls.MISSED_TYPE
							|| callLogDatas.get(i).getType() == CallLog.Calls.REJECTED_TYPE) {
						// Rejected calls are labelled like missed ones. Any other type still gets
						// a row, with an empty type cell.
						type = "Miss call";
					} else {
						type = "";
					}
					// The same hour, minute and second split as getDurationString, done through
					// the shared fields. secondValue first holds the full duration and is then
					// overwritten with the remainder.
					secondValue = Long.parseLong(callLogDatas.get(i).getDuration());
					hourValue = secondValue / 3600;
					minuteValue = (secondValue % 3600) / 60;
					secondValue = secondValue % 60;

					String hours = hourValue < 10 ? "0" + hourValue : ""
							+ hourValue;
					String minutes = minuteValue < 10 ? "0" + minuteValue
							: "" + minuteValue;
					String seconds = secondValue < 10 ? "0" + secondValue : ""
							+ secondValue;
					String callDuration = hours + ":" + minutes + ":"
							+ seconds;

					// Writes the six cells in header order, one Label per column, on row count.
					for (int j = 0; j <= 5; j++) {
						if (j == 0) {
							label = new Label(j, count, callLogDatas.get(i)
									.getName());

						}
						if (j == 1) {
							label = new Label(j, count, callLogDatas.get(i)
									.getNumber());

						}
						if (j == 2) {
							label = new Label(j, count, calledDate);

						}
						if (j == 3) {
							label = new Label(j, count, calledTime);

						}
						if (j == 4) {
							label = new Label(j, count, callDuration);

						}
						if (j == 5) {
							label = new Label(j, count, type);

						}

						sheet.addCell(label);
					}

				}
			}
			// Cells reach the file only on write(), and close() must follow to release the file
			// before it is scanned or shared.
			workbook.write();
			workbook.close();
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The media-scan broadcast uses a plain file URI so that other apps can see the file.
			Uri uri = Uri.fromFile(new File(filepath));
			intent.setData(uri);
			context.sendBroadcast(intent);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("application/vnd.ms-excel");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Sharing goes through FileProvider instead. The authority is the package name plus a
			// fixed suffix and must match a provider declared in the manifest, and the read-grant
			// flag lets the receiving app open the file.
			i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".my.package.name.provider", new File(filepath)));
			startActivity(Intent.createChooser(i, "Send email..."));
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
	 * Selects and formats rows exactly as exportToExcel does, but writes them with opencsv to a
	 * fixed CSV path that each export overwrites. Only IOException is caught here, so a
	 * non-numeric duration throws NumberFormatException out to the dialog's click handler.
	 */
	private void exportToCSV() {
		try {

			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/callLog");

			if (!dir.exists()) {
				dir.mkdirs();
			}

			String filepath = dir.getAbsolutePath() + "/callLog_csv_.csv";

			CSVWriter csvWrite = new CSVWriter(new FileWriter(filepath));

			String header[] = { "Name", "Number", "Date", "Time",
					"Call Duration", "type" };

			// The header goes first. Matching rows are collected in memory and written together by
			// writeAll.
			csvWrite.writeNext(header);

			String type = "";

			List<String[]> data = new ArrayList<String[]>();
			for (int i = 0; i < callLogDatas.size(); i++) {

				String numbers = callLogDatas.get(i).getNumber();

				if (numbers.equalsIgnoreCase(callLogData.getNumber())) {

					String dateWithTime = simpleDateFormat
							.format(callLogDatas.get(i).getDate())
							.toString();
					int spaceIndex = dateWithTime.indexOf(" ");

					String calledTime = dateWithTime
							.substring(spaceIndex + 1);
					String calledDate = dateWithTime.substring(0,
							(spaceIndex - 1));

					if (callLogDatas.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {
						type = "Incoming";
					} else if (callLogDatas.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
						type = "Outgoing";
					} else if (callLogDatas.get(i).getType() == CallLog.Calls.MISSED_TYPE
							|| callLogDatas.get(i).getType() == CallLog.Calls.REJECTED_TYPE) {
						type = "Miss call";
					} else {
						type = "";
					}
					secondValue = Long.parseLong(callLogDatas.get(i).getDuration());
					hourValue = secondValue / 3600;
					minuteValue = (secondValue % 3600) / 60;
					secondValue = secondValue % 60;

					String hours = hourValue < 10 ? "0" + hourValue : ""
							+ hourValue;
					String minutes = minuteValue < 10 ? "0" + minuteValue
							: "" + minuteValue;
					String seconds = secondValue < 10 ? "0" + secondValue : ""
							+ secondValue;

					// Columns follow the header order. The duration is built inline with the same
					// two-digit padding as the spreadsheet.
					data.add(new String[]{ callLogDatas.get(i).getName(),
							callLogDatas.get(i).getNumber(), calledDate,
							calledTime, hours + ":" + minutes + ":"
									+ seconds, type });
				}

			}

			csvWrite.writeAll(data);

			// close flushes and closes the underlying FileWriter, so the file is complete before
			// it is scanned and shared.
			csvWrite.close();

			Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filepath));
			i.setData(uri);
			sendBroadcast(i);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// The file is shared as "text/csv" through the same FileProvider authority as the
			// spreadsheet export, with a read grant for the receiving app.
			sendIntent.setType("text/csv");
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".my.package.name.provider", new File(filepath)));
			startActivity(Intent.createChooser(sendIntent, "Send email..."));

		} catch (IOException e) {
			Log.e("Exception Exporting CSV file.", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Scratch values shared by both export loops. Each matched row overwrites all three before
	 * reading them, so no value carries over between rows.
	 */
	long secondValue = 0, minuteValue = 0, hourValue = 0;
}
