package com.pritarel.airdoctor.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.ui.appbase.UserPrefs;

import org.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the older screens. Where AppUtils has the same helper, it is handed on to.
 */
public class Util {

    /** 3DES key for passwords and header values; the server replacement uses the same. */
    public static final String APP_LOGIN_KEY = "AirDoctorPm25LoginKey#24";

    /** The company's web site, opened in the browser from the settings. */
    public static final String ABOUT_COMPANY = "https://www.company.example/";

    /** Preferences key of the area code the user picked (the one UserPrefs keeps). */
    public static final String COUNTRY_CODE = "countryCode";

    /** Name of a meter that was never renamed: the name MainActivity stores for a new one. */
    public static final String DEFAULT_DEV_NAME = AppUtils.appTag;

    /** Preferences keys of the last readings shown on the home screen (UserPrefs uses them). */
    public static final String LAST_END_RECORD_TIME = "lastEndRecordTime";
    public static final String LAST_PM1_VALUE = "lastPm1Value";
    public static final String LAST_PM10_VALUE = "lastPm10Value";
    public static final String LAST_PM25_VALUE = "lastPm25Value";
    public static final String LAST_PMkl_VALUE = "lastPmklValue";
    /** Preferences key of the scale of the diagrams. */
    public static final String PLAN_TOTAL_VALUE = "planTotalValue";

    /** Event asking the history to reload. */
    public static final String REFRESH_RECORD = AppUtils.recordFragmentAction;
    /** Event asking for a new scan for meters. */
    public static final String RE_SCAN_DEVICE = AppUtils.rescanDeviceAction;

    public static int[] byteToIntE1Data(byte[] data) {
        return AppUtils.toUnsignedIntArray(data);
    }

    public static boolean checkEmail(String email) {
        return AppUtils.isValidEmail(email);
    }

    public static boolean checkMobile(String mobile) {
        return AppUtils.isValidPhone(mobile);
    }

    public static boolean checkPwd(String pwd) {
        return AppUtils.isPasswordValid(pwd);
    }

    public static boolean checkUserName(String userName) {
        return AppUtils.isValidUsername(userName);
    }

    public static boolean isNullOrEmpty(String str) {
        return AppUtils.isEmpty(str);
    }

    public static boolean isZh(Context context) {
        return AppUtils.isMainlandChina(context);
    }

    /**
     * The entries of the area spinners, each "code-..." with the code before the first '-': the
     * area code stored under COUNTRY_CODE, none while no area was picked.
     */
    public static String[] getCountryCode(String countryCode, Context context) {
        return TextUtils.isEmpty(countryCode) ? new String[0] : new String[]{countryCode};
    }

    public static String getCurrentTimeZone() {
        return AppUtils.getTimeZoneOffset();
    }

    public static int getDaysByYearMonth(String month) {
        return AppUtils.getDaysInMonth(month);
    }

    public static String getLanguage(Context context) {
        return AppUtils.getLanguageTag(context);
    }

    public static String getLastMonth(String yearMonth, int year, int month, int day) throws Exception {
        return AppUtils.shiftDate(yearMonth, year, month, day);
    }

    /**
     * Request parameters for url with the headers ApiInterceptor puts on the newer requests; tk
     * carries the stored token.
     */
    public static RequestParams getParams(Context context, String url) {
        return getParams(context, url, UserPrefs.getToken(context));
    }

    public static RequestParams getMParams(Context context, String url) {
        return getParams(context, url);
    }

    /**
     * Request parameters for url with the headers ApiInterceptor puts on the newer requests; tk
     * carries the given token, and is left out when the token is empty.
     */
    public static RequestParams getParams(Context context, String url, String token) {
        String manufacturerBrand = Build.MANUFACTURER;
        String phoneModelNumber = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String encryptedToken = null;
        try {
            encryptedToken = PasswordCipher.encrypt(token);
            manufacturerBrand = manufacturerBrand != null ? PasswordCipher.encrypt(manufacturerBrand) : "";
            phoneModelNumber = phoneModelNumber != null ? PasswordCipher.encrypt(phoneModelNumber) : "";
            osVersion = osVersion != null ? osVersion : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(url);
        params.addHeader("bh", "JmnuSXWflZY=");
        params.addHeader("md", "WP2810");
        params.addHeader("pid", "cup033");
        params.addHeader("ost", "2");
        params.addHeader("apt", ApiConfig.APP_TYPE);
        params.addHeader("apv", AppUtils.getVersionName(context));
        if (!TextUtils.isEmpty(encryptedToken)) {
            params.addHeader("tk", encryptedToken);
        }
        params.addHeader("cm", "1");
        params.addHeader("mac", "S+T1TP5Nrak=");
        params.addHeader("uuid", "ScqUePab+h0=");
        params.addHeader("mpb", manufacturerBrand);
        params.addHeader("mpm", phoneModelNumber);
        params.addHeader("osv", osVersion);
        params.addHeader("language", AppUtils.getLanguageTag(context));
        return params;
    }

    /**
     * 24 hourly averages of PM2.5 (hours 0 to 23 as the keys); an hour without readings is 0.
     */
    public static int[] getOneDayPmRecordByHour(Map<Integer, List<PMInfo>> hourRecords) {
        int[] averages = new int[24];
        for (int i = 0; i < hourRecords.size(); i++) {
            averages[i] = averagePm25(hourRecords.get(i));
        }
        return averages;
    }

    /**
     * Daily averages of PM2.5, one per key (days 0 to n-1); a day without readings is 0.
     */
    public static int[] getOneMonthPmRecord(Map<Integer, List<PMInfo>> dayRecords) {
        int[] averages = new int[dayRecords.size()];
        for (int i = 0; i < dayRecords.size(); i++) {
            averages[i] = averagePm25(dayRecords.get(i));
        }
        return averages;
    }

    private static int averagePm25(List<PMInfo> records) {
        if (records.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (PMInfo record : records) {
            sum += record.getPm25();
        }
        return sum / records.size();
    }

    /**
     * The yyyyMMddHHmm time two hours before the given one, e.g. 201606111010 gives 201606110810.
     */
    public static long getTwoHourAgoTimeByDateTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            return Long.parseLong(sdf.format(new Date(sdf.parse(dateTime).getTime() - 2 * 60 * 60 * 1000L)));
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static String getWeekByDate(Context context, String day) {
        return AppUtils.formatDateWithWeekday(context, day);
    }

    /**
     * The start of today in the yyyyMMddHHmm form the records are stored in, e.g. 201606110000.
     */
    public static long todayPreMill() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0000");
    }
}
