/*
 * Hosts three tab fragments switched by a radio group, and drives a Bluetooth LE sensor through
 * Pm25BLE. It scans for devices whose name contains "WP68", hands the list to
 * ScannDeviceResultActivity, and connects when an EventBus String[] start message arrives. Each
 * received packet is parsed into a timestamp and values, posted on EventBus, and either uploaded
 * through Retrofit or stored in the local database when offline or when the upload fails. Saves
 * are spaced by a last-record time in yyyyMMddHHmm form. That time is kept in UserPrefs and
 * mirrored in lastRecordTime, which is re-read from prefs before the device is told it and before
 * real-time packets are handled.
 */
package com.pritarel.airdoctor.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.ble.Pm25BLE;
import com.pritarel.airdoctor.commons.network.DataResponse;
import com.pritarel.airdoctor.commons.network.BaseObserver;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.BaseFragment;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.home.HomeFragment;
import com.pritarel.airdoctor.ui.record.RecordFragment;
import com.pritarel.airdoctor.ui.setting.SettingFragment;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.DbUtils;
import com.pritarel.airdoctor.utils.LocationHelper;
import com.pritarel.airdoctor.utils.MessageDialog;
import com.pritarel.airdoctor.utils.NetworkUtils;
import com.pritarel.airdoctor.utils.RxSchedulers;
import com.pritarel.airdoctor.utils.ToastDialog;
import com.yanzhenjie.permission.AndPermission;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Its children are indexed in the same order as fragments and fragmentsTag, because
     * getChildAt(currentTabIndex) is cast to the matching RadioButton.
     */
    @BindView(R.id.main_rbs)
    RadioGroup mainRagroups;
    /**
     * Stays null when the device lacks BLE and is set back to null in onDestroy, so delayed
     * runnables and callbacks check it before use.
     */
    private Pm25BLE pm25BLE;
    /** Kept by the connection callbacks for the older screens that read them. */
    public static boolean isConn;
    /**
     * Cleared when the device becomes ready and set when it disconnects, alongside isConn.
     */
    public static boolean stopPost;

    /**
     * Reused to build each packet's date text; it is emptied before and after each use.
     */
    private StringBuffer stringBuffer;
    /**
     * Pads each date field to two digits, so a byte of 5 becomes "05".
     */
    private DecimalFormat df;

    /**
     * Filled by the start-device event; address is also saved to prefs and looked up in the
     * database once the device is ready.
     */
    private String name, address;
    /**
     * btName and btAddress are parallel: the label at index i belongs to the address at index i,
     * since both are added and cleared together.
     */
    private ArrayList<String> btName = new ArrayList<>();
    private ArrayList<String> btAddress = new ArrayList<>();

    /**
     * Static, so the chosen tab survives recreation of the activity; 1 is the middle entry,
     * HomeFragment, in fragmentsTag order.
     */
    private static int currentTabIndex = 1;
    private BaseFragment[] fragments;
    /**
     * 当前Fragment标识
     */
    private String[] fragmentsTag = {RecordFragment.class.getSimpleName(), HomeFragment.class.getSimpleName(), SettingFragment.class.getSimpleName()};
    /**
     * Year, month, day, hour and minute digits read as one number; 0 means no record has been
     * saved yet. Comparing two such numbers orders them in time.
     */
    private long lastRecordTime;
    /**
     * Upload body shared between saveOnRecord's location callbacks and saveRecords, which sends
     * whatever this holds and clears it on success.
     */
    private PMRecordBean pmRecordBean;

    @Override
    public int getLayoutId() {
        setContainFragment(true);
        return R.layout.activity_main;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    protected boolean statusBarDarkFont() {
        return false;
    }

    @Override
    public void initData() {
        // Offline, the current minute becomes the last record time. Online, it is fetched from the
        // server instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            lastRecordTime = Long.valueOf(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
            UserPrefs.setLastRecordTime(mContext, lastRecordTime);
        } else {
            queryMostRecentlyDetailRecords();
        }
    }

    @Override
    public void initView() {
        stringBuffer = new StringBuffer();
        df = new DecimalFormat("00");

        // Runs before the listener is attached, so the initial setChecked in updateFragment does
        // not call setCurrentTab.
        updateFragment();
        mainRagroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Default 1 covers the middle button and any other id.
                int index = 1;
                switch (checkedId) {
                    case R.id.main_rb1:
                        index = 0;
                        break;
                    case R.id.main_rb3:
                        index = 2;
                        break;
                    default:
                        break;
                }
                setCurrentTab(index);
            }
        });

        // Without BLE support the activity finishes, and the return leaves pm25BLE null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(getString(R.string.main_info_has_not_connect));
            finish();
            return;
        }

        // Picks up the value initData may just have stored in prefs.
        lastRecordTime = UserPrefs.getLastRecordTime(mContext);
        pm25BLE = new Pm25BLE(this);
        pm25BLE.setListener(bleDevDataCallBack);

        boolean fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both location permissions are needed. The scan starts 1500 ms after the location
        // request, and the runnable checks pm25BLE again because onDestroy may have cleared it.
        if (fineLocation && coarseLocation) {
            doGetLocationWithPermission();

            getMessageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pm25BLE != null) {
                        startScanDevice();
                    }
                }
            }, 1500);
        } else {
            // Explains the need first. Confirm asks for both permissions; if granted it scans and
            // locates, and if denied it shows a long toast. Cancel does nothing, so no scan
            // starts.
            new MessageDialog.Builder(this)
                    .setTitle(getString(R.string.permission_disagree_title))
                    .setMessage(getString(R.string.permission_txt1_location_instructions))
                    .setConfirmText(getString(R.string.permission_agree))
                    .setCancelText(getString(R.string.permission_disagree))
                    .setClickListener(new MessageDialog.DialogClickListener() {
                        @Override
                        public void onConfirm(Dialog dlg) {
                            AndPermission.with(mContext).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).onGranted(permissions -> {
                                // 权限申请成功回调。
                                startScanAndLocate(permissions);
                            }).onDenied(permissions -> {
                                // 权限申请失败回调。
                                showPermissionDeniedToast(permissions);
                            }).start();
                        }

                        @Override
                        public void onCancel(Dialog dlg) {
                        }
                    }).show();
        }
    }

    /**
     * Unlike the already-granted path in initView, the scan starts at once here, before the
     * location request.
     */
    private void startScanAndLocate(List<String> permissions) {
        if (pm25BLE != null) {
            startScanDevice();
        }
        //执行定位操作
        doGetLocationWithPermission();
    }

    /**
     * The denied list is not looked at; the same instruction text is always shown.
     */
    private void showPermissionDeniedToast(List<String> permissions) {
        getUiDelegate().toastLong(getString(R.string.permission_txt1_location_instructions));
    }

    private Pm25BLE.BleScanCallback bleDevDataCallBack = new Pm25BLE.BleScanCallback() {
        @Override
        public void onStatusChanged() {
            if (pm25BLE != null) {
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pm25BLE != null) {
                            lastRecordTime = UserPrefs.getLastRecordTime(mContext);
                            pm25BLE.sendTime(lastRecordTime);
                        }
                    }
                }, 2000);
            }
        }

        @Override
        public void onDisconnected() {
            isConn = false;
            stopPost = true;
            // Subscribers get a three-element int array; this one differs from the {2, 12, 12}
            // posted in onReady by its first element.
            EventBus.getDefault().post(new int[]{0, 12, 12});
        }

        @Override
        public void onReady() {
            isConn = true;
            stopPost = false;
            EventBus.getDefault().post(new int[]{2, 12, 12});

            // Stores the name and address taken from the last start-device event.
            UserPrefs.saveDevice(mContext, name, address);
            dismissAllDialog();

            // The database lookup runs off the main thread. A DeviceInfo row is inserted only when
            // none exists for this address, so reconnecting adds no duplicate.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (DbUtils.getUserByAddress(address) == null) {
                        long currentTime = new Date().getTime();
                        DbUtils.saveObject(new DeviceInfo(AppUtils.appTag, address, currentTime, AppUtils.appTag, currentTime));
                    }
                }
            }).start();
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Keeps only names containing "WP68" and skips addresses already listed. A name saved
            // in the database, from the map built in startScanDevice, wins over the advertised
            // name. Any exception is only logged.
            try {
                String pm25DeviceName = device.getName();
                String pm25DeviceAddress = device.getAddress();

                if (!TextUtils.isEmpty(pm25DeviceName) && pm25DeviceName.contains("WP68")) {
                    if (!btAddress.contains(pm25DeviceAddress)) {
                        if (devDBAddressName.containsKey(pm25DeviceAddress)) {
                            btName.add(devDBAddressName.get(pm25DeviceAddress));
                        } else {
                            btName.add(pm25DeviceName);
                        }
                        btAddress.add(pm25DeviceAddress);
                    }
                }
            } catch (Exception e) {
                showLog("LeScanCallback:" + e.toString());
            }
        }

        @Override
        public void onDataReceived(byte[] data) {
            blePmDataAvail(data);
        }
    };

    /**
     * Index byte of the last packet handled; -1 lets the first packet through. A packet that
     * repeats the previous index is ignored.
     */
    private int lastIndex = -1;
    /**
     * do135Data holds a packet whose byte 6 was 135, and do135Time counts how many such packets
     * came in a row; get135 says one is held.
     */
    private int[] do135Data;
    private int do135Time;
    private boolean get135 = false;

    private void blePmDataAvail(byte[] data) {
        // Bytes 0 to 4 are year minus 2000, month, day, hour and minute. Each is padded to two
        // digits, and the year is the byte value plus 2000.
        dismissAllDialog();

        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(Integer.parseInt(df.format(data[0])) + 2000).append("-").append(df.format(data[1])).append("-").append(df.format(data[2]))
                .append(" ").append(df.format(data[3])).append(":").append(df.format(data[4]));
        String intervalName = stringBuffer.toString();


        String intervalStartTime = intervalName.replace("-", "").replace(" ", "").replace(":", "");
        stringBuffer.delete(0, stringBuffer.length());
        // All-zero date bytes give "2000-00-00 00:00", stripped to "200000000000", and such a
        // packet is dropped.
        if (intervalStartTime.equals("200000000000")) {
            return;
        }

        int[] intData = AppUtils.toUnsignedIntArray(data);

        // lastIndex is updated before the range check, so a rejected packet still blocks a repeat
        // of its index.
        if (lastIndex != intData[18]) {
            lastIndex = intData[18];
            // Bytes 5 and 6 form a big-endian value: 3 and 232 give 3*256+232 = 1000, which
            // passes, while 1001 or more drops the packet.
            if (intData[5] * 256 + intData[6] > 1000) {
                return;
            }
            // Byte 19 picks the path. With 0 the packet is saved without a location and the next
            // record is requested from the device. With 1 it goes through the real-time path.
            // Other values do nothing.
            if (data[19] == 0) {
                saveOnRecordWithoutLocation(intervalStartTime, intervalName, intData);

                pm25BLE.requestNextRecord();
            } else if (data[19] == 1) {
                // Re-read because doAfter135 and saveToDb write only prefs, not this field.
                lastRecordTime = UserPrefs.getLastRecordTime(mContext);

                // A packet whose byte 6 is 135 is held back. If the next packet is not 135 and
                // exactly one was held, the held packet is posted and saved in place of the
                // current one. For 135 then 40, the 135 packet is used. For 135, 135, 40, the
                // count is 2, so the count is reset and the 40 packet is used.
                if (intData[6] == 135) {
                    get135 = true;
                    do135Time++;
                    do135Data = intData;
                } else {
                    if (get135) {
                        if (do135Time == 1) {
                            EventBus.getDefault().post(do135Data);

                            doAfter135(intervalStartTime, intervalName, do135Data);

                            do135Time = 0;
                            get135 = false;
                            return;
                        } else {
                            do135Time = 0;
                            get135 = false;
                        }
                    }
                    EventBus.getDefault().post(intData);
                    doAfter135(intervalStartTime, intervalName, intData);
                }
            }
        }
    }

    /**
     * 按保存间隔处理一条实时数据
     */
    private void doAfter135(final String intervalStartTime, final String intervalName, final int[] data) {
        //第一次保存,直接显示当前点
        if (lastRecordTime == 0) {
            // First save: saveOnRecord runs on the calling thread, and prefs take this packet's
            // time.
            saveOnRecord(intervalStartTime, intervalName, data);
            address = UserPrefs.getDeviceAddress(mContext);
            UserPrefs.setLastRecordTime(mContext, Long.parseLong(intervalStartTime));
            showLog("第一次进入，显示当前点");
        } else {
            //与上次保存时间的间隔已到,保存
            long recordStartTime = Long.parseLong(intervalStartTime);
            // The interval end comes from AppUtils.addIntervalToTime with 0. Only the sign of diff
            // matters, because the 12-digit numbers compare in time order even though their
            // difference is not in minutes.
            long intervalEndTime = Long.parseLong(AppUtils.addIntervalToTime(String.valueOf(lastRecordTime), 0));
            long diff = recordStartTime - intervalEndTime;

            if (diff >= 0) {
                showLog("间隔时间到，写入");

                // Prefs are updated before the worker thread starts, so the next real-time packet,
                // which re-reads prefs, already sees the new time.
                UserPrefs.setLastRecordTime(mContext, Long.parseLong(intervalStartTime));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveOnRecord(intervalStartTime, intervalName, data);
                    }
                }).start();

            }
        }
    }

    /**
     * 定位,获取经纬度
     */
    private void doGetLocationWithPermission() {
        // Both callbacks are empty; saveOnRecord makes its own request when it needs coordinates.
        LocationHelper.getInstance(mActivity).requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(double latitude, double longitude) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each entry in grantResults is handled on its own: each granted entry calls
        // enableBluetooth again, and each denied entry shows a toast.
        if (requestCode == Pm25BLE.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        pm25BLE.enableBluetooth();
                    } else {
                        Toast.makeText(mContext, R.string.gps_open_failed_hint, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan starts only when the user agreed to turn Bluetooth on.
        if (requestCode == Pm25BLE.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScanDevice();
        }
    }

    /**
     * Maps a device address to its saved name. It is rebuilt at each scan and read by
     * onDeviceFound.
     */
    private Map<String, String> devDBAddressName;

    private void startScanDevice() {
        // The device map is rebuilt and both result lists are emptied before scanning. In the
        // runnable given to scanDevices, open dialogs are dismissed and the scan is stopped. If
        // the activity is still alive, the found names and addresses go to
        // ScannDeviceResultActivity, or a warning dialog says none was found.
        List<DeviceInfo> allUser = DbUtils.getAllUsers();
        if (devDBAddressName == null) {
            devDBAddressName = new HashMap<>();
        } else {
            devDBAddressName.clear();
        }
        if (allUser != null && !allUser.isEmpty()) {
            for (int i = 0; i < allUser.size(); i++) {
                DeviceInfo deviceInfo = allUser.get(i);
                devDBAddressName.put(deviceInfo.getAddress(), deviceInfo.getName());
            }
        }

        btAddress.clear();
        btName.clear();
        pm25BLE.scanDevices(new Runnable() {
            @Override
            public void run() {
                dismissAllDialog();
                if (pm25BLE == null)
                    return;
                pm25BLE.stopScan();
                if (!isFinishing()) {
                    if (btAddress.size() > 0 && btName.size() > 0) {
                        Intent intent = new Intent(MainActivity.this, ScannDeviceResultActivity.class);
                        intent.putStringArrayListExtra("devicesStrings", btName);
                        intent.putStringArrayListExtra("devicesAddressStrings", btAddress);
                        mContext.startActivity(intent);
                    } else {
                        showToastDialog(getString(R.string.no_found_device), ToastDialog.Type.WARN);
                    }
                }
            }
        }, true);
    }

    /**
     * 查询最近一条记录的详细数据
     */
    private void queryMostRecentlyDetailRecords() {
        // Without a valid token nothing is requested and lastRecordTime keeps its value.
        if (!BaseApp.getInstance().isTokenValid(mActivity))
            return;

        RetrofitClient.createService(AirDoctorApi.class)
                .queryMostRecentlyDetailRecords("1", AppUtils.getTimeZoneOffset())
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse<JsonObject>>(mActivity, false) {
                    @Override
                    public void onSuccess(DataResponse<JsonObject> value) {
                        if (value.getRetCode() != 0) {
                            return;
                        }
                        JsonObject result = value.getResult();
                        if (result != null) {
                            // Separators are stripped and the text is cut to 12 digits, so a
                            // "yyyy-MM-dd HH:mm:ss" value loses its seconds.
                            String time = result.get("time").getAsString().replace("-", "").replace(" ", "").replace(":", "").substring(0, 12);
                            lastRecordTime = Long.parseLong(time);
                            UserPrefs.setLastRecordTime(mContext, lastRecordTime);
                        }
                    }
                });
    }

    private void saveOnRecord(final String intervalStartTime, final String intervalName, final int[] data) {
        //没有网的情况下直接把记录保存到本地数据库
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            saveToDb(intervalStartTime, data);
        } else {
            //本次记录要保存的时间大于上次保存的时间，则允许保存
            if (lastRecordTime == 0 || (Long.parseLong(intervalStartTime) > lastRecordTime)) {
                LocationHelper.getInstance(mActivity).requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocation(double latitude, double longitude) {
                        // Bytes 5 and 6 give the uploaded value, the time gains ":00" seconds, and
                        // longitude is passed before latitude. On failure, the bean is built from
                        // the context instead of coordinates.
                        pmRecordBean = new PMRecordBean(intervalName + ":00", String.valueOf(data[5] * 256 + data[6]), String.valueOf(longitude), String.valueOf(latitude));
                        saveRecords(intervalStartTime, data, true);
                    }

                    @Override
                    public void onFailure() {
                        pmRecordBean = new PMRecordBean(MainActivity.this, intervalName + ":00", String.valueOf(data[5] * 256 + data[6]));
                        saveRecords(intervalStartTime, data, true);
                    }
                });
            }
        }
    }

    private void saveOnRecordWithoutLocation(String intervalStartTime, String intervalName, int[] data) {
        //没有网的情况下直接把记录保存到本地数据库
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            saveToDb(intervalStartTime, data);
        } else {
            // The bean is built before the checks below; no location is requested on this path.
            pmRecordBean = new PMRecordBean(this, intervalName + ":00", String.valueOf(data[5] * 256 + data[6]));

            //大于间隔时间，修改上次记录的时间
            if (lastRecordTime == 0 || (Long.parseLong(intervalStartTime) > lastRecordTime) && (Long.parseLong(intervalStartTime) - Long.parseLong(AppUtils.addIntervalToTime(String.valueOf(lastRecordTime), 0)) >= 0)) {
                UserPrefs.setLastRecordTime(mContext, Long.parseLong(intervalStartTime));
            }

            //间隔时间未到，不保存
            if (lastRecordTime != 0 && (Long.parseLong(intervalStartTime) > lastRecordTime) && (Long.parseLong(intervalStartTime) - Long.parseLong(AppUtils.addIntervalToTime(String.valueOf(lastRecordTime), 0)) < 0)) {
                return;
            }

            // An older record whose own interval reaches past lastRecordTime is skipped. A record
            // whose time equals lastRecordTime passes all three checks and is uploaded.
            if (Long.parseLong(intervalStartTime) < lastRecordTime && (Long.parseLong(AppUtils.addIntervalToTime(intervalStartTime, 0)) > lastRecordTime)) {
                return;
            }

            saveRecords(intervalStartTime, data, false);
        }
    }

    protected void saveRecords(final String intervalStartTime, final int[] data, boolean online) {
        if (!BaseApp.getInstance().isTokenValid(mActivity))
            return;

        // Sends pmRecordBean as a one-element JSON array. Success clears the bean, and for
        // real-time packets tells subscribers to refresh. An error goes through the base handling
        // and then saves the record locally.
        RetrofitClient.createServiceForUrl(ApiConfig.RECORD_URL, AirDoctorApi.class)
                .saveRecords("[" + JSON.toJSONString(pmRecordBean) + "]")
                .compose(RxSchedulers.singleSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<DataResponse>(mActivity, false) {
                    @Override
                    public void onSuccess(DataResponse value) {
                        pmRecordBean = null;
                        if (data[19] == 1) {
                            EventBus.getDefault().post(new int[]{12, 12});
                            EventBus.getDefault().post(AppUtils.recordFragmentAction);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        saveToDb(intervalStartTime, data);
                    }
                });
    }

    private void saveToDb(String intervalStartTime, int[] data) {
        try {
            // Values are big-endian pairs: bytes 7 and 8 of 0 and 35 give pm25 35. A parse failure
            // is caught and printed, so nothing is stored.
            long dataTime = Long.parseLong(intervalStartTime);
            int pm1 = data[5] * 256 + data[6];
            int pm25 = data[7] * 256 + data[8];
            int pm10 = data[9] * 256 + data[10];
            // For example data[5]=1 and data[6]=44 give pm1 300 and hcho 300*6250*3.53/1000 =
            // 6618.75, truncated to 6618.
            int hcho = (int) ((data[5] * 256 + data[6]) * 6250 * 3.53 / 1000);

            DbUtils.saveObject(new PmDataRecord(dataTime, pm1, pm25, pm10, hcho));

            //大于间隔时间，修改状态
            if (lastRecordTime == 0 || (Long.parseLong(intervalStartTime) > lastRecordTime) && (Long.parseLong(intervalStartTime) - Long.parseLong(AppUtils.addIntervalToTime(String.valueOf(lastRecordTime), 0)) >= 0)) {
                UserPrefs.setLastRecordTime(mContext, Long.parseLong(intervalStartTime));
            }

            if (data[19] == 1) {
                // Posting through the view runs the events on the main thread, even when saveToDb
                // is called from a worker thread.
                mainRagroups.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new int[]{12, 12});
                        EventBus.getDefault().post(AppUtils.recordFragmentAction);
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String action) {
        if (action.equals(AppUtils.rescanDeviceAction)) {
            // A rescan starts 500 ms after the request.
            getMessageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanDevice();
                }
            }, 500);
        } else if (action.equals(AppUtils.reconnectDeviceAction)) {
            if (name != null && !name.equals("")) {
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] action) {
        // The array is the action, then name, then address. The connect call is posted to the
        // view's thread, while the scan lists are cleared at once.
        if (action[0].equals(AppUtils.startDeviceAction)) {
            name = action[1];
            address = action[2];

            showLog("START_DEVICE-->" + name + "--" + address);

            if (pm25BLE != null) {
                mainRagroups.post(new Runnable() {
                    @Override
                    public void run() {
                        pm25BLE.connect(address);
                    }
                });
                btAddress.clear();
                btName.clear();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling pm25BLE stops pending runnables from using it; any exception is
        // only printed.
        try {
            if (pm25BLE != null)
                pm25BLE.release();
            pm25BLE = null;
        } catch (Exception e) {
            System.out.println("onDestroy:" + e.toString());
        }

        String loginStatus = UserPrefs.getLoginStatus(mContext);
        // For any stored login status other than empty or "1003", the process ends before
        // super.onDestroy runs.
        if (!"".equals(loginStatus) && !"1003".equals(loginStatus)) {
            System.exit(0);
        }
        super.onDestroy();
    }

    /**
     * 恢复状态时按标识取回已添加的Fragment
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Each fragment is looked up by its tag, and a new one is made when the tag is missing.
        // This gives updateFragment the three-element array its second branch needs.
        if (!hasNullInstance) {
            RecordFragment recordFrag = (RecordFragment) getSupportFragmentManager()
                    .findFragmentByTag(fragmentsTag[0]);
            if (recordFrag == null)
                recordFrag = new RecordFragment();

            HomeFragment homeFrag = (HomeFragment) getSupportFragmentManager()
                    .findFragmentByTag(fragmentsTag[1]);
            if (homeFrag == null)
                homeFrag = new HomeFragment();

            SettingFragment settingFrag = (SettingFragment) getSupportFragmentManager()
                    .findFragmentByTag(fragmentsTag[2]);

            if (settingFrag == null)
                settingFrag = new SettingFragment();

            fragments = new BaseFragment[]{recordFrag, homeFrag, settingFrag};
            updateFragment();
        }
    }

    private void updateFragment() {
        // Only the current tab's fragment is added, under its tag; the others are added the first
        // time their tab is chosen.
        if (hasNullInstance) {
            fragments = new BaseFragment[]{new RecordFragment(), new HomeFragment(), new SettingFragment()};

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_container, fragments[currentTabIndex], fragmentsTag[currentTabIndex]).show(fragments[currentTabIndex]).commitNowAllowingStateLoss();
            ((RadioButton) mainRagroups.getChildAt(currentTabIndex)).setChecked(true);
        } else if (fragments != null && fragments.length == 3) {

            // position equals currentTabIndex here, so setCurrentTab only checks the matching
            // radio button.
            setCurrentTab(currentTabIndex);
        }
    }

    public void setCurrentTab(int position) {
        // onPause, onStart and onResume are called on the fragments directly, because hiding and
        // showing does not run them. currentTabIndex changes only after the commit succeeds, so
        // after an exception the old tab stays current.
        if (position != currentTabIndex) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            try {
                if (fragments[currentTabIndex].isAdded()) {
                    fragments[currentTabIndex].onPause();
                    fragmentTransaction.hide(fragments[currentTabIndex]);
                }

                if (fragments[position].isAdded()) {
                    fragments[position].onStart();
                    fragments[position].onResume();
                } else {
                    fragmentTransaction.add(R.id.main_container, fragments[position], fragmentsTag[position]);
                }
                fragmentTransaction.show(fragments[position]);
                fragmentTransaction.commitNowAllowingStateLoss();

                currentTabIndex = position;
            } catch (Exception e) {
                showLog(e.toString());
            }
        } else {
            ((RadioButton) mainRagroups.getChildAt(currentTabIndex)).setChecked(true);
        }
    }
}
