/*
 * Adds identifying headers to each outgoing request and checks the JSON envelope of each response
 * before it reaches Retrofit's converter. The stored token and the device maker and model are
 * encrypted with PasswordCipher, while the OS version goes out as is. After the call, any of these
 * becomes a NetworkException: a 404, a body that cannot be parsed, an empty body, a body that is
 * not an object, a nonzero retCode, or an empty object. Being an IOException, it reaches the
 * RxJava observer's onError. A body that passes is rebuilt from the text already read, after a
 * top-level "code" key is renamed to "retCode".
 */
package com.pritarel.airdoctor.commons.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.GsonProvider;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiInterceptor implements Interceptor {

    /**
     * Parses raw text into a tree only; mapping that tree to DataResponse uses the shared Gson
     * from GsonProvider.
     */
    private Gson gson = new Gson();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        String token=UserPrefs.getToken(BaseApp.getInstance());
        String manufacturerBrand=Build.MANUFACTURER;//手机厂商
        String phoneModelNumber=Build.MODEL;//手机型号
        String osVersion=Build.VERSION.RELEASE;//操作系统版本
        // Stays null when encryption throws, which drops the tk header below. The three
        // encryptions share one try, so a throw on the token also leaves maker and model
        // unencrypted, and a throw on the maker leaves the model unencrypted.
        String encryptedToken=null;
        // Local to the call: one interceptor serves every call, several at a time.
        Request request;

        try {
            encryptedToken = PasswordCipher.encrypt(token);
            manufacturerBrand=manufacturerBrand!=null?PasswordCipher.encrypt(manufacturerBrand):"";
            phoneModelNumber=phoneModelNumber!=null?PasswordCipher.encrypt(phoneModelNumber):"";
            // The OS version is the one device value sent unencrypted; null becomes an empty
            // string.
            osVersion=osVersion!=null?osVersion:"";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TextUtils.isEmpty covers both null and "", so tk is added only when encryption produced
        // text; apart from tk, both branches send the same headers.
        if (!TextUtils.isEmpty(encryptedToken)) {//登陆
            // addHeader appends rather than replaces, so headers the call already carries are kept
            // alongside these.
            request = chain.request().newBuilder()
                    .addHeader("bh", "JmnuSXWflZY=")
                    .addHeader("md","WP2810")
                    .addHeader("pid","cup033")
                    .addHeader("ost","2")
                    .addHeader("apt", ApiConfig.APP_TYPE)
                    .addHeader("apv",AppUtils.getVersionName(BaseApp.getInstance()))
                    .addHeader("tk",encryptedToken)
                    .addHeader("cm","1")
                    .addHeader("mac","S+T1TP5Nrak=")
                    .addHeader("uuid","ScqUePab+h0=")
                    .addHeader("mpb",manufacturerBrand)
                    .addHeader("mpm",phoneModelNumber)
                    .addHeader("osv",osVersion)
                    .addHeader("language",AppUtils.getLanguageTag(BaseApp.getInstance()))
                    .build();
        } else {
            request = chain.request().newBuilder()
                    .addHeader("bh", "JmnuSXWflZY=")
                    .addHeader("md","WP2810")
                    .addHeader("pid","cup033")
                    .addHeader("ost","2")
                    .addHeader("apt", ApiConfig.APP_TYPE)
                    .addHeader("apv",AppUtils.getVersionName(BaseApp.getInstance()))
                    .addHeader("cm","1")
                    .addHeader("mac","S+T1TP5Nrak=")
                    .addHeader("uuid","ScqUePab+h0=")
                    .addHeader("mpb",manufacturerBrand)
                    .addHeader("mpm",phoneModelNumber)
                    .addHeader("osv",osVersion)
                    .addHeader("language",AppUtils.getLanguageTag(BaseApp.getInstance()))
                    .build();
        }
        Response httpResponse = chain.proceed(request);
        // A 404 is rejected before its body is read; the response is closed first.
        if (httpResponse.code() == 404) {
            httpResponse.close();
            throw new NetworkException(404, "系统异常");
        }
        // string() reads and consumes the body, so the original cannot be handed on; a new body is
        // built from rawJson at the end.
        String rawJson = httpResponse.body().string();
        MediaType mediaType = httpResponse.body().contentType();
        // An empty body parses to null and is reported as a timeout (600). A body that is not
        // JSON (an HTML error page) or not a JSON object is reported as a data fault (600).
        JsonElement element;
        try {
            element = gson.fromJson(rawJson, JsonElement.class);
        } catch (JsonParseException e) {
            throw new NetworkException(600, "数据异常");
        }
        if (element == null || element.isJsonNull()) {
            throw new NetworkException(600, "请求超时");
        }
        if (!element.isJsonObject()) {
            throw new NetworkException(600, "数据异常");
        }
        // Bodies that use "code" instead of "retCode" get that top-level key renamed, in its
        // place, so DataResponse picks up the code. Nested keys and values stay as they are.
        if (element.getAsJsonObject().has("code") && !element.getAsJsonObject().has("retCode")) {
            JsonObject renamed = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                renamed.add(entry.getKey().equals("code") ? "retCode" : entry.getKey(), entry.getValue());
            }
            element = renamed;
            rawJson = element.toString();
        }
        // A body without retCode leaves the int at 0, which counts as success in the next check.
        DataResponse dataResponse = GsonProvider.getInstance().getGson().fromJson(element, DataResponse.class);
        // On failure the server's result is taken as the error message, so onError gets the
        // server's own code and text.
        if (dataResponse.getRetCode() != 0) {
            throw new NetworkException(dataResponse.getRetCode(), (String) dataResponse.getResult());
        }
        // Catches "{}", which has no retCode and so passed the check above with the default 0.
        if (element.getAsJsonObject().size() == 0) {
            throw new NetworkException(600, "系统异常");
        }

        // When a rename happened, rawJson holds the renamed text, so the converter downstream also
        // sees retCode.
        ResponseBody responseBody=ResponseBody.create(mediaType,rawJson);
        return httpResponse.newBuilder()
                .body(responseBody)
                .build();
    }
}
