/*
 * Drives the history, trend, manual, about and home screens and the Back-to-exit rule through
 * Robolectric, checking what each screen shows or which screen it starts. Every test starts from
 * an empty database that setUp deletes and reopens through the shared DatabaseManager. Tests then
 * seed rows with rec, which places them at hour 10 on one day with chosen minutes. Private chart
 * fields and static exit flags are reached by reflection, and posted work is flushed by idling the
 * main looper before results are read.
 */
package com.rallavia.jp2011;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavia.jp2011.act.AboutActivity;
import com.rallavia.jp2011.act.HistroyActivity;
import com.rallavia.jp2011.act.HomeActivity;
import com.rallavia.jp2011.act.LoginActivity;
import com.rallavia.jp2011.act.ManualActivity;
import com.rallavia.jp2011.act.ShareActivity;
import com.rallavia.jp2011.act.TestActivity;
import com.rallavia.jp2011.act.TrendActivity;
import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History, trends, manual, about, home screen and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private Application app;

    /**
     * Deleting first keeps rows from an earlier test out of this one, and open then points the
     * singleton at this file.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("ScreenJobs");
        DatabaseManager.getInstance().open(app, "ScreenJobs", 3);
    }

    /**
     * Accepts both record types because BloodPressureRecord is a HistoryRecord. Only the minute
     * varies between rows, and the record is returned so it can be inserted inline.
     */
    private static <T extends HistoryRecord> T rec(T r, int minute, int hr, int sys, int dia) {
        Calendar c = Calendar.getInstance();
        c.set(2024, 0, 2, 10, minute, 0);
        r.timestamp = c.getTimeInMillis();
        r.rhythm = hr;
        r.sys = sys;
        r.dias = dia;
        return r;
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Runs everything posted to the main looper, so work queued by a click finishes before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyTabsFilterByMinuteAndBloodTabReloads() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance();
        // Three history rows sit at minutes 15, 16 and 20, and one pressure row at 30. Only the
        // minute-15 row gets mean, oxygen, pulse and resp, for the row text checked below.
        HistoryRecord quarter = rec(new HistoryRecord(), 15, 70, 120, 80);
        quarter.mean = 93;
        quarter.oxygen = 98;
        quarter.pulse = 72;
        quarter.resp = 16;
        db.insertRecord(quarter);
        db.insertRecord(rec(new HistoryRecord(), 16, 71, 121, 81));
        db.insertRecord(rec(new HistoryRecord(), 20, 72, 122, 82));
        db.insertOtherRecord(rec(new BloodPressureRecord(), 30, 60, 110, 70), "00", "00");
        HistroyActivity history = Robolectric.buildActivity(HistroyActivity.class).setup().get();
        ListView list = history.findViewById(R.id.histroy_data_listview);
        // The screen opens on the 15-minute view, so only minute 15 shows.
        assertEquals(1, list.getAdapter().getCount());
        int[] tabs = {R.id.histroy_tab_15min_radio, R.id.histroy_tab_5min_radio, R.id.histroy_tab_1min_radio};
        // The 15-, 5- and 1-minute tabs show 1, 2 and 3 rows: minute 20 is a multiple of 5, while
        // minute 16 is a multiple only of 1.
        int[] counts = {1, 2, 3};
        for (int i = 0; i < 3; i++) {
            history.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(counts[i], list.getAdapter().getCount());
        }
        // newest first: the row at minute 20 leads
        TextView time = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertTrue(time.getText().toString().endsWith("10:20"));
        history.findViewById(R.id.histroy_tab_15min_radio).performClick();
        idle();
        TextView row = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        // Row text runs rhythm as HR, then sys/dias with mean in brackets as NIBP, then oxygen,
        // pulse and resp.
        assertEquals("HR 70 NIBP 120/80 (93) SpO2 98 PR 72 RESP 16", row.getText().toString());
        // This row is inserted after the screen opened, so it shows only if the blood tab reads
        // the database again on click; two rows prove it did.
        db.insertOtherRecord(rec(new BloodPressureRecord(), 31, 61, 111, 71), "00", "00");
        history.findViewById(R.id.histroy_tab_blood_radio).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // Both the action-bar home item and the back button finish the screen.
        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
        HistroyActivity other = Robolectric.buildActivity(HistroyActivity.class).setup().get();
        other.findViewById(R.id.histroy_main_back_button).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void trendChartsHoldStoredHeartRatesAndPressureRanges() throws Exception {
        DatabaseManager.getInstance().insertRecord(rec(new HistoryRecord(), 15, 70, 120, 80));
        DatabaseManager.getInstance().insertRecord(rec(new HistoryRecord(), 16, 90, 140, 95));
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        // Reads chart data straight from private fields: each heart-rate point's y is the stored
        // rhythm, and each pressure bar spans dias to sys.
        List<?> points = (List<?>) field(field(field(trend, "heartRateChart"), "primarySeries"), "points");
        List<?> bars = (List<?>) field(field(trend, "pressureChart"), "data");
        assertEquals(2, points.size());
        assertEquals(2, bars.size());
        // Each row is y, x, min and max for one record, in insertion order.
        double[][] expected = {{70, 10, 80, 120}, {90, 20, 95, 140}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], (double) field(points.get(i), "y"), 0);
            assertEquals(expected[i][1], (double) field(bars.get(i), "x"), 0);
            assertEquals(expected[i][2], (double) field(bars.get(i), "min"), 0);
            assertEquals(expected[i][3], (double) field(bars.get(i), "max"), 0);
        }
    }

    @Test
    public void manualShowsBundledInstructionImage() throws Exception {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        WebView web = manual.findViewById(R.id.manual_image);
        // The manual loads the bundled image by its asset URL, and the asset's first four bytes
        // must match the PNG signature.
        assertEquals("file:///android_asset/instruction.png", shadowOf(web).getLastLoadedUrl());
        byte[] head = new byte[4];
        assertEquals(4, app.getAssets().open("instruction.png").read(head));
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void aboutPageGetsVersionAndItsDialLinkOpensDialer() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = about.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String page = "file:///android_asset/about_us.html";
        assertEquals(page, shadow.getLastLoadedUrl());
        // Calling onPageFinished by hand triggers the version call that a real page load would
        // make.
        shadow.getWebViewClient().onPageFinished(web, page);
        // the version name is a string; unquoted, 1.0 reaches the page as the number 1
        assertEquals("javascript:showAppVersion('1.0')", shadow.getLastLoadedUrl());

        String html = new Scanner(app.getAssets().open("about_us.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("function showAppVersion("));
        // The dial number is taken from the page's own link, so the check follows whatever number
        // the asset holds.
        Matcher link = Pattern.compile("android\\.tel\\('([^']+)'\\)").matcher(html);
        assertTrue(link.find());
        ((AboutActivity.PhoneInterface) shadow.getJavascriptInterface("android")).tel(link.group(1));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + link.group(1), dial.getDataString());
    }

    @Test
    public void homeStartButtonAndTabsOpenTheirScreens() throws Exception {
        // getNextStartedActivity removes one intent per call, so each assertion sees the screen
        // that the latest click started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.test_start_button).performClick();
        assertEquals(TestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        int[] tabs = {R.id.home_tab_histroy_radio, R.id.home_tab_trend_radio, R.id.home_tab_share_radio, R.id.home_tab_use_radio};
        Class<?>[] screens = {HistroyActivity.class, TrendActivity.class, ShareActivity.class, ManualActivity.class};
        for (int i = 0; i < 4; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstBackShowsExitToastAndItsWindowClosesAfterTwoSeconds() throws Exception {
        // a second Back within 2 s would end the JVM: start each screen with its window closed
        String[][] flags = {{LoginActivity.class.getName(), "exitPending"},
                {HomeActivity.class.getName(), "exitPending"}, {TestActivity.class.getName(), "isExitPending"}};
        // The flags are static, so setting them on the class before building each screen closes
        // any window left open by an earlier test.
        List<Activity> screens = new ArrayList<>();
        for (String[] flag : flags) {
            Class<? extends Activity> type = Class.forName(flag[0]).asSubclass(Activity.class);
            Field f = type.getDeclaredField(flag[1]);
            f.setAccessible(true);
            f.set(null, false);
            screens.add(Robolectric.buildActivity(type).setup().get());
        }
        // In each round, every screen's first Back shows the exit toast and does not finish. The
        // 2.1 s sleep lets the two-second window close, so the second round's Back counts as a
        // first press again.
        for (int round = 0; round < 2; round++) {
            for (Activity screen : screens) {
                ShadowToast.reset();
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                idle();
                assertEquals(screen.getClass().getSimpleName(), app.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
                assertTrue(!screen.isFinishing());
            }
            Thread.sleep(2100); // after round 2 too, so later tests find the windows closed
        }
    }
}
