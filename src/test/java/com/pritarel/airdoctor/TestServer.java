package com.pritarel.airdoctor;

import com.pritarel.airdoctor.bean.UserInfo;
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

import stub.server.ServerReplacement;

/**
 * Starts the server replacement, empty, where the app's setting points, and makes accounts on it
 * through the app's own API.
 */
public class TestServer {

    public static void start() throws Exception {
        ServerReplacement.stop();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/app.properties")) {
            p.load(in);
        }
        ServerReplacement.start(URI.create(p.getProperty("appRemoteUrl")).getPort());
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
