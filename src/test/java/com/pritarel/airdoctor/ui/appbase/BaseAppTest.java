/*
 * Checks BaseApp.isTokenValid both ways on a bare Activity. With no token it returns false and
 * starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_NEW_TASK, which together
 * replace the existing task. After UserPrefs.setToken it returns true and starts nothing.
 */
package com.pritarel.airdoctor.ui.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pritarel.airdoctor.ui.personal.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @Test
    public void sessionWithoutTokenIsSentToLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApp app = BaseApp.getInstance();

        assertFalse(app.isTokenValid(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        UserPrefs.setToken(app, "token-1");
        assertTrue(app.isTokenValid(activity));
        // getNextStartedActivity already consumed the login intent above, so null here means the
        // second call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
