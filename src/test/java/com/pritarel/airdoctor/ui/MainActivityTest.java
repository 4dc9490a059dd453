/*
 * Drives MainActivity from a fresh install through sign-in, and from sign-in to a Bluetooth scan
 * that finds no meter. The first test needs no server until its second activity. With no saved
 * user info the app redirects to LoginActivity. Once TestServer.start and registerPhone have saved
 * a token, a new MainActivity stays put on the home tab.
 */
package com.pritarel.airdoctor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.pritarel.airdoctor.AppStart;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.meter.Meter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallOpensLoginAndATokenShowsTheHomeTab() throws Exception {
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(fresh).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.login_but).isShown());

        TestServer.start();
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), TestServer.registerPhone("13800138001", "secret123"));
        // Clears the redirect intent left by the first activity, so the assertNull below sees only
        // what the second activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_rbs);
        assertEquals(3, tabs.getChildCount());
        // The checked tab follows currentTabIndex, which TestServer.start has just set to 1.
        assertEquals(R.id.main_rb2, tabs.getCheckedRadioButtonId());
        assertTrue(main.findViewById(R.id.home_pm1_tv).isShown());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noMeterInRangeShowsTheNoDeviceDialog() throws Exception {
        // The only meter in range is named Band-7, and MeterJobsTest d2 shows that name is not
        // listed, so the scan ends with nothing to offer.
        new Meter("Band-7", "C8:FD:19:00:00:07");
        TestServer.start();
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), TestServer.registerPhone("13800138003", "secret123"));
        // Granting location and enabling Bluetooth up front skips the permission dialog and the
        // Bluetooth request, so the scan starts at once; 5000 ms of host.run is given for it to
        // end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        AppStart host = new AppStart();
        host.launch(MainActivity.class);
        host.run(5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_found_device),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
