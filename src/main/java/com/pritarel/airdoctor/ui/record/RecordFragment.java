/*
 * Shows a month of daily PM averages as a horizontal bar list with a side scale, lets the user
 * step between months up to the current one, and opens the hourly detail for a tapped day.
 * initView sets up the current month, the adapter over the shared lists and the EventBus
 * subscription. initData resets lists to one zero per day of monthString and starts a thread that
 * loads from the local database or from the server, falling back to the database on error. Both
 * loaders post their view updates to the UI thread: the scale, the adapter maximum and the
 * next-month button. A matching EventBus message reloads the month after a delay.
 */
package com.pritarel.airdoctor.ui.record;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.customview.HomeDiagramLeft;
import com.pritarel.airdoctor.customview.OnItemClickListener;
import com.pritarel.airdoctor.ui.adapter.TempRecordRVAdapter;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.DbUtils;
import com.pritarel.airdoctor.utils.NetworkUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史记录
 */
public class RecordFragment extends BaseFragment {

    @BindView(R.id.record_month)
    TextView record_month;
    @BindView(R.id.record_right_add)
    ImageView record_add_month;
    @BindView(R.id.record_recy_left)
    LinearLayout record_recy_left;
    @BindView(R.id.record_recy_view)
    RecyclerView record_recy_view;


    /**
     * Created in initView with the lists instance; the loaders change lists in place and then call
     * notifyDataSetChanged.
     */
    private TempRecordRVAdapter tempRecordRVAdapter;
    private ArrayList<Integer> lists; //一个月中每天的PM值
    private SimpleDateFormat sdf;
    private String monthString; //一个月，格式yyyy-MM
    /**
     * The maximum the scale and adapter were last set up for; it starts at 0 and is only raised,
     * so moving to a quieter month keeps the larger scale.
     */
    private int totalPmValue;
    private HomeDiagramLeft left;
    /**
     * Running maximum of loaded daily values, kept across months; the scale is rebuilt only when
     * it exceeds totalPmValue.
     */
    private int totalPmValueTemp;

    /**
     * 从本地数据库查询对应月份的按天的初始化数据
     */
    private void getDataFromDb() {
        // The month map is keyed by day; the averages array is read for as many entries as the map
        // holds.
        Map<Integer, List<PmDataRecord>> totalRecords = DbUtils.getMonthRecords(monthString);
        int[] dailyAverages = AppUtils.computeDailyAverages(totalRecords);

        // The list the adapter reads, its maximum and the views are touched inside post, which
        // runs on the UI thread, because this method can run on the worker thread started in
        // initData.
        record_add_month.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the zeros that initData put in with one average per day of the map.
                lists.clear();
                for (int j = 0; j < totalRecords.size(); j++) {
                    lists.add(dailyAverages[j]);
                    if (dailyAverages[j] > totalPmValueTemp) {
                        totalPmValueTemp = dailyAverages[j];
                    }
                }
                // Only a larger maximum rebuilds the side scale and the adapter maximum, which is
                // rounded up to the next whole hundred: 237 gives (2+1)*100 = 300, and exactly 300
                // gives 400.
                if (totalPmValueTemp > totalPmValue) {
                    totalPmValue = totalPmValueTemp;
                    record_recy_left.removeAllViews();
                    left = null;
                    left = new HomeDiagramLeft(getActivity(), totalPmValueTemp);
                    record_recy_left.addView(left);
                    tempRecordRVAdapter.setMaxPro(((totalPmValueTemp / 100) + 1) * 100);
                }
                // Re-enables the next-month button, which onTestClick disables when the user tries
                // to go past the current month.
                record_add_month.setClickable(true);
                tempRecordRVAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @param date 格式yyyy-MM
     * @Description 依据日期获取月数据
     */
    private void queryRecordsByMonth(String date) {
        // Without a valid token nothing is loaded, and lists keeps the zeros that initData put in.
        if (!BaseApp.getInstance().isTokenValid(mActivity)) {
            return;
        }

        String offset = AppUtils.getTimeZoneOffset();
        AirDoctorApi service = RetrofitClient.createService(AirDoctorApi.class);
        // The subscription ends when the fragment's view is destroyed, so callbacks stop touching
        // views after that.
        service.queryRecordsByMonth("4", "1", offset, date)
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new BaseObserver<DataResponse<JsonObject>>((BaseActivity) getActivity(), false) {
                    @Override
                    public void onSuccess(DataResponse<JsonObject> response) {
                        // A reply for a month the user has already left is dropped.
                        if (!date.equals(monthString)) {
                            return;
                        }
                        if (response.getRetCode() == 0 && response.getResult() != null) {
                            final JsonObject result = response.getResult();
                            JsonArray list = result.get("recordsList").getAsJsonArray();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    JsonElement obj = list.get(i);
                                    JsonObject objRecord = obj.getAsJsonObject();
                                    int tempValue = objRecord.get("value").getAsInt();
                                    String time = objRecord.get("time").getAsString();
                                    String[] timess = time.split("-");
                                    // The day is the third dash-separated token of the time; a
                                    // token of "07" fills index 6 of lists.
                                    int day = Integer.parseInt(timess[2]);
                                    // Values above 1000 are skipped entirely, so they neither set
                                    // a bar nor raise the maximum.
                                    if (tempValue <= 1000) {
                                        if (tempValue > totalPmValueTemp) {
                                            totalPmValueTemp = tempValue;
                                        }
                                        lists.set(day - 1, tempValue);
                                    }
                                }
                                // The scale and adapter changes are posted to the UI thread, as in
                                // getDataFromDb.
                                record_add_month.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (totalPmValueTemp > totalPmValue) {
                                            totalPmValue = totalPmValueTemp;
                                            record_recy_left.removeAllViews();
                                            left = null;
                                            left = new HomeDiagramLeft(getActivity(), totalPmValueTemp);
                                            record_recy_left.addView(left);
                                            tempRecordRVAdapter.setMaxPro(((totalPmValueTemp / 100) + 1) * 100);
                                        }
                                        record_add_month.setClickable(true);
                                        tempRecordRVAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // When retCode fails or the result is missing, the bars keep their
                            // zeros, but the button is still re-enabled and the list refreshed.
                            record_add_month.post(new Runnable() {
                                @Override
                                public void run() {
                                    record_add_month.setClickable(true);
                                    tempRecordRVAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors fall back to the local database for the same month.
                        getDataFromDb();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    /**
     * Used for every month change and every EventBus reload: it shows monthString, then resets
     * lists to one zero per day so the loaders can set values by day index.
     */
    @Override
    public void initData() {
        record_month.setText(monthString);
        lists.clear();
        int days = AppUtils.getDaysInMonth(monthString);
        for (int i = 0; i < days; i++) {
            lists.add(0);
        }
        // The load runs on a new thread; both loaders hand their view work to
        // record_add_month.post.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    getDataFromDb();
                } else {
                    queryRecordsByMonth(monthString);
                }
            }
        });
        thread.start();
    }

    @Override
    public void initView() {

        // Calendar.MONTH is zero-based, hence the +1, and the two-digit pattern pads it, so the
        // third month becomes "03" in the yyyy-MM string.
        Calendar instance = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM");
        DecimalFormat df = new DecimalFormat("00");
        monthString = instance.get(Calendar.YEAR) + "-" + df.format(instance.get(Calendar.MONTH) + 1);
        totalPmValue = 0;
        totalPmValueTemp = 0;
        lists = new ArrayList<>();

        Calendar month = Calendar.getInstance();
        month.set(Calendar.MONTH, Integer.parseInt(monthString.split("-")[0]));

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // initView runs again while still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        record_recy_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with a maximum of 0; later maxima reach it through setMaxPro.
        tempRecordRVAdapter = new TempRecordRVAdapter(getActivity(), lists, totalPmValue);
        record_recy_view.setAdapter(tempRecordRVAdapter);

        //Item单击事件
        tempRecordRVAdapter.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Passes monthString and the zero-based position as a string;
                    // PMInfoDetailActivity adds one to get the day.
                    Intent intent = new Intent(getActivity(), PMInfoDetailActivity.class);
                    intent.putExtra("month", monthString);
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
        // A scale for the starting maximum of 0 is shown until a load raises it.
        record_recy_left.removeAllViews();
        left = new HomeDiagramLeft(getActivity(), totalPmValue);
        record_recy_left.addView(left);

    }

    /**
     * 接收消息
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        // Only the recordFragmentAction message triggers a reload, and only while the fragment is
        // attached; the reload runs initData after 2000 ms.
        if (message.equals(AppUtils.recordFragmentAction)) {
            if (isAdded()) {
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the subscription made in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.record_left_del, R.id.record_right_add})
    protected void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.record_left_del: //上一个月
                try {
                    // Going back has no lower limit; shiftDate moves monthString back one month
                    // and the month is reloaded.
                    monthString = AppUtils.shiftDate(monthString, 0, -1, 0);
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.record_right_add: //下一个月，不超过当前月
                try {
                    monthString = AppUtils.shiftDate(monthString, 0, 1, 0);
                    // Both sides are parsed with the yyyy-MM pattern, so the comparison is by
                    // month, and only a month after the current one is refused.
                    if (sdf.parse(monthString).getTime() > sdf.parse(sdf.format(new Date())).getTime()) {
                        showToast(getString(R.string.record_month_already_latest));
                        // The step is undone, the label is reset, and the next button stays
                        // disabled until a load re-enables it.
                        monthString = AppUtils.shiftDate(monthString, 0, -1, 0);
                        record_month.setText(monthString);
                        record_add_month.setClickable(false);
                        return;
                    }
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
