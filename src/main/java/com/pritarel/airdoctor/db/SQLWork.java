/*
 * Stores and reads the app's local data in SQLite: users, timestamped PM readings and saved
 * devices. Callers get the shared instance from getInstance, open a database with getConnection
 * and pass that handle into every other method, and none of these methods close it. PM times are
 * kept as text in yyyyMMddHHmm form, so the range queries load every row and compare times after
 * Long.parseLong rather than filtering in SQL. asyncDBServerData ties these together. It selects
 * the readings since the last saved sync time and sends them to the server. On a success reply it
 * deletes the sent rows and saves the new sync time.
 */
package com.pritarel.airdoctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.airdoctor.bean.PMInfo;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.bean.UserInfo;
import com.pritarel.airdoctor.security.HashEncryptionUtil;
import com.pritarel.airdoctor.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class SQLWork {
    public final static String USER_INFO_TABLE = "user_info_table";
    /**
     * Not final: every PM method reads this field when it runs, so reassigning it redirects all PM
     * reads and writes.
     */
    public static String PM_VALUE_TABLE = "pm_value_table ";
    private static Context context;
    private static SQLWork sqlWork = null;
    public static final String DEVINFO_TABLE = "user_dev_info";

    /**
     * The context field is static, so each constructor call replaces the context used by every
     * instance, including one already handed out by getInstance.
     */
    public SQLWork(Context context) {
        this.context = context;
    }

    /**
     * Builds the shared instance on the first call only; the context passed on later calls is
     * ignored.
     */
    public static SQLWork getInstance(Context context) {
        if (sqlWork == null) {
            sqlWork = new SQLWork(context);
        }
        return sqlWork;
    }

    /**
     * Each call builds a new SQLHelper and opens the database for writing, which creates the
     * tables on first use; the caller keeps the returned handle and passes it to the methods
     * below.
     */
    public SQLiteDatabase getConnection() {
        return new SQLHelper(context).getWritableDatabase();
    }

    /**
     * 在数据库中增加用户信息
     *
     * @param userInfo
     * @param db
     */
    public void insertUserInfo(UserInfo userInfo, SQLiteDatabase db) {
        // Exceptions, such as those from a null userInfo, are printed and not rethrown.
        try {
            ContentValues values = new ContentValues();
            values.put("user_name", userInfo.getName());
            values.put("user_img_url", userInfo.getImgUrl());
            // The user_address column holds a SHA-384 digest of UserInfo's password, never the
            // password itself. Every read and write in this class maps it the same way, so keep
            // them in step.
            values.put("user_address", passwordDigest(userInfo.getPassword()));
            db.insert(USER_INFO_TABLE, null, values);
            Log.i("Smart", "插入数据库成功");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询表中所有的用户信息
     */
    public List<UserInfo> queryAllUserInfos(SQLiteDatabase db) {
        // The result is null only when rawQuery returns no cursor; an empty table gives an empty
        // list.
        List<UserInfo> userInfos = new ArrayList<>();
        UserInfo userInfo;
        String sql = "select * from " + USER_INFO_TABLE;
        Cursor c = db.rawQuery(sql, null);
        if (c == null) {
            userInfos = null;
        } else {
            while (c.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.setId(c.getInt(c.getColumnIndex("id")));
                userInfo.setName(c.getString(c.getColumnIndex("user_name")));
                userInfo.setImgUrl(c.getString(c.getColumnIndex("user_img_url")));
                // This reads the stored digest back. Passing the object to insertUserInfo or
                // updateUserInfo would therefore hash that digest a second time.
                userInfo.setPassword(c.getString(c.getColumnIndex("user_address")));
                userInfos.add(userInfo);
            }
            c.close();
        }
        return userInfos;
    }

    /**
     * 根据地址查询用户
     *
     * @param add 用户地址
     * @return 返回用户信息
     */
    public UserInfo queryUserInByAddress(String add, SQLiteDatabase db) {
        UserInfo userInfo;
        // 根据地址查询用户
        Cursor c = db.query(USER_INFO_TABLE, null, "user_address=?", new String[]{
                passwordDigest(add)}, null, null, null);
        // Only the first matching row is read; its password field holds the stored digest.
        // Returns null when no row has this address.
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToNext();
            userInfo = new UserInfo();
            userInfo.setId(c.getInt(c.getColumnIndex("id")));
            userInfo.setName(c.getString(c.getColumnIndex("user_name")));
            userInfo.setImgUrl(c.getString(c.getColumnIndex("user_img_url")));
            userInfo.setPassword(c.getString(c.getColumnIndex("user_address")));
            c.close();
            return userInfo;
        } else {
            if (c != null) {
                c.close();
            }
            return null;// 没有查询到记录
        }
    }

    /**
     * The SHA-384 digest the user table keeps in place of a password; null stays null.
     */
    private static String passwordDigest(String password) {
        return password == null ? null : HashEncryptionUtil.sha384(password);
    }

    /**
     * 更新用户信息
     *
     * @param userInfo
     * @param db
     */
    public void updateUserInfo(UserInfo userInfo, SQLiteDatabase db) {
        // Matches on id and overwrites all three columns, so a null name or image URL is written
        // as null. The password is hashed here, so pass the plain value, not one read back from
        // the table.
        ContentValues cv = new ContentValues();
        cv.put("user_name", userInfo.getName());
        cv.put("user_img_url", userInfo.getImgUrl());
        cv.put("user_address", passwordDigest(userInfo.getPassword()));
        db.update(USER_INFO_TABLE, cv, "id = ?", new String[]{String.valueOf(userInfo.getId())});
    }

    /**
     * 删除用户信息
     *
     * @param userInfo
     * @param db
     */
    public void deleteUserInfo(UserInfo userInfo, SQLiteDatabase db) {
        // Only the id is used; the other fields of userInfo play no part.
        db.delete(USER_INFO_TABLE, "id = ?", new String[]{String.valueOf(userInfo.getId())});
    }


    /**
     * 插入一条pm值
     *
     * @param pmInfo 实体
     * @param db
     */

    public void insertOnePmInfo(PMInfo pmInfo, SQLiteDatabase db) {
        // The time text is stored unchanged, and every range query later needs it to parse as a
        // long.
        try {
            ContentValues values = new ContentValues();
            values.put("time", pmInfo.getTime());
            values.put("pm25", pmInfo.getPm25());
            values.put("pm1", pmInfo.getPm1());
            values.put("pm10", pmInfo.getPm10());
            values.put("pmkl", pmInfo.getPmkl());
            db.insert(PM_VALUE_TABLE, null, values);
            Log.i("Smart", "插入数据库成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入多条pm值
     *
     * @param PmInfos pm实体集合
     * @param db
     */
    public void insertPmInfos(List<PMInfo> PmInfos, SQLiteDatabase db) {
        // One insert per reading with no enclosing transaction. If one throws, the rows before it
        // stay written and the rest are skipped. A null list is caught here as well.
        try {
            for (int i = 0; i < PmInfos.size(); i++) {
                PMInfo pmInfo = PmInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("time", pmInfo.getTime());
                values.put("pm25", pmInfo.getPm25());
                values.put("pm1", pmInfo.getPm1());
                values.put("pm10", pmInfo.getPm10());
                values.put("pmkl", pmInfo.getPmkl());
                db.insert(PM_VALUE_TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有的pm值
     *
     * @param db
     * @return
     */
    public List<PMInfo> getAllPmInfos(SQLiteDatabase db) {
        List<PMInfo> PmInfos = new ArrayList<>();
        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so an empty table gives an
            // empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));
                PMInfo pmInfo = new PMInfo(time, pm25, pm1, pm10, pmkl);
                PmInfos.add(pmInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return PmInfos;
    }

    /**
     * 得到按分钟存储的、时间晚于Util.todayPreMill()的pm值
     *
     * @param db
     * @return
     */
    public List<PMInfo> getOneDayPmInfosByMin(SQLiteDatabase db) {
        List<PMInfo> PmInfos = new ArrayList<>();
        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        long todayBegin = Util.todayPreMill() ;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                // Only times strictly greater than todayBegin are kept. A time that is not a
                // number throws NumberFormatException out of this method.
                if (Long.parseLong(time) > todayBegin) {
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                    int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                    int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));
                    PMInfo pmInfo = new PMInfo(time, pm25, pm1, pm10, pmkl);
                    PmInfos.add(pmInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return PmInfos;
    }


    /**
     * 查询一个月内按天分组的pm数据
     * @param monthString  "2016-03"
     * @return Map<Integer,List<PMInfo>>
     */
    public Map<Integer, List<PMInfo>> queryOneMonthAllPmRecord(String monthString , SQLiteDatabase db) {
        // If the month cannot be read, dayCount stays 0 and the map below gets no day lists.
        int dayCount=0;
        try {
             dayCount = Util.getDaysByYearMonth(monthString);
        } catch (Exception e) {
            System.out.println("RecordFragment Month  ------exception"+e.toString());
        }

        Map<Integer, List<PMInfo>> map = new HashMap<>();
        // Keys run from 0 to dayCount - 1, one empty list each, so days with no readings still
        // appear in the result.
        for (int i=0;i<dayCount;i++){
            map.put(i,new ArrayList<PMInfo>());
        }
        // Bounds for "2016-03" with 31 days: month 201603, begin 201603010000, end 201603312359.
        // Both comparisons below include their bound, so rows at exactly these two times count.
        long month = Long.parseLong(monthString.replace("-", ""));

        // The days are appended as text, so February 2016, with 29 days, gives an end bound of
        // 201602292359.
        long monthBeginTime = Long.parseLong(month + "010000");
        String days=dayCount+"";
        long monthEndTime = Long.parseLong(month + days + "2359");
        // The time column is text, so filtering happens on parsed numbers in the loop rather than
        // in SQL.
        String sql = "select * from " + PM_VALUE_TABLE;

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));

                if (time >= monthBeginTime && time <= monthEndTime) {
                    // Day of the month minus one: 201603152130 / 10000 = 20160315, then % 100 =
                    // 15, giving key 14.
                    int dayIndex = (int)((time / 10000) % 100 - 1);
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                    int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                    int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));

                    // The time is rebuilt from the parsed long, so any leading zeros in the stored
                    // text are not kept.
                    map.get(dayIndex).add(new PMInfo(String.valueOf(time), pm25, pm1, pm10, pmkl));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return map;
    }


    /**
     * 查询一天中24小时内的pm数据
     * @param day 查询的日期
     * @return Map<Integer,List<PMINfo>>
     */
    public Map<Integer, List<PMInfo>> queryOneDayAllPmRecords(String day , SQLiteDatabase db) {
        // All 24 hour keys, 0 to 23, start with an empty list, so hours with no readings still
        // appear.
        Map<Integer, List<PMInfo>> map =new HashMap<Integer, List<PMInfo>>();
        for (int i=0;i<24;i++){
            map.put(i,new ArrayList<PMInfo>());
        }
        // day is expected as yyyyMMdd: "20160315" gives the range 201603150000 to 201603152359,
        // with both ends included.
        long dayBegin = Long.parseLong(day+"0000");
        long dayEnd = Long.parseLong(day+"2359");
        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
                if (time >= dayBegin && time <= dayEnd) {
                    // Hour from the timestamp: 201603152130 / 100 = 2016031521, then % 100 = 21.
                    int hour = (int) ((time / 100) % 100);
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                    int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                    int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));
                    map.get(hour).add(new PMInfo(String.valueOf(time), pm25, pm1, pm10, pmkl));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return map;
    }

    /**
     * 查询最近两小时的数据
     *
     * @param dayHour 当前小时（201606111010）
     * @return
     */
    public List<PMInfo> queryTwoHourAgoRecordByTime(String dayHour , SQLiteDatabase db) {
        List<PMInfo> list = new ArrayList<>();
        // Both bounds are inclusive, so readings stamped exactly at dayHour or at the computed
        // lower bound are returned.
        long nowTime = Long.parseLong(dayHour);
        long twoHourAgo = Util.getTwoHourAgoTimeByDateTime(dayHour);
        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
                if (time >= twoHourAgo && time <= nowTime) {
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                    int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                    int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));
                    PMInfo pmInfo = new PMInfo(String.valueOf(time), pm25, pm1, pm10, pmkl);
                    list.add(pmInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询最近一天的数据
     *
     * @param dayHour 当前小时（201612020000）
     * @return List<PMInfo>
     */
    public List<PMInfo> queryOneDayRecordByTime(String dayHour , SQLiteDatabase db) {
        List<PMInfo> list = new ArrayList<>();
        long nowTime = Long.parseLong(dayHour);
        // Start of the same day: "201612021530" keeps "20161202" and becomes 201612020000, so
        // readings from midnight up to dayHour are returned. A dayHour shorter than 8 characters
        // throws.
        long todayBegin = Long.parseLong(dayHour.substring(0, 8) + "0000");
        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
                if (time >= todayBegin && time <= nowTime) {
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    int pm1 = cursor.getInt(cursor.getColumnIndex("pm1"));
                    int pm10 = cursor.getInt(cursor.getColumnIndex("pm10"));
                    int pmkl = cursor.getInt(cursor.getColumnIndex("pmkl"));
                    PMInfo pmInfo = new PMInfo(String.valueOf(time), pm25, pm1, pm10, pmkl);
                    list.add(pmInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }



    /**
     * 查询一段时间的pm数据
     *
     * @param from 开始时间
     * @param to   结束时间
     * @param db
     * @return
     */
    public List<PMRecordBean> queryRecordFromToTime(long from, long to , SQLiteDatabase db) {
        List<PMRecordBean> list = new ArrayList<>();
        PMRecordBean bean;

        String sql = "select * from " + PM_VALUE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
                // from and to are both inclusive and compared against the parsed stored time.
                if (time >= from && time <= to) {
                    int pm25 = cursor.getInt(cursor.getColumnIndex("pm25"));
                    // Only time and pm25 are kept, both as strings, and the shared context is
                    // passed to each bean.
                    bean = new PMRecordBean(context, String.valueOf(time), String.valueOf(pm25));
                    list.add(bean);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据时间查询pm值
     *
     * @param dayHour 查询的时间（格式201604070830）
     * @param db
     * @return
     */
    public PMInfo queryLastRecordByTime(String dayHour , SQLiteDatabase db) {
        PMInfo pmInfo;

        // Exact text match on the stored time. Only the first matching row is read, and null is
        // returned when none match.
        Cursor c = db.query(SQLWork.PM_VALUE_TABLE, null, "time=?", new String[]{
                dayHour}, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToNext();
            pmInfo = new PMInfo();
            pmInfo.setTime(c.getString(c.getColumnIndex("time")));
            pmInfo.setPm25(c.getInt(c.getColumnIndex("pm25")));
            pmInfo.setPm1(c.getInt(c.getColumnIndex("pm1")));
            pmInfo.setPm10(c.getInt(c.getColumnIndex("pm10")));
            pmInfo.setPmkl(c.getInt(c.getColumnIndex("pmkl")));
            c.close();
            return pmInfo;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * 把数据库内的pmData同步到服务器
     * 1.取出后台记录的上次同步时间， lastStartTime
     * 2.获取从lastStartTime到当前时间(格式yyyyMMddHHmm)的数据集合
     * 3.把集合放进Bean并传送到服务器
     * 4.如果到服务器返回成功，删除数据库内已上传的pm数据
     *
     */
    public void asyncDBServerData(final SQLiteDatabase db) {
        // nowTime uses the same layout as the stored readings, so it can serve as the upper bound
        // in the numeric range query.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        final SharedPreferences sp = context.getSharedPreferences("com.pritarel.airdoctor.utils.airdoctormain", Context.MODE_PRIVATE);
        // This fixed default is the lower bound whenever no sync time has been saved yet.
        long lastStartTime = sp.getLong("lastStartTime", 201601191549L);
        final long nowTime = Long.parseLong(sdf.format(new Date()));

        List<PMRecordBean> pmInfos;
        //1.查询pm数据
        pmInfos = queryRecordFromToTime(lastStartTime, nowTime , db);

        // Nothing is sent when the range is empty, and lastStartTime stays as it was.
        if (pmInfos.size() > 0) {
            int size = pmInfos.size();
            // Up to 10 readings go out in one request, and its callback works on the full list.
            if (size <= 10) {
                //如果不超过10直接传输
                ServerWork.getInstance(context).insertPmRecords(pmInfos, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Any reply whose retCode is not "0" leaves the local rows and
                        // lastStartTime unchanged.
                        JSONObject retJson = JSONObject.parseObject(result);
                        //如果传送送数据到服务器成功,就清除本地测量数据
                        if (retJson != null &&retJson.getString("retCode").equals("0")) {
                            // Deletes only the rows uploaded, so rows stored meanwhile stay for
                            // the next sync, then moves the next lower bound to nowTime.
                            for (PMRecordBean bean : pmInfos) {
                                // Deletes by time text, so any other row stored with exactly the
                                // same time is removed too.
                                db.delete(PM_VALUE_TABLE, "time = ?", new String[]{bean.getTime()});
                            }
                            // commit writes the new bound synchronously, before onSuccess returns.
                            sp.edit().putLong("lastStartTime", nowTime).commit();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures are only printed; the rows stay and lastStartTime is unchanged,
                        // so the next sync selects them again.
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } else {
                //如果大于10循环传输
                List<PMRecordBean> tmpPmRecordBeanList = new ArrayList<>();
                // These boundaries give a first batch of 10 rows, i = 0 to 9, then 9 rows per
                // batch, with any remainder in the last.
                for (int i = 0; i < size; i++) {
                    tmpPmRecordBeanList.add(pmInfos.get(i));
                    // A request is made with the rows gathered since the last one when i is 9, 18,
                    // 27 and so on, and at the last row. For 25 rows that is three requests, at
                    // i = 9, 18 and 24.
                    if (((i > 0) && (i % 9 == 0)) || (i == size - 1)) {
                        //按批次传送
                        final List<PMRecordBean> batch = tmpPmRecordBeanList;
                        // batch is captured by this callback, which runs when the reply arrives,
                        // so it needs its own reference to this batch's list.
                        ServerWork.getInstance(context).insertPmRecords(batch, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject retJson = JSONObject.parseObject(result);
                                //如果传送送数据到服务器成功,就清除本地测量数据
                                if (retJson != null &&retJson.getString("retCode").equals("0")) {
                                    // Only this batch's rows: the other batches answer on their own.
                                    for (PMRecordBean bean : batch) {
                                        db.delete(PM_VALUE_TABLE, "time = ?", new String[]{bean.getTime()});
                                    }
                                    // Every successful batch writes the same nowTime, whatever
                                    // becomes of the other batches.
                                    sp.edit().putLong("lastStartTime", nowTime).commit();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                                ex.printStackTrace();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                        // A fresh list rather than clear(), because the pending callback still
                        // holds batch and must find its rows when the reply comes.
                        tmpPmRecordBeanList = new ArrayList<>();
                    }
                }
            }
        }
    }

    /**
     * 插入一条设备信息(名字加MAC地址)
     * @param Name
     * @param Address
     * @param db
     */
    public void insertOneDevInfo(String Name, String Address, SQLiteDatabase db) {
        // There is no check for an existing address, so inserting the same address twice stores
        // two rows.
        ContentValues values = new ContentValues();
        values.put("name", Name);
        values.put("address", Address);
        db.insert(DEVINFO_TABLE, null, values);
    }

    /**
     * 根据设备的MAC地址来删除设备信息
     * @param Address
     * @param db
     */
    public void deleteOneDevInfoByAddress(String Address, SQLiteDatabase db) {
        // Removes every row with this address; no matching row is not an error.
        db.delete(DEVINFO_TABLE, "address = ?", new String[]{Address});
    }

    /**
     * 把所有设备的MAC地址放到一个List里面
     * @param db
     * @return
     */
    public List<String> queryAllDevAddInfo(SQLiteDatabase db) {
        // Addresses come in cursor order, duplicates included; the list is empty when no device is
        // saved.
        List<String> list = new ArrayList<>();
        String sql = "select address from " + DEVINFO_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(cursor.getColumnIndex("address")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 把所有设备的名字信息放到一个list里面
     * @param db
     * @return
     */
    public List<String> queryAllDevNameInfo(SQLiteDatabase db) {
        List<String> list = new ArrayList<>();
        String sql = "select name from " + DEVINFO_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(cursor.getColumnIndex("name")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 把所有的设备地址和名字放到一个map里面
     * @param db
     * @return
     */
    public Map<String, String> queryAllDevInfo(SQLiteDatabase db) {
        // Keyed by address, so for a repeated address the name from the row read last is kept.
        Map<String, String> map = new HashMap<>();
        String sql = "select * from " + DEVINFO_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getString(cursor.getColumnIndex("name")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return map;
    }

    /**
     * 根据设备MAC地址查询设备名字信息
     * @param Address
     * @param db
     * @return
     */
    public String queryDevNameInfoByAdd(String Address, SQLiteDatabase db) {
        // If several rows share the address, the loop keeps the name from the last one; the result
        // is null when none match.
        String name = null;
        String sql = "select name from " + DEVINFO_TABLE+" where address=?";
        Cursor cursor = db.rawQuery(sql, new String[]{Address});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return name;
    }

    /**
     * 更新数据库数据
     * @param name
     * @param Address
     * @param db
     */
    public void updateOneDevInfo(String name, String Address, SQLiteDatabase db) {
        // Renames every row with this address and leaves the address itself unchanged; an unknown
        // address updates nothing.
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update(DEVINFO_TABLE, values, "address=?", new String[]{Address});
    }

    /**
     * 清空数据表
     * @param db
     */
    public void clearDBPmData(SQLiteDatabase db) {
        // Removes every PM reading but keeps the table, so inserts work straight after.
        String sql = "delete from " + PM_VALUE_TABLE;
        db.execSQL(sql);
    }
}
