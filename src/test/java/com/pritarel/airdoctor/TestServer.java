package com.pritarel.airdoctor;

import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.commons.network.RetrofitClient;
import com.pritarel.airdoctor.core.crypto.DigestHelper;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.utils.AirDoctorApi;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import stub.server.ServerReplacement;

/**
 * Starts the server replacement, empty, where the app's setting points, and makes accounts on it
 * through the app's own API. Each start also sets the app's static state as at a process start,
 * which Robolectric keeps from one test to the next: EventBus, the current tab, and the two click
 * debouncers (ButterKnife's re-opens from the main looper, xUtils' takes no tap within 300 ms of
 * real time after the last).
 */
public class TestServer {

    public static void start() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "currentTabIndex", 1);
        openTaps();
        ServerReplacement.stop();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/app.properties")) {
            p.load(in);
        }
        ServerReplacement.start(URI.create(p.getProperty("appRemoteUrl")).getPort());
    }

    /** Lets the next tap through both debouncers, as after a user's pause. */
    public static void openTaps() throws Exception {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", Long.MIN_VALUE / 2);
    }

    /** Registers a phone account (country code 86) and returns the server's login reply. */
    public static UserInfo.ResultBean registerPhone(String mobile, String pwd) throws Exception {
        AirDoctorApi api = RetrofitClient.createService(AirDoctorApi.class);
        Map<String, Object> sms = new HashMap<>();
        sms.put("mobile", mobile);
        sms.put("scene", "1001");
        sms.put("timestamp", "1");
        sms.put("signature", DigestHelper.digest("1" + mobile));
        api.sendVerificationCodeBySms(sms).blockingFirst();
        String encrypted = PasswordCipher.encrypt(pwd);
        Map<String, Object> register = new HashMap<>();
        register.put("countryCode", "86");
        register.put("mobile", mobile);
        register.put("pwd", encrypted);
        register.put("mobileVerifyCode", DigestHelper.digest(encrypted + ServerReplacement.lastCode(mobile)));
        return api.register(register).blockingFirst().getResult();
    }
}
