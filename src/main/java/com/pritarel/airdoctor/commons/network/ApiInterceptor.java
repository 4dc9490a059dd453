package com.pritarel.airdoctor.commons.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.BaseApp;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;
import com.pritarel.airdoctor.utils.AppUtils;
import com.pritarel.airdoctor.utils.GsonProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds the device and session entries to every request. It then checks the response envelope and
 * throws NetworkException on errors, so observers get them through onError.
 */
public class ApiInterceptor implements Interceptor {

    private Request request;
    private Gson gson = new Gson();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        String token=UserPrefs.getToken(BaseApp.getInstance());
        String manufacturerBrand=Build.MANUFACTURER;//手机厂商
        String phoneModelNumber=Build.MODEL;//手机型号
        String osVersion=Build.VERSION.RELEASE;//操作系统版本
        String encryptedToken=null;

        // If an encrypt call throws, encryptedToken stays null and the request goes out without
        // tk. Any values not yet encrypted are sent as they are.
        try {
            encryptedToken = PasswordCipher.encrypt(token);
            manufacturerBrand=manufacturerBrand!=null?PasswordCipher.encrypt(manufacturerBrand):"";
            phoneModelNumber=phoneModelNumber!=null?PasswordCipher.encrypt(phoneModelNumber):"";
            // osv is not encrypted, only defaulted to "".
            osVersion=osVersion!=null?osVersion:"";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two builders differ only in the tk entry. tk is added only when encryption produced
        // a non-empty value.
        if (!TextUtils.isEmpty(encryptedToken)) {//登陆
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
        // A 404 is rejected before its body is read.
        if (httpResponse.code() == 404) {
            throw new NetworkException(404, "系统异常");
        }
        // A response body can be read only once. Its text is kept here and a new body is built
        // from it at the end.
        String rawJson = httpResponse.body().string();
        MediaType mediaType = httpResponse.body().contentType();
        // Bodies that use "code" instead of "retCode" are rewritten so DataResponse picks up the
        // code. This is plain text replacement and is skipped when "retCode" already appears
        // anywhere in the body.
        if (rawJson.contains("code")) {
            if (!rawJson.contains("retCode")) {
                rawJson = rawJson.replace("code", "retCode");
            }
        }
        // An empty body parses to null and is reported as a timeout (600).
        JsonElement element = gson.fromJson(rawJson, JsonElement.class);
        if (element == null || element.isJsonNull()) {
            throw new NetworkException(600, "请求超时");
        }
        if (element.isJsonArray()) {
            throw new NetworkException(600, "数据异常");
        }
        DataResponse dataResponse = GsonProvider.getInstance().getGson().fromJson(element, DataResponse.class);
        // A non-zero retCode throws with result as the message, so result must be a string in that
        // case.
        if (dataResponse.getRetCode() != 0) {
            throw new NetworkException(dataResponse.getRetCode(), (String) dataResponse.getResult());
        }
        // An empty object {} parses with retCode 0, so it has to be rejected separately.
        if (element.getAsJsonObject().size() == 0) {
            throw new NetworkException(600, "系统异常");
        }

        // The rebuilt body carries the possibly rewritten JSON under the original media type.
        ResponseBody responseBody=ResponseBody.create(mediaType,rawJson);
        Response mResponse= httpResponse.newBuilder()
                .body(responseBody)
                .build();
        return mResponse;
    }
}
