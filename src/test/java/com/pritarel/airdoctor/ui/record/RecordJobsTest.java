/*
 * Checks the history tab's month bars and the day-detail screen built from PM readings, online
 * through the stub server and offline from the local database. Setup comes from
 * HomeJobsTest.begin, as do the upload, await and field helpers. The helpers here read the screen
 * back as text: bars joins the first n bar labels with the bars' maximum, tapBar opens one day's
 * detail, and hours and maxMin read that screen's hourly values and its extremes.
 */
package com.pritarel.airdoctor.ui.record;

import static com.pritarel.airdoctor.ui.home.HomeJobsTest.await;
import static com.pritarel.airdoctor.ui.home.HomeJobsTest.field;
import static com.pritarel.airdoctor.ui.home.HomeJobsTest.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.bean.PmDataRecord;
import com.pritarel.airdoctor.ui.MainActivity;
import com.pritarel.airdoctor.ui.home.HomeJobsTest;
import com.pritarel.airdoctor.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.List;

import stub.server.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Before
    public void begin() throws Exception {
        new HomeJobsTest().begin();
    }

    /**
     * LAST is the month before NOW. Both are taken from the clock once, when the class loads.
     */
    static final YearMonth NOW = YearMonth.now(), LAST = NOW.minusMonths(1);

    /** MainActivity on its history tab. */
    static MainActivity history() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // main_rb1 is the history tab.
        main.findViewById(R.id.main_rb1).performClick();
        return main;
    }

    /** The value label of each of the first n bars, and (last) the bars' maximum. */
    static String bars(Activity main, int n) {
        RecyclerView list = main.findViewById(R.id.record_recy_view);
        StringBuilder sb = new StringBuilder();
        // Returns "" until the list has laid out n rows, so polling on it keeps waiting. Each
        // label is followed by a space, so an empty day adds only that space. For example, 80, 150
        // and an empty day give "80 150  /200". The maximum is read from row 0's ProgressBar.
        if (list.getChildCount() < n) return "";
        for (int i = 0; i < n; i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.record_item_value)).getText()).append(' ');
        }
        return sb.append('/').append(((ProgressBar) list.getChildAt(0).findViewById(R.id.record_item_progress)).getMax()).toString();
    }

    static Activity tapBar(Activity main, int index) {
        RecyclerView list = main.findViewById(R.id.record_recy_view);
        // Tapping a row's progress bar starts the detail screen, which is then built from that
        // intent.
        list.getChildAt(index).findViewById(R.id.record_item_progress).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PMInfoDetailActivity.class, detail).setup().get();
    }

    static String maxMin(Activity detail) {
        return ((TextView) detail.findViewById(R.id.temp_day_detail_max_tv)).getText() + " "
                + ((TextView) detail.findViewById(R.id.temp_day_detail_min_tv)).getText();
    }

    static List<Integer> hours(Activity detail) {
        // Reads the "values" field of the chart that is the first child of the detail layout,
        // through HomeJobsTest.field.
        return field(((LinearLayout) detail.findViewById(R.id.temp_day_detail_linear)).getChildAt(0), "values");
    }

    @Test
    public void monthHistoryShowsOneBarADayAndThePreviousMonth() throws Exception {
        // Day 2 has 100 and 200 and must show 150, their mean. Day 3 has no reading this month and
        // shows an empty label.
        upload(NOW.atDay(1) + " 08:00:00", "80", NOW.atDay(2) + " 08:00:00", "100", NOW.atDay(2) + " 09:00:00", "200",
                LAST.atDay(3) + " 10:00:00", "60");
        MainActivity main = history();
        TextView month = main.findViewById(R.id.record_month);
        assertEquals(NOW.toString(), month.getText().toString());
        await(() -> bars(main, 3).equals("80 150  /200"));
        assertEquals("80 150  /200", bars(main, 3));

        // The left arrow changes the month label at once. The bars then show only last month's 60
        // on day 3, with the maximum asserted as 200.
        main.findViewById(R.id.record_left_del).performClick();
        assertEquals(LAST.toString(), month.getText().toString());
        await(() -> bars(main, 3).equals("  60 /200"));
        assertEquals("  60 /200", bars(main, 3));
    }

    @Test
    public void aLateReplyForTheMonthLeftIsNotShownInTheNextOne() throws Exception {
        upload(NOW.atDay(1) + " 08:00:00", "80", LAST.atDay(3) + " 10:00:00", "60");
        MainActivity main;
        // Both month requests are sent while the server is held. Once the lock is released, the
        // bars must end up showing last month.
        synchronized (ServerReplacement.class) { // the server answers nothing while the test holds its lock
            main = history();
            Thread.sleep(300);
            main.findViewById(R.id.record_left_del).performClick();
            Thread.sleep(300);
        }
        await(() -> bars(main, 3).contains("60"));
        // The extra sleep and idle leave time for the current month's reply to land. The bars must
        // still show only 60, with a maximum of 100.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("  60 /100", bars(main, 3));
    }

    @Test
    public void monthDropsValuesOver1000AndRefusesTheNextMonth() throws Exception {
        // The reading of 1200 is left out. Day 2 shows an empty label, and with 250 as the only
        // value the maximum is 300.
        upload(NOW.atDay(1) + " 08:00:00", "250", NOW.atDay(2) + " 08:00:00", "1200");
        MainActivity main = history();
        await(() -> bars(main, 2).equals("250  /300"));
        assertEquals("250  /300", bars(main, 2));

        // On the current month the right arrow does not advance. It shows the already-latest toast
        // and stops being clickable.
        main.findViewById(R.id.record_right_add).performClick();
        assertEquals(NOW.toString(), ((TextView) main.findViewById(R.id.record_month)).getText().toString());
        assertEquals(main.getString(R.string.record_month_already_latest), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.record_right_add).isClickable());
    }

    @Test
    public void dayDetailShowsHourlyValuesWithMaxAndMin() throws Exception {
        // Day 2's bar shows 116, which is 350 / 3 truncated. In the detail, hour 9 is the mean of
        // 100 and 200, so 150, and hour 15 is 50. The maximum and minimum, 150 and 50, are taken
        // from these hourly values, not from the raw 200.
        upload(NOW.atDay(2) + " 09:10:00", "100", NOW.atDay(2) + " 09:40:00", "200", NOW.atDay(2) + " 15:00:00", "50");
        MainActivity main = history();
        await(() -> bars(main, 2).equals(" 116 /200"));
        Activity detail = tapBar(main, 1);
        assertEquals(NOW.atDay(2).toString(), detail.getTitle().toString());
        await(() -> hours(detail).get(9) > 0);
        assertEquals(150, (int) hours(detail).get(9));
        assertEquals(50, (int) hours(detail).get(15));
        assertEquals("最高值：150μg/m³ " + detail.getString(R.string.pminfodetail_pm25_min_record) + "50μg/m³", maxMin(detail));
    }

    @Test
    public void offlineTodayMonthAndDayComeFromTheLocalDatabase() throws Exception {
        ServerReplacement.stop();
        // With the server stopped and no active network, every number below has to come from
        // DbUtils.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(RuntimeEnvironment.getApplication().CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String today = java.time.LocalDate.now().toString().replace("-", "");
        String last = LAST.toString().replace("-", "");
        // Keys are yyyyMMddHHmm numbers. Today has 00:01 with 40 and the current minute with 60.
        // Day 1 of last month has 09:10 with 100, 09:40 with 200 and 18:00 with 30.
        DbUtils.saveObject(new PmDataRecord(Long.parseLong(today + "0001"), 40, 0, 0, 0));
        DbUtils.saveObject(new PmDataRecord(Long.parseLong(new java.text.SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date())), 60, 0, 0, 0));
        DbUtils.saveObject(new PmDataRecord(Long.parseLong(last + "010910"), 100, 0, 0, 0));
        DbUtils.saveObject(new PmDataRecord(Long.parseLong(last + "010940"), 200, 0, 0, 0));
        DbUtils.saveObject(new PmDataRecord(Long.parseLong(last + "011800"), 30, 0, 0, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout curve = main.findViewById(R.id.linear);
        await(() -> ((int[]) field(curve.getChildAt(0), "values")).length == 2);
        // The home curve holds today's two readings, the later one first.
        assertArrayEquals(new int[]{60, 40}, field(curve.getChildAt(0), "values"));
        android.view.View page = ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.home_weather_viewpager)).getChildAt(0);
        // Offline, the weather page's date shows 00-00.
        assertEquals("00-00", ((TextView) page.findViewById(R.id.temp_weather_date)).getText().toString());

        main.findViewById(R.id.main_rb1).performClick();
        await(() -> bars(main, 2).endsWith("/100"));
        main.findViewById(R.id.record_left_del).performClick();
        // Day 1 of last month averages (100 + 200 + 30) / 3 = 110. Its detail has hour 9 at 150
        // and a minimum of 30 from hour 18.
        await(() -> bars(main, 2).startsWith("110 "));
        assertEquals("110  /200", bars(main, 2));
        Activity detail = tapBar(main, 0);
        assertEquals(150, (int) hours(detail).get(9));
        assertEquals("最高值：150μg/m³ " + detail.getString(R.string.pminfodetail_pm25_min_record) + "30μg/m³", maxMin(detail));
    }
}
