/*
 * Tests the settings rows of MainActivity under Robolectric against a test server. Each test first
 * gets a fresh MainActivity, with a newly registered phone account already saved in UserPrefs and
 * the settings tab clicked. A test then taps one row through tapRow and checks either the Intent
 * that the tap started or the activity built from it. The feedback tests keep one
 * QuestionFeedbackActivity across their submits. They check its toast, whether it is finishing,
 * and what ServerReplacement stored.
 */
package com.pritarel.airdoctor.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.TestServer;
import com.pritarel.airdoctor.ui.AboutActivity;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.QuestionFeedbackActivity;
import com.pritarel.airdoctor.ui.WebViewActivity;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.ui.personal.LoginActivity;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.server.ServerReplacement;

/** The settings jobs E1–E5, each from a tap on its row in MainActivity's settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private MainActivity main;

    @Before
    public void openSettingsTab() throws Exception {
        TestServer.start();
        // The user info has to be in UserPrefs before MainActivity is built, because setup() runs
        // onCreate straight away.
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), TestServer.registerPhone("13800000001", "abc12345"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rb3).performClick();
    }

    /**
     * Removes every Intent still queued from earlier starts, so the one returned was started by
     * this click. Returns null if the click started nothing.
     */
    private Intent tapRow(int id) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails unless the intent targets WebViewActivity. It then builds that activity from the
     * intent and returns the URL its WebView last loaded, as recorded by Robolectric's WebView
     * shadow.
     */
    private static String loadedPage(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void shopRowOpensShopPage() {
        Intent next = tapRow(R.id.setting_mobile_shop);
        // The expected URL is the remote base from PropertyUtil with the online-shop path string
        // appended to it.
        assertEquals(PropertyUtil.getRemoteUrl(main) + main.getString(R.string.http_url_online_shop), loadedPage(next));
    }

    @Test
    public void agreementRowOpensServiceAgreement() {
        assertEquals(LoginActivity.WEB_URL_SERVICE_AGREEMENT_EN, loadedPage(tapRow(R.id.setting_service_per)));
    }

    @Test
    public void companyRowViewsCompanySite() {
        Intent next = tapRow(R.id.setting_about_company);
        // The company row leaves the app with a VIEW intent on Util.ABOUT_COMPANY instead of
        // opening WebViewActivity.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(Util.ABOUT_COMPANY), next.getData());
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tapRow(R.id.setting_about_app)).setup().get();
        // Compares the whole label, so a change to either the name or the version number fails
        // this test.
        assertEquals("PM2.5检测仪 V 2.0.15", ((TextView) about.findViewById(R.id.about_app_ver)).getText().toString());
    }

    /**
     * Null at the start of every test, because JUnit makes a new test instance for each one. The
     * first submitFeedback opens the activity from the feedback row, and later submits in the same
     * test reuse it.
     */
    private QuestionFeedbackActivity feedback;

    /** Types the text and taps the header's submit text, then lets the request run. */
    private void submitFeedback(String text) throws InterruptedException {
        if (feedback == null) {
            feedback = Robolectric.buildActivity(QuestionFeedbackActivity.class, tapRow(R.id.setting_feedback)).setup().get();
        }
        ((EditText) feedback.findViewById(R.id.question_feedback_et)).setText(text);
        ArrayList<View> submit = new ArrayList<>();
        // Finds the submit control by its text anywhere under the decor view. get(0) below throws
        // if no view matches.
        feedback.getWindow().getDecorView().findViewsWithText(submit, feedback.getString(R.string.question_feedback_submit), View.FIND_VIEWS_WITH_TEXT);
        // Without this reset, the toast left by an earlier submit would end the wait loop at once.
        ShadowToast.reset();
        submit.get(0).performClick();
        // Polls for at most 300 × 10 ms, about 3 s, idling the main looper each time so a reply
        // posted back to it gets handled. The loop stops at the first toast, and if none appears
        // it returns quietly and the assertions fail.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void feedbackIsStoredByServer() throws Exception {
        submitFeedback("too loud at night");
        assertEquals(feedback.getString(R.string.question_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertEquals("too loud at night", ServerReplacement.feedbacks().get(0).content());
    }

    @Test
    public void feedbackNotTakenStaysOpen() throws Exception {
        // Content of only spaces gets the question_feedback_content toast.
        submitFeedback("  ");
        assertEquals(feedback.getString(R.string.question_feedback_content), ShadowToast.getTextOfLatestToast());
        // With the server stopped, the next submit fails and shows request_failure, and the
        // activity stays open.
        ServerReplacement.stop();
        submitFeedback("too loud");
        assertEquals(feedback.getString(R.string.request_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // stop() leaves the stored list as it is, so an empty list means neither submit was
        // stored.
        assertTrue(ServerReplacement.feedbacks().isEmpty());
    }
}
