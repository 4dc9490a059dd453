/*
 * Drives the app's sign-in screens end to end under Robolectric, against the stub server that
 * TestServer.start brings up before each test. The tests cover logging in, registering and
 * resetting a password by phone or by email, picking a country code, the agreement pages, a token
 * the server rejects, and input refused before any request. They share a set of static helpers.
 * login builds MainActivity and follows it to the login screen, and next pulls a wanted screen out
 * of the intents an activity has started. type and text reach fields by id, tab reaches one
 * fragment's view, and await polls while running the main looper so that server replies reach the
 * UI. Verification codes are read back with ServerReplacement.lastCode, and canLogIn checks a pair
 * of credentials through the API without any screen.
 */
package com.pritarel.airdoctor.ui.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.pritarel.airdoctor.AppStart;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.WebViewActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AirDoctorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Runs whatever is still queued on the main looper after each test, so that callbacks
        // posted late in a test still get their turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, sleeping 10 ms and then idling the main looper on each pass, so
     * replies produced on other threads and posted back to the UI are delivered. It gives up
     * silently after about two seconds plus the idling time, so callers assert the condition
     * themselves afterwards. A supplier that never turns true, such as await(() -> false), simply
     * waits out the full span.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText; setText
     * also fires any TextWatcher attached to the field.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The view of the screen's fragment at this index (the tabs share their view ids). */
    static View tab(Activity a, int index) {
        // The index follows the order of getFragments. The tests select the second tab and idle
        // the looper before they ask for index 1.
        return ((AppCompatActivity) a).getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Builds the next screen of this class that was started (skipping the others). */
    static Activity next(Activity from, Class<?> expected) {
        Intent intent;
        // Each getNextStartedActivity call consumes one queued intent, so intents for other
        // screens queued ahead of the match are dropped for good. A null ends the loop.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !expected.getName().equals(intent.getComponent().getClassName()));
        // When no intent matched, the assertion fails with the expected class name as its message.
        // A match is built with setup, which takes the activity through create, start and resume
        // with the found intent.
        assertNotNull(expected.getName(), intent);
        return (Activity) Robolectric.buildActivity((Class) expected, intent).setup().get();
    }

    static Activity login() {
        // Relies on MainActivity starting LoginActivity while it is being set up with nobody
        // logged in; otherwise next fails.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return next(main, LoginActivity.class);
    }

    static boolean canLogIn(String name, String pwd) throws Exception {
        try {
            RetrofitClient.createService(AirDoctorApi.class).login(Map.of("name", name,
                    "pwd", PasswordCipher.encrypt(pwd), "accountType", name.contains("@") ? "102" : "101")).blockingFirst();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether a dialog with this message has been shown. */
    static boolean shown(String message) {
        // Looks at every dialog shown so far, not only the latest one. It skips dialogs with no
        // TextView under android.R.id.message, and the text must match exactly.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) instanceof TextView
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void logInFromStart() throws Exception {
        TestServer.registerPhone("13800000001", "abc123");
        // Declares Bluetooth LE support on the shadow package manager before launch, so any check
        // for FEATURE_BLUETOOTH_LE sees it as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppStart host = new AppStart();
        host.launch(MainActivity.class);
        host.run(1000);
        // After the host has run, the only open screen must be the login screen that MainActivity
        // started.
        Activity login = host.top();
        assertEquals(List.of(login), host.open());
        assertEquals(LoginActivity.class, login.getClass());
        type(root(login), R.id.login_telnumber_et, "13800000001");
        type(root(login), R.id.login_password_et, "abc123");
        // Ticks the agreement box. Without it the login is refused with a toast, as
        // invalidInputRefusedBeforeAnyRequest checks.
        login.findViewById(R.id.cb_login_agreement).performClick();
        login.findViewById(R.id.login_but).performClick();
        await(login::isFinishing);
        assertFalse(UserPrefs.getToken(login).isEmpty());
        // Index 1 of getLoginInfo holds the account that was typed.
        assertEquals("13800000001", UserPrefs.getLoginInfo(login)[1]);
        host.run(100);
        // Once the login screen has closed, exactly one screen is open, and it is MainActivity.
        assertEquals(1, host.open().size());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void agreementPagesOpenInWebView() throws Exception {
        Activity login = login();
        login.findViewById(R.id.login_regist_bt).performClick();
        Activity regist = next(login, RegistActivity.class);
        // regist_right_rb selects the second tab. Idling lets the fragment transaction run, so
        // tab(regist, 1) has a view.
        regist.findViewById(R.id.regist_right_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All three screens reuse the same two link ids. hosts pairs each screen with the activity
        // whose started intents hold the page it opens.
        View[] screens = {root(login), tab(regist, 0), tab(regist, 1)};
        Activity[] hosts = {login, regist, regist};
        for (int i = 0; i < 3; i++) {
            for (int id : new int[]{R.id.tv_login_agreement_privacy, R.id.tv_login_agreement_service}) {
                screens[i].findViewById(id).performClick();
                Activity page = next(hosts[i], WebViewActivity.class);
                String url = page.getIntent().getStringExtra("url");
                // For example, the privacy link's url extra must end in privacyPolicy_en.html. The
                // page title must equal the link's own text, and the WebView must have loaded
                // exactly that url.
                assertTrue(url, url.endsWith(id == R.id.tv_login_agreement_privacy ? "privacyPolicy_en.html" : "serviceAgreement_en.html"));
                assertEquals(text(screens[i], id), text(root(page), R.id.web_title));
                assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void registerByPhone() throws Exception {
        Activity login = login();
        login.findViewById(R.id.login_regist_bt).performClick();
        Activity regist = next(login, RegistActivity.class);
        View phone = tab(regist, 0);
        type(phone, R.id.register_phone_et, "13800000002");
        phone.findViewById(R.id.register_identifying_code_but).performClick();
        // The code button disables itself once a code is requested, and its label then ends in
        // 秒后重新获取.
        await(() -> !phone.findViewById(R.id.register_identifying_code_but).isEnabled());
        assertTrue(text(phone, R.id.register_identifying_code_but).endsWith("秒后重新获取"));
        // Sixty seconds of looper time run the countdown out, and the button must be enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(phone.findViewById(R.id.register_identifying_code_but).isEnabled());
        // The code typed is the one the stub server recorded for this number.
        type(phone, R.id.register_identifying_code_et, ServerReplacement.lastCode("13800000002"));
        type(phone, R.id.register_password_et, "abc123");
        phone.findViewById(R.id.cb_register_agreement).performClick();
        phone.findViewById(R.id.register_but).performClick();
        await(regist::isFinishing);
        assertFalse(UserPrefs.getToken(regist).isEmpty());
        // A finished registration starts MainActivity, and the new credentials must now log in
        // through the API.
        next(regist, MainActivity.class);
        assertTrue(canLogIn("13800000002", "abc123"));
        // The account the server reports afterwards carries the number that was registered.
        assertEquals("13800000002", RetrofitClient.createService(AirDoctorApi.class).queryUserAccount().blockingFirst().getResult().getMobile());
    }

    @Test
    public void registerByEmail() throws Exception {
        Activity login = login();
        login.findViewById(R.id.login_regist_bt).performClick();
        Activity regist = next(login, RegistActivity.class);
        regist.findViewById(R.id.regist_right_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View email = tab(regist, 1);
        type(email, R.id.register_email_et, "ann@example.com");
        email.findViewById(R.id.register_identifying_code_tv).performClick();
        // Waits until the email tab's code control disables before reading the code the server
        // recorded for the address.
        await(() -> !email.findViewById(R.id.register_identifying_code_tv).isEnabled());
        type(email, R.id.register_identifying_code_et, ServerReplacement.lastCode("ann@example.com"));
        type(email, R.id.register_password_et, "abc123");
        email.findViewById(R.id.cb_register_agreement).performClick();
        email.findViewById(R.id.register_but).performClick();
        await(regist::isFinishing);
        assertFalse(UserPrefs.getToken(regist).isEmpty());
        next(regist, MainActivity.class);
        assertTrue(canLogIn("ann@example.com", "abc123"));
    }

    @Test
    public void chooseCountryCode() throws Exception {
        Activity login = login();
        login.findViewById(R.id.login_regist_bt).performClick();
        Activity regist = next(login, RegistActivity.class);
        // Both screens are opened from the same login and stay open while the picker runs. The
        // assertions below therefore show the chosen code reaching the reset screen as well, even
        // though it did not open the picker.
        login.findViewById(R.id.login_forget_password_tv).performClick();
        Activity reset = next(login, GetBackPasswordActivity.class);
        tab(regist, 0).findViewById(R.id.register_area_tv_).performClick();
        Activity area = next(regist, PhoneAreaActivity.class);
        RecyclerView list = area.findViewById(R.id.phone_area_recyclerview);
        // The rows arrive through await polling, so the test waits until there are at least two
        // before tapping row 1.
        await(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        assertTrue(area.isFinishing());
        // The tap closes the picker and stores 852 in UserPrefs. Both screens that were already
        // open then show 852 in their area field.
        assertEquals("852", UserPrefs.getCountryCode(area));
        assertEquals("852", text(tab(regist, 0), R.id.register_area_tv));
        assertEquals("852", text(tab(reset, 0), R.id.getpsd_area_tv));
    }

    /** Turned while open, the reset and register screens keep one fragment a tab, and switch tabs. */
    @Test
    public void tabScreensAfterRotation() throws Exception {
        Activity login = login();
        for (int link : new int[]{R.id.login_forget_password_tv, R.id.login_regist_bt}) {
            login.findViewById(link).performClick();
            // Each link starts exactly one screen, so the next intent is that screen's.
            Intent intent = shadowOf(login).getNextStartedActivity();
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity((Class) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().recreate().get();
            screen.findViewById(R.id.regist_right_rb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
            assertEquals(2, tabs.size());
            assertTrue(tabs.get(0).isHidden());
            assertFalse(tabs.get(1).isHidden());
        }
    }

    @Test
    public void resetPasswordByPhone() throws Exception {
        TestServer.registerPhone("13800000003", "abc123");
        Activity login = login();
        login.findViewById(R.id.login_forget_password_tv).performClick();
        Activity reset = next(login, GetBackPasswordActivity.class);
        // isShown is false when the button or any ancestor is not visible, so the complete button
        // is not on screen while the phone tab is up.
        assertFalse(reset.findViewById(R.id.gbp_complete_but).isShown());
        View phone = tab(reset, 0);
        type(phone, R.id.getpsd_phone_et, "13800000003");
        phone.findViewById(R.id.getpsd_identifying_code_tv).performClick();
        await(() -> !phone.findViewById(R.id.getpsd_identifying_code_tv).isEnabled());
        type(phone, R.id.getpsd_identifying_code_et, ServerReplacement.lastCode("13800000003"));
        type(phone, R.id.getpsd_password_et, "new456");
        phone.findViewById(R.id.getpsd_but).performClick();
        await(reset::isFinishing);
        assertFalse(UserPrefs.getToken(reset).isEmpty());
        // Index 2 of getLoginInfo holds the remembered password, which must now be the new one.
        assertEquals("new456", UserPrefs.getLoginInfo(reset)[2]);
        next(reset, MainActivity.class);
        assertTrue(canLogIn("13800000003", "new456"));
        // The old password must now be refused by the server.
        assertFalse(canLogIn("13800000003", "abc123"));
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        // Creates the email account through the API with no screen. It sends a code, then
        // registers with emailVerifyCode set to DigestHelper.digest of the encrypted password
        // followed by the code the server issued.
        AirDoctorApi api = RetrofitClient.createService(AirDoctorApi.class);
        api.sendVerificationCodeByEmail("bob@example.com", "1001", "en-US").blockingFirst();
        String pwd = PasswordCipher.encrypt("abc123");
        api.register(Map.of("email", "bob@example.com", "pwd", pwd, "emailVerifyCode",
                DigestHelper.digest(pwd + ServerReplacement.lastCode("bob@example.com")))).blockingFirst();
        Activity login = login();
        login.findViewById(R.id.login_forget_password_tv).performClick();
        Activity reset = next(login, GetBackPasswordActivity.class);
        reset.findViewById(R.id.regist_right_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View email = tab(reset, 1);
        type(email, R.id.getpsd_email_et, "bob@example.com");
        email.findViewById(R.id.getpsd_identifying_code_but).performClick();
        await(() -> !email.findViewById(R.id.getpsd_identifying_code_but).isEnabled());
        type(email, R.id.getpsd_identifying_code_et, ServerReplacement.lastCode("bob@example.com"));
        type(email, R.id.getpsd_password_et, "new456");
        email.findViewById(R.id.getpsd_but).performClick();
        await(reset::isFinishing);
        assertFalse(UserPrefs.getToken(reset).isEmpty());
        next(reset, MainActivity.class);
        assertTrue(canLogIn("bob@example.com", "new456"));
    }

    @Test
    public void unknownTokenSendsToLogin() throws Exception {
        // The server does not know this token, so MainActivity's start must lead to the
        // account-error dialog.
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "unknown");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shown("账户异常，请重新登录"));
        assertTrue(shown("账户异常，请重新登录"));
        // After three seconds of looper time the token must have been cleared and the login screen
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", UserPrefs.getToken(main));
        next(main, LoginActivity.class);
    }

    /** Login: {account, password, tick?, what the user is told}; then the phone registration's checks. None may reach the server. */
    @Test
    public void invalidInputRefusedBeforeAnyRequest() throws Exception {
        TestServer.registerPhone("13800000004", "abc123");
        Activity login = login();
        // Each row holds an account, a password, an agreement flag (empty means unticked) and the
        // toast expected for it. The rows cover an unticked box, the account "abc" and the
        // password "ab".
        String[][] cases = {{"13800000004", "abc123", "", "请先阅读并同意服务协议和隐私政策"},
                {"abc", "abc123", "x", "账号格式不正确"}, {"13800000004", "ab", "x", "密码格式不正确，请重新输入"}};
        CheckBox box = login.findViewById(R.id.cb_login_agreement);
        // The dialog count is taken before the cases. If it is the same after the full wait below,
        // no reply arrived that showed a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (String[] c : cases) {
            type(root(login), R.id.login_telnumber_et, c[0]);
            type(root(login), R.id.login_password_et, c[1]);
            box.setChecked(!c[2].isEmpty());
            login.findViewById(R.id.login_but).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Waits out the whole polling span so that any late reply would have landed before the
        // counts are compared.
        await(() -> false);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("", UserPrefs.getToken(login));
        login.findViewById(R.id.login_regist_bt).performClick();
        View phone = tab(next(login, RegistActivity.class), 0);
        type(phone, R.id.register_phone_et, "12345");
        // "12345" is refused with a dialog, and lastCode("12345") stays null below, so no code was
        // issued for it.
        phone.findViewById(R.id.register_identifying_code_but).performClick();
        assertTrue(shown("请输入正确的手机号码"));
        type(phone, R.id.register_phone_et, "13800000007");
        type(phone, R.id.register_identifying_code_et, "123456");
        type(phone, R.id.register_password_et, "abc123");
        // Takes a fresh baseline, because the dialog above raised the count.
        dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement box on this tab was never ticked, so the register button is refused with a
        // toast.
        phone.findViewById(R.id.register_but).performClick();
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        await(() -> false);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(ServerReplacement.lastCode("12345"));
        assertEquals("", UserPrefs.getToken(login));
    }

    @Test
    public void wrongPasswordAndWrongCodeAreShown() throws Exception {
        TestServer.registerPhone("13800000005", "abc123");
        Activity login = login();
        type(root(login), R.id.login_telnumber_et, "13800000005");
        type(root(login), R.id.login_password_et, "abc999");
        login.findViewById(R.id.cb_login_agreement).performClick();
        login.findViewById(R.id.login_but).performClick();
        await(() -> shown("密码错误"));
        assertTrue(shown("密码错误"));
        assertEquals("", UserPrefs.getToken(login));
        login.findViewById(R.id.login_regist_bt).performClick();
        Activity regist = next(login, RegistActivity.class);
        View phone = tab(regist, 0);
        type(phone, R.id.register_phone_et, "13800000006");
        phone.findViewById(R.id.register_identifying_code_but).performClick();
        await(() -> !phone.findViewById(R.id.register_identifying_code_but).isEnabled());
        // Picks a code that cannot match the one issued: "111111" when the server sent "000000",
        // and "000000" otherwise.
        type(phone, R.id.register_identifying_code_et, "000000".equals(ServerReplacement.lastCode("13800000006")) ? "111111" : "000000");
        type(phone, R.id.register_password_et, "abc123");
        phone.findViewById(R.id.cb_register_agreement).performClick();
        phone.findViewById(R.id.register_but).performClick();
        // The rejected code gives a failure toast and a dialog with code 1005. The screen stays
        // open and no token is stored.
        await(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown("异常码：1005,验证码错误或已过期"));
        assertFalse(regist.isFinishing());
        assertEquals("", UserPrefs.getToken(regist));
    }
}
