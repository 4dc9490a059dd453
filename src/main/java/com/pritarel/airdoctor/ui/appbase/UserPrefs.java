package com.pritarel.airdoctor.ui.appbase;

import android.content.Context;

import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.utils.SharedPreferencesUtil;
import com.pritarel.airdoctor.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stored settings and session of the user, on the preferences file of SharedPreferencesUtil.
 * Keys the older code also uses keep its names, so one value has one key. Names that stand for
 * the same value (token and session key, the login triple, country code and name) share it.
 */
public class UserPrefs {
    private static final String TOKEN = "token";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String LOGIN_FLAG = "loginFlag";
    private static final String ACCOUNT = "lastLoginUser";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "userId";
    private static final String USER_TYPE = "userType";
    private static final String USER_NAME = "userName";
    private static final String USER_PHONE = "userPhone";
    private static final String USER_EMAIL = "userEmail";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String DEVICE_NAME = "nameLastConnBluetooth";
    private static final String DEVICE_ADDRESS = "addressLastConnBluetooth";
    private static final String LAST_RECORD_TIME = "lastRecordTime";
    private static final String SYNC_TIME = "lastStartTime";
    private static final String LONGITUDE = "currentLongitude";
    private static final String LATITUDE = "currentLatitude";

    private static String getString(Context context, String key) {
        return (String) SharedPreferencesUtil.getData(context, key, "");
    }

    public static String getToken(Context context) {
        return getString(context, TOKEN);
    }

    public static void setToken(Context context, String token) {
        SharedPreferencesUtil.saveData(context, TOKEN, token);
    }

    public static void saveToken(Context context, String token) {
        setToken(context, token);
    }

    /**
     * The session is the token: empty when no one is logged in.
     */
    public static String getSessionKey(Context context) {
        return getToken(context);
    }

    public static void setSessionKey(Context context, String sessionKey) {
        setToken(context, sessionKey);
    }

    public static String getLoginStatus(Context context) {
        return getString(context, LOGIN_STATUS);
    }

    public static void saveLoginExtra(Context context, String status) {
        SharedPreferencesUtil.saveData(context, LOGIN_STATUS, status);
    }

    /**
     * {flag, account, password} as saveLoginAccount stored them.
     */
    public static String[] getLoginInfo(Context context) {
        return new String[]{getString(context, LOGIN_FLAG), getString(context, ACCOUNT), getString(context, PASSWORD)};
    }

    public static String[] getLoginAccount(Context context) {
        return getLoginInfo(context);
    }

    public static String[] getAccountCredentials(Context context) {
        return getLoginInfo(context);
    }

    public static void saveLoginAccount(Context context, String flag, String account, String pwd) {
        SharedPreferencesUtil.saveData(context, LOGIN_FLAG, flag);
        SharedPreferencesUtil.saveData(context, ACCOUNT, account);
        SharedPreferencesUtil.saveData(context, PASSWORD, pwd);
    }

    public static void saveLoginCredentials(Context context, String flag, String account, String pwd) {
        saveLoginAccount(context, flag, account, pwd);
    }

    public static void saveLoginInfo(Context context, String flag, String account, String pwd) {
        saveLoginAccount(context, flag, account, pwd);
    }

    public static void saveLastAccount(Context context, String account) {
        SharedPreferencesUtil.saveData(context, ACCOUNT, account);
    }

    public static void setLoginAccount(Context context, String account) {
        saveLastAccount(context, account);
    }

    /**
     * Keeps the session of a login or registration reply: its token, user id and user type.
     */
    public static void saveUserInfo(Context context, UserInfo.ResultBean resultBean) {
        setToken(context, resultBean.getTk());
        SharedPreferencesUtil.saveData(context, USER_ID, resultBean.getUserId());
        SharedPreferencesUtil.saveData(context, USER_TYPE, resultBean.getUserType());
    }

    public static void saveUserInfo(Context context, String name, String phone, String email) {
        SharedPreferencesUtil.saveData(context, USER_NAME, name);
        savePhone(context, phone);
        saveEmail(context, email);
    }

    /**
     * {user name, phone, e-mail}.
     */
    public static String[] getUserInfo(Context context) {
        return new String[]{getString(context, USER_NAME), getUserPhone(context), getUserEmail(context)};
    }

    public static String getUserPhone(Context context) {
        return getString(context, USER_PHONE);
    }

    public static String getUserEmail(Context context) {
        return getString(context, USER_EMAIL);
    }

    public static void savePhone(Context context, String phone) {
        SharedPreferencesUtil.saveData(context, USER_PHONE, phone);
    }

    public static void saveEmail(Context context, String email) {
        SharedPreferencesUtil.saveData(context, USER_EMAIL, email);
    }

    public static void setCountryCode(Context context, String code) {
        SharedPreferencesUtil.saveData(context, COUNTRY_CODE, code);
    }

    public static String getCountryCode(Context context) {
        return getString(context, COUNTRY_CODE);
    }

    /**
     * The area the user picked, shown and sent as its code.
     */
    public static String getCountryName(Context context) {
        return getCountryCode(context);
    }

    public static void saveDevice(Context context, String name, String address) {
        SharedPreferencesUtil.saveData(context, DEVICE_NAME, name);
        SharedPreferencesUtil.saveData(context, DEVICE_ADDRESS, address);
    }

    public static String getDeviceAddress(Context context) {
        return getString(context, DEVICE_ADDRESS);
    }

    /**
     * The yyyyMMddHHmm time of the last record saved; 0 before the first.
     */
    public static long getLastRecordTime(Context context) {
        return (Long) SharedPreferencesUtil.getData(context, LAST_RECORD_TIME, 0L);
    }

    public static void setLastRecordTime(Context context, long time) {
        SharedPreferencesUtil.saveData(context, LAST_RECORD_TIME, time);
    }

    /**
     * The yyyyMMddHHmm time from which stored records are still to be uploaded.
     */
    public static long getStartTime(Context context) {
        return (Long) SharedPreferencesUtil.getData(context, SYNC_TIME, 201601191549L);
    }

    /**
     * Stores the time of an upload (epoch milliseconds) in the form getStartTime gives.
     */
    public static void saveSyncTime(Context context, long millis) {
        SharedPreferencesUtil.saveData(context, SYNC_TIME, Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis))));
    }

    /**
     * The epoch milliseconds at which savePmValues last ran; 0 before.
     */
    public static long getLastPminfoTime(Context context) {
        return (Long) SharedPreferencesUtil.getData(context, Util.LAST_END_RECORD_TIME, 0L);
    }

    /**
     * {pm1, pm10, pmkl, pm25, scale of the diagrams (500 unless stored)}.
     */
    public static int[] getPmValues(Context context) {
        return new int[]{
                (Integer) SharedPreferencesUtil.getData(context, Util.LAST_PM1_VALUE, 0),
                (Integer) SharedPreferencesUtil.getData(context, Util.LAST_PM10_VALUE, 0),
                (Integer) SharedPreferencesUtil.getData(context, Util.LAST_PMkl_VALUE, 0),
                (Integer) SharedPreferencesUtil.getData(context, Util.LAST_PM25_VALUE, 0),
                (Integer) SharedPreferencesUtil.getData(context, Util.PLAN_TOTAL_VALUE, 500)};
    }

    public static void savePmValues(Context context, int pm1, int pm10, int pmkl, int pm25, long time) {
        SharedPreferencesUtil.saveData(context, Util.LAST_PM1_VALUE, pm1);
        SharedPreferencesUtil.saveData(context, Util.LAST_PM10_VALUE, pm10);
        SharedPreferencesUtil.saveData(context, Util.LAST_PMkl_VALUE, pmkl);
        SharedPreferencesUtil.saveData(context, Util.LAST_PM25_VALUE, pm25);
        SharedPreferencesUtil.saveData(context, Util.LAST_END_RECORD_TIME, time);
    }

    /**
     * {longitude, latitude} of the last location stored, "" when none.
     */
    public static String[] getLocation(Context context) {
        return new String[]{getString(context, LONGITUDE), getString(context, LATITUDE)};
    }
}
