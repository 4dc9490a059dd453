/*
 * Shows one month of daily PM readings as a horizontal bar chart with a vertical scale on the
 * left, and lets the user step between months. initView sets the current month and reads the chart
 * ceiling from preferences (default 500). It also builds the adapter over a day list that it
 * shares with initData. initData fills that list from the server when a network is connected, and
 * from the local database when offline or when the request fails. Both loading paths raise the
 * ceiling when a reading exceeds it, and a REFRESH_RECORD event reloads the shown month.
 */
package com.pritarel.airdoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.adapter.TempRecordRVAdapter;
import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.db.SQLWork;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.ui.PMInfoDetailActivity;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.Util;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordFragment extends Fragment {

    @ViewInject(R.id.record_month)
    private TextView record_month;
    @ViewInject(R.id.record_recy_view)
    private RecyclerView record_recy_view;
    @ViewInject(R.id.record_recy_left)
    private LinearLayout record_recy_left;
    @ViewInject(R.id.record_right_add)
    private ImageView record_add_month;
    private SharedPreferences sp;
    /**
     * Displayed month as "yyyy-MM"; the loaders, the item click handler and the month buttons all
     * read or change it.
     */
    private String monthString;
    private SimpleDateFormat sdf;
    private HomeDiagramLeft left;
    /**
     * Current chart ceiling; it is replaced only by a larger totalPmValueTemp, so it never shrinks
     * while the fragment lives.
     */
    private int totalPmValue;
    /**
     * Largest value seen so far, starting from the ceiling, so a month of low readings keeps the
     * earlier scale.
     */
    private int totalPmValueTemp;
    /**
     * One value per day, where index 0 is day 1; the adapter holds this same list, so in-place
     * edits plus notifyDataSetChanged redraw the bars.
     */
    private ArrayList<Integer> lists;
    private TempRecordRVAdapter tempRecordRVAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        x.view().inject(this, rootView);
        sp = getActivity().getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", Context.MODE_PRIVATE);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        Calendar cal = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM");
        DecimalFormat df = new DecimalFormat("00");
        // Calendar.MONTH is zero-based, so month index 2 becomes 3 and DecimalFormat("00") pads it
        // to "03", giving "yyyy-03".
        monthString = cal.get(Calendar.YEAR) + "-" + df.format((cal.get(Calendar.MONTH) + 1));
        totalPmValue = sp.getInt(Util.PLAN_TOTAL_VALUE, 500);
        totalPmValueTemp = totalPmValue;
        lists = new ArrayList<Integer>();
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.MONTH, Integer.parseInt(monthString.split("-")[0]));

        // Guard against registering twice when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        record_recy_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tempRecordRVAdapter = new TempRecordRVAdapter(getActivity(), lists, totalPmValue);
        record_recy_view.setAdapter(tempRecordRVAdapter);
        tempRecordRVAdapter.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Intent intent = new Intent(getActivity(), PMInfoDetailActivity.class);
                    // The detail screen gets the month as "yyyyMM" and the zero-based bar position
                    // as the day, so the first bar sends "0".
                    String month = monthString.replace("-", "");
                    intent.putExtra("month", month);
                    intent.putExtra("day", position + "");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        });
        // Clear the container before adding the axis so only one scale is shown.
        record_recy_left.removeAllViews();
        left = new HomeDiagramLeft(getActivity(), totalPmValue);
        record_recy_left.addView(left);
    }

    private void initData() {
        record_month.setText(monthString);
        // Zero-fill one slot per day so days without records draw as zero and lists.set(time - 1,
        // ...) below always has a slot for a valid day.
        lists.clear();
        int length = Util.getDaysByYearMonth(monthString);
        for (int i = 0; i < length; i++) {
            lists.add(0);
        }
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            getDataFromDb();
        } else {
            // Captures the month at request time so the callback can tell whether the user has
            // moved on.
            final String month = monthString;
            ServerWork.getInstance(getActivity()).
                    getPmRecords("4", monthString, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String s) {
                            // A reply for a month the user has already left is dropped.
                            if (!month.equals(monthString)) {
                                return;
                            }
                            JSONObject dataJson = JSON.parseObject(s);
                            showLog("RecordFragment-------", s);
                            if (dataJson != null && dataJson.get("retCode").equals("0")) {
                                if (dataJson.getJSONObject("result") != null) {
                                    JSONArray array = dataJson.getJSONObject("result").getJSONArray("recordsList");
                                    if (array != null) {
                                        for (int i = 0; i < array.size(); i++) {
                                            JSONObject tempTimeJson = (JSONObject) array.get(i);
                                            // Takes the day from a "yyyy-MM-dd" time, so day 15
                                            // lands at index 14.
                                            int time = Integer.parseInt(tempTimeJson.getString("time").split("-")[2]);
                                            int value = tempTimeJson.getIntValue("value");
                                            if (value > totalPmValueTemp) {
                                                totalPmValueTemp = value;
                                            }
                                            lists.set(time - 1, value);
                                        }
                                        if (totalPmValueTemp > totalPmValue) {
                                            totalPmValue = totalPmValueTemp;
                                            record_recy_left.removeAllViews();
                                            left = null;
                                            left = new HomeDiagramLeft(getActivity(), totalPmValueTemp);
                                            record_recy_left.addView(left);
                                            // Rounds the bar maximum up to the next hundred above
                                            // the peak: 437 gives (4 + 1) * 100 = 500, and 500
                                            // gives 600. The left axis gets the unrounded peak.
                                            tempRecordRVAdapter.setMaxPro((totalPmValueTemp / 100 + 1) * 100);
                                        }
                                        // Re-enables the forward button that the latest-month
                                        // check may have disabled.
                                        record_add_month.setClickable(true);
                                        tempRecordRVAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // With no result object, the zero-filled list is still drawn
                                    // and the forward button re-enabled.
                                    record_add_month.setClickable(true);
                                    tempRecordRVAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            throwable.printStackTrace();
                            // A failed request falls back to locally stored records for the same
                            // month.
                            getDataFromDb();
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    }
            );
        }

    }

    private void getDataFromDb() {
        SQLWork sql = SQLWork.getInstance(getActivity());
        SQLiteDatabase db = sql.getConnection();
        Map<Integer, List<PMInfo>> listMap = sql.queryOneMonthAllPmRecord(monthString,
                db);
        // Turns the per-day map into an array; the loop then copies as many days as the map has
        // keys, replacing the zero-filled list.
        int[] dbDaysData = Util.getOneMonthPmRecord(listMap);
        lists.clear();
        for (int i = 0; i < listMap.size(); i++) {
            lists.add(dbDaysData[i]);
            if (dbDaysData[i] > totalPmValueTemp) {
                totalPmValueTemp = dbDaysData[i];
            }
        }
        // Closes the connection once the month has been read.
        if (db != null) {
            db.close();
        }
        // Same ceiling update as the server path, so both sources scale the chart alike.
        if (totalPmValueTemp > totalPmValue) {
            totalPmValue = totalPmValueTemp;
            record_recy_left.removeAllViews();
            left = null;
            left = new HomeDiagramLeft(getActivity(), totalPmValueTemp);
            record_recy_left.addView(left);
            tempRecordRVAdapter.setMaxPro((totalPmValueTemp / 100 + 1) * 100);
        }
        record_add_month.setClickable(true);
        tempRecordRVAdapter.notifyDataSetChanged();

    }

    @Event({R.id.record_left_del, R.id.record_right_add})
    private void onTestClick(View v) {
        // Each month button moves monthString by one month and reloads; the forward button also
        // stops at the current month.
        switch (v.getId()) {

            case R.id.record_left_del:
                try {
                    // Steps back one month; there is no lower limit.
                    monthString = Util.getLastMonth(monthString, 0, -1, 0);
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.record_right_add:
                try {
                    monthString = Util.getLastMonth(monthString, 0, 1, 0);
                    // Compares the first day of the new month with the first day of the current
                    // month, both parsed from "yyyy-MM"; a later month is undone, the toast is
                    // shown and the forward button is disabled until a load re-enables it.
                    if (sdf.parse(monthString).getTime() > sdf.parse(sdf.format(new Date())).getTime()) {
                        showToast(getString(R.string.record_month_already_latest));
                        monthString = Util.getLastMonth(monthString, 0, -1, 0);
                        record_month.setText(monthString);
                        record_add_month.setClickable(false);
                    } else {
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    // Called on the main thread when a String event is posted
    public void onEventMainThread(String str) {
        if (str.equals(Util.REFRESH_RECORD)) {
            if (isAdded()) {
                // Reloads after a one-second delay; isAdded is checked only when the reload is
                // posted, not when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        }
    }

    public void showToast(String str) {
        Toast.makeText(getActivity().getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    private void showLog(String tag, String str) {
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView so the bus stops delivering events to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        System.gc();
    }

}
