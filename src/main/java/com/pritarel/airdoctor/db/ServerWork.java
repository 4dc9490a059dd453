/*
 * Builds and sends asynchronous HTTP POST requests through xUtils for device naming, feedback,
 * account lookup, verification codes, registration, password recovery and detection records. Each
 * request method joins the base URL from PropertyUtil with an endpoint path from string resources,
 * gets RequestParams from Util.getParams or Util.getMParams, adds body fields and posts; the
 * caller's callback handles the response. Several methods validate input first, and on failure
 * they show a toast and return without sending, so the callback is never called. The timeZone
 * field is shared state that initDate refreshes just before the methods that send it. Password
 * requests encrypt the password with Des3Util and send a SHA-384 hash of that ciphertext joined
 * with the verification code in place of the raw code.
 */
package com.pritarel.airdoctor.db;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.security.Des3Util;
import com.pritarel.airdoctor.security.HashEncryptionUtil;
import com.pritarel.airdoctor.utils.NetworkUtil;
import com.pritarel.airdoctor.utils.PropertyUtil;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServerWork {
    private Context context;
    private static ServerWork dWork;
    /**
     * Null until initDate first runs; each method that sends a timeZone field calls initDate
     * first, so the value reflects the device zone at that call.
     */
    private String timeZone;


    //初始化时区
    private void initDate() {
        // Read again on every call rather than cached once, so a time zone change between requests
        // is picked up by the next one.
        this.timeZone = Util.getCurrentTimeZone();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ServerWork(Context context) {
        this.context = context;
    }

    /**
     * Creates a separate ServerWork on every call, each holding the given context and its own
     * timeZone field.
     */
    public static ServerWork getInstance(Context context) {
        return new ServerWork(context);
    }

    /***********************联网获取服务器数据start************************************/
    //设置蓝牙名称
    public void setBtDevName(String deviceName, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("setBtDevName.....");
        try {
            // The URL is a plain concatenation of base and path, so any separator between them
            // must come from those two values.
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_setBtDevName);
            // The token is read from shared preferences with an empty-string default when none is
            // stored; the cast assumes it was saved as a String.
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            // A null name is replaced by the fixed default before sending; an empty string is sent
            // unchanged.
            deviceName=deviceName==null?"VSON BLUETOOTH":deviceName;
            params.addBodyParameter("deviceName", deviceName);
            // The post returns at once, and the result arrives later through resultCallBack.
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            System.out.println("setBtDevName----exception:");
        }
    }


    //获取蓝牙名称

    public void getBtDevName(Callback.CommonCallback<String> resultCallBack) {
        System.out.println("setBtDevName.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_getBtDevName);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //提交意见反馈

    public void getQuestionFeedback(String content, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getQuestionFeedback.....");
        // Called before the try so timeZone is set even though the request is built afterwards.
        initDate();
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_getquestionFeedback);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            params.addBodyParameter("timeZone", timeZone);
            // Language is fixed to "zh" here, unlike getMobileCode and getEmailCode, which read
            // Util.getLanguage.
            params.addBodyParameter("language", "zh");
            params.addBodyParameter("content", content);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取国家码
    public void queryCountryCode(Callback.CommonCallback<String> resultCallBack) {
        System.out.println("queryCountryCode.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryCountryCode);
            // The two-argument getParams is used, so no token is attached; getNameStatus,
            // getMobileCode and getEmailCode do the same.
            RequestParams params = Util.getParams(context, url);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("queryCountryCode----exception:");
        }
    }


    //获取关于我们

    public void getAboutUs(Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getAboutUs.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryAboutUs);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            params.addBodyParameter("language", "zh");
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getAboutUs----exception:");
        }
    }

    //判断用户名称是否存在

    public void getNameStatus(String name, String accountType, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getNameStatus.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryAccountStatus);
            RequestParams params = Util.getParams(context, url);
            params.addBodyParameter("name", name);
            params.addBodyParameter("accountType", accountType);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getAboutUs----exception:");
        }
    }


    //绑定用户名、邮箱或者手机号码

    public void updateAccountBinding(String token, String nameType, String countryCode, String nameStr, String verifyCode, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("updateAccountBinding.....");
        // The password comes from shared preferences, not from a parameter, so the binding proves
        // the stored login password.
        String pwd = (String) SharedPreferencesUtil.getData(context, "password", "");
        String passwEncodeStr = null;
        // If encode throws, passwEncodeStr stays null; Java concatenation then hashes the text
        // "null" followed by verifyCode, and the pwd field receives null.
        try {
            passwEncodeStr = Des3Util.encode(pwd, Util.APP_LOGIN_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Worked case: ciphertext "ABC" and code "1234" give the SHA-384 of "ABC1234"; this value
        // replaces the raw code in the verify-code field.
        String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr + verifyCode);
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_updateAccountBinding);
            // The token is taken from the argument here instead of being read from preferences.
            RequestParams params = Util.getParams(context, url, token);
            params.addBodyParameter("accountType", nameType);
            params.addBodyParameter("pwd", passwEncodeStr);
            // A switch on a null String throws NullPointerException, which the catch below
            // swallows. A value that matches no case sends only accountType and pwd.
            switch (nameType) {
                // The user-name branch checks the name with checkUserName and attaches no
                // verification hash.
                case "100":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_name_not_null));
                        // Every validation failure returns before the post, so the caller's
                        // callback never runs.
                        return;
                    } else if (!Util.checkUserName(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_name_hint));
                        return;
                    } else {
                        params.addBodyParameter("name", nameStr);
                    }
                    break;
                case "101":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_phone_not_null));
                        return;
                    } else if (!Util.checkMobile(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_phone_hint));
                        return;
                    } else {
                        params.addBodyParameter("countryCode", countryCode);
                        // Because && short-circuits, countryCode is dereferenced only when the
                        // locale is not Chinese. Worked case: on a non-Chinese locale, code "44"
                        // with number "5550100" sends "44-5550100", while code "86" sends
                        // "5550100" alone.
                        if (!Util.isZh(context) && !countryCode.equals("86")) {
                            params.addBodyParameter("mobile", countryCode + "-" + nameStr);
                        } else {
                            params.addBodyParameter("mobile", nameStr);
                        }
                        // The derived hash, not the typed code, is what the server receives as
                        // mobileVerifyCode.
                        params.addBodyParameter("mobileVerifyCode", passwEncodeString);
                    }
                    break;
                case "102":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_email_not_null));
                        return;
                    } else if (!Util.checkEmail(nameStr)) {
                        showToast(context.getResources().getString(R.string.user_email_hint));
                        return;
                    } else {
                        params.addBodyParameter("email", nameStr);
                        params.addBodyParameter("emailVerifyCode", passwEncodeString);
                    }
                    break;
            }
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getAboutUs----exception:");
        }
    }


    //获取已绑定的账户

    public void getAccountBinding(String token, String acountType, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getAccountBinding.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryUserAccount);
            RequestParams params = Util.getParams(context, url, token);
            params.addBodyParameter("acountType", acountType);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取手机验证码

    public void getMobileCode(String countryCode, String mobile, String scene, String mode, Callback.CommonCallback<String> resultCallBack) {
        // Checks run in order: network, then emptiness, then format. The first failure shows its
        // toast and nothing is sent.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(mobile)) {
            showToast(context.getResources().getString(R.string.user_phone_not_null));
        } else if (!Util.checkMobile(mobile)) {
            showToast(context.getResources().getString(R.string.user_phone_hint));
        } else {
            System.out.println("getMobileCode.....");
            try {
                String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_sendVerificationCodeByMobile);
                String language = Util.getLanguage(context);
                RequestParams params = Util.getParams(context, url);
                params.addBodyParameter("countryCode", countryCode);
                // Same prefix rule as updateAccountBinding: the country code and "-" are prepended
                // only off the Chinese locale and when the code is not "86".
                if (!Util.isZh(context) && !countryCode.equals("86")) {
                    params.addBodyParameter("mobile", countryCode + "-" + mobile);
                } else {
                    params.addBodyParameter("mobile", mobile);
                }
                params.addBodyParameter("scene", scene);
                params.addBodyParameter("mode", mode);
                // Falls back to "zh" when Util.getLanguage yields null.
                if (language == null) {
                    language = "zh";
                }
                params.addBodyParameter("language", language);
                x.http().post(params, resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("getAboutUs----exception:");
            }
        }
    }

    //获取邮箱验证码

    public void getEmailCode(String email, String scene, Callback.CommonCallback<String> resultCallBack) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(email)) {
            showToast(context.getResources().getString(R.string.user_email_not_null));
        } else if (!Util.checkEmail(email)) {
            showToast(context.getResources().getString(R.string.user_email_hint));
        } else {
            // The URL is built outside the try, so an exception from the resource lookup reaches
            // the caller instead of being caught here.
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_sendVerificationCodeByEmail);
            System.out.println("getEmailCode.....");
            try {
                String language = Util.getLanguage(context);
                RequestParams params = Util.getParams(context, url);
                params.addBodyParameter("email", email);
                params.addBodyParameter("scene", scene);
                if (language == null) {
                    language = "zh";
                }
                params.addBodyParameter("language", language);
                x.http().post(params, resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("getAboutUs----exception:");
            }
        }
    }


    //注册用户

    public void registUser(String name, String nameType, String countryCode, String nameStr, String verifyCode, String pwd, Callback.CommonCallback<String> resultCallBack) {
        // Name, password and verification code are checked up front; nameStr is checked later
        // inside the switch, after encryption has already run.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(name)) {
            showToast(context.getResources().getString(R.string.user_name_not_null));
        } else if (!Util.checkUserName(name)) {
            showToast(context.getResources().getString(R.string.user_name_hint));
        } else if (Util.isNullOrEmpty(pwd)) {
            showToast(context.getResources().getString(R.string.please_input_password));
        } else if (!Util.checkPwd(pwd)) {
            showToast(context.getResources().getString(R.string.please_check_pwd));
        } else if (Util.isNullOrEmpty(verifyCode)) {
            showToast(context.getResources().getString(R.string.please_input_identifying_code));

        } else {
            System.out.println("registUser.....");
            try {
                String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_register);
                // getMParams is used with no token argument, as in getBackPassword.
                RequestParams params = Util.getMParams(context, url);
                String passwEncodeStr = null;
                //加密
                try {
                    passwEncodeStr = Des3Util.encode(pwd, Util.APP_LOGIN_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hash of the DES3 ciphertext followed by verifyCode, which becomes the mobile or
                // email verification field below.
                String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr + verifyCode);
                params.addBodyParameter("name", name);
                params.addBodyParameter("pwd", passwEncodeStr);
                // Only "101" (mobile) and "102" (email) are handled. Any other value posts just
                // name and pwd, with no contact or verification field.
                switch (nameType) {
                    case "101":
                        if (Util.isNullOrEmpty(nameStr)) {
                            showToast(context.getResources().getString(R.string.user_phone_not_null));
                            return;
                        } else if (!Util.checkMobile(nameStr)) {
                            showToast(context.getResources().getString(R.string.user_phone_hint));
                            return;
                        } else {
                            params.addBodyParameter("countryCode", countryCode);
                            if (!Util.isZh(context) && !countryCode.equals("86")) {
                                params.addBodyParameter("mobile", countryCode + "-" + nameStr);
                            } else {
                                params.addBodyParameter("mobile", nameStr);
                            }
                            params.addBodyParameter("mobileVerifyCode", passwEncodeString);
                        }
                        break;
                    case "102":
                        if (Util.isNullOrEmpty(nameStr)) {
                            showToast(context.getResources().getString(R.string.user_email_not_null));
                            return;
                        } else if (!Util.checkEmail(nameStr)) {
                            showToast(context.getResources().getString(R.string.user_email_hint));
                            return;
                        } else {
                            params.addBodyParameter("email", nameStr);
                            params.addBodyParameter("emailVerifyCode", passwEncodeString);
                        }
                        break;
                }
                x.http().post(params, resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showToast(String message) {
        // Uses the application context, so the toast does not depend on the lifetime of the
        // calling screen.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    //找回密码

    public void getBackPassword(String nameType, String userName, String countryCode, String userPhone, String userEmail, String verifyCode, String psd, Callback.CommonCallback<String> resultCallBack) {
        // Unlike registUser, there is no up-front network or password check; validation happens
        // only inside the switch.
        System.out.println("getBackPassword.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_recoveryPwd);
            RequestParams params = Util.getMParams(context, url);
            String passwEncodeStr = null;
            try {
                passwEncodeStr = Des3Util.encode(psd, Util.APP_LOGIN_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr + verifyCode);
            params.addBodyParameter("pwd", passwEncodeStr);
            // nameType decides whether userPhone or userEmail is read. userName is not added to
            // the request by either branch.
            switch (nameType) {
                case "101":
                    if (Util.isNullOrEmpty(userPhone)) {
                        showToast(context.getResources().getString(R.string.user_phone_not_null));
                        return;
                    } else if (!Util.checkMobile(userPhone)) {
                        showToast(context.getResources().getString(R.string.user_phone_hint));
                        return;
                    } else {
                        params.addBodyParameter("countryCode", countryCode);
                        // Same country-code prefix rule as in registration and binding.
                        if (!Util.isZh(context) && !countryCode.equals("86")) {
                            params.addBodyParameter("mobile", countryCode + "-" + userPhone);
                        } else {
                            params.addBodyParameter("mobile", userPhone);
                        }
                        params.addBodyParameter("mobileVerifyCode", passwEncodeString);
                    }
                    break;
                case "102":
                    if (Util.isNullOrEmpty(userEmail)) {
                        showToast(context.getResources().getString(R.string.user_email_not_null));
                        return;
                    } else if (!Util.checkEmail(userEmail)) {
                        showToast(context.getResources().getString(R.string.user_email_hint));
                        return;
                    } else {
                        params.addBodyParameter("email", userEmail);
                        params.addBodyParameter("emailVerifyCode", passwEncodeString);
                    }
                    break;
            }
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**************检测相关START**************************************************/
    //插入一条最新记录 insertOnePmRecord
    public void insertOnePmRecord(PMRecordBean pmRecordBean, Callback.CommonCallback<String> resultCallBack) {
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_saveRecords);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            // One bean is serialized with fastjson and wrapped in brackets, giving a one-element
            // JSON array in the same field format that insertPmRecords sends.
            String recordJson = JSONObject.toJSONString(pmRecordBean);
            params.addBodyParameter("recordsSetJson", "[" + recordJson + "]");
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("insertOnePmRecord----exception:");
        }
    }


    /**
     * 插入离线数据
     */


    public void insertPmRecords(List<PMRecordBean> pmRecordBeans, Callback.CommonCallback<String> resultCallBack) {
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_saveRecords);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            String recordsJson = JSONArray.toJSONString(pmRecordBeans);
            // An empty list serializes to "[]", so nothing is posted and the callback is not
            // invoked; callers cannot rely on a response for an empty batch.
            if (!recordsJson.equals("[]")) {
                params.addBodyParameter("recordsSetJson", recordsJson);
                x.http().post(params, resultCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取最新时刻的数据

    public void getLatestRecord(Callback.CommonCallback<String> resultCallBack) {
        initDate();
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryMostRecentlyDetailRecords);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            // dataType "1" is the same constant sent by getPmRecords and getPmDetailRecords.
            params.addBodyParameter("dataType", "1");
            params.addBodyParameter("timeZone", timeZone);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //清除所有检测记录
    public void deleteAllRecord(Callback.CommonCallback<String> resultCallBack) {
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_initalizeDevice);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            // Posts with only what getParams builds from the URL and stored token; no body fields
            // are added.
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //按月获取服务器检测记录，recordsType 为时间类型
    public void getPmRecords(String recordsType, String month, Callback.CommonCallback<String> resultCallBack) {
        initDate();
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryRecords);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            // recordsType is sent under the key timeType, and month is passed through without
            // reformatting, unlike day in getPmDetailRecords.
            params.addBodyParameter("timeType", recordsType);
            params.addBodyParameter("dataType", "1");
            params.addBodyParameter("timeZone", timeZone);
            params.addBodyParameter("month", month);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getPmRecords----exception:");
        }
    }


    //按天获取服务器检测记录，day 为 yyyyMMdd，转换为 yyyy-MM-dd 提交
    public void getPmDetailRecords(String recordsType, String day, Callback.CommonCallback<String> resultCallBack) {
        // This runs outside the try, so a null day, or a day shorter than six characters, throws
        // to the caller before any request is built.
        StringBuffer sb = new StringBuffer(day);
        // The first dash goes after the four-digit year, for example "12345678" becomes
        // "1234-5678".
        sb.insert(4, "-");
        // Index 7 already counts the dash added above, so the second dash lands after the two
        // month digits, giving "1234-56-78".
        sb.insert(7, "-");
        String formattedDay = sb.toString();
        initDate();
        try {
            String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_queryRecords);
            RequestParams params = Util.getParams(context, url, (String) SharedPreferencesUtil.getData(context, "token", ""));
            params.addBodyParameter("timeType", recordsType);
            params.addBodyParameter("dataType", "1");
            params.addBodyParameter("timeZone", timeZone);
            // The day is sent under "day" instead of "month", on the same endpoint that
            // getPmRecords uses.
            params.addBodyParameter("day", formattedDay);
            x.http().post(params, resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getPmRecords----exception:");
        }
    }

}
