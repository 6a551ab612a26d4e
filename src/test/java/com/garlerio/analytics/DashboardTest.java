/*
 * Robolectric tests that open the phone dashboard while signed in and compare what each tile shows
 * with reports fetched directly from BackendService. Every test starts from TestSupport.reset and
 * signIn and drives time by idling the paused main looper, so automatic tile cycling and tile
 * slides happen only when a test advances the clock. Helpers read tile texts by view id, build
 * expected strings with the app's own number and date formats, and check started activities and
 * the latest dialog or toast.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.help.ChartType;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.metrics.LineChartBaseActivity;
import com.garlerio.analytics.metrics.PieChartBaseActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ChartDataPoint;
import com.garlerio.analytics.web.model.report.NamedTotal;
import com.garlerio.analytics.web.model.report.ReportWithEntries;
import com.garlerio.analytics.web2.BackendService;
import com.garlerio.analytics.web2.PageTitleFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone dashboard on the stand-in's data: tiles, cycling, custom mode, taps, refresh, menu, hint.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        // Set after reset, so every test opens the dashboard with the tutorial already seen; the
        // hint test sets its own help flag as well.
        prefs().setTutorialSeen(true);
    }

    private static DashboardActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the returned dashboard
        // has laid out its tiles before any assertion.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Every tile reuses the same info view ids, so each lookup goes through the tile view to get
     * that tile's text.
     */
    private static String shown(DashboardActivity dashboard, int tile) {
        return text(dashboard.findViewById(tile), R.id.dash_item_info_1);
    }

    private static String period(DashboardActivity dashboard, int tile) {
        return text(dashboard.findViewById(tile), R.id.dash_item_info_2);
    }

    /**
     * Rebuilds the last-update line from the stored time with the device's date and time formats,
     * so it matches the screen whatever locale the test runs in.
     */
    private static String lastUpdated(DashboardActivity dashboard) {
        long time = prefs().getLastUpdate();
        return dashboard.getString(R.string.dashboard_last_update) + " "
                + DateFormat.getDateFormat(dashboard).format(time) + " " + DateFormat.getTimeFormat(dashboard).format(time);
    }

    /** The backend's report over the last week, as the app asks for it. */
    private static Object weekReport(Metric metric, Granularity granularity, int limit) {
        // The "report" entry is a ChartData for day granularity and a ReportWithEntries for no
        // granularity, as the callers cast it; limit 10 passes 5 and 10, and limit 100 passes 50
        // and 100.
        return BackendService.getInstance().getReport(metric, granularity, DateUtil.startOfDaysAgo(8), limit / 2, limit,
                TimeZone.getDefault().getID(), WeekStart.MONDAY, DateUtil.endOfToday()).get("report");
    }

    private static String value(double number) {
        // Formatting expected numbers through the app's own decimalFormat makes grouping and
        // decimal signs agree with the tiles.
        return NumberFormats.decimalFormat.format(number);
    }

    private static String weekTotal(Metric metric) {
        return value(((ChartData) weekReport(metric, Granularity.DAY, 10)).getTotal());
    }

    private static String lastDay(Metric metric) {
        List<ChartDataPoint> days = ((ChartData) weekReport(metric, Granularity.DAY, 10)).getPoints();
        // The last point is the newest day, since the points run oldest first.
        return value(days.get(days.size() - 1).getValue());
    }

    private static void idle(int millis) {
        // Advances the main looper's clock by the given time and runs every posted or delayed task
        // due by then; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock until the dashboard moves on from the tile of the given index. */
    private static void cycleFrom(int index) {
        // Steps 100 ms at a time; the assertion fails the test if the index is unchanged after 100
        // steps, which is 10 seconds of looper time.
        for (int step = 0; prefs().getCurrentItemIndex() == index; step++) {
            assertTrue(step < 100);
            idle(100);
        }
    }

    /** A fling from fromX to toX, or a tap where they are equal, and the tile's slide after it. */
    private static void swipe(View tile, float fromX, float toX) {
        TestSupport.fling(tile, fromX, toX);
        // 1100 ms lets the tile's slide and anything it posts finish before the caller reads texts
        // or preferences.
        idle(1100);
    }

    @Test
    public void openingShowsTheBackendsNumbersAndLastUpdate() throws Exception {
        DashboardActivity dashboard = open();
        assertEquals(weekTotal(Metric.PageImpressions), shown(dashboard, R.id.pageImpressionsView));
        // The opening period label is the last_week and ago strings joined by a space and
        // upper-cased.
        assertEquals((dashboard.getString(R.string.last_week) + " " + dashboard.getString(R.string.ago)).toUpperCase(),
                period(dashboard, R.id.pageImpressionsView));
        assertEquals(weekTotal(Metric.Visit), shown(dashboard, R.id.numberOfVisitorsView));

        // The popular-pages tile shows the top page's share of all entries plus other, rounded to
        // one decimal; a top of 30 in a sum of 70 gives round(428.57) / 10 = 42.9%.
        ReportWithEntries pages = (ReportWithEntries) weekReport(Metric.TopPages, Granularity.NO_GRANULARITY, 100);
        // other may be absent, in which case the sum starts at 0.
        double sum = pages.getOther() == null ? 0 : pages.getOther().getTotal();
        NamedTotal top = null;
        for (Object entry : pages.getEntries().values()) {
            sum += ((NamedTotal) entry).getTotal();
            // Only a strictly greater total replaces top, so a tie keeps the first entry found.
            top = top == null || ((NamedTotal) entry).getTotal() > top.getTotal() ? (NamedTotal) entry : top;
        }
        assertEquals(value(Math.round(top.getTotal() / sum * 1000) / 10.0) + "%",
                shown(dashboard, R.id.mostPopularPagesView));
        assertEquals(PageTitleFetcher.fetchTitle("http://" + top.getName()),
                text(dashboard.findViewById(R.id.mostPopularPagesView), R.id.dash_item_info_3));

        View screen = dashboard.getWindow().getDecorView();
        assertEquals(TestSupport.DOMAIN, text(screen, R.id.domainName));
        // Opening must have loaded fresh data within the last minute.
        assertTrue(System.currentTimeMillis() - prefs().getLastUpdate() < 60000);
        assertEquals(lastUpdated(dashboard), text(screen, R.id.lastUpdated));

        // A metric type with no chart leaves the tile's chart holder empty.
        DashElementItem tile = (DashElementItem) dashboard.findViewById(R.id.pageImpressionsView);
        tile.loadGranularity(4);
        assertEquals(0, ((ViewGroup) tile.findViewById(R.id.dash_element_holder)).getChildCount());
    }

    @Test
    public void storedDataOlderThanTwelveHoursIsReloadedOnOpening() throws Exception {
        // forceRefresh stores reports first, so the first open has data and only its age decides
        // whether the dashboard reloads.
        InsightsManager.getInstance(RuntimeEnvironment.getApplication()).forceRefresh();
        // 11 hours is under the 12-hour limit in the test's name, so the stored data must be kept.
        long elevenHoursAgo = System.currentTimeMillis() - 11 * 3600000L;
        prefs().setLastUpdate(elevenHoursAgo);
        open();
        CountDownLatch tasksDone = new CountDownLatch(1);
        // Submitting a countdown to AsyncTask's serial executor and waiting on it ensures every
        // task queued there before it, including any load the dashboard started, has run.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        assertTrue(tasksDone.await(60, TimeUnit.SECONDS));
        // idle(0) then delivers whatever those tasks posted to the main thread before lastUpdate
        // is read.
        idle(0);
        // An unchanged time proves no reload happened.
        assertEquals(elevenHoursAgo, prefs().getLastUpdate());

        // 13 hours is past the limit, so this open must reload; waitFor polls until lastUpdate
        // falls within the last minute.
        prefs().setLastUpdate(System.currentTimeMillis() - 13 * 3600000L);
        DashboardActivity dashboard = open();
        TestSupport.waitFor(() -> System.currentTimeMillis() - prefs().getLastUpdate() < 60000);
        assertEquals(dashboard.getString(R.string.data_update_succesful), ShadowToast.getTextOfLatestToast());
        assertEquals(lastUpdated(dashboard), text(dashboard.getWindow().getDecorView(), R.id.lastUpdated));
    }

    @Test
    public void tilesCycleThroughTheirPeriodsByThemselves() throws Exception {
        DashboardActivity dashboard = open();
        // Read before cycling, to show the visits tile keeps its week total while the first tile
        // moves.
        String visitsWeek = shown(dashboard, R.id.numberOfVisitorsView);
        // Back from WEEK a line tile shows the last day; then the next tile moves.
        cycleFrom(0);
        assertEquals(lastDay(Metric.PageImpressions), shown(dashboard, R.id.pageImpressionsView));
        assertEquals(visitsWeek, shown(dashboard, R.id.numberOfVisitorsView));
        cycleFrom(1);
        // Once the second tile has moved, index 2, the next tile in turn, is current.
        assertEquals(2, prefs().getCurrentItemIndex());
        assertEquals(lastDay(Metric.Visit), shown(dashboard, R.id.numberOfVisitorsView));
    }

    private static CustomDialog customModeDialog(DashboardActivity dashboard) {
        // Recognises the custom mode dialog by its title and fails unless it is showing.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.dashboard_custom_mode_enabled_title), text(dialog.getWindow().getDecorView(), R.id.titleTextView));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void swipeOffersCustomModeThenSwipesChangeAndKeepThePeriod() throws Exception {
        DashboardActivity dashboard = open();
        View popular = dashboard.findViewById(R.id.mostPopularPagesView);
        // A right-to-left fling from x 200 to 50 offers custom mode; declining leaves it off, and
        // the next fling offers it again.
        swipe(popular, 200, 50);
        customModeDialog(dashboard).negativeButton.performClick();
        assertFalse(prefs().isDashboardCustomModeEnabled());
        swipe(popular, 200, 50);
        customModeDialog(dashboard).positiveButton.performClick();
        assertTrue(prefs().isDashboardCustomModeEnabled());

        // Right goes to the next period, left to the previous one, from WEEK round to YEAR.
        swipe(popular, 50, 200);
        // One swipe to the right from WEEK gives MONTH, which is also stored as the tile's state.
        assertEquals(dashboard.getString(R.string.last_month).toUpperCase(), text(popular, R.id.dash_item_info_2));
        assertEquals(Granularity.MONTH.getValue(), prefs().getDashboardMostPopularPagesState());
        swipe(popular, 200, 50);
        swipe(popular, 200, 50);
        // Trace: MONTH, then a left swipe to WEEK, then another left swipe that wraps round to
        // YEAR.
        assertEquals(Granularity.YEAR.getValue(), prefs().getDashboardMostPopularPagesState());

        // No tile moves by itself now, and the chosen period is there at the next start.
        String impressions = period(dashboard, R.id.pageImpressionsView);
        // 8000 ms is 80 of cycleFrom's 100 ms steps, so an unchanged label shows automatic cycling
        // stopped.
        idle(8000);
        assertEquals(impressions, period(dashboard, R.id.pageImpressionsView));
        // A fresh dashboard reads the stored state, so the popular-pages tile opens on YEAR.
        assertEquals(dashboard.getString(R.string.last_year).toUpperCase(),
                period(open(), R.id.mostPopularPagesView));
    }

    @Test
    public void tapOpensTheTilesDetailScreenForItsPeriod() throws Exception {
        // Custom mode is on and popular pages is stored at MONTH, so its tap must carry that
        // period, while visits keeps its default.
        prefs().setDashboardCustomModeEnabled(true);
        prefs().setDashboardMostPopularPagesState(Granularity.MONTH.getValue());
        DashboardActivity dashboard = open();
        // Each row holds the tile id, the expected metrics extra and the expected granularity
        // extra; the 1 for popular pages is the MONTH value stored above.
        int[][] tiles = {{R.id.numberOfVisitorsView, 1, 0}, {R.id.mostPopularPagesView, 2, 1}};
        for (int[] tile : tiles) {
            // Equal from and to positions make a tap rather than a fling.
            swipe(dashboard.findViewById(tile[0]), 20, 20);
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            // Metrics below 2 open the line chart screen and the others the pie chart screen.
            assertEquals((tile[1] < 2 ? LineChartBaseActivity.class : PieChartBaseActivity.class).getName(),
                    intent.getComponent().getClassName());
            assertEquals(tile[1], intent.getIntExtra("metrics", -1));
            assertEquals(tile[2], intent.getIntExtra("granularity", -1));
        }
    }

    @Test
    public void refreshFromTheMenuShowsNewDataOrOnFailureKeepsTheOld() throws Exception {
        // Stored data whose week impressions differ from the backend's, as an earlier load left it.
        InsightsManager.getInstance(RuntimeEnvironment.getApplication()).forceRefresh();
        // The stored week report is read, raised by 1000 and written back, so the tile's number
        // can only come from storage.
        ChartData old = (ChartData) prefs().getObject("page_impressions_week");
        old.setTotal(old.getTotal() + 1000);
        prefs().putSerializable("page_impressions_week", old);
        // An update one hour old is within the 12-hour limit, so opening shows the stored data
        // without reloading.
        prefs().setLastUpdate(System.currentTimeMillis() - 3600000L);
        // Dropping the InsightsManager singleton means the dashboard reads the altered stored
        // report instead of the one already in memory.
        TestSupport.setStatic(InsightsManager.class, "instance", null);
        DashboardActivity dashboard = open();
        View screen = dashboard.getWindow().getDecorView();
        String lastUpdated = text(screen, R.id.lastUpdated);
        // The first dash_item_info_1 in the window's view tree is the one compared with the stored
        // total.
        assertEquals(value(old.getTotal()), text(screen, R.id.dash_item_info_1));

        Field token = BackendService.class.getDeclaredField("token");
        token.setAccessible(true);
        // A bogus token set through reflection makes the backend refuse the refresh while the app
        // still counts as signed in.
        token.set(BackendService.getInstance(), "bogus");
        // Menu item 0 is refresh.
        dashboard.onOptionsItemSelected(new RoboMenuItem(0));
        String failed = dashboard.getString(R.string.data_update_failed);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing.
        TestSupport.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(value(old.getTotal()), text(screen, R.id.dash_item_info_1));
        // After a failure the number and the last-update line are both unchanged.
        assertEquals(lastUpdated, text(screen, R.id.lastUpdated));

        // signIn restores a valid token, and lastUpdate changing marks the end of the second
        // refresh.
        TestSupport.signIn();
        long before = prefs().getLastUpdate();
        dashboard.onOptionsItemSelected(new RoboMenuItem(0));
        TestSupport.waitFor(() -> prefs().getLastUpdate() != before);
        assertEquals(dashboard.getString(R.string.data_update_succesful), ShadowToast.getTextOfLatestToast());
        assertEquals(weekTotal(Metric.PageImpressions), text(screen, R.id.dash_item_info_1));
        assertEquals(lastUpdated(dashboard), text(screen, R.id.lastUpdated));
    }

    @Test
    public void menuAndButtonsOpenSettingsHelpAndSignOutDialog() throws Exception {
        DashboardActivity dashboard = open();
        // Menu item 1 opens settings and item 2 the sign-out dialog; TestSupport.started gives the
        // class name of the next started activity, or null when there is none.
        dashboard.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SettingsActivity.class.getName(), TestSupport.started(dashboard));
        dashboard.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), TestSupport.started(dashboard));
        dashboard.findViewById(R.id.helpCenterButton).performClick();
        assertEquals(HelpActivity.class.getName(), TestSupport.started(dashboard));

        dashboard.onOptionsItemSelected(new RoboMenuItem(2));
        // idle(0) runs any queued task before the latest dialog is checked.
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignOutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dashboardHintShowsOnTheFirstStartsAsChartCacheDecides() throws Exception {
        prefs().setHelpAssistant(false);
        // With the help assistant off, opening starts no activity.
        assertNull(TestSupport.started(open()));

        prefs().setHelpAssistant(true);
        // The controller is kept so the same dashboard can be paused and resumed, as when the user
        // comes back from another screen.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        Intent hint = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChartType.DASHBOARD.getKey(), hint.getIntExtra("help_content_type_key", -1));
        assertEquals(GraphHintActivity.class.getName(), hint.getComponent().getClassName());

        // Back from another screen: no hint in this process.
        controller.pause().stop().restart().start().resume();
        assertNull(TestSupport.started(dashboard));

        // The next process reminds once, then only after a swipe.
        TestSupport.setStatic(ChartCache.class, "instance", null);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        assertEquals(GraphHintActivity.class.getName(), TestSupport.started(dashboard));
        controller.pause().stop().restart().start().resume();
        assertNull(TestSupport.started(dashboard));
        swipe(dashboard.findViewById(R.id.pageImpressionsView), 200, 50);
        controller.pause().stop().restart().start().resume();
        assertEquals(GraphHintActivity.class.getName(), TestSupport.started(dashboard));

        // Once a tile was tapped it is not shown again, not even in a new process.
        swipe(dashboard.findViewById(R.id.pageImpressionsView), 20, 20);
        // The tap starts the detail screen; clearing the started activities keeps that intent from
        // being counted as a hint by the next check.
        shadowOf(dashboard).clearNextStartedActivities();
        TestSupport.setStatic(ChartCache.class, "instance", null);
        // No hint appears even with ChartCache cleared again, so the tapped state outlives the
        // singleton.
        assertNull(TestSupport.started(open()));
    }
}
