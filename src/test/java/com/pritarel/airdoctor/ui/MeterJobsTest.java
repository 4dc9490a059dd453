/*
 * Exercises the meter path through a simulated Meter and the server replacement: scanning and
 * choosing a meter, the handshake, setting the meter's clock, pulling stored records, live
 * readings, keeping records offline and uploading them later, resuming from the server's last
 * record time, renaming, and dropping bad packets. Each test signs in on a fresh, empty server.
 * Most tests then launch MainActivity through AppStart with location granted and Bluetooth on, and
 * advance time with host.run. JUnit builds a new instance for each test, so every test gets its
 * own host and its own Meter at ADDRESS. Meter times are yyyyMMddHHmm longs, which the at helper
 * matches as LocalDateTime values on 2024-01-01.
 */
package com.pritarel.airdoctor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.airdoctor.AppStart;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.utils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import stub.meter.Meter;
import stub.server.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {

    private static final String MOBILE = "13800138002", ADDRESS = "C8:FD:19:68:00:01";
    private final AppStart host = new AppStart();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created with each test instance, before signIn, so the meter is already in range when the
     * scan runs; tests set its stored records, live value and timing before connecting.
     */
    private final Meter meter = new Meter("WP68-0001", ADDRESS);

    /**
     * Registering MOBILE on a newly started, empty server means every record the server holds for
     * it was uploaded during this test.
     */
    private void signIn() throws Exception {
        TestServer.start();
        UserPrefs.saveUserInfo(app, TestServer.registerPhone(MOBILE, "secret123"));
    }

    /** Signed in, location allowed, Bluetooth on: MainActivity launched and its scan run. */
    private MainActivity launch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = host.launch(MainActivity.class);
        host.run(5000);
        return main;
    }

    /** Then the user chooses the meter. */
    private MainActivity connect() throws Exception {
        MainActivity main = launch();
        ((RecyclerView) host.top().findViewById(R.id.scan_result_rv)).getChildAt(0).performClick();
        // 3000 ms of host.run covers the handshake after the meter is chosen.
        host.run(3000);
        return main;
    }

    /** What the server holds once it holds n records: uploads run on their own threads, in real time. */
    private static Map<LocalDateTime, Integer> records(AppStart host, int n) throws Exception {
        // Polls up to 200 rounds of 100 ms, which is 20 s of host.run, and returns whatever the
        // server holds even if that is fewer than n, so the caller's assertion reports the
        // shortfall.
        for (int i = 0; i < 200 && ServerReplacement.records(MOBILE).size() < n; i++) {
            host.run(100);
        }
        return ServerReplacement.records(MOBILE);
    }

    private static LocalDateTime at(int hour, int minute) {
        // Fixed on 2024-01-01, the date the stored records use, so at(9, 10) matches
        // 202401010910L.
        return LocalDateTime.of(2024, 1, 1, hour, minute);
    }

    private NetworkInfo network;

    private void online(boolean on) {
        // The active NetworkInfo is fetched once and kept, so going offline and then back online
        // changes the same object.
        if (network == null) {
            network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }
        shadowOf(network).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void d1_locationDialogAndBluetoothRequestLeadToTheScan() throws Exception {
        signIn();
        host.launch(MainActivity.class);
        // With location not yet granted, launching shows the app's own explanation dialog before
        // any scan.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_txt1_location_instructions),
                ((TextView) asked.findViewById(R.id.dialog_content_tv)).getText().toString());
        asked.findViewById(R.id.dialog_ok_tv).performClick();
        host.run(6000); // the host grants location; the user allows Bluetooth
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(ScannDeviceResultActivity.class, host.top().getClass());
    }

    @Test
    public void d2_scanListsTheMetersUnderTheirStoredNameAndChoosingOneConnectsIt() throws Exception {
        // A second meter that must not appear: the item count of 1 shows the scan leaves it out.
        new Meter("Band-7", "C8:FD:19:00:00:07");
        // A stored DeviceInfo for ADDRESS supplies the name Kitchen, which the list row shows
        // after the app name and my-device prefix.
        DbUtils.saveObject(new DeviceInfo("Kitchen", ADDRESS, 1L, "Kitchen", 1L));
        signIn();
        MainActivity main = launch();
        RecyclerView list = host.top().findViewById(R.id.scan_result_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.app_name) + "-" + app.getString(R.string.my_device) + "Kitchen",
                ((TextView) list.getChildAt(0).findViewById(R.id.btName)).getText().toString());
        list.getChildAt(0).performClick();
        host.run(3000);
        // Choosing the meter closes the scan list and returns to the same MainActivity.
        assertEquals(main, host.top());
        assertEquals(ADDRESS, UserPrefs.getDeviceAddress(app));
    }

    @Test
    public void d3_handshakeShowsTheConnectionAndSavesTheDevice() throws Exception {
        signIn();
        MainActivity main = connect();
        assertEquals(R.mipmap.main_bt_connected,
                shadowOf(((ImageView) main.findViewById(R.id.home_title_ble_img)).getDrawable()).getCreatedFromResId());
        assertEquals(ADDRESS, UserPrefs.getDeviceAddress(app));
        assertNotNull(DbUtils.getUserByAddress(ADDRESS));
    }

    @Test
    public void droppedLinkIsShownAndChoosingTheMeterAgainReconnects() throws Exception {
        signIn();
        MainActivity main = connect();
        host.run(10000);
        meter.dropLink();
        host.run(500);
        ImageView ble = main.findViewById(R.id.home_title_ble_img);
        assertEquals(R.mipmap.main_bt_disconnected, shadowOf(ble.getDrawable()).getCreatedFromResId());
        // Only after the drop does the icon take taps; HomeJobsTest shows it is not clickable
        // while connected.
        assertTrue(ble.isClickable());
        // The PM1 text shown is not the raw live value: 60 here is expected to show "42", just as
        // d6 expects "29" for 42.
        meter.live = 60;
        // Clicking the disconnected icon starts a rescan, and choosing the row reconnects; the
        // 12000 ms that follow leave time for the handshake and a live reading.
        ble.performClick();
        host.run(5000);
        ((RecyclerView) host.top().findViewById(R.id.scan_result_rv)).getChildAt(0).performClick();
        host.run(12000);
        assertEquals(R.mipmap.main_bt_connected, shadowOf(ble.getDrawable()).getCreatedFromResId());
        assertEquals("42", text(main, R.id.home_pm1_tv));
    }

    @Test
    public void d4_theMetersClockIsSetToThePhonesTime() throws Exception {
        signIn();
        connect();
        byte[] t = meter.timePacket;
        // Bytes 0 to 5 hold the year after 2000, then month, day, hour, minute and second; the
        // packet's month starts at 1 and GregorianCalendar's at 0, hence the minus one.
        long set = new GregorianCalendar(2000 + t[0], t[1] - 1, t[2], t[3], t[4], t[5]).getTimeInMillis();
        assertTrue(Math.abs(Calendar.getInstance().getTimeInMillis() - set) < 60000);
    }

    @Test
    public void d5_storedRecordsArePulledAndUploaded() throws Exception {
        // Keys are yyyyMMddHHmm, so 202401010900L is 09:00 on 2024-01-01.
        meter.stored.put(202401010900L, 20);
        meter.stored.put(202401010910L, 30);
        signIn();
        connect();
        assertEquals(Map.of(at(9, 0), 20, at(9, 10), 30), records(host, 2));
    }

    @Test
    public void d6_liveReadingIsShownOnHomeAndUploaded() throws Exception {
        meter.live = 42;
        signIn();
        MainActivity main = connect();
        host.run(10000);
        // Home shows values derived from the live value, so 42 gives PM1 29 and PM10 54, while the
        // server receives 42 itself.
        assertEquals("29", text(main, R.id.home_pm1_tv));
        assertEquals("54", text(main, R.id.home_pm10_tv));
        assertEquals(List.of(42), List.copyOf(records(host, 1).values()));
    }

    @Test
    public void d7_recordsKeptOfflineAreUploadedWhenOnlineAgainThenCleared() throws Exception {
        // Twelve records five minutes apart, from 09:00 to 09:55, with values 20 to 31; i = 11
        // gives 202401010955L with the value 31.
        for (int i = 0; i < 12; i++) {
            meter.stored.put(202401010900L + i * 5, 20 + i);
        }
        meter.stored.put(meter.now(), 33); // kept in the minute it syncs in
        signIn();
        launch();
        ((RecyclerView) host.top().findViewById(R.id.scan_result_rv)).getChildAt(0).performClick();
        // Going offline right after choosing the meter, before the 3000 ms handshake, means the
        // pulled records must be kept locally.
        online(false);
        host.run(3000);
        // Only the twelve records dated 2024-01-01 fall within this query's day.
        assertEquals(12, DbUtils.getRecordsFromDayStart("202401012359").size());
        assertTrue(ServerReplacement.records(MOBILE).isEmpty());

        online(true);
        // Relaunching MainActivity while online is what starts the upload of the kept records.
        host.launch(MainActivity.class);
        host.run(2000);
        assertEquals(13, records(host, 13).size());
        // The last of the twelve, i = 11, holds 20 + 11 = 31 at 09:55.
        assertEquals(Integer.valueOf(31), ServerReplacement.records(MOBILE).get(at(9, 55)));
        // Uploaded rows are deleted from the local table once the server has them.
        assertTrue(DbUtils.getRecordsFromDayStart("202401012359").isEmpty());
    }

    @Test
    public void d7_aSyncDeletesOnlyTheRowsItUploaded() throws Exception {
        meter.stored.put(202401010900L, 20); // older than the last sync, so outside this sync's range
        meter.stored.put(meter.now(), 33);
        signIn();
        UserPrefs.saveSyncTime(app, System.currentTimeMillis() - 60000);
        launch();
        ((RecyclerView) host.top().findViewById(R.id.scan_result_rv)).getChildAt(0).performClick();
        online(false);
        host.run(3000);
        online(true);
        host.launch(MainActivity.class);
        // Waits for the single upload, then runs 1000 ms more so the deletion that follows it can
        // finish before the local table is read.
        records(host, 1);
        host.run(1000);
        assertTrue(ServerReplacement.records(MOBILE).containsValue(33));
        // The 09:00 row was never uploaded, so it must survive the delete.
        assertEquals(202401010900L, DbUtils.getRecordsFromDayStart("202401012359").get(0).getTime());
    }

    @Test
    public void d8_lastRecordTimeFromTheServerIsWhereHistoryResumes() throws Exception {
        meter.stored.put(202401010900L, 20);
        meter.stored.put(202401010910L, 30);
        signIn();
        // Uploading 09:05 first makes it the server's last record time, so on connecting the app
        // skips the older 09:00 record and adds only 09:10.
        RetrofitClient.createServiceForUrl(ApiConfig.RECORD_URL, AirDoctorApi.class)
                .saveRecords("[{\"time\":\"2024-01-01 09:05:00\",\"value\":\"25\"}]").blockingFirst();
        connect();
        // After the sync, the saved last record time has moved on to the newest uploaded record,
        // 09:10.
        assertEquals(202401010910L, UserPrefs.getLastRecordTime(app));
        assertEquals(Map.of(at(9, 5), 25, at(9, 10), 30), records(host, 2));
    }

    @Test
    public void d9_renamedMeterIsSavedLocallyAndOnTheServerAndListedByThatName() throws Exception {
        signIn();
        MainActivity main = connect();
        // main_rb3 opens the settings tab, where the device-name row leads to the rename screen.
        main.findViewById(R.id.main_rb3).performClick();
        main.findViewById(R.id.setting_user_dev_name).performClick();
        host.run(1000);
        TextView name = host.top().findViewById(R.id.etset_ble_device_name);
        assertEquals("AirDoctor", name.getText().toString());
        name.setText("Kitchen");
        host.top().findViewById(R.id.btset_ble_device_save).performClick();
        // Polls up to 100 rounds of 100 ms until a toast appears, because the save finishes
        // asynchronously.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            host.run(100);
        }
        assertEquals(app.getString(R.string.modify_dev_name_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Kitchen", DbUtils.getUserByAddress(ADDRESS).getUserName()); // the name the scan list shows
        assertEquals("Kitchen", RetrofitClient.createService(AirDoctorApi.class).queryBluetoothDeviceName()
                .blockingFirst().getResult().get("deviceName").getAsString());
    }

    @Test
    public void packetsWithAZeroDateAValueOver1000OrARepeatedIndexAreDropped() throws Exception {
        // One live reading an hour keeps the meter's own readings out of the test, so only the
        // packets sent here reach the app.
        meter.liveEveryMs = 3_600_000;
        signIn();
        MainActivity main = connect();
        // A date of 200000000000L and a value of 1001 must both be dropped, which leaves PM1 at
        // its initial 0.
        meter.send(meter.packet(200000000000L, 50, 1));
        meter.send(meter.packet(202401011000L, 1001, 1));
        host.run(500);
        assertEquals("0", text(main, R.id.home_pm1_tv));
        // The copy differs only in byte 6, so it repeats the first packet's index and must be
        // dropped; the 60 shows as PM1 42, and only the 60 reaches the server.
        byte[] shown = meter.packet(202401011000L, 60, 1), repeated = shown.clone();
        repeated[6] = 70;
        meter.send(shown);
        meter.send(repeated);
        host.run(500);
        assertEquals("42", text(main, R.id.home_pm1_tv));
        assertEquals(Map.of(at(10, 0), 60), records(host, 1));
    }

    @Test
    public void readingsAreUploadedOncePerIntervalAndKeptOffline() throws Exception {
        meter.liveEveryMs = 3_600_000;
        signIn();
        connect();
        // A third argument of 1 marks a live reading; 0, used further down, marks a stored record.
        meter.send(meter.packet(202401011000L, 60, 1));
        records(host, 1); // readings come minutes apart: each upload is done before the next
        meter.send(meter.packet(202401011001L, 61, 1));
        // 10:01 falls in the interval begun by the 10:00 upload and is not sent, while 10:04 is
        // sent, so the server then holds two records.
        meter.send(meter.packet(202401011004L, 64, 1));
        records(host, 2);
        meter.send(meter.packet(202401011003L, 63, 0)); // a stored record within the interval
        host.run(500);
        assertEquals(Map.of(at(10, 0), 60, at(10, 4), 64), ServerReplacement.records(MOBILE));
        online(false);
        // While offline, the reading goes into the local table instead of to the server.
        meter.send(meter.packet(202401011008L, 300, 1));
        host.run(500);
        assertEquals(202401011008L, DbUtils.getRecordsFromDayStart("202401012359").get(0).getTime());
        // 300 * 6250 * 3.53 / 1000 is 6618.75, stored as 6618, so the fraction is dropped rather
        // than rounded.
        assertEquals(6618, DbUtils.getRecordsFromDayStart("202401012359").get(0).getHcho()); // 300 * 6250 * 3.53 / 1000
        assertEquals(2, ServerReplacement.records(MOBILE).size());
    }
}
