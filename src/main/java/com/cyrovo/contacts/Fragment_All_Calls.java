/*
 * Shows per-number call statistics and a pie chart for one contact. onCreateView reads the
 * selected entry from the host intent's "Log Number" extra and the full call log from the
 * "CallLogPreference" store, both as Gson JSON. It then tallies incoming, outgoing and missed
 * calls, plus total duration, for the entries with the same number. displayStatistic writes the
 * counts to the views and rebuilds yValues, xValues and colors with one slot per nonzero category,
 * and setDataForPieChart then turns those into chart entries, so the two must run in that order.
 * The call and message icons open the dialer and the SMS app for the number, and a banner ad loads
 * unless the ad-removal flag is stored.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.AppAdmob;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Fragment_All_Calls extends Fragment {
    private Gson gson;
    private PieChart mChart;
    private CallLogData callLogData ;
    private TextView txtName , txtNumber , txtIncoming , txtoutgoing , txtMissed , txtTotalCalls , txtDuration ;
    private ImageView img_photo ,imgCall , imgMessage;
    private SharedPreferences preferences ;
    private LinearLayout linearStatic ;
    /**
     * Read from the default preferences key contactIdentity; when it is false, the number replaces
     * the name and no photo is loaded.
     */
    private boolean showContact = true ;
    /**
     * Reset and refilled by the tally loop in onCreateView each time the view is built.
     */
    private int totalCalls = 0 , incoming = 0 , outgoing = 0, missed = 0 ;
    private long totalDuration = 0 ;
    /**
     * callLogDatas starts as an empty list, so the tally loop runs zero times when no log is
     * stored.
     */
    private ArrayList<CallLogData> callLogDatas = new ArrayList<>(), callLogDatasToShow , incomingCallLogDatas ,outgoingCallLogDatas , missedCallLogDatas ;
    private Call_SharedPreference call_sharedPreference ;
    private boolean Ad_Remove_Flag=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
        // These defaults for xValues and colors cover all three categories; displayStatistic
        // replaces them with arrays sized to the categories actually present.
        xValues[0] = getActivity().getResources().getString(R.string.incoming);
        xValues[1] = getActivity().getResources().getString(R.string.outgoing);
        xValues[2]= getActivity().getResources().getString(R.string.missed_call);
        for (int c : MY_COLORS) colors.add(c);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.all_calls, container, false);

        img_photo = v.findViewById(R.id.img_photo);
        txtName = v.findViewById(R.id.txtName);
        txtNumber = v.findViewById(R.id.txtNumber);
        txtIncoming = v.findViewById(R.id.txtIncomingValue);
        txtoutgoing = v.findViewById(R.id.txtOutgoingValue);
        txtMissed = v.findViewById(R.id.txtMissedValue);
        txtTotalCalls = v.findViewById(R.id.txtTotalCallsValue);
        txtDuration = v.findViewById(R.id.txtDurationValue);
        imgCall = v.findViewById(R.id.imgCall);
        imgMessage = v.findViewById(R.id.imgMessage);
        linearStatic = v.findViewById(R.id.linearStatic);

        showContact = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("contactIdentity",true);

        gson = new Gson();
        // The extra holds one CallLogData as JSON; when it is missing or empty, callLogData stays
        // null.
        String callLogObj = getActivity().getIntent().getStringExtra("Log Number") ;
        if(callLogObj != null && callLogObj.length() > 0)
            callLogData = gson.fromJson(callLogObj , CallLogData.class);
        preferences = getActivity().getSharedPreferences("CallLogPreference" , Context.MODE_PRIVATE);
        // The ad-removal flag comes from Call_SharedPreference, which is a different store from
        // CallLogPreference.
        Ad_Remove_Flag=call_sharedPreference.getBoolean("Ad_Remove_Count",false);
        try {
            // The TypeToken carries the generic ArrayList<CallLogData> type so Gson builds
            // CallLogData elements rather than maps; on a parse failure callLogDatas keeps its
            // previous value.
            Type type = new TypeToken<ArrayList<CallLogData>>() {
            }.getType();
            String logDetailsObj = preferences.getString("logDetailsArray", null);
            if (logDetailsObj != null && logDetailsObj.length() > 0)
                callLogDatas = gson.fromJson(logDetailsObj, type);
        }catch (Exception e){

        }

        if(!Ad_Remove_Flag){
            try {
                LinearLayout adContainer=v.findViewById(R.id.ad_view_container);
                AppAdmob.Companion.loadBannerAds(getActivity(),adContainer);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These lists are recreated each time the view is built, so categories are not added twice
        // when the view is recreated.
        call_data_list = new ArrayList<>();
        incomingCallLogDatas = new ArrayList<>();
        outgoingCallLogDatas = new ArrayList<>() ;
        missedCallLogDatas = new ArrayList<> ();

        totalDuration = 0 ;
        incoming = 0 ; outgoing = 0 ; missed = 0 ;
        // Requires callLogData to be set. Otherwise this loop throws. callLogDatas stays empty
        // when no call log is stored.
        for (int j = 0 ; j < callLogDatas.size() ; j ++ ){
            // Numbers are compared as plain strings ignoring case, so differently formatted forms
            // of the same number are counted separately.
            if(callLogDatas.get(j).getNumber().equalsIgnoreCase(callLogData.getNumber())){
                // The duration is stored as a string and must parse as a whole number; the sum is
                // treated as seconds by getDurationString.
                totalDuration = totalDuration + Long.parseLong(callLogDatas.get(j).getDuration())  ;
                // Rejected calls are counted as missed.
                if(callLogDatas.get(j).getType() == CallLog.Calls.INCOMING_TYPE) {
                    incomingCallLogDatas.add(callLogDatas.get(j));
                    incoming ++ ;
                } else if (callLogDatas.get(j).getType() == CallLog.Calls.OUTGOING_TYPE) {
                    outgoingCallLogDatas.add(callLogDatas.get(j)) ;
                    outgoing ++ ;
                } else if (callLogDatas.get(j).getType() == CallLog.Calls.MISSED_TYPE || callLogDatas.get(j).getType() == CallLog.Calls.REJECTED_TYPE){
                    missedCallLogDatas.add(callLogDatas.get(j)) ;
                    missed ++ ;
                }
            }
        }
        // Entries of any type other than incoming, outgoing, missed or rejected add to
        // totalDuration but not to totalCalls.
        totalCalls = incoming + outgoing + missed ;

        // This has to run before setDataForPieChart, which reads the arrays it rebuilds.
        displayStatistic();

        mChart =  v.findViewById(R.id.chart1);
        mChart.setRotationEnabled(true);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {
            }
        });
        setDataForPieChart();

        Animation animation = AnimationUtils.loadAnimation(getActivity() , R.anim.item_animation_fall_down);
        v.startAnimation(animation);

        return v;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example 3725 gives 1, 2 and
     * 5, shown as "01:02:05"; hours of 100 or more print in full.
     */
    private String getDurationString(long durationInSec){
        long hours = durationInSec / 3600 ;
        long minuites = ((durationInSec % 3600) / 60);
        long seconds = durationInSec % 60 ;

        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minuites < 10 ? "0" + minuites : "" + minuites)
                + ":" + (seconds< 10 ? "0" + seconds : "" + seconds);
    }

    private void displayStatistic (){
        // The photo is looked up by number; when there are no photo bytes, the image view keeps
        // its layout default.
        if(showContact){
            byte[]imgBits = ConstantData.getContactPhotoFromNumber(getActivity() , callLogData.getNumber());
            if(imgBits != null){
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBits , 0 , imgBits.length);
                img_photo.setImageBitmap(bitmap);
            }
        }

        if(showContact && callLogData.getName() != null && callLogData.getName().length() > 0)
            txtName.setText(callLogData.getName());
        else
            txtName.setText(callLogData.getNumber());

        txtNumber.setText(callLogData.getNumber());
        txtIncoming.setText("" + incoming);
        txtoutgoing.setText("" + outgoing);
        txtMissed.setText("" + missed);
        // Only nonzero categories are listed, in the fixed order incoming, outgoing, missed, so
        // the chart gets no empty slices.
        if(incoming!= 0)
            call_data_list.add(getActivity().getResources().getString(R.string.incoming));
        if(outgoing!= 0)
            call_data_list.add(getActivity().getResources().getString(R.string.outgoing));
        if(missed!= 0)
            call_data_list.add(getActivity().getResources().getString(R.string.missed_call));

        // Every item added above is one of the three labels, so count equals call_data_list.size()
        // and index i below stays within the new arrays.
        int count=0;
        for(int i=0;i<call_data_list.size();i++){
            if(call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.incoming))
                    || call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.outgoing))
                    ||call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.missed_call)) ){
                count++;
            }
        }

        yValues=new int[count];
        xValues=new String[count];
        colors = new ArrayList<>();
        // For example, incoming 2, outgoing 0 and missed 1 give call_data_list [incoming, missed],
        // yValues {2, 1} and colors MY_COLORS[0] then MY_COLORS[2], so each category keeps its own
        // color.
        for(int i=0;i<call_data_list.size();i++) {
            if (call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.incoming))) {
                yValues[i]=(incoming);
                xValues[i]=getActivity().getResources().getString(R.string.incoming);
                colors.add(MY_COLORS[0]);
            }else if(call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.outgoing))){
                yValues[i]=(outgoing);
                xValues[i]=getActivity().getResources().getString(R.string.outgoing);
                colors.add(MY_COLORS[1]);
            }else if (call_data_list.get(i).equalsIgnoreCase(getActivity().getResources().getString(R.string.missed_call))) {
                yValues[i]=(missed);
                xValues[i]=getActivity().getResources().getString(R.string.missed_call);
                colors.add(MY_COLORS[2]);
            }
        }

        txtTotalCalls.setText("" + totalCalls);
        txtDuration.setText(getDurationString(totalDuration));

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPerson();
            }
        });

        imgMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsPerson();
            }
        });
    }

    private void smsPerson() {
        try {
            // The smsto URI with an empty sms_body opens a blank message to the number; failures,
            // such as no app handling the intent, are only logged.
            Uri uri = Uri.parse("smsto:" + callLogData.getNumber());
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", "");
            startActivity(it);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }


    /**
     * Green, blue and red, used in displayStatistic for incoming, outgoing and missed.
     */
    public static final int[] MY_COLORS = {
            Color.rgb(70,175,78), Color.rgb(54,163,219),
            Color.rgb(201,63,55)
    };
    private int[]yValues=new int[3];
    private ArrayList<Integer>colors=new ArrayList<>();
    private String [] xValues=new String[3];
    /**
     * Each count in yValues becomes an Entry whose x-index is its position. It is paired with the
     * label at the same position in xValues and the color in colors, so the three must match in
     * order and length.
     */
    public void setDataForPieChart() {

        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < yValues.length; i++) {
            yVals1.add(new Entry(yValues[i], i));
        }

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < xValues.length; i++) {
            xVals.add(xValues[i]);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);
        // highlightValues(null) clears any previously selected slice, and invalidate then redraws
        // with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();
        mChart.setDescription("");
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }

    private ArrayList<String>call_data_list=new ArrayList<>();

    /**
     * Formats slice values as whole numbers with grouping separators in the default locale, for
     * example 1234 as "1,234".
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "" + mFormat.format(value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; any
     * failure to start it is ignored.
     */
    public void callPerson() {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + callLogData.getNumber()));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // SMS_PERSON retries the SMS action and CALL_PHONE retries the call action, each only when
        // the first permission was granted.
        switch (requestCode) {
            case ConstantData.SMS_PERSON:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    smsPerson();
                }
                break;
            case ConstantData.CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPerson();
                }
                break;
        }
    }
}
