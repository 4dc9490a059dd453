/*
 * Shows the home screen: a live particulate reading drawn as an arc gauge, a diagram of per-minute
 * records, sensor figures, battery and Bluetooth state, and a paged daily weather forecast. Values
 * come from saved preferences at start, from server or local database records loaded on background
 * threads, and from byte or int arrays posted on the EventBus. Each path that changes the readings
 * or the record list ends in updateProgress, which posts to the UI thread and rebuilds the three
 * drawing views from the current fields. initView must run before initData, since it creates the
 * formatters, lists and adapter that the loaders use. Unsent local records are uploaded in batches
 * from a thread started in initView.
 */
package com.pritarel.airdoctor.ui.home;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.DailyForcase;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.HomeArc;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.customview.HomeMinutesDiagram;
import com.pritarel.airdoctor.greenDao.PmInfoTableDao;
import com.pritarel.airdoctor.ui.adapter.WeatherVPAdapter;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.DbUtils;
import com.pritarel.airdoctor.utils.NetworkUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.home_title_batt_img)
    ImageView home_title_batt_img;
    @BindView(R.id.home_title_ble_img)
    ImageView home_title_ble_img;
    @BindView(R.id.home_wea_ind_rgs)
    RadioGroup wea_ind_rgs;
    @BindView(R.id.home_weather_viewpager)
    ViewPager home_weather_viewpager;
    @BindView(R.id.linearl)
    LinearLayout linearl;
    @BindView(R.id.home_pm1_tv)
    TextView home_pm1_tv;
    @BindView(R.id.home_pm10_tv)
    TextView home_pm10_tv;
    @BindView(R.id.home_kl_tv)
    TextView home_kl_tv;
    @BindView(R.id.home_arc)
    LinearLayout arc;
    @BindView(R.id.linear)
    LinearLayout linear;
    @BindView(R.id.temp_bottom_hscrollview)
    HorizontalScrollView temp_bottom_hscrollview;

    private WeatherVPAdapter weatherVPAdapter;
    private int pm1, pm10, pmkl, pm25;//pm1 pm10 pm2.5 k/l
    private ArrayList<DailyForcase.DailyForecastListEntity> listEntities;
    private HomeArc arcView;
    private HomeDiagramLeft homeDiagramLeft;
    private HomeMinutesDiagram homeMinutesLinear;
    /**
     * Record list drawn by the minute diagram; the same list object is handed to each new
     * HomeMinutesDiagram, so loaders clear and refill it in place rather than replacing it.
     */
    private List<PmDataRecord> datas;
    /**
     * sdf gives a yyyyMMdd day number for comparing forecast dates; sdf1 gives a yyyyMMddHHmm
     * minute string for the database query.
     */
    private SimpleDateFormat sdf, sdf1;
    /**
     * Scale maximum for both diagrams: restored from preferences, and afterwards only raised,
     * never lowered, when server records exceed it.
     */
    private int totalPmValue;
    /**
     * Key of the previous server record during parsing, so consecutive records with the same time
     * are added once; reset to null after each parse.
     */
    private String tempTime;
    private long lastPminfoTime;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public void initView() {
        //注册广播
        EventBus.getDefault().register(this);
        sdf = new SimpleDateFormat("yyyyMMdd");
        sdf1 = new SimpleDateFormat("yyyyMMddHHmm");
        // Deferred with post so the jump to the right edge runs after the current pass, once the
        // content has a width.
        temp_bottom_hscrollview.post(new Runnable() {
            @Override public void run() {
                temp_bottom_hscrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });
        listEntities = new ArrayList<>();
        weatherVPAdapter = new WeatherVPAdapter(getActivity(), listEntities);
        home_weather_viewpager.setAdapter(weatherVPAdapter);
        home_weather_viewpager.addOnPageChangeListener(this);
        ((RadioButton) wea_ind_rgs.getChildAt(0)).setChecked(true);
        home_title_ble_img.setOnClickListener(this);
        lastPminfoTime = UserPrefs.getLastPminfoTime(mContext);//保存的pm值的秒
        // Index 4 becomes the diagram maximum even when nothing was saved; indexes 0–3 are used
        // only when a save time exists.
        int[] pmValues = UserPrefs.getPmValues(mContext);
        totalPmValue = pmValues[4];
        if (lastPminfoTime != 0) {//不等于0，说明有记录保存
            pm1 = pmValues[0];
            pm10 = pmValues[1];
            pmkl = pmValues[2];
            pm25 = pmValues[3];
        }
        datas = new ArrayList<>();
        // These first views use the restored values; updateProgress later replaces them with new
        // instances.
        homeDiagramLeft = new HomeDiagramLeft(getActivity(), totalPmValue);
        this.linearl.addView(homeDiagramLeft);
        arcView = new HomeArc(getActivity(), pm25, 300);
        this.arc.addView(arcView);
        homeMinutesLinear = new HomeMinutesDiagram(getActivity(), datas, totalPmValue);
        this.linear.addView(homeMinutesLinear);
        // The upload reads the database and sends requests, so it runs off the UI thread.
        new Thread() {

            @Override
            public void run() {
                asyncDBServerData();
            }
        }.start();

    }

    @Override
    public void initData() {
        // Offline, two placeholder forecast pages are shown instead of calling the weather
        // service.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showDefaultWeather();
        } else {
            queryWeatherInfo();
        }
        queryDateBaseOneDayRecords();//查询指定时间数据库数据，并显示动画
    }

    private void queryDateBaseOneDayRecords() {
        // Chooses server or local records on a worker thread; with no network it goes straight to
        // the database.
        new Thread(new Runnable() {
            @Override public void run() {
                if (!NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())) {
                    queryDateBaseRecords();
                } else {
                    queryRecordsByMonth("");
                }
            }
        }).start();
    }

    /**
     * Can run on a worker thread; the list the diagram reads is refilled, and drawing done, on the
     * UI thread, in that order.
     */
    private void queryDateBaseRecords() {
        // The current minute as a yyyyMMddHHmm string is the only input the database query gets.
        String currentData = sdf1.format(new Date());
        final List<PmDataRecord> records = DbUtils.getRecordsFromDayStart(currentData);
        arc.post(new Runnable() {
            @Override public void run() {
                datas.clear();//每次添加先清空集合
                datas.addAll(records);
            }
        });
        updateProgress();
    }

    private void queryRecordsByMonth(String start_time) {
        // Without a valid token no request is made and the diagrams are not refreshed.
        if (!BaseApp.getInstance().isTokenValid(mActivity)) return;

        RetrofitClient
                .createService(AirDoctorApi.class)
                .queryRecordsByMonth("1", "1", AppUtils.getTimeZoneOffset(), start_time)
                .compose(RxSchedulers.<DataResponse<JsonObject>>singleSchedulers())
                .compose(this.<DataResponse<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new BaseObserver<DataResponse<JsonObject>>((BaseActivity) getActivity(), false) {

                    @Override public void onSuccess(DataResponse<JsonObject> response) {
                        if (response.getRetCode() == 0 && response.getResult() != null) {
                            JsonArray array = response.getResult().get("recordsList").getAsJsonArray();
                            if (array != null && array != null) {
                                datas.clear();//清除集合中所有的数据
                                for (int i = 0; i < array.size(); i++) {
                                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                                    // Dashes, spaces and colons are stripped so the time parses as
                                    // a single long key.
                                    String date = jsonObject.get("time").getAsString().replace("-", "").replace(" ", "").replace(":", "");
                                    //如果tempTime为null，第一次添加数据
                                    if (tempTime == null || tempTime != null && !date.equals(tempTime)) {
                                        tempTime = date;
                                        int value = jsonObject.get("value").getAsInt();
                                        datas.add(new PmDataRecord(Long.parseLong(date), value));
                                        // E.g. values 40, 120, 80 against a stored maximum of 100
                                        // leave it at 120.
                                        if (value > totalPmValue) totalPmValue = value;
                                    }
                                }
                                tempTime = null;
                            }
                        }
                        // Runs even when retCode is nonzero, redrawing with whatever the list now
                        // holds.
                        updateProgress();
                    }

                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the server data is dropped and the local database records are
                        // shown instead.
                        datas.clear();//清除集合中所有的数据
                        queryDateBaseRecords();
                    }
                });
    }

    private void queryWeatherInfo() {
        String[] location = UserPrefs.getLocation(mContext);
        RetrofitClient
                .createService(AirDoctorApi.class)
                .queryWeatherInfo(location[0], location[1], AppUtils.getLanguageTag(mContext))
                .compose(RxSchedulers.<DataResponse<DailyForcase>>singleSchedulers())
                .compose(this.<DataResponse<DailyForcase>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new BaseObserver<DataResponse<DailyForcase>>((BaseActivity) getActivity(), false) {

                    @Override public void onSuccess(DataResponse<DailyForcase> response) {
                        if (response == null || response.getResult() == null) return;
                        DailyForcase dailyForcase = response.getResult();
                        listEntities.clear();
                        listEntities.addAll(dailyForcase.getDailyForecastList());
                        String today = sdf.format(new Date());
                        // Both sides are yyyyMMdd numbers, so a plain numeric comparison orders
                        // the days.
                        long currentDay = Long.parseLong(today);//当天时间 格式：yyyyMMdd
                        // j tracks the last still-visible indicator among children 0–6; each stale
                        // day hides one, counting back.
                        int j = 6;
                        for (int i = 0; i < listEntities.size(); i++) {
                            long current = Long.parseLong(listEntities.get(i).getTime().replace("-", ""));//天气集合中获取的日期
                            if (current < currentDay) {
                                // Trace with the first two entries before today: i=0 hides child
                                // 6, j becomes 5 and i returns to 0; the next stale entry hides
                                // child 5; current days then cause no removal.
                                listEntities.remove(i);
                                RadioButton rb = (RadioButton) wea_ind_rgs.getChildAt(j - i);
                                rb.setVisibility(View.GONE);
                                j--;
                                // Stepping i back re-examines the entry that shifted into the
                                // removed slot.
                                i--;
                            }
                        }
                        // Setting the adapter again makes the ViewPager rebuild its pages from the
                        // trimmed list.
                        home_weather_viewpager.setAdapter(weatherVPAdapter);
                        weatherVPAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void showDefaultWeather() {
        listEntities.clear();
        // Two identical placeholder days fill the pager; indicators 2–6 are hidden below so the
        // visible dots match the two pages.
        listEntities.add(new DailyForcase.DailyForecastListEntity("2016-00-00", "100", new DailyForcase.DailyForecastListEntity.TxtEntity("晴", "晴", "Sunny", "Ensoleillé"), "0", "0", "0"));
        listEntities.add(new DailyForcase.DailyForecastListEntity("2016-00-00", "100", new DailyForcase.DailyForecastListEntity.TxtEntity("晴", "晴", "Sunny", "Ensoleillé"), "0", "0", "0"));
        for (int i = 2; i < 7; i++) {
            ((RadioButton) wea_ind_rgs.getChildAt(i)).setVisibility(View.GONE);
        }
        home_weather_viewpager.setAdapter(weatherVPAdapter);
        weatherVPAdapter.notifyDataSetChanged();
    }

    private void updateProgress() {
        // Posted to the UI thread because callers include worker threads and network callbacks.
        arc.post(new Runnable() {
            @Override public void run() {
                // The drawing views take their values in their constructors, so each refresh drops
                // the old instances and builds new ones from the current fields.
                arc.removeAllViews();
                arcView = null;
                linearl.removeAllViews();
                homeDiagramLeft = null;
                linear.removeAllViews();
                homeMinutesLinear = null;
                home_pm1_tv.setText(String.valueOf(pm1));
                home_pm10_tv.setText(String.valueOf(pm10));
                home_kl_tv.setText(pmkl + "k");
                arcView = new HomeArc(getActivity(), pm25, 300);
                arc.addView(arcView);
                homeDiagramLeft = new HomeDiagramLeft(getActivity(), totalPmValue);
                linearl.addView(homeDiagramLeft);
                homeMinutesLinear = new HomeMinutesDiagram(getActivity(), datas, totalPmValue);
                linear.addView(homeMinutesLinear);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the swiped page; the page position is used directly
        // as the child index.
        RadioButton rb = (RadioButton) wea_ind_rgs.getChildAt(position);
        rb.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_title_ble_img) {
            // Disabled for 5000 ms so repeated taps in that time do not post more rescan requests.
            home_title_ble_img.setClickable(false);
            home_title_ble_img.postDelayed(new Runnable() {
                @Override public void run() {
                    // The field may be null by then if the view bindings were cleared.
                    if (home_title_ble_img != null) {
                        home_title_ble_img.setClickable(true);
                    }
                }
            }, 5000);
            EventBus.getDefault().post(AppUtils.rescanDeviceAction);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Readings are saved with the current time, so the next initView sees a nonzero time and
        // restores them.
        UserPrefs.savePmValues(mContext, pm1, pm10, pmkl, pm25, new Date().getTime());
        System.gc();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(byte[] data) {
        // Single-byte arrays carry a battery value; other lengths are ignored here.
        if (data.length == 1) {
            byte voltage = data[0];
            // Clamped to 0–100 before grading.
            if (voltage < 0)
                voltage = 0;
            if (voltage > 100)
                voltage = 100;
            // E.g. 85 is above 79 but not 90, giving level 4 and the four-bar image; 40 gives
            // level 2 and 39 gives level 1.
            int level = 1;
            if (voltage > 90)
                level = 5;
            else if (voltage > 79)
                level = 4;
            else if (voltage > 59)
                level = 3;
            else if (voltage > 39)
                level = 2;
            else
                level = 1;
            switch (level) {
                case 1:
                    home_title_batt_img.setImageResource(R.mipmap.battery_one);
                    break;
                case 2:
                    home_title_batt_img.setImageResource(R.mipmap.battery_two);
                    break;
                case 3:
                    home_title_batt_img.setImageResource(R.mipmap.battery_three);
                    break;
                case 4:
                    home_title_batt_img.setImageResource(R.mipmap.battery_four);
                    break;
                case 5:
                    home_title_batt_img.setImageResource(R.mipmap.battery_five);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(int state[]) {
        // The array length picks the message kind: 2 asks for a records reload, 3 reports
        // connection state, 20 carries a sensor reading.
        switch (state.length) {
            case 2:
                if (state[0] == 12) {
                    queryDateBaseOneDayRecords();//查询数据库
                }
                break;
            case 3:
                // State 2 shows the connected icon and blocks rescans; state 0 shows disconnected
                // and allows them.
                if (state[0] == 2) {
                    home_title_ble_img.setClickable(false);
                    home_title_ble_img.setImageResource(R.mipmap.main_bt_connected);
                } else if (state[0] == 0) {
                    home_title_ble_img.setClickable(true);
                    home_title_ble_img.setImageResource(R.mipmap.main_bt_disconnected);
                }
                break;
            case 20:
                // Each value is a high and low pair, e.g. state[5]=1 and state[6]=44 give
                // 1*256+44=300.
                pm25 = state[5] * 256 + state[6];
                pm1 = state[7] * 256 + state[8];
                pm10 = state[9] * 256 + state[10];
                // For pm25 = 300: 300*6250*3.53/1000 = 6618.75, truncated to 6618 and shown as
                // 6618k.
                pmkl = (int) (pm25 * 6250 * 3.53 / 1000);
                updateProgress();
                break;
        }
    }

    /**
     * Serialises the batch with fastjson and posts it; an empty list serialises to [] and is
     * skipped.
     */
    protected void saveRecords(List<PMRecordBean> data) {
        if (!BaseApp.getInstance().isTokenValid(mActivity)) return;
        String jsonString = JSON.toJSONString(data);
        if (jsonString.equals("[]")) return;
        RetrofitClient
                .createServiceForUrl(ApiConfig.BASE_URL, AirDoctorApi.class)
                .saveRecords(jsonString)
                .compose(RxSchedulers.<DataResponse>singleSchedulers())
                .compose(this.<DataResponse>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, false) {
                    @Override public void onSuccess(DataResponse response) {
                        // Only the uploaded rows are deleted, found by their "yyyy-MM-dd HH:mm:00"
                        // times as yyyyMMddHHmm; other batches may still fail.
                        List<Long> times = new ArrayList<>();
                        for (PMRecordBean record : data) {
                            times.add(Long.parseLong(record.getTime().replaceAll("\\D", "").substring(0, 12)));
                        }
                        BaseApp.getInstance().getDaoSession().queryBuilder(PmDataRecord.class)
                                .where(PmInfoTableDao.Properties.Time.in(times))
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        // The sync time is recorded after each successful batch.
                        UserPrefs.saveSyncTime(mActivity,System.currentTimeMillis());
                    }

                    @Override public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 发送没有上传的本地数据库数据
     */
    public void asyncDBServerData() {

        if (!BaseApp.getInstance().isTokenValid(mActivity)) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        long endTime = Long.parseLong(sdf.format(new Date()));
        // Records are taken from the stored start time up to the current minute.
        long startTime = UserPrefs.getStartTime(mContext);
        List<PMRecordBean> data = DbUtils.getRecordsBetween(startTime, endTime);
        if (data.size() <= 0) return;
        int size = data.size();
        // Ten or fewer records go in a single request.
        if (size <= 10) {
            saveRecords(data);
        } else {
            // upload in batches
            List<PMRecordBean> array = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                array.add(data.get(i));
                // The first batch holds indexes 0–9 (ten records), later ones nine each: for 23
                // records the batches are 0–9, 10–18, then 19–22 from the final call; an empty
                // tail is skipped by saveRecords.
                if (i > 0 && i % 9 == 0) {
                    saveRecords(array);
                    array = new ArrayList<>();
                }
            }
            saveRecords(array);
        }
    }
}
