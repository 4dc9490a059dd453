/*
 * Shows one day of PM readings as 24 hourly bars, with the day's highest and lowest readings as
 * text. onCreate builds the date from the extras; initView fills 24 zero slots and draws once;
 * initData then loads real values from the server, or from the local database when offline or when
 * the request fails, and redraws. lists holds the 24 per-hour values for the diagram, and
 * listsTemp holds the raw values used for min/max. planTemValue is the diagram's upper scale and
 * only grows.
 */
package com.pritarel.airdoctor.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.customview.HomeDiagram;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.db.SQLWork;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PMInfoDetailActivity extends BaseActivity {

    @ViewInject(R.id.temp_day_detail_linear)
    private LinearLayout linear;
    @ViewInject(R.id.temp_day_detail_linearl)
    private LinearLayout linearl;
    @ViewInject(R.id.temp_day_detail_max_tv)
    private TextView tempMax;
    @ViewInject(R.id.temp_day_detail_min_tv)
    private TextView tempMin;
    private List<Integer> lists;
    private List<Integer> listsTemp;
    private String date;
    private int planTemValue;
    private String todayMaxStr;
    private String todayMinStr;
    private String temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pminfo_detail);
        x.view().inject(this);
        DecimalFormat df = new DecimalFormat("00");
        temp = getResources().getString(R.string.pm_per);
        todayMaxStr = getResources().getString(R.string.pminfodetail_pm25_max_record);
        todayMinStr = getResources().getString(R.string.pminfodetail_pm25_min_record);
        Intent intent = getIntent();
        if (intent != null) {
            // The "day" extra is incremented by one and padded to two digits, so "4" becomes "05",
            // which is appended to the month extra to form the date.
            int day = Integer.parseInt(intent.getStringExtra("day")) + 1;
            date = intent.getStringExtra("month") + df.format(day);
        }
        setHeadView(R.drawable.common_return_button, null, date, 0, "", null, null);

        this.initView();
        this.initData();

    }

    private void initView() {

        lists = new ArrayList<Integer>();
        listsTemp = new ArrayList<Integer>();

        // Starting scale of 500; any larger reading raises it so the tallest bar still fits.
        planTemValue = 500;

        // 24 zero slots are needed before the server path uses lists.set(hour, value).
        for (int i = 0; i < 24; i++) {
            lists.add(00);
        }

        this.updatePro();

    }

    private void updatePro() {

        linear.removeAllViews();
        linearl.removeAllViews();

        // Sorting ascending puts the minimum first and the maximum last for the text below.
        Collections.sort(listsTemp);

        linear.addView(new HomeDiagram(this, lists, planTemValue));
        linearl.addView(new HomeDiagramLeft(this, planTemValue));
        // With no readings, both texts show 0.
        if (listsTemp.size() == 0) {
            tempMax.setText(todayMaxStr + 0 + temp);
            tempMin.setText(todayMinStr + 0 + temp);
        } else {
            tempMax.setText(todayMaxStr + String.valueOf(listsTemp.get(listsTemp.size() - 1)) + temp);
            tempMin.setText(todayMinStr + String.valueOf(listsTemp.get(0)) + temp);
        }

    }

    private void initData() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            queryDateBaseOneDayRecords();
            this.updatePro();
        } else {
            // The "5" argument and the date are passed to the detail request; the diagram keeps
            // its zero slots until the response arrives.
            ServerWork.getInstance(this).getPmDetailRecords("5", date, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // On a failed request the local database is used instead, as in the offline
                    // path.
                    queryDateBaseOneDayRecords();
                    updatePro();

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String s) {
                    JSONObject obj = JSON.parseObject(s);
                    showLog("PMInfoDetailActivity--", s);
                    if (obj != null) {
                        if (obj.get("retCode").equals("0")) {
                            if (obj.getJSONObject("result") != null) {
                                JSONArray array = obj.getJSONObject("result").getJSONArray("recordsList");
                                if (array != null) {
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        // The part after the first space in "time" is the hour and
                                        // is used as the slot index, e.g. "... 13" sets slot 13.
                                        int time = Integer.parseInt(object.getString("time").split(" ")[1]);
                                        int value = object.getIntValue("value");
                                        lists.set(time, value);
                                        listsTemp.add(value);

                                        if (value > planTemValue) {
                                            planTemValue = value;
                                        }

                                    }
                                    updatePro();
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * 查询DateBase一天的数据记录
     */
    private void queryDateBaseOneDayRecords() {
        // Both lists are cleared and refilled with 24 hourly values, so the diagram always gets
        // one value per hour.
        lists.clear();
        listsTemp.clear();
        SQLWork sql =SQLWork.getInstance(this);
        SQLiteDatabase database = sql.getConnection();
        Map<Integer, List<PMInfo>> listMap = sql.queryOneDayAllPmRecords(date, database);
        int[] dayHourRecordses = Util.getOneDayPmRecordByHour(listMap);
        for (int i = 0; i < 24; i++) {
            lists.add(dayHourRecordses[i]);
            listsTemp.add(dayHourRecordses[i]);

        }

        // The connection is closed only when getConnection returned one.
        if (database != null) {
            database.close();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();

    }
}
