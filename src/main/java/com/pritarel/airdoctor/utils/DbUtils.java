/*
 * Reads and writes the app's greenDAO session, reached through BaseApp.getInstance(). PM records
 * hold their time as a long whose digits read yyyyMMddHHmm, so a day or month range is a numeric
 * range on that field, and a record's day or hour is cut out by dividing and taking a remainder.
 * Record queries sort newest first, then bucket or convert the rows. Every method first checks
 * that the app instance and its session exist, and otherwise returns an empty result, null or
 * nothing.
 */
package com.pritarel.airdoctor.utils;

import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.bean.PMRecordBean;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.greenDao.PmInfoTableDao;
import com.pritarel.airdoctor.greenDao.UserInfoTableDao;
import com.pritarel.airdoctor.ui.appbase.BaseApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils
{
    /**
     * Deletes every row of the entity's table, and does nothing when no session is available.
     */
    public static void clearTable(Class entityClass)
    {
        if (BaseApp.getInstance() == null)
        {
            return;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return;
        }
        BaseApp.getInstance().getDaoSession().deleteAll(entityClass);
    }

    /**
     * get pm2.5 records by month,
     * return map that key is number of day in month (starting at 0),value is the list of records.
     */
    public static Map<Integer, List<PmDataRecord>> getMonthRecords(String month)
    {
        Map<Integer, List<PmDataRecord>> dayRecord = new HashMap<Integer, List<PmDataRecord>>();
        if (BaseApp.getInstance() == null)
        {
            return dayRecord;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return dayRecord;
        }
        // If the month text cannot be read, day stays 0, no day buckets are created and the error
        // is only printed.
        int day = 0;
        try
        {
            day = AppUtils.getDaysInMonth(month);
        } catch (Exception e)
        {
            System.out.println("RecordFragment Month  ------exception" + e.toString());
        }
        for (int i = 0; i < day; i++)
        {
            dayRecord.put(i, new ArrayList<PmDataRecord>());
        }
        // "2024-02" becomes 202402, so the range runs from 202402010000 to 202402292359 with both
        // ends inclusive.
        long monthInt = Long.parseLong(month.replace("-", ""));
        long start = Long.valueOf(monthInt + "010000");
        // For a readable month day is 28 to 31, always two digits, so the end value keeps the
        // yyyyMMddHHmm shape.
        long end = Long.valueOf(monthInt + "" + day + "2359");
        org.greenrobot.greendao.query.QueryBuilder<PmDataRecord> queryBuilder = BaseApp.getInstance().getDaoSession().queryBuilder(PmDataRecord.class);
        List<PmDataRecord> result = queryBuilder.where(PmInfoTableDao.Properties.Time.ge(start), PmInfoTableDao.Properties.Time.le(end)).list();
        if (result != null)
        {
            // Returns -1 when lhs has the larger time, so the list is sorted newest first; equal
            // times keep their order because Collections.sort is stable.
            Collections.sort(result, new Comparator<PmDataRecord>()
            {
                @Override
                public int compare(PmDataRecord lhs, PmDataRecord rhs)
                {
                    if (rhs.getTime() < lhs.getTime())
                    {
                        return -1;
                    } else if (rhs.getTime() == lhs.getTime())
                    {
                        return 0;
                    } else
                    {
                        return 1;
                    }
                }
            });

            for (int i = 0; i < result.size(); i++)
            {
                // Dividing by 10000 drops HHmm and % 100 keeps dd, so 202402151230 gives 15 and
                // goes under key 14.
                int dayOfMonth = (int) (result.get(i).getTime() / 10000 % 100);
                dayRecord.get(dayOfMonth - 1).add(result.get(i));
            }
        }

        return dayRecord;
    }

    /**
     * get user info by address (from greendao db)
     *
     * @return matching record ,null:none or unsuccessful.
     */
    public static DeviceInfo getUserByAddress(String address)
    {
        if (BaseApp.getInstance() == null)
        {
            return null;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return null;
        }
        // unique() yields null when no device has this address.
        return BaseApp.getInstance().getDaoSession().queryBuilder(DeviceInfo.class).where(UserInfoTableDao.Properties.Address.eq(address)).build().unique();
    }

    /**
     * get all user infos(from greendao db)
     *
     * @return list contains all device infos ,null:unsuccessful.
     */
    public static List<DeviceInfo> getAllUsers()
    {
        if (BaseApp.getInstance() == null)
        {
            return null;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return null;
        }
        // Unlike the record queries, a missing session gives null here rather than an empty list.
        return BaseApp.getInstance().getDaoSession().queryBuilder(DeviceInfo.class).list();
    }

    /**
     * get pm2.5 records by day,
     * return map that key is number of hour(0-23),value is the list of records.
     */
    public static Map<Integer, List<PmDataRecord>> getDayRecordsByHour(String pDay)
    {
        Map<Integer, List<PmDataRecord>> hourRecord = new HashMap<Integer, List<PmDataRecord>>();
        if (BaseApp.getInstance() == null)
        {
            return hourRecord;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return hourRecord;
        }
        for (int i = 0; i < 24; i++)
        {
            hourRecord.put(i, new ArrayList<PmDataRecord>());
        }
        // pDay must be yyyyMMdd; appending 0000 and 2359 spans that whole day inclusive.
        long start = Long.valueOf(pDay + "0000");
        long end = Long.valueOf(pDay + "2359");
        List<PmDataRecord> result = BaseApp.getInstance().getDaoSession().queryBuilder(PmDataRecord.class).where(PmInfoTableDao.Properties.Time.ge(start), PmInfoTableDao.Properties.Time.le(end)).list();

        if (result != null)
        {
            // Same newest-first order as getMonthRecords, so each hour's list also runs newest
            // first.
            Collections.sort(result, new Comparator<PmDataRecord>()
            {
                @Override
                public int compare(PmDataRecord lhs, PmDataRecord rhs)
                {
                    if (rhs.getTime() < lhs.getTime())
                    {
                        return -1;
                    } else if (rhs.getTime() == lhs.getTime())
                    {
                        return 0;
                    } else
                    {
                        return 1;
                    }
                }
            });

            for (int i = 0; i < result.size(); i++)
            {
                // Dividing by 100 drops mm and % 100 keeps HH, so 202402151230 lands in bucket 12.
                int hour = (int) (result.get(i).getTime() / 100 % 100);
                hourRecord.get(hour).add(result.get(i));
            }
        }

        return hourRecord;
    }

    /**
     * get pm2.5 records from time of day's start;
     *
     * @return list of records
     */
    public static List<PmDataRecord> getRecordsFromDayStart(String time)
    {
        List<PmDataRecord> dayRecords = new ArrayList<PmDataRecord>();
        if (BaseApp.getInstance() == null)
        {
            return dayRecords;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return dayRecords;
        }
        // time is yyyyMMddHHmm; its first eight digits give the day, so the range runs from that
        // day's 0000 up to and including time itself.
        long end = Long.valueOf(time);
        String dayStr = time.substring(0, 8);
        long start = Long.valueOf(dayStr + "0000");
        List<PmDataRecord> result = BaseApp.getInstance().getDaoSession().queryBuilder(PmDataRecord.class).where(PmInfoTableDao.Properties.Time.ge(start), PmInfoTableDao.Properties.Time.le(end)).list();

        if (result != null)
        {
            Collections.sort(result, new Comparator<PmDataRecord>()
            {
                @Override
                public int compare(PmDataRecord lhs, PmDataRecord rhs)
                {
                    if (rhs.getTime() < lhs.getTime())
                    {
                        return -1;
                    } else if (rhs.getTime() == lhs.getTime())
                    {
                        return 0;
                    } else
                    {
                        return 1;
                    }
                }
            });

            dayRecords.addAll(result);
        }

        return dayRecords;
    }

    /**
     * get records between two time points, newest first
     *
     * @return list of PMRecordBeans
     */
    public static List<PMRecordBean> getRecordsBetween(long pStartTimePoint, long pEndTimePoint)
    {
        List<PMRecordBean> pmRecordList = new ArrayList<>();
        if (BaseApp.getInstance() == null)
        {
            return pmRecordList;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return pmRecordList;
        }

        // format reads the stored digits, and sdf writes them back with separators.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuffer sb;

        org.greenrobot.greendao.query.QueryBuilder<PmDataRecord> queryBuilder = BaseApp.getInstance().getDaoSession().queryBuilder(PmDataRecord.class);
        List<PmDataRecord> cursor = queryBuilder.where(PmInfoTableDao.Properties.Time.ge(pStartTimePoint), PmInfoTableDao.Properties.Time.le(pEndTimePoint)).list();

        if (cursor != null)
        {
            Collections.sort(cursor, new Comparator<PmDataRecord>()
            {
                @Override
                public int compare(PmDataRecord lhs, PmDataRecord rhs)
                {
                    if (rhs.getTime() < lhs.getTime())
                    {
                        return -1;
                    } else if (rhs.getTime() == lhs.getTime())
                    {
                        return 0;
                    } else
                    {
                        return 1;
                    }
                }
            });

            for (int i = 0; i < cursor.size(); i++)
            {
                try
                {
                    // 202402151230 becomes "2024-02-15 12:30", then ":00" is added for seconds.
                    sb = new StringBuffer(sdf.format(format.parseObject(cursor.get(i).getTime() + "")));
                    pmRecordList.add(new PMRecordBean(BaseApp.getInstance(), sb.toString() + ":00", cursor.get(i).getPmValue() + ""));
                } catch (ParseException e)
                {
                    // A time that does not parse is printed and skipped, so the list can be
                    // shorter than the query result.
                    System.err.println(e.toString());
                }
            }
        }
        return pmRecordList;
    }

    /**
     * 保存到数据库
     */
    public static void saveObject(Object pObj)
    {
        try
        {
            if (BaseApp.getInstance() == null)
            {
                return;
            }
            if (BaseApp.getInstance().getDaoSession() == null)
            {
                return;
            }
            // insertOrReplace overwrites a row with the same key instead of failing.
            BaseApp.getInstance().getDaoSession().insertOrReplace(pObj);
        } catch (Exception e)
        {
            // Errors are logged and swallowed, so callers cannot tell whether the save happened.
            android.util.Log.e("DbUtils", "saveObjectToDb-->" + e.toString());
        }
    }

    /**
     * Instance method using plain insert; unlike saveObject, exceptions from the session reach the
     * caller.
     */
    public void insertObject(Object pObj)
    {
        if (BaseApp.getInstance() == null)
        {
            return;
        }
        if (BaseApp.getInstance().getDaoSession() == null)
        {
            return;
        }
        BaseApp.getInstance().getDaoSession().insert(pObj);
    }

}
