/*
 * Exercises the account screens reached from the settings tab against the stub server. It covers
 * changing the password, viewing the account, binding a phone or email, renaming, deleting the
 * account, logging out, and changes that are refused. Each test starts logged in as PHONE with
 * PWD, stored both as the session and as the remembered account. Screens are opened by following
 * the intents MainActivity and its children start. When a finished screen has a result, the test
 * hands it back by hand with receiveResult. waitFor polls while idling the main looper so server
 * replies reach the UI, and logInAs checks credentials through the real login screen.
 */
package com.pritarel.airdoctor.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.utils.AirDoctorApi;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.ServerReplacement;

/** The account jobs reached from the settings tab: A8–A14. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    static final String PHONE = "13800000001", PWD = "abc123";
    Context app = RuntimeEnvironment.getApplication();

    /** Logged in as the login screen leaves it: session and remembered account. */
    @Before
    public void logIn() throws Exception {
        TestServer.start();
        // saveUserInfo stores the session built from registerPhone's result. saveLoginAccount
        // stores the account and the password, which is later read back as index 2 of
        // getLoginInfo.
        UserPrefs.saveUserInfo(app, TestServer.registerPhone(PHONE, PWD));
        UserPrefs.saveLoginAccount(app, "1", PHONE, PWD);
    }

    /**
     * Polls 200 passes of 10 ms, each idling the main looper, and returns silently if the
     * condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Builds whatever screen the intent names, with setup. The cast is unchecked, so the
        // caller's T must match that class.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap at a user's pace. */
    static void click(Activity a, int id) throws Exception {
        // Each tap is preceded by TestServer.openTaps and followed by idling, so work the tap
        // posts runs before the next step.
        TestServer.openTaps();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        // Gives "" when no dialog exists or it has no message view, so waits on a non-empty text
        // keep polling.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    MainActivity main;

    /** MainActivity, settings tab, a row tapped: the screen it opens. */
    <T extends Activity> T open(int row) throws Exception {
        // Keeps the MainActivity in the main field, so logOut can tap its log-out row after
        // opening another screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_rb3);
        click(main, row);
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** The login screen: account, password, agreement ticked, log-in button. */
    static LoginActivity logInAs(String account, String pwd) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_telnumber_et, account);
        type(login, R.id.login_password_et, pwd);
        ((CheckBox) login.findViewById(R.id.cb_login_agreement)).setChecked(true);
        click(login, R.id.login_but);
        // Waits until the login screen closes or a dialog appears, then returns either way.
        // Callers tell success from refusal by isFinishing.
        waitFor(() -> login.isFinishing() || !dialogText().isEmpty());
        return login;
    }

    @Test
    public void changePassword() throws Exception {
        Activity mp = open(R.id.setting_update_pwd);
        type(mp, R.id.mp_orig_passw_et, PWD);
        type(mp, R.id.mp_new_passw_et, "xyz789");
        click(mp, R.id.mps_complete_but);
        waitFor(mp::isFinishing);
        assertTrue(mp.isFinishing());
        // The remembered password is updated to the new one, and the new one logs in.
        assertEquals("xyz789", UserPrefs.getLoginInfo(app)[2]);
        assertTrue(logInAs(PHONE, "xyz789").isFinishing());
    }

    @Test
    public void viewAccount() throws Exception {
        Activity info = open(R.id.setting_user_info);
        waitFor(() -> !text(info, R.id.id_info_user_phone_tv).isEmpty());
        assertEquals(PHONE, text(info, R.id.id_info_user_phone_tv));
        // No email is bound, so the email field shows the hint string instead of an address.
        assertEquals(app.getString(R.string.id_info_set_hint_tv), text(info, R.id.id_info_user_email_tv_set));
    }

    /** IdInfo row → bind screen: the code button checks the status and sends a code; save binds. */
    void bind(int row, int field, String value, int shown) throws Exception {
        Activity info = open(R.id.setting_user_info);
        click(info, row);
        Intent forBind = shadowOf(info).getNextStartedActivity();
        Activity edit = start(forBind);
        type(edit, field, value);
        click(edit, R.id.modify_user_name_getverycode_bt);
        // The code request has gone through once the stub server has recorded a code for the
        // value.
        waitFor(() -> ServerReplacement.lastCode(value) != null);
        type(edit, R.id.modify_user_name_verycode_et, ServerReplacement.lastCode(value));
        click(edit, R.id.modify_user_name_save_bt);
        waitFor(edit::isFinishing);
        // Hands the bind screen's result code back to the info screen, which must then show the
        // new value.
        shadowOf(info).receiveResult(forBind, shadowOf(edit).getResultCode(), null);
        assertEquals(value, text(info, shown));
    }

    @Test
    public void bindPhone() throws Exception {
        bind(R.id.id_info_user_phone, R.id.modify_user_name_phone_et, "13900000002", R.id.id_info_user_phone_tv);
        // The server now reports the new mobile, and the new number logs in with the old password.
        assertEquals("13900000002", RetrofitClient.createService(AirDoctorApi.class).queryUserAccount().blockingFirst().getResult().getMobile());
        assertTrue(logInAs("13900000002", PWD).isFinishing());
    }

    @Test
    public void bindEmail() throws Exception {
        bind(R.id.id_info_user_email, R.id.modify_user_name_email_et, "a@b.example", R.id.id_info_user_email_tv);
        assertTrue(logInAs("a@b.example", PWD).isFinishing());
    }

    /** The name row opens the older screen; its header's save asks, then stores the name. */
    @Test
    public void changeUserName() throws Exception {
        Activity info = open(R.id.setting_user_info);
        click(info, R.id.id_info_user_name);
        Intent forName = shadowOf(info).getNextStartedActivity();
        Activity edit = start(forName);
        type(edit, R.id.modify_user_name_name_et, "alice01");
        // The save control is the last child of the header that holds leftImage. It opens a
        // confirm dialog, and the dialog's positive button saves.
        ViewGroup head = (ViewGroup) edit.findViewById(R.id.leftImage).getParent();
        head.getChildAt(head.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        shadowOf(info).receiveResult(forName, shadowOf(edit).getResultCode(), null);
        assertEquals("alice01", text(info, R.id.id_info_user_name_tv));
        // Still shown after a later visit's account query has answered.
        Activity again = open(R.id.setting_user_info);
        // Waits until this later info screen has answered its account query, then checks a third,
        // fresh one, which must still show the new name.
        waitFor(() -> !text(again, R.id.id_info_user_phone_tv).isEmpty());
        assertEquals("alice01", text(open(R.id.setting_user_info), R.id.id_info_user_name_tv));
    }

    @Test
    public void deleteAccount() throws Exception {
        Activity info = open(R.id.setting_user_info);
        click(info, R.id.id_cancel_account);
        // Deleting takes two screens in a row and then a confirm dialog's ok view.
        Activity first = start(shadowOf(info).getNextStartedActivity());
        click(first, R.id.rl_cancel_account);
        Activity last = start(shadowOf(first).getNextStartedActivity());
        click(last, R.id.bt_cancel_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        Intent next = null;
        // Each pass idles 100 ms of looper time, up to 200 passes, until the last screen starts
        // another. That screen must be the login screen, and the token must be cleared.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(last).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserPrefs.getToken(app));
        LoginActivity login = logInAs(PHONE, PWD);
        assertFalse(login.isFinishing());
        // The deleted account can no longer log in, and the dialog says so.
        assertEquals("账户不存在", dialogText());
    }

    @Test
    public void logOut() throws Exception {
        open(R.id.setting_user_info);
        click(main, R.id.setting_log_out);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intent's flags must be exactly CLEAR_TASK together with NEW_TASK, and the settings
        // screen itself finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        assertEquals("", UserPrefs.getToken(app));

        // Logged in again: the tab bar checks the settings tab shown, and home is a tap away.
        MainActivity again = start(shadowOf(logInAs(PHONE, PWD)).getNextStartedActivity());
        assertEquals(R.id.main_rb3, ((RadioGroup) again.findViewById(R.id.main_rbs)).getCheckedRadioButtonId());
        click(again, R.id.main_rb2);
        assertFalse(again.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden());

        // That log-in remembered the account and password: the next login screen shows them.
        click(again, R.id.main_rb3);
        click(again, R.id.setting_log_out);
        // The login screen is built straight from the log-out intent, with its fields filled from
        // the remembered account.
        Activity login = start(shadowOf(again).getNextStartedActivity());
        assertEquals(PHONE, text(login, R.id.login_telnumber_et));
        assertEquals(PWD, text(login, R.id.login_password_et));
    }

    /** Blank fields refused before any request; a wrong old password (1009); a wrong code; a taken number. */
    @Test
    public void refusedChanges() throws Exception {
        Activity mp = open(R.id.setting_update_pwd);
        click(mp, R.id.mps_complete_but);
        // A blank original password and then a blank new one are each refused with a toast. The
        // null latest dialog shows that no request was answered.
        assertEquals(app.getString(R.string.please_input_origin_passw), ShadowToast.getTextOfLatestToast());
        type(mp, R.id.mp_orig_passw_et, PWD);
        click(mp, R.id.mps_complete_but);
        assertEquals(app.getString(R.string.please_input_new_passw), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(mp, R.id.mp_orig_passw_et, "wrong1");
        type(mp, R.id.mp_new_passw_et, "xyz789");
        click(mp, R.id.mps_complete_but);
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("原密码错误", dialogText());
        assertFalse(mp.isFinishing());
        // The wrong old password leaves the remembered password unchanged.
        assertEquals(PWD, UserPrefs.getLoginInfo(app)[2]);

        Activity info = open(R.id.setting_user_info);
        click(info, R.id.id_info_user_phone);
        Activity edit = start(shadowOf(info).getNextStartedActivity());
        type(edit, R.id.modify_user_name_phone_et, "13900000002");
        click(edit, R.id.modify_user_name_getverycode_bt);
        waitFor(() -> ServerReplacement.lastCode("13900000002") != null);
        click(edit, R.id.modify_user_name_save_bt);
        // Saving before a code is typed is refused with a dialog asking for the code.
        assertEquals(app.getString(R.string.please_input_identifying_code), dialogText());
        String code = ServerReplacement.lastCode("13900000002");
        // Picks a code that cannot match the issued one, so the server answers 1005 and the screen
        // stays open.
        type(edit, R.id.modify_user_name_verycode_et, code.equals("000000") ? "000001" : "000000");
        click(edit, R.id.modify_user_name_save_bt);
        waitFor(() -> dialogText().contains("1005"));
        assertTrue(dialogText().contains("1005"));
        assertFalse(edit.isFinishing());
        // The field changed after the check to a number that is taken: checked again, no code sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(edit, R.id.modify_user_name_phone_et, PHONE);
        click(edit, R.id.modify_user_name_getverycode_bt);
        waitFor(() -> app.getString(R.string.num_has_regist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.num_has_regist), ShadowToast.getTextOfLatestToast());
        // No code is sent for a taken number, so the button stays enabled. 13900000002 was never
        // bound, so logging in with it fails.
        assertTrue(edit.findViewById(R.id.modify_user_name_getverycode_bt).isEnabled());
        assertFalse(logInAs("13900000002", PWD).isFinishing());
    }
}
