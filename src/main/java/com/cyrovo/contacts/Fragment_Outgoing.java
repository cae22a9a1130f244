/*
 * Shows the outgoing calls for one phone number, taken as JSON from the hosting activity's "Log
 * Number" intent extra. onCreateView loads the whole saved call log, a JSON array under
 * "logDetailsArray" in the "CallLogPreference" preferences, and sorts the entries matching that
 * number into per-type lists while summing their durations. Only the outgoing list reaches the
 * screen: it is copied into a second list with null placeholders for ad rows unless the stored
 * ad-removal flag is set. The inner adapter picks a row layout per entry, with null giving the ad
 * placeholder. onResume and setUserVisibleHint replay a fall-down layout animation on the list.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.DrawableManager;
import com.cyrovo.contacts.indexablelistview.DividerItemDecoration;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Fragment_Outgoing extends Fragment {
	/**
	 * Read from the default preference "contactIdentity"; when false, rows show the number instead
	 * of the contact name and skip the photo lookup.
	 */
	private boolean showContact = true;
	private RecyclerView lstCallLog;
	private CallLogDetailAdapter callLogDetailAdapter;
	private DrawableManager drawableManager;
	private Gson gson;
	private CallLogData callLogData;
	private ArrayList<CallLogData> callLogDatas = new ArrayList<>();
	private ArrayList<CallLogData> callLogDatasToShow;
	private ArrayList<CallLogData> incomingCallLogDatas;
	/**
	 * The _Ads list is the very list the adapter holds, so changing it changes what the adapter
	 * shows; its null entries are ad slots.
	 */
	private ArrayList<CallLogData> outgoingCallLogDatas, outgoingCallLogDatas_Ads;
	private ArrayList<CallLogData> missedCallLogDatas;
	private LinearLayout adView;
	private SharedPreferences preferences;

	/**
	 * Per-type counts of entries matching the shown number, incremented alongside the lists in
	 * onCreateView.
	 */
	private int totalCalls = 0;
	private int incoming = 0;
	private int outgoing = 0;
	private int missed = 0;
	private UnifiedNativeAd nativeAd;
	private LinearLayout medium_rectangle_view;
	private Call_SharedPreference call_sharedPreference;

	/**
	 * Sum of the parsed durations of every matching entry of any type, reset to 0 before each
	 * rebuild.
	 */
	private long totalDuration = 0;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"dd-MM-yyyy, HH:mm:ss");

    private boolean Ad_Remove_Flag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
		View callLogView = inflater.inflate(R.layout.outgoing_calls, container, false);
		showContact = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean("contactIdentity", true);
		drawableManager = new DrawableManager();
		lstCallLog = callLogView.findViewById(R.id.lstCallLog);
		gson = new Gson();
		// The decoded entry is the match key for the loop below, which compares against its
		// number.
		String callLogString = getActivity().getIntent().getStringExtra(
				"Log Number");
		if (callLogString != null && callLogString.length() > 0) {
			callLogData = gson
					.fromJson(callLogString, CallLogData.class);
		}
		preferences = getActivity().getSharedPreferences("CallLogPreference",
				Context.MODE_PRIVATE);

        Ad_Remove_Flag=call_sharedPreference.getBoolean("Ad_Remove_Count",false);


		// Any parse failure is swallowed, so callLogDatas keeps its previous value, an empty list
		// on first creation, and the loop simply finds nothing new.
		try {
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// CallLogData objects instead of generic maps.
			Type typeCallLog = new TypeToken<ArrayList<CallLogData>>() {
			}.getType();
			String callLogDatasString = preferences.getString(
					"logDetailsArray", null);
			if (callLogDatasString != null && callLogDatasString.length() > 0) {
				callLogDatas = gson.fromJson(callLogDatasString, typeCallLog);
			}
		} catch (Exception exception) {

		}
		// The lists are recreated on each onCreateView so a rebuilt view does not repeat rows from
		// the last build.
		incomingCallLogDatas = new ArrayList<CallLogData>();
		outgoingCallLogDatas = new ArrayList<CallLogData>();
		missedCallLogDatas = new ArrayList<CallLogData>();
		outgoingCallLogDatas_Ads = new ArrayList<>();
		totalDuration = 0;
		for (int index = 0; index < callLogDatas.size(); index++) {
			// Numbers match only as identical text apart from letter case, so the same number
			// stored in a different format is not counted.
			if (callLogDatas
					.get(index)
					.getNumber()
					.equalsIgnoreCase(callLogData.getNumber())) {
				totalDuration += Long.parseLong(callLogDatas.get(index)
						.getDuration());
				if (callLogDatas.get(index).getType() == CallLog.Calls.INCOMING_TYPE) {
					incomingCallLogDatas.add(callLogDatas.get(index));
					incoming++;
				} else if (callLogDatas.get(index).getType() == CallLog.Calls.OUTGOING_TYPE) {
					outgoingCallLogDatas.add(callLogDatas.get(index));
					outgoing++;
				} else if (callLogDatas.get(index).getType() == CallLog.Calls.MISSED_TYPE
						|| callLogDatas.get(index).getType() == CallLog.Calls.REJECTED_TYPE) {
					missedCallLogDatas.add(callLogDatas.get(index));
					missed++;
				}
			}
		}
		callLogDatasToShow = new ArrayList<CallLogData>();
		Log.e("outgoingCallLogDatas.size ", outgoingCallLogDatas.size() + "");
		// With ads on, 25 outgoing entries give nulls at i = 0, 10 and 20, so the list becomes
		// null, e0..e9, null, e10..e19, null, e20..e24: 28 rows.
		for (int i = 0; i < outgoingCallLogDatas.size(); i++) {
            // A null entry marks an ad slot before every tenth row
            if (!Ad_Remove_Flag) {
                if (i % 10 == 0) {
                    Log.e("i ", i + "");
                    outgoingCallLogDatas_Ads.add(null);
                }
            }
			outgoingCallLogDatas_Ads.add(outgoingCallLogDatas.get(i));

		}
		callLogDetailAdapter = new CallLogDetailAdapter(outgoingCallLogDatas_Ads);
		lstCallLog.setHasFixedSize(true);
		lstCallLog.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		lstCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));
		lstCallLog.setAdapter(callLogDetailAdapter);
		callLogDetailAdapter.notifyDataSetChanged();

		TextView txtNoLogs = callLogView.findViewById(R.id.txtNoLogs);
		// The list is empty only when no outgoing entry matched, because nulls are added only
		// alongside real entries.
		if (outgoingCallLogDatas_Ads.size() == 0) {
			txtNoLogs.setVisibility(View.VISIBLE);
			lstCallLog.setVisibility(View.GONE);
		} else {
			txtNoLogs.setVisibility(View.GONE);
			lstCallLog.setVisibility(View.VISIBLE);
		}
		return callLogView;
	}

	@Override
	public void onResume() {
		// Relies on lstCallLog having been set in onCreateView.
		runLayoutAnimation(lstCallLog);
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Replays the animation each time the fragment is reported visible, not only on resume.
		if (isVisibleToUser) {
			runLayoutAnimation(lstCallLog);
		}
	}

	/**
	 * Treats duration as seconds: 3725 gives h = 1, m = 2, s = 5, so "01:02:05"; hours of 100 or
	 * more print all their digits.
	 */
	private String getDurationString(long duration) {
		long h = duration / 3600;
		long m = (duration % 3600) / 60;
		long s = duration % 60;
		return ((h < 10 ? "0" + h : h + "") + ":"
				+ (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s
				: s + ""));
	}

	private void runLayoutAnimation(final RecyclerView recyclerView) {
		final Context context = recyclerView.getContext();
		final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
				context, R.anim.layout_animation_fall_down);

		recyclerView.setLayoutAnimation(controller);
		// Rebinding every row makes the children lay out again, which scheduleLayoutAnimation
		// needs in order to animate them.
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.scheduleLayoutAnimation();
	}

	public class CallLogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private LayoutInflater layoutInflater;
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
		private ArrayList<CallLogData> outgoingCallLogDatas_adpt;

		public CallLogDetailAdapter() {
			layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Keeps the caller's list reference instead of copying it.
		 */
		public CallLogDetailAdapter(
				ArrayList<CallLogData> outgoingCallLogDatas_Ads) {
			layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			this.outgoingCallLogDatas_adpt = outgoingCallLogDatas_Ads;

		}

		@Override
		public int getItemCount() {
			return outgoingCallLogDatas_adpt.size();
		}

		/**
		 * The codes 2 and 0 must match the cases in onCreateViewHolder and onBindViewHolder.
		 */
		@Override
		public int getItemViewType(int position) {
			if (outgoingCallLogDatas_adpt.get(position) == null) {
				return 2;
			} else {
				return 0;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 0:
					MyViewHolder holder_item = (MyViewHolder) holder;
					// An exception anywhere in this block stops binding the rest of the row,
					// leaving the remaining fields as the recycled view last showed them.
					try {
						try {
							if (showContact
									&& outgoingCallLogDatas_adpt.get(position).getUri() != null) {
								drawableManager
										.fetchDrawablefromURI(
												getActivity(),
												outgoingCallLogDatas_adpt
														.get(position).getUri(),
												holder_item.imgUser, false);
							}
						} catch (Exception ex) {
							holder_item.imgUser
									.setImageResource(R.drawable.icon);
						}

						switch (outgoingCallLogDatas_adpt.get(position)
								.getType()) {
							case CallLog.Calls.OUTGOING_TYPE:
								holder_item.imgIsIncoming
										.setImageResource(R.drawable.outgoing_);
								break;
							case CallLog.Calls.INCOMING_TYPE:
								holder_item.imgIsIncoming
										.setImageResource(R.drawable.incoming_);
								break;
							case CallLog.Calls.MISSED_TYPE:
							case CallLog.Calls.REJECTED_TYPE:
								holder_item.imgIsIncoming
										.setImageResource(R.drawable.missed_call);
								break;
						}

						// The name is shown only when contact display is on and the name is
						// non-empty; otherwise the number takes its place.
						if (showContact
								&& outgoingCallLogDatas_adpt.get(position)
								.getName() != null
								&& outgoingCallLogDatas_adpt.get(position)
								.getName().length() > 0) {
							holder_item.txtTitle
									.setText(outgoingCallLogDatas_adpt.get(
											position).getName());
						} else {
							holder_item.txtTitle
									.setText(outgoingCallLogDatas_adpt.get(
											position).getNumber());
						}

						holder_item.txtDateTime.setText(simpleDateFormat.format(
								outgoingCallLogDatas_adpt.get(position)
										.getDate()).toString());
						holder_item.txtNumber
								.setText(outgoingCallLogDatas_adpt.get(position)
										.getNumber());
						// The stored duration string is parsed as whole seconds; a non-numeric
						// value throws into the outer catch.
						holder_item.txtDuration
								.setText(getDurationString(Long
										.parseLong(outgoingCallLogDatas_adpt
												.get(position).getDuration())));
					} catch (Exception ex) {
					}

					break;
				case 2:
					// Ad slots bind nothing here, so the placeholder layout stays as inflated.
					break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			switch (viewType) {
				case 0:
					View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_calllog, parent, false);
					Log.e("onCreateViewHolder", "");
					return new MyViewHolder(v);

				case 2:
					View viewgoogle = LayoutInflater.from(parent.getContext()).inflate(R.layout.fl_adplaceholder, parent, false);
					return new MyViewHolderAds(viewgoogle);
			}

			return null;
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView txtTitle, txtNumber, txtDateTime, txtDuration;
			ImageView imgUser, imgIsIncoming;

			public MyViewHolder(View rowView) {
				super(rowView);
				txtTitle = rowView.findViewById(R.id.txtTitle);
				txtNumber = rowView.findViewById(R.id.txtNumber);
				txtDateTime = rowView.findViewById(R.id.txtDateTime);
				txtDuration = rowView.findViewById(R.id.txtDuration);
				imgUser = rowView.findViewById(R.id.imgUser);
				imgIsIncoming = rowView.findViewById(R.id.imgIsIncoming);
				// The row view is tagged with itself.
				rowView.setTag(rowView);
			}
		}

		public class MyViewHolderAds extends RecyclerView.ViewHolder {
			public LinearLayout fl_adplaceholder;

			public MyViewHolderAds(View v) {
				super(v);
				// itemView is the same view passed in as v.
				fl_adplaceholder = itemView.findViewById(R.id.fl_adplaceholder);
			}
		}


	}
}
