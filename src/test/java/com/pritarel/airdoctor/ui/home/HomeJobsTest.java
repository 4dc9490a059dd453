/*
 * Tests MainActivity's tabs against a fresh server and a registered account. It covers live
 * readings, battery and connection state posted on EventBus, today's curve loaded from uploaded
 * records, the weather pages, replies that arrive after the screen closes, the Bluetooth icon's
 * rescan, and tab switching. Server replies arrive on other threads, so the await helper sleeps
 * and drains the main looper until a condition holds. The field helper reads the custom views'
 * private state by reflection.
 */
package com.pritarel.airdoctor.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;


import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** A fresh server and a logged-in account; the app's static state as at a process start. */
    @Before
    public void begin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the package manager report Bluetooth LE support before any activity is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        TestServer.start();
        UserPrefs.saveUserInfo(app, TestServer.registerPhone("13800000001", "abc12345"));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of a 10 ms sleep, about 3 s of real time, draining the main looper
        // each round so posted replies run; on timeout it returns quietly and leaves the failure
        // to the caller's assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Uploads {time, value} pairs as MainActivity does. */
    public static void upload(String... timeValue) {
        List<PMRecordBean> beans = new ArrayList<>();
        // Arguments come in time-value pairs, so an odd count fails at timeValue[i + 1]; the last
        // two fields are always "0".
        for (int i = 0; i < timeValue.length; i += 2) beans.add(new PMRecordBean(timeValue[i], timeValue[i + 1], "0", "0"));
        RetrofitClient.createServiceForUrl(ApiConfig.RECORD_URL, AirDoctorApi.class).saveRecords(JSON.toJSONString(beans)).blockingFirst();
    }

    public static <T> T field(Object view, String name) {
        return ReflectionHelpers.getField(view, name);
    }

    static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void liveReadingsBatteryAndConnectionShowOnHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] reading = new int[20];
        reading[6] = 35;
        reading[8] = 20;
        reading[9] = 1;
        reading[10] = 44;
        EventBus.getDefault().post(reading);
        EventBus.getDefault().post(new byte[]{85});
        EventBus.getDefault().post(new int[]{2, 12, 12});
        // One idle delivers all three posts before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View home = main.findViewById(R.id.main_container);
        assertEquals("20 300 772k", text(home, R.id.home_pm1_tv) + " " + text(home, R.id.home_pm10_tv) + " " + text(home, R.id.home_kl_tv));
        View arc = ((LinearLayout) main.findViewById(R.id.home_arc)).getChildAt(0);
        assertEquals(35, (int) field(arc, "aqi"));
        // displayValue animates toward aqi, so the sweep angle is only checked once it has reached
        // 35.
        await(() -> (int) field(arc, "displayValue") == 35);
        assertEquals(42f, (float) field(arc, "sweepAngle"), 0.5f); // 35 of the gauge's 300 is 42 degrees
        assertEquals(R.mipmap.battery_four, resId(main.findViewById(R.id.home_title_batt_img)));
        ImageView ble = main.findViewById(R.id.home_title_ble_img);
        assertEquals(R.mipmap.main_bt_connected, resId(ble));
        // While connected the icon takes no taps; after the {0, 12, 12} event it becomes clickable
        // again, which is checked without another idle.
        assertFalse(ble.isClickable());
        EventBus.getDefault().post(new int[]{0, 12, 12});
        assertEquals(R.mipmap.main_bt_disconnected, resId(ble));
        assertTrue(ble.isClickable());
    }

    @Test
    public void todaysCurveComesFromTheServerAndReloads() throws Exception {
        String today = LocalDate.now() + " ";
        upload(today + "00:30:00", "40", today + "01:00:00", "80");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout curve = main.findViewById(R.id.linear);
        // Waits for both uploaded points to come back from the server.
        await(() -> ((int[]) field(curve.getChildAt(0), "values")).length == 2);
        assertArrayEquals(new int[]{40, 80}, field(curve.getChildAt(0), "values"));
        // Times are yyyyMMddHHmm longs: for 2024-01-01, day is 20240101 * 10000 = 202401010000, so
        // 00:30 adds 30 and 01:00 adds 100.
        long day = Long.parseLong(today.trim().replace("-", "")) * 10000;
        assertArrayEquals(new long[]{day + 30, day + 100}, field(curve.getChildAt(0), "times"));

        upload(today + "02:00:00", "720");
        // Posting {12, 12} makes the home tab reload today's records, which picks up the third
        // upload.
        EventBus.getDefault().post(new int[]{12, 12});
        await(() -> ((int[]) field(curve.getChildAt(0), "values")).length == 3);
        assertArrayEquals(new int[]{40, 80, 720}, field(curve.getChildAt(0), "values"));
        LinearLayout scale = main.findViewById(R.id.linearl);
        // With 720 as the largest value, the scale's maximum is 800.
        assertEquals(800, (int) field(scale.getChildAt(0), "maxValue"));
    }

    /** Replies that come after the screen closed reach no fragment: RxJava reports what their callbacks throw. */
    @Test
    public void repliesPendingWhenTheScreenClosesAreDropped() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            synchronized (ServerReplacement.class) { // the server answers nothing while the test holds its lock
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
                main.get().findViewById(R.id.main_rb1).performClick(); // the history tab asks for its month too
                // Half a second lets the requests reach the server, where they wait on the lock
                // until the activity is destroyed.
                Thread.sleep(500);
                main.pause().stop().destroy();
            }
            // Success means the list stays empty, so this await normally runs its full 3 s, giving
            // late callbacks time to throw.
            await(() -> !thrown.isEmpty());
            assertEquals(List.of(), thrown);
        } finally {
            // Restores RxJava's default handler so later tests are unaffected.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void weatherPagesStartToday() throws Exception {
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "currentLongitude", "116.4");
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "currentLatitude", "39.9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_weather_viewpager);
        await(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        // The server's forecast yields seven pages, the first of them today.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(AppUtils.formatDateWithWeekday(main, LocalDate.now().toString()), text(pager.getChildAt(0), R.id.temp_weather_date));
        // The temperature text is a low~high range in ℃, and either end may be negative.
        assertTrue(text(pager.getChildAt(0), R.id.temp_weather_temp).matches("-?\\d+℃~-?\\d+℃"));
    }

    @Test
    public void pastWeatherDaysAreRemoved() throws Exception {
        // The server's forecast now starts two days back; the app removes those two past days,
        // which leaves 5 of 7 pages with today first.
        ServerReplacement.weatherFirstDay = -2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.home_weather_viewpager);
        await(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(AppUtils.formatDateWithWeekday(main, LocalDate.now().toString()), text(pager.getChildAt(0), R.id.temp_weather_date));
        RadioGroup dots = main.findViewById(R.id.home_wea_ind_rgs);
        // The dots follow the page count: indices 0 to 4 are shown, and 5 and 6 are hidden.
        assertEquals(View.VISIBLE, dots.getChildAt(4).getVisibility());
        assertEquals(View.GONE, dots.getChildAt(5).getVisibility());
        assertEquals(View.GONE, dots.getChildAt(6).getVisibility());
    }

    @Test
    public void bluetoothIconRescansWhileDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView ble = main.findViewById(R.id.home_title_ble_img);

        ble.performClick();
        // The icon stops taking taps as soon as the rescan begins.
        assertFalse(ble.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms, exactly one LE scan is registered and the scan dialog is showing.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds later, with nothing found, the icon can be tapped again.
        assertTrue(ble.isClickable());
    }

    @Test
    public void tabsShowHistoryHomeAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        String[] tags = {"RecordFragment", "HomeFragment", "SettingFragment"};
        // The buttons are clicked in the order rb1, rb3, rb2, and shown gives the index in tags
        // expected to be visible after each click: history, settings, home.
        int[] buttons = {R.id.main_rb1, R.id.main_rb3, R.id.main_rb2};
        int[] shown = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int t = 0; t < 3; t++) {
                // A fragment not yet added counts as not visible, the same as a hidden one.
                boolean visible = fm.findFragmentByTag(tags[t]) != null && !fm.findFragmentByTag(tags[t]).isHidden();
                assertEquals(tags[t] + " after " + i, t == shown[i], visible);
            }
        }
        main.findViewById(R.id.main_rb1).performClick();
        // A new MainActivity opens on the last chosen tab, which is kept in the static
        // currentTabIndex that TestServer.start resets at each test's start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.main_rb1, ((RadioGroup) again.findViewById(R.id.main_rbs)).getCheckedRadioButtonId());
    }
}
