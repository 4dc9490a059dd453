/*
 * Shows one day's PM readings hour by hour as a bar diagram with a side scale, plus the day's
 * highest and lowest values. initView builds the date from the intent, fills 24 zero slots and
 * draws an empty chart. initData then loads the data from the server, or from the local database
 * when there is no network or the request fails. Both loaders write into the shared lists and
 * planTemValue and then call updatePro, which rebuilds the diagram views and the max/min texts
 * from that state. The online loader sets slots by hour, so initView must have filled lists before
 * it runs.
 */
package com.pritarel.airdoctor.ui.record;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.HomeDiagram;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.DbUtils;
import com.pritarel.airdoctor.utils.NetworkUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @ClassName PMInfoDetailActivity
 * @Description 显示某一天各小时PM值的页面
 */
public class PMInfoDetailActivity extends BaseActivity {

    /**
     * linear hosts the hourly diagram and linearl its left-hand scale; both are emptied and
     * refilled on every updatePro call.
     */
    @BindView(R.id.temp_day_detail_linear)
    LinearLayout linear;
    @BindView(R.id.temp_day_detail_linearl)
    LinearLayout linearl;
    @BindView(R.id.temp_day_detail_max_tv)
    TextView tempMax;
    @BindView(R.id.temp_day_detail_min_tv)
    TextView tempMin;
    private String date; //日期
    private String todayMaxStr;//最高值文字
    private String todayMinStr;//最低值文字
    private String temp;//单位
    /**
     * Indexed by hour 0-23 and kept at 24 entries: the offline loader refills all 24, and the
     * online loader overwrites slots in place.
     */
    private List<Integer> lists; //各个小时的PM值
    /**
     * Holds only values from hours that have data; updatePro sorts it so its two ends give the
     * minimum and the maximum.
     */
    private List<Integer> listsTemp; // 全天
    /**
     * Starts at 500 in initView and is raised only by the online loader when a reading exceeds it,
     * so the scale never drops below 500.
     */
    private int planTemValue; //图表最大量程点值

    /**
     * @Description 从本地数据库查询当天各小时的数据
     */
    private void queryDateBaseOneDayRecords() {
        // Clearing first means lists ends with exactly 24 entries and listsTemp holds only this
        // load's values, whatever was there before.
        lists.clear();
        listsTemp.clear();
        // The database is keyed by the date with its dashes removed; the map is then read for
        // every hour 0-23, and the averages array is indexed the same way.
        Map<Integer, List<PmDataRecord>> hours = DbUtils.getDayRecordsByHour(date.replace("-", ""));
        int[] values = AppUtils.computeHourlyAverages(hours);

        for (int i = 0; i < 24; i++) {
            lists.add(values[i]);
            // As online, only the hours that have records count for the max/min texts.
            if (!hours.get(i).isEmpty()) {
                listsTemp.add(values[i]);
            }
        }
    }

    /**
     * @param date
     * @Description 日期获取日循环数据
     */
    private void queryRecordsByDay(String date) {
        // Without a valid token nothing is requested, so the chart stays as initView drew it.
        if (!BaseApp.getInstance().isTokenValid(mActivity)) {
            return;
        }

        String offset = AppUtils.getTimeZoneOffset();
        AirDoctorApi service = RetrofitClient.createService(AirDoctorApi.class);
        // bindUntilEvent ends the subscription on DESTROY, so callbacks stop once the activity is
        // destroyed.
        service.queryRecordsByDay("5", "1", offset, date)
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<JsonObject>>(mActivity, false) {
                    @Override
                    public void onSuccess(DataResponse<JsonObject> response) {
                        // A non-zero retCode or a null result leaves the chart unchanged;
                        // updatePro runs only when a records list came back.
                        if (response.getRetCode() == 0) {
                            final JsonObject result = response.getResult();
                            if (result != null) {
                                JsonArray list = result.get("recordsList").getAsJsonArray();
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        JsonElement obj = list.get(i);
                                        JsonObject objRecord = obj.getAsJsonObject();
                                        int tempValue = objRecord.get("value").getAsInt();
                                        String time = objRecord.get("time").getAsString();
                                        // The second space-separated token of the time is the hour
                                        // and is used as the slot index, so a token of "13" fills
                                        // slot 13; a repeated hour keeps the last value but adds
                                        // every value to listsTemp.
                                        String[] timess = time.split(" ");
                                        int hour = Integer.parseInt(timess[1]);
                                        lists.set(hour, tempValue);
                                        listsTemp.add(tempValue);
                                        // Readings above the current scale raise it so the tallest
                                        // bar fits: with a scale of 500, a reading of 620 makes it
                                        // 620.
                                        if (tempValue > planTemValue) {
                                            planTemValue = tempValue;
                                        }
                                    }
                                    updatePro();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base error handling, the local database is used instead and
                        // the chart is redrawn from it.
                        super.onError(e);
                        queryDateBaseOneDayRecords();
                        updatePro();
                    }
                });
    }

    /**
     * @Description 画表
     */
    private void updatePro() {
        // Old views are removed first, so repeated calls replace the diagram instead of stacking
        // new ones beside it.
        linear.removeAllViews();
        linearl.removeAllViews();
        // Sorting ascending puts the minimum at index 0 and the maximum at the end, which the
        // texts below read.
        Collections.sort(listsTemp);
        HomeDiagram homeTemperaturDiagram = new HomeDiagram(this, lists, planTemValue);
        HomeDiagramLeft homeDiagramLeft = new HomeDiagramLeft(this, planTemValue);
        linear.addView(homeTemperaturDiagram);
        linearl.addView(homeDiagramLeft);
        // When no hour has data, both texts show 0 instead of reading from an empty list.
        if (listsTemp.size() == 0) {
            tempMax.setText(todayMaxStr + "0" + temp);
            tempMin.setText(todayMinStr + "0" + temp);
            return;
        }
        tempMax.setText(todayMaxStr + listsTemp.get(listsTemp.size() - 1) + temp);
        tempMin.setText(todayMinStr + String.valueOf(listsTemp.get(0)) + temp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pminfo_detail;
    }

    @Override
    public void initData() {
        // Without a network the database is used directly; otherwise the server is asked, and the
        // database serves only as the error fallback.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            queryDateBaseOneDayRecords();
            updatePro();
        } else {
            queryRecordsByDay(date);
        }
    }

    @Override
    public void initView() {

        // The two-digit pattern pads single-digit days, so day 5 becomes "05".
        DecimalFormat df = new DecimalFormat("00");
        temp = getResources().getString(R.string.pm_per);
        todayMaxStr = getResources().getString(R.string.pminfodetail_pm25_max_record);
        todayMinStr = getResources().getString(R.string.pminfodetail_pm25_min_record);
        Intent intent = getIntent();
        if (intent != null) {
            // The "day" extra is a zero-based index sent as a string, so position 4 becomes day 5;
            // date is the month string, a dash and that two-digit day.
            int dayIndex = Integer.parseInt(intent.getStringExtra("day"));
            int day = dayIndex + 1;
            String month = intent.getStringExtra("month");
            date = month + "-" + df.format(day);
        }
        setTitle(date);
        lists = new ArrayList<>();
        listsTemp = new ArrayList<>();
        planTemValue = 500;
        // Seeds 24 zero slots so updatePro can draw an empty day at once and the online loader can
        // set slots by hour.
        for (int i = 0; i < 24; i++) {
            lists.add(0);
        }
        updatePro();
    }
}
