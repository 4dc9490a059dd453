package com.pritarel.airdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.airdoctor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.meter.Meter;
import stub.server.ServerReplacement;

/**
 * The program's start (README "Starting the program"), no test: the server replacement with a
 * registered account, the meter stand-in in range, and MainActivity launched in Robolectric. This
 * class does the host's part (launch, run, top: it starts each activity the app starts, grants the
 * permissions it asks for, allows the Bluetooth request; the meter tests use it too) and, in
 * start(), the user's (log in, allow location, choose the meter); it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        TestServer.start();
        TestServer.registerPhone("13800138000", "secret123");
        Meter meter = new Meter("WP68-0001", "C8:FD:19:68:00:01");
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        meter.stored.put(Long.parseLong(minute.format(new Date(new Date().getTime() - 30 * 60000))), 28);
        meter.stored.put(Long.parseLong(minute.format(new Date(new Date().getTime() - 20 * 60000))), 31);
        meter.live = 42;

        launch(MainActivity.class);
        run(1000);
        show();
        Activity login = top();
        ((TextView) login.findViewById(R.id.login_telnumber_et)).setText("13800138000");
        ((TextView) login.findViewById(R.id.login_password_et)).setText("secret123");
        login.findViewById(R.id.cb_login_agreement).performClick();
        login.findViewById(R.id.login_but).performClick();
        run(2000);
        show();
        dialogButton(R.id.dialog_ok_tv).performClick();
        run(12000);
        show();
        RecyclerView list = top().findViewById(R.id.scan_result_rv);
        list.getChildAt(0).performClick();
        run(40000);
        show();
        ServerReplacement.stop();
    }

    /** Launches the activity as the launcher does. */
    public <T extends Activity> T launch(Class<T> activity) {
        ActivityController<T> started = Robolectric.buildActivity(activity, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        stack.add(started);
        return started.get();
    }

    public Activity top() {
        List<Activity> open = open();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The activities open, bottom to top. */
    public List<Activity> open() {
        List<Activity> open = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing()) {
                open.add(c.get());
            }
        }
        return open;
    }

    /**
     * Runs the main looper for ms of the host's clock, starting what the app starts (a cleared task's
     * activities finished first), destroying what finishes, granting what it asks. The app's own
     * threads (requests, the permission bridge) get a fifth of it in real time.
     */
    public void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) { // the user allows it
                    BluetoothAdapter.getDefaultAdapter().enable();
                    shadowOf(top()).receiveResult(next, Activity.RESULT_OK, null);
                } else if (next.getComponent() != null) {
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        stack.forEach(c -> c.get().finish());
                    }
                    stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup());
                }
            }
            stack.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null && closeDialogs(c.get()));
            for (Activity a : open()) {
                ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                if (asked != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                }
            }
        }
    }

    /** Android removes a destroyed activity's dialogs with its windows. */
    private static boolean closeDialogs(Activity destroyed) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getContext() instanceof ContextWrapper && ((ContextWrapper) d.getContext()).getBaseContext() == destroyed) {
                d.dismiss();
            }
        }
        return true;
    }

    /** The button of the latest dialog showing that has it. */
    private static View dialogButton(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** Prints the texts the top activity and its open dialog show. */
    private void show() {
        List<String> texts = new ArrayList<>();
        texts(top().getWindow().getDecorView(), texts);
        System.out.println(top().getClass().getSimpleName() + ": " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog: " + String.join(" | ", texts));
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
