/*
 * Shows the missed and rejected calls for one phone number. onCreateView decodes the selected call
 * from the activity's intent extra "Log Number" and reads the saved log from the
 * "CallLogPreference" store. It splits the matching entries by type and builds a display list from
 * the missed ones, with null ad markers unless the "Ad_Remove_Count" flag is set. The inner
 * adapter turns null entries into ad placeholder rows (type 2) and calls into call rows (type 0),
 * using the fragment's showContact, drawableManager and getDurationString. onResume and
 * setUserVisibleHint replay the list's fall-down animation once onCreateView has set lstCallLog.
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

import androidx.annotation.Nullable;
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

public class Fragment_Missed_Calls extends Fragment {

    /**
     * Private store named "CallLogPreference"; "logDetailsArray" holds the full call log as a JSON
     * array.
     */
    private SharedPreferences preferences;
    private Gson gson;

    /**
     * All saved calls; stays empty when no log is stored or decoding fails.
     */
    private ArrayList<CallLogData> callLogDatas = new ArrayList<>();

    /**
     * The call this screen was opened for; only its number is used to select entries.
     */
    private CallLogData callLogData;
    private RecyclerView lstCallLog;
    private CallLogDetailAdapter callLogDetailAdapter;
    private ArrayList<CallLogData> incomingCallLogDatas;
    /**
     * Points at the missed list after sorting, the list this fragment presents.
     */
    private ArrayList<CallLogData> callLogDatasToShow;
    private ArrayList<CallLogData> outgoingCallLogDatas;
    private ArrayList<CallLogData> missedCallLogDatas;
    /**
     * Display list passed to the adapter: the missed calls plus null ad markers.
     */
    private ArrayList<CallLogData> missedCallLogDatas_Ads;
    private LinearLayout adView;
    private LinearLayout medium_rectangle_view;

    private DrawableManager drawableManager;
    /**
     * Chooses name and photo (true) or number only (false) per row, from the "contactIdentity"
     * default preference.
     */
    private boolean showContact = true;
    private int totalCalls = 0;
    /**
     * Per-type counts of matching calls, raised as each one is added to its list.
     */
    private int incoming = 0;
    private int outgoing = 0;
    private int missed = 0;
    /**
     * Sum in seconds of all matching calls' durations, across every type.
     */
    private long totalDuration = 0;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
    private UnifiedNativeAd nativeAd;
    private Call_SharedPreference call_sharedPreference;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.missed_calls, container, false);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
        showContact = sharedPreferences.getBoolean("contactIdentity", true);
        drawableManager = new DrawableManager();

        lstCallLog = view.findViewById(R.id.lstCallLog);
        gson = new Gson();
        // The selected call arrives as JSON under "Log Number"; an absent or empty extra leaves
        // callLogData unset.
        String callLog = getActivity().getIntent().getStringExtra("Log Number");

        if (callLog != null && callLog.length() > 0) {
            callLogData = gson.fromJson(callLog, CallLogData.class);
        }

        preferences = getActivity().getSharedPreferences("CallLogPreference",
                Context.MODE_PRIVATE);

        // Must be read before the display list loop below, which checks it to decide on ad
        // markers.
        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count",false);
        try {
            // TypeToken carries the full ArrayList<CallLogData> type to Gson; a plain ArrayList
            // class would decode elements as generic maps.
            Type listType = new TypeToken<ArrayList<CallLogData>>() {
            }.getType();
            String list = preferences.getString("logDetailsArray", null);
            if (list != null && list.length() > 0)
              callLogDatas = gson.fromJson(list, listType);
        } catch (Exception e) {
        }

        incomingCallLogDatas = new ArrayList<CallLogData>();
        outgoingCallLogDatas = new ArrayList<CallLogData>();
        missedCallLogDatas = new ArrayList<CallLogData>();
        missedCallLogDatas_Ads = new ArrayList<CallLogData>();

        // Zeroed first so only this pass's matches are summed.
        totalDuration =0;
        for (int i = 0; i < callLogDatas.size(); i++) {
            // Case-insensitive number match. Each matching duration must parse as a long, and a
            // matching call joins at most one type list.
            if (callLogDatas.get(i).getNumber().equalsIgnoreCase(callLogData.getNumber())) {

                totalDuration+=Long.parseLong(callLogDatas.get(i).getDuration());

                if (callLogDatas.get(i).getType() == CallLog.Calls.INCOMING_TYPE) {
                    incomingCallLogDatas.add(callLogDatas.get(i));
                    incoming++;
                } else if (callLogDatas.get(i).getType() == CallLog.Calls.OUTGOING_TYPE) {
                    outgoingCallLogDatas.add(callLogDatas.get(i));
                    outgoing++;
                } else if (callLogDatas.get(i).getType() == CallLog.Calls.MISSED_TYPE
                        || callLogDatas.get(i).getType() == CallLog.Calls.REJECTED_TYPE
                        ) {
                    missedCallLogDatas.add(callLogDatas.get(i));
                    missed++;
                }

            }
        }
        // This fragment shows only the missed list.
        callLogDatasToShow = missedCallLogDatas;
        Log.e("missedCallLogDatas.size ", "" + missedCallLogDatas.size());
        // For 12 missed calls with ads on, markers precede indices 0 and 10, giving 14 entries:
        // ad, 10 calls, ad, 2 calls.
        for (int i=0; i < missedCallLogDatas.size(); i++) {
            // a null entry marks an ad placeholder row, inserted before every tenth call
            if (!Ad_Remove_Flag) {

                if (i % 10 == 0) {
                    Log.e("i ", "" + i);
                    missedCallLogDatas_Ads.add(null);
                }
            }

            missedCallLogDatas_Ads.add(missedCallLogDatas.get(i));
        }
        // The adapter holds this same list object, so adapter positions index straight into
        // missedCallLogDatas_Ads.
        callLogDetailAdapter = new CallLogDetailAdapter(missedCallLogDatas_Ads);
        lstCallLog.setHasFixedSize(true);
        lstCallLog.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        lstCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstCallLog.setAdapter(callLogDetailAdapter);
        callLogDetailAdapter.notifyDataSetChanged();

        TextView txtNoLogs=view.findViewById(R.id.txtNoLogs);

        // Empty only when no missed calls matched, since markers are never added without a call
        // after them.
        if (missedCallLogDatas_Ads.size()==0){

            txtNoLogs.setVisibility(View.VISIBLE);
            lstCallLog.setVisibility(View.GONE);
        }
        else {
            txtNoLogs.setVisibility(View.GONE);
            lstCallLog.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public void onResume() {
        // Each resume replays the fall-down entry animation.
        runLayoutAnimation(lstCallLog);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when a pager shows this page, so swiping to the tab animates the list too.
        if (isVisibleToUser) {
            runLayoutAnimation(lstCallLog);
        }
    }
    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 59
     * gives 00:00:59 and 3661 gives 01:01:01; hours may exceed 24.
     */
    private String getDurationString(long seconds) {

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : ""
                + minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Adapter over the display list: null entries inflate the ad placeholder layout, and
     * CallLogData entries inflate and fill a call row.
     */
    public class CallLogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater layoutInflater;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
        private ArrayList<CallLogData> missedCallLogDatas_adpt;

        /**
         * Leaves the data list unset; onCreateView calls only the list-taking constructor.
         */
        public CallLogDetailAdapter() {

            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public CallLogDetailAdapter(ArrayList<CallLogData> missedCallLogDatas_Ads) {

            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.missedCallLogDatas_adpt = missedCallLogDatas_Ads;

        }

        @Override
        public int getItemCount() {
            return missedCallLogDatas_adpt.size();
        }

        /**
         * Null means ad placeholder (2), anything else a call row (0); these numbers must match
         * onCreateViewHolder's checks.
         */
        @Override
        public int getItemViewType(int position) {

            if (missedCallLogDatas_adpt.get(position) == null) {
                return 2;
            } else {
                return 0;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Only call rows are filled; ad placeholder rows keep their inflated layout.
            if (holder.getItemViewType() == 0) {

                final MyViewHolder viewHolder = (MyViewHolder) holder;


                    // Photo loading is wrapped so any exception swaps in the default icon and the
                    // row's text still gets bound.
                    try {
                        if (showContact) {
                            if (missedCallLogDatas_adpt.get(position).getUri() != null) {

                                drawableManager.fetchDrawablefromURI(getActivity(), missedCallLogDatas_adpt.get(position).getUri(), viewHolder.imgUser, false);

                            }
                        }
                    } catch (Exception e) {
                        viewHolder.imgUser.setImageResource(R.drawable.icon);
                    }

                    // Missed and rejected calls both show the missed-call icon; other types set
                    // none.
                    switch (missedCallLogDatas_adpt.get(position).getType()) {
                        case CallLog.Calls.INCOMING_TYPE:
                            viewHolder.imgIsIncoming.setImageResource(R.drawable.incoming_);
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            viewHolder.imgIsIncoming.setImageResource(R.drawable.outgoing_);
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            viewHolder.imgIsIncoming.setImageResource(R.drawable.missed_call);
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            viewHolder.imgIsIncoming.setImageResource(R.drawable.missed_call);
                            break;
                    }
                    // Uses the number as title when names are hidden or the name is missing or
                    // empty.
                    if (showContact && missedCallLogDatas_adpt.get(position).getName() != null && missedCallLogDatas_adpt.get(position).getName().length() > 0)
                        viewHolder.txtTitle.setText(missedCallLogDatas_adpt.get(position).getName());
                    else
                        viewHolder.txtTitle.setText(missedCallLogDatas_adpt.get(position).getNumber());

                    // Formatted with the adapter's own dd-MM-yyyy, HH:mm:ss pattern.
                    viewHolder.txtDateTime.setText(simpleDateFormat.format(missedCallLogDatas_adpt.get(position).getDate()).toString());
                    viewHolder.txtNumber.setText(missedCallLogDatas_adpt.get(position).getNumber());
                    // The stored duration is parsed from its string form to seconds before
                    // formatting.
                    viewHolder.txtDuration.setText(getDurationString(Long.parseLong(missedCallLogDatas_adpt.get(position).getDuration())));

            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Returns null for any type other than 2 or 0, which getItemViewType never produces.
            if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fl_adplaceholder, parent, false);

                return new MyViewHolderAds(v);
            } else if (viewType == 0) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_calllog, parent, false);
                Log.e("onCreateViewHolder", "");
                return new MyViewHolder(view);
            } else {
                return null;
            }


        }

        /**
         * Looks up a call row's views once when the row is inflated, so each bind reuses them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtTitle;
            TextView txtDuration;
            TextView txtNumber;
            TextView txtDateTime;
            ImageView imgUser;
            ImageView imgIsIncoming;

            public MyViewHolder(View convertView) {
                super(convertView);
                txtTitle = convertView.findViewById(R.id.txtTitle);
                txtNumber = convertView.findViewById(R.id.txtNumber);
                txtDateTime = convertView.findViewById(R.id.txtDateTime);
                txtDuration = convertView.findViewById(R.id.txtDuration);
                imgUser = convertView.findViewById(R.id.imgUser);
                imgIsIncoming = convertView.findViewById(R.id.imgIsIncoming);
                convertView.setTag(convertView);
            }

        }

        /**
         * Keeps the ad container from a fl_adplaceholder row.
         */
        public class MyViewHolderAds extends RecyclerView.ViewHolder {

            public LinearLayout fl_adplaceholder;

            public MyViewHolderAds(View itemView) {
                super(itemView);
                fl_adplaceholder = itemView.findViewById(R.id.fl_adplaceholder);

            }

        }
    }

    /**
     * True when ads are off, loaded from "Ad_Remove_Count" in onCreateView ahead of building the
     * display list.
     */
    private boolean Ad_Remove_Flag = false;

    /**
     * Sets the fall-down layout animation, then notifies the adapter so all children are laid out
     * again and the animation can be scheduled over them. It needs lstCallLog to exist with an
     * adapter set.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
