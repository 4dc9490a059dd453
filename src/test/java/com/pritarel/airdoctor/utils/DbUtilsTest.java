/*
 * Robolectric tests of DbUtils' local database. The first test checks the day and month queries
 * together with the AppUtils averaging. The second checks that a device name written through
 * SQLWork is the one DbUtils reads back.
 */
package com.pritarel.airdoctor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.pritarel.airdoctor.bean.DeviceInfo;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.db.SQLWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    @Test
    public void dayAndMonthQueriesIncludeTheirEndsAndAverage() {
        // Times are yyyyMMddHHmm. The test expects the following. On Feb 15, hour 9 gives 15 from
        // (10 + 21) / 2, so the average rounds down. Feb 1 gives 470 from (900 + 40) / 2, and Feb
        // 15 gives 58 from 232 / 4. The 0000 and 2359 rows count as part of their day, Feb 29 is
        // the last of 29 days, and Mar 1 is left out.
        long[][] rows = {{202402010000L, 900}, {202402011230L, 40}, {202402150000L, 100}, {202402150930L, 10},
                {202402150945L, 21}, {202402152359L, 101}, {202402292359L, 900}, {202403011200L, 900}};
        for (long[] row : rows) {
            DbUtils.saveObject(new PmDataRecord(row[0], (int) row[1], 0, 0, 0));
        }
        int[] hours = AppUtils.computeHourlyAverages(DbUtils.getDayRecordsByHour("20240215"));
        assertArrayEquals(new int[]{100, 15, 101}, new int[]{hours[0], hours[9], hours[23]});

        Map<Integer, List<PmDataRecord>> month = DbUtils.getMonthRecords("2024-02");
        int[] days = AppUtils.computeDailyAverages(month);
        assertEquals(29, days.length);
        assertArrayEquals(new int[]{470, 58, 900}, new int[]{days[0], days[14], days[28]});
        // Month keys start at 0, so key 28 is Feb 29.
        assertEquals(202402292359L, month.get(28).get(0).getTime());
    }

    @Test
    public void deviceNameSavedThroughSqlWorkIsTheOneDbUtilsReads() {
        DbUtils.saveObject(new DeviceInfo(AppUtils.appTag, "AA:BB:CC", 1L, AppUtils.appTag, 1L));
        SQLWork sqlWork = new SQLWork(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = sqlWork.getConnection();
        sqlWork.updateOneDevInfo("Kitchen", "AA:BB:CC", db);
        db.close();
        DeviceInfo device = DbUtils.getUserByAddress("AA:BB:CC");
        // Both the name and the user name are expected to become the new name after a single
        // updateOneDevInfo call.
        assertEquals(Arrays.asList("Kitchen", "Kitchen"), Arrays.asList(device.getName(), device.getUserName()));
    }
}
