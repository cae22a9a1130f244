/*
 * Shows the incoming calls for one phone number. onCreateView decodes the selected call from the
 * activity's intent extra "Log Number" and loads the saved log from the "CallLogPreference" store.
 * It sorts the entries with a matching number into incoming, outgoing and missed lists, then
 * builds a display list with null ad markers unless the "Ad_Remove_Count" flag is set. The inner
 * adapter maps null entries to view type 2 and calls to view type 0, and fills call rows using the
 * fragment's showContact, drawableManager and getDurationString. onResume and setUserVisibleHint
 * replay a fall-down animation, relying on onCreateView having set lstCallLog and its adapter.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Fragment_Incoming extends Fragment {

    /**
     * Private store named "CallLogPreference"; its "logDetailsArray" key holds the whole call log
     * as one JSON array.
     */
    private SharedPreferences preferences;
    private Gson gson;

    /**
     * Every saved call, decoded from JSON; stays an empty list when nothing is stored or decoding
     * throws.
     */
    private ArrayList<CallLogData> callLogDatas = new ArrayList<>();

    /**
     * The call this screen was opened for; only its number is read, to pick the matching entries
     * from callLogDatas.
     */
    private CallLogData callLogData;
    private RecyclerView lstCallLog;
    private CallLogDetailAdapter callLogDetailAdapter;
    /**
     * Matching calls split by type; only the incoming list reaches the adapter in this fragment.
     */
    private ArrayList<CallLogData> incomingCallLogDatas;
    private ArrayList<CallLogData> outgoingCallLogDatas;
    private ArrayList<CallLogData> missedCallLogDatas;
    /**
     * Display list handed to the adapter: the incoming calls with null ad markers interleaved.
     */
    private ArrayList<CallLogData> incomingCallLogDatas_Ads;
    private ArrayList<CallLogData> callLogDatasToShow;
    private LinearLayout adView;
    private LinearLayout medium_rectangle_view;
    private MainActivity mainActivity;

    private DrawableManager drawableManager;
    /**
     * When true, rows show the contact name and photo; when false, only the number. Read from the
     * "contactIdentity" default preference, which defaults to true.
     */
    private boolean showContact = true;
    private int totalCalls = 0;
    /**
     * Per-type counts of matching calls, incremented alongside the list adds in onCreateView.
     */
    private int incoming = 0;
    private int outgoing = 0;
    private int missed = 0;
    private Call_SharedPreference call_sharedPreference;
    /**
     * Sum of the duration fields, in seconds, over every matching call whatever its type.
     */
    private long totalDuration = 0;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
        View view = inflater.inflate(R.layout.incoming_calls, container, false);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showContact = sharedPreferences.getBoolean("contactIdentity", true);
        drawableManager = new DrawableManager();
        TextView txtNoLogs = view.findViewById(R.id.txtNoLogs);
        lstCallLog = view.findViewById(R.id.lstCallLog);
        gson = new Gson();
        // The opening activity passes the selected call as JSON under "Log Number"; when it is
        // absent or empty, callLogData stays unset.
        String callLog = getActivity().getIntent().getStringExtra("Log Number");

        if (callLog != null && callLog.length() > 0) {
            callLogData = gson.fromJson(callLog, CallLogData.class);
        }

        preferences = getActivity().getSharedPreferences("CallLogPreference",
                Context.MODE_PRIVATE);

        // Read before the display list is built, because it decides whether ad markers are
        // inserted.
        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count",false);
        try {
            // The anonymous TypeToken subclass keeps the generic ArrayList<CallLogData> type so
            // Gson builds CallLogData elements rather than generic maps.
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
        incomingCallLogDatas_Ads = new ArrayList<CallLogData>();
        // Cleared before summing so the total covers only this pass over the log.
        totalDuration = 0;
        for (int i = 0; i < callLogDatas.size(); i++) {
            // Numbers compare case-insensitively. Each match adds its duration, which must parse
            // as a long, and then lands in at most one list by type.
            if (callLogDatas.get(i).getNumber().equalsIgnoreCase(callLogData.getNumber())) {

                totalDuration += Long.parseLong(callLogDatas.get(i).getDuration());

                // Rejected calls are grouped with missed ones; any other type still counts toward
                // totalDuration but enters no list.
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
        callLogDatasToShow = incomingCallLogDatas;

        Log.e("incomingCallLogDatas.size ", "" + incomingCallLogDatas.size());
        // With 25 incoming calls and ads enabled, nulls go in before indices 0, 10 and 20. That
        // gives 28 entries: ad, 10 calls, ad, 10 calls, ad, 5 calls. With ads removed, the list is
        // a plain copy.
        for (int i = 0; i < incomingCallLogDatas.size(); i++) {
            // a null entry marks an ad placeholder row, inserted before every tenth call
            if (!Ad_Remove_Flag) {
                if (i % 10 == 0) {
                    Log.e("i ", "" + i);
                    incomingCallLogDatas_Ads.add(null);
                }
            }


            incomingCallLogDatas_Ads.add(incomingCallLogDatas.get(i));
        }


        Log.e("incomingCallLogDatas_Ads.size ", "" + incomingCallLogDatas_Ads.size());
        // The adapter keeps this same list object, not a copy, so its positions line up with
        // incomingCallLogDatas_Ads.
        callLogDetailAdapter = new CallLogDetailAdapter(incomingCallLogDatas_Ads);
        // Tells RecyclerView that changes to items do not resize the list view itself, so it can
        // skip relayout of its parent.
        lstCallLog.setHasFixedSize(true);
        lstCallLog.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        lstCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstCallLog.setAdapter(callLogDetailAdapter);
        callLogDetailAdapter.notifyDataSetChanged();

        // Empty only when there are no incoming calls, since ad markers are added only alongside
        // calls.
        if (incomingCallLogDatas_Ads.size() == 0) {

            txtNoLogs.setVisibility(View.VISIBLE);
            lstCallLog.setVisibility(View.GONE);
        } else {
            txtNoLogs.setVisibility(View.GONE);
            lstCallLog.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public void onResume() {
        // Replays the entry animation each time the fragment resumes.
        runLayoutAnimation(lstCallLog);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            runLayoutAnimation(lstCallLog);
        }
    }

    /**
     * Formats seconds as HH:MM:SS, each field zero-padded to two digits, with hours not capped at
     * 24. For example, 3725 gives 01:02:05 and 90000 gives 25:00:00.
     */
    private String getDurationString(long seconds) {

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : ""
                + minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Binds the display list to rows. A null entry gets the ad placeholder layout and a
     * CallLogData entry gets a call row showing icon, title, number, date and duration.
     */
    public class CallLogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater layoutInflater;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
        private ArrayList<CallLogData> incomingCallLogDatas_adpt;

        /**
         * Leaves the data list unset; onCreateView uses only the constructor that takes a list.
         */
        public CallLogDetailAdapter() {

            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public CallLogDetailAdapter(ArrayList<CallLogData> incomingCallLogDatas_Ads) {

            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.incomingCallLogDatas_adpt = incomingCallLogDatas_Ads;

        }

        @Override
        public int getItemCount() {
            return incomingCallLogDatas_adpt.size();
        }

        /**
         * Null entries become type 2 (ad placeholder) and everything else type 0 (call row);
         * onCreateViewHolder and onBindViewHolder use these same two numbers.
         */
        @Override
        public int getItemViewType(int position) {
            if (incomingCallLogDatas_adpt.get(position) == null) {
                return 2;
            } else {
                return 0;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Ad rows are left as inflated; only call rows get data bound.
            if (holder.getItemViewType() == 0) {

                final MyViewHolder viewHolder = (MyViewHolder) holder;


                try {
                    // A failure while loading the contact photo is caught here so the row falls
                    // back to the default icon and binding continues.
                    try {
                        if (showContact) {
                            if (incomingCallLogDatas_adpt.get(position).getUri() != null) {

                                drawableManager.fetchDrawablefromURI(getActivity(), incomingCallLogDatas_adpt.get(position).getUri(), viewHolder.imgUser, true);


                            }
                        }
                    } catch (Exception e) {
                        viewHolder.imgUser.setImageResource(R.drawable.icon);
                    }

                    // Rejected calls share the missed-call icon; a type outside these four sets no
                    // icon.
                    switch (incomingCallLogDatas_adpt.get(position).getType()) {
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
                    // Falls back to the number when names are hidden or the stored name is null or
                    // empty.
                    if (showContact && incomingCallLogDatas_adpt.get(position).getName() != null && incomingCallLogDatas_adpt.get(position).getName().length() > 0)
                        viewHolder.txtTitle.setText(incomingCallLogDatas_adpt.get(position).getName());
                    else
                        viewHolder.txtTitle.setText(incomingCallLogDatas_adpt.get(position).getNumber());

                    // Uses the adapter's own dd-MM-yyyy, HH:mm:ss formatter.
                    viewHolder.txtDateTime.setText(simpleDateFormat.format(incomingCallLogDatas_adpt.get(position).getDate()).toString());
                    viewHolder.txtNumber.setText(incomingCallLogDatas_adpt.get(position).getNumber());
                    // If the duration fails to parse, the outer catch swallows the exception and
                    // this field keeps whatever the view already showed.
                    viewHolder.txtDuration.setText(getDurationString(Long.parseLong(incomingCallLogDatas_adpt.get(position).getDuration())));
                } catch (Exception ex) {

                }
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than 0 or 2 yields null; getItemViewType produces only those
            // two.
            if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fl_adplaceholder, parent, false);

                return new MyViewHolderAds(v);
            } else if (viewType == 0) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_calllog, parent, false);
                return new MyViewHolder(view);
            } else {
                return null;
            }


        }

        /**
         * Caches the call row's views once per inflated row so binding does no lookups.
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
         * Holds the ad container found in rows inflated from fl_adplaceholder.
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
     * True when ads are turned off. It is set from "Ad_Remove_Count" in onCreateView before the
     * display list is built.
     */
    private boolean Ad_Remove_Flag = false;

    /**
     * Attaches the fall-down layout animation, then notifies the adapter so every child is laid
     * out again and the scheduled animation runs across them. The list must already have an
     * adapter.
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
