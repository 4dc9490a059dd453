/*
 * Static helpers used across the app: arithmetic on yyyyMMddHHmm and yyyy-MM time strings,
 * whole-string regex checks of user input, time zone and UTC timestamp text, locale tests on the
 * Locale.toString() text, app version lookup, and averaging of PM record buckets. The locale tests
 * feed formatDateWithWeekday and getLanguageTag. The averaging methods expect maps keyed 0 to
 * size-1, the shape DbUtils builds for hours and days. Several short methods near the end only
 * forward to another helper.
 */
package com.pritarel.airdoctor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritarel.airdoctor.bean.PmDataRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils
{
    private static String logTag = "AppUtils------>";
    public static String startDeviceAction = "com.pritarel.airdoctor.utils.startdevice";
    public static String reconnectDeviceAction = "com.pritarel.airdoctor.utils.reconndevice";
    public static String recordFragmentAction = "com.pritarel.airdoctor.fragment.recordfragment";
    public static String appTag = "AirDoctor";
    public static String rescanDeviceAction = "com.pritarel.airdoctor.utils.rescandevice";

    /**
     * 给时间字符串加/减时间length
     *
     * @param date   时间字符串
     * @param length 时间间隔数(每个间隔4分钟, 实际加 length+1 个间隔)
     */
    public static String addIntervalToTime(String date, int length)
    {
        // The input must be twelve digits in yyyyMMddHHmm form, and the result is written back in
        // the same form.
        String formatStyle = "yyyyMMddHHmm";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
        try
        {
            Date date1 = sdf.parse(date);
            // 240000 ms is one four-minute interval; for "202401011200" with length 2, three
            // intervals (12 minutes) give "202401011212", and a length of -1 leaves the time
            // unchanged.
            long time = date1.getTime() + (length + 1) * 240000L;
            date = sdf.format(time);
        } catch (ParseException e)
        {
            // An unparsable string yields null rather than an exception, so callers must check for
            // null.
            e.toString();
            return null;
        }
        return date;
    }

    /**
     * Left-pads value with zeros to desiredLength, e.g. 5 with length 2 gives "05"; longer numbers
     * are written in full and never cut.
     */
    private static void appendPadded(StringBuilder builder, int desiredLength,
                                     int value)
    {
        String string = Integer.toString(value);
        for (int i = 0; i < desiredLength - string.length(); i++)
        {
            builder.append('0');
        }
        builder.append(string);
    }

    public static int[] toUnsignedIntArray(byte[] data)
    {
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // Java bytes are signed, so adding 256 maps -1 to 255 and -128 to 128, while
            // non-negative bytes pass through unchanged.
            if (data[i] < 0)
            {
                result[i] = data[i] + 256;
            } else
            {
                result[i] = data[i];
            }
        }
        return result;
    }

    /**
     * 判断邮箱是否合法
     */
    public static boolean isValidEmail(String email)
    {
        // Local part: 1 to 64 of letters, digits, _, -, . or /. Domain: 1 to 255 repeats of a
        // label followed by one dotted label, so at least one dot is required; the 255 bounds
        // repeats, not characters.
        String pattern = "[_a-zA-Z\\d\\-./]{1,"
                + 64
                + "}"
                + "@"
                + "([_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)){1,"
                + 255
                + "}";
        if (Pattern.matches(pattern, email))
        {
            return true;
        }
        return false;
    }

    /**
     * 新国际电话如果没有区号，长度为7-11位，有区号时长度为“区号-电话”
     */
    public static boolean isValidPhone(String phoneNumber)
    {
        // The area code is 1 to 5 digits joined by one hyphen; spaces, a leading + or any other
        // separator make the number fail.
        String pattern = "([0-9]{1,5}-[0-9]{7,11})|[0-9]{7,11}";
        if (Pattern.matches(pattern, phoneNumber))
        {
            return true;
        }
        return false;
    }

    /**
     * 用户名必须是英文或者数字，长度限定在6到20个字符
     */
    public static boolean isValidUsername(String username)
    {
        String temp = "[a-zA-Z0-9]{6,20}";
        if (Pattern.matches(temp, username))
        {
            return true;
        }
        return false;
    }

    /**
     * Formats an offset in milliseconds as a string of the form {@code [+-]HHMM}.
     * The two boolean flags are not used.
     */
    public static String formatTimeZoneOffset(boolean isFirstDigitZero, boolean includeGmt,
                                              int offsetMillis)
    {
        // Integer division drops leftover seconds; -18000000 ms gives -300 minutes, so the sign is
        // '-' and 300 minutes become 05 hours and 00 minutes, i.e. "-0500".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0)
        {
            sign = '-';
            // The magnitude is padded separately so the sign appears once, before the hours.
            offsetMinutes = -offsetMinutes;
        }

        StringBuilder builder = new StringBuilder(9);

        builder.append(sign);
        appendPadded(builder, 2, offsetMinutes / 60);
        appendPadded(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    public static String getTimeZoneOffset()
    {
        // getRawOffset excludes daylight saving, so the result is the standard offset all year.
        return formatTimeZoneOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    public static int getDaysInMonth(String month)
    {
        // month must be "yyyy-MM"; a missing part or a non-number throws.
        String[] s = month.split("-");
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, Integer.parseInt(s[0]));
        a.set(Calendar.MONTH, Integer.parseInt(s[1]) - 1);
        a.set(Calendar.DATE, 1);
        // roll changes only the day field and never carries into the month, so rolling day 1 back
        // by one wraps to that month's last day; "2024-02" gives 29.
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }

    public static String getLanguageTag(Context pContext)
    {
        String lang = "en-US";
        // Locale.toString() gives forms such as "zh_CN" or "zh_CN_#Hans".
        String langCode = pContext.getResources().getConfiguration().locale.toString();
        if (langCode.contains("#"))
        {
            // For "zh_CN_#Hans" the part before # is "zh_CN_", and dropping the trailing
            // underscore leaves "zh_CN", which the next step turns into "zh-CN".
            String splitLangCode = langCode.split("#")[0];
            if (splitLangCode.endsWith("_"))
            {
                langCode = splitLangCode.substring(0, splitLangCode.length() - 1);
            }
        }
        if (langCode.contains("_"))
        {
            langCode = langCode.replace("_", "-");
        }
        // Only this test picks the result: a code containing CN returns "zh-CN", and every other
        // locale keeps the "en-US" default.
        if (langCode.contains("CN"))
        {
            lang = "zh-CN";
        }
        return lang;
    }

    public static String shiftDate(String yearMonth, int min, int month, int day)
            throws Exception
    {
        try
        {
            // Parsing and formatting both use yyyy-MM, so the day starts at 1 and is dropped on
            // output; shifting "2023-01" by 31 days reaches February 1 and returns "2023-02".
            SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM");
            Date dt1 = sformat.parse(yearMonth);
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(dt1);
            // The parameter named min is added as years, before months and days; Calendar carries
            // overflow, so adding 12 months to "2023-01" gives "2024-01".
            rightNow.add(Calendar.YEAR, min);
            rightNow.add(Calendar.MONTH, month);
            rightNow.add(Calendar.DAY_OF_MONTH, day);
            Date dt2 = rightNow.getTime();
            return sformat.format(dt2);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, a parse error included, is printed and rethrown as a plain Exception
            // that keeps only the message.
            throw new Exception(e.getMessage());
        }
    }

    public static int[] computeHourlyAverages(Map<Integer, List<PmDataRecord>> pmDataRecordsHour)
    {
        int[] pmHourAverages = new int[24];
        // Keys are read by index, so every key from 0 to size-1 must hold a list, as
        // getDayRecordsByHour builds them; a missing key gives a null list and more than 24 keys
        // overruns the array.
        for (int i = 0; i < pmDataRecordsHour.size(); i++)
        {
            int pmTotalSum = 0;
            List<PmDataRecord> eachDatas = pmDataRecordsHour.get(i);

            for (int j = 0; j < eachDatas.size(); j++)
            {
                pmTotalSum = pmTotalSum + eachDatas.get(j).getPmValue();
            }

            if (eachDatas.size() > 0)
            {
                // Integer division truncates: values 10 and 15 average to 12, and an hour with no
                // records keeps 0.
                pmHourAverages[i] = pmTotalSum / eachDatas.size();
            }
        }

        return pmHourAverages;
    }

    public static int[] computeDailyAverages(Map<Integer, List<PmDataRecord>> pmDataRecordsDayMap)
    {
        // The array length follows the map size, so keys must run from 0 to size-1, one per day,
        // as getMonthRecords builds them.
        int[] pmDayAverages = new int[pmDataRecordsDayMap.size()];
        for (int i = 0; i < pmDataRecordsDayMap.size(); i++)
        {
            int pmTotalSum = 0;
            List<PmDataRecord> eachDatas = pmDataRecordsDayMap.get(i);

            for (int j = 0; j < eachDatas.size(); j++)
            {
                pmTotalSum = pmTotalSum + eachDatas.get(j).getPmValue();
            }

            if (eachDatas.size() > 0)
            {
                pmDayAverages[i] = pmTotalSum / eachDatas.size();
            }
        }

        return pmDayAverages;
    }

    public static int getVersionCode(Context pContext)
    {
        PackageManager pm = pContext.getPackageManager();
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(pContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Returns -1 when the package manager cannot find this app's own package.
        if (pi != null)
        {
            return pi.versionCode;
        } else
        {
            return -1;
        }
    }

    public static String getVersionName(Context pContext)
    {
        PackageManager pm = pContext.getPackageManager();
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(pContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // The string "-1" plays the same not-found role here.
        if (pi != null)
        {
            return pi.versionName;
        } else
        {
            return "-1";
        }
    }

    /**
     * day is "yyyy-MM-dd"; the output is "MM-dd", a newline, then the weekday name. The locale
     * checks run in order, so a locale string containing CN gets the Chinese form even if it also
     * contains fr.
     */
    public static String formatDateWithWeekday(Context pContext, String day)
    {
        String[] arr = day.split("-");
        int year = Integer.parseInt(arr[0]);
        int month = Integer.parseInt(arr[1]);
        int date = Integer.parseInt(arr[2]);
        StringBuffer sb = new StringBuffer();
        if (isMainlandChina(pContext))
        {
            sb.append(arr[1]);
            sb.append("-");
            sb.append(arr[2]);
            // The Chinese forms put a space after the newline, which the French and English forms
            // do not.
            sb.append("\n ");
            sb.append("星期");
            // getInstance keeps the current time of day; only the date fields are replaced, which
            // is enough for DAY_OF_WEEK.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
            // Sunday; "2024-03-15" is a Friday and gives 5.
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            switch (week)
            {
                case 0:
                    sb.append("日");
                    break;
                case 1:
                    sb.append("一");
                    break;
                case 2:
                    sb.append("二");
                    break;
                case 3:
                    sb.append("三");
                    break;
                case 4:
                    sb.append("四");
                    break;
                case 5:
                    sb.append("五");
                    break;
                case 6:
                    sb.append("六");
                    break;
            }

        } else if (isTraditionalChinese(pContext))
        {
            sb.append(arr[1]);
            sb.append("-");
            sb.append(arr[2]);
            sb.append("\n ");
            sb.append("星期");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, date);
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            switch (week)
            {
                case 0:
                    sb.append("日");
                    break;
                case 1:
                    sb.append("一");
                    break;
                case 2:
                    sb.append("二");
                    break;
                case 3:
                    sb.append("三");
                    break;
                case 4:
                    sb.append("四");
                    break;
                case 5:
                    sb.append("五");
                    break;
                case 6:
                    sb.append("六");
                    break;
            }

        } else if (isFrenchLocale(pContext))
        {

            sb.append(arr[1]);
            sb.append("-");
            sb.append(arr[2]);
            sb.append("\n");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, date);
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            switch (week)
            {
                case 0:
                    sb.append("Dimanche");
                    break;
                case 1:
                    sb.append("Lundi");
                    break;
                case 2:
                    sb.append("Mardi");
                    break;
                case 3:
                    sb.append("Mercredi");
                    break;
                case 4:
                    sb.append("Jeudi");
                    break;
                case 5:
                    sb.append("Vendredi");
                    break;
                case 6:
                    sb.append("Samedi");
                    break;
            }
        } else
        {
            sb.append(arr[1]);
            sb.append("-");
            sb.append(arr[2]);
            sb.append("\n");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, date);
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            switch (week)
            {
                case 0:
                    sb.append("Sunday");
                    break;
                case 1:
                    sb.append("Monday");
                    break;
                case 2:
                    sb.append("Tuesday");
                    break;
                case 3:
                    sb.append("Wednesday");
                    break;
                case 4:
                    sb.append("Thursday");
                    break;
                case 5:
                    sb.append("Friday");
                    break;
                case 6:
                    sb.append("Saturday");
                    break;
            }
        }
        return sb.toString();
    }

    public static boolean isFrenchLocale(Context pContext)
    {
        boolean isFrenchLocaleFlag = false;
        String localLangTag = pContext.getResources().getConfiguration().locale.toString();
        // Any locale string holding fr or FR counts as French, e.g. "fr_BE".
        if (localLangTag.contains("fr_CA") || localLangTag.contains("fr_CH") || localLangTag.contains("fr_FR") || localLangTag.contains("fr") || localLangTag.contains("FR"))
        {
            isFrenchLocaleFlag = true;
        }
        return isFrenchLocaleFlag;
    }

    public static boolean isEmpty(CharSequence str)
    {
        // Null and length 0 are empty; text of only spaces is not.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isChineseLocale(Context pContext)
    {
        boolean isChineseLocaleFlag = false;
        String localLangTag = pContext.getResources().getConfiguration().locale.toString();
        // Exact matches for "CN", "zh", "zh_TW", "zh_tw" and "zh_HK", plus any string containing
        // "zh_CN" such as "zh_CN_#Hans"; a string like "zh_TW_#Hant" does not match.
        if (localLangTag.equals("CN") || localLangTag.equals("zh_CN") || localLangTag.equals("zh_CN") || localLangTag.equals("zh") || localLangTag.contains("zh_CN") || localLangTag.contains("zh_CN_#Hans") || localLangTag.equals("zh_TW") || localLangTag.equals("zh_tw") || localLangTag.equals("zh_HK"))
        {
            isChineseLocaleFlag = true;
        }
        return isChineseLocaleFlag;
    }

    public static boolean isMainlandChina(Context pContext)
    {
        boolean isChineseLocaleFlag = false;
        String localLangTag = pContext.getResources().getConfiguration().locale.toString();
        // Containing "CN" alone is enough, so a region-only string such as "_CN" also counts.
        if (localLangTag.contains("CN") || localLangTag.contains("zh_CN"))
        {
            isChineseLocaleFlag = true;
        }
        return isChineseLocaleFlag;
    }

    public static boolean isTraditionalChinese(Context pContext)
    {
        boolean isTraditionalChineseFlag = false;
        String localLangTag = pContext.getResources().getConfiguration().locale.toString();
        // Any string containing lower-case tw, zh_TW or zh_HK counts.
        if (localLangTag.contains("tw") || localLangTag.contains("zh_TW") || localLangTag.contains("zh_tw") || localLangTag.contains("zh_HK"))
        {
            isTraditionalChineseFlag = true;
        }
        return isTraditionalChineseFlag;
    }

    public static String getUtcTimestamp()
    {
        Calendar calendar = Calendar.getInstance();
        String timeZoneID = "UTC";
        TimeZone utczoe = TimeZone.getTimeZone(timeZoneID);
        calendar.setTimeZone(utczoe);
        // Date.getTime is milliseconds since the epoch whatever the zone, so setting UTC does not
        // change it; dividing by 1000 truncates to whole seconds.
        return String.valueOf(calendar.getTime().getTime() / 1000);
    }

    public static String getLanguage(Context pContext)
    {
        // Forwards to getLanguageTag; the short methods after this one likewise only forward to
        // the helper they call.
        return getLanguageTag(pContext);
    }

    public static String getTimestamp()
    {
        return getUtcTimestamp();
    }

    public static boolean isChinaRegion(Context pContext)
    {
        return isMainlandChina(pContext);
    }

    public static boolean isChinese(Context pContext)
    {
        return isChineseLocale(pContext);
    }

    /**
     * Passwords follow the same rule as user names: 6 to 20 letters or digits.
     */
    public static boolean isPasswordValid(String pwd)
    {
        return isValidUsername(pwd);
    }

    public static boolean isPhoneValid(String phoneNumber)
    {
        return isValidPhone(phoneNumber);
    }

    /**
     * The callers pass trimmed text, so this is isEmpty.
     */
    public static boolean isBlank(String str)
    {
        return isEmpty(str);
    }
}
