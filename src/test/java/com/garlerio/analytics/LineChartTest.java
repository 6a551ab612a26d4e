/*
 * Robolectric tests for LineChartBaseActivity, opened with the metrics and granularity extras a
 * dashboard tile sends and checked against the series InsightsManager holds. The class runs with
 * RealTabHost shadows in place of the default TabHost shadow, and open draws the whole window into
 * a bitmap before each frame so the chart's drawing code runs. The helper shown derives what the
 * chart should list from a series; tests compare it with the chart's points read by reflection,
 * then check the selection info, interval box, tabs, list and started activities.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlerio.analytics.charts.DataPoint;
import com.garlerio.analytics.charts.LineChartView;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.metrics.LineChartBaseActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ChartDataPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The page impressions / visits line chart screen, opened as a dashboard tile opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class LineChartTest {

    // Indexed by the granularity extra and by tab position: 0 week, 1 month, 2 year.
    private static final Granularity[] PERIODS = {Granularity.WEEK, Granularity.MONTH, Granularity.YEAR};

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /** Opens the screen with DashElementItem.createChartIntent's extras; frames are drawn as on a device. */
    private static LineChartBaseActivity open(int metric, int granularity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineChartBaseActivity.class)
                .putExtra("metrics", metric).putExtra("granularity", granularity);
        ActivityController<LineChartBaseActivity> controller =
                Robolectric.buildActivity(LineChartBaseActivity.class, intent).create();
        final View root = controller.get().getWindow().getDecorView();
        // Robolectric does not render by itself, so each frame is drawn into a bitmap the size of
        // the window to run the chart's onDraw; returning true lets the frame go ahead.
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            return true;
        });
        // The remaining lifecycle steps run in order and end with visible, so the window is
        // attached and laid out before the tests read views.
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void idle() {
        // Two seconds of main looper time covers the reveal animation and posted work wherever a
        // test waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ChartData series(int metric, Granularity period) {
        InsightsManager data = InsightsManager.getInstance(RuntimeEnvironment.getApplication());
        // Metric 0 is page impressions and 1 visits; the series is read fresh each time, so after
        // a refresh it is the new object.
        return metric == 0 ? data.getPageImpressions(period) : data.getVisitors(period);
    }

    /** What the screen shows: without the oldest point once a full period plus one is there, and without -1. */
    private static List<ChartDataPoint> shown(ChartData series, Granularity period) {
        List<ChartDataPoint> points = new ArrayList<>(series.getPoints());
        // The drop comes before the -1 removal, so a -1 oldest point still counts toward the size
        // threshold; 8 week points become 7, while 30 month points stay 30.
        if (points.size() >= (period == Granularity.WEEK ? 8 : period == Granularity.MONTH ? 31 : 366)) {
            points.remove(0);
        }
        points.removeIf(point -> point.getValue() == -1);
        return points;
    }

    private static ViewFlipper flipper(Activity activity) {
        // The flipper holds the chart at child 0 and the list at child 1.
        return (ViewFlipper) ((TabHost) activity.findViewById(R.id.tabhost)).getCurrentView();
    }

    private static LineChartView chart(Activity activity) {
        return (LineChartView) flipper(activity).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so fields declared in a superclass
        // cannot be read this way.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> entries(LineChartView chart) throws Exception {
        List<Object> entries = new ArrayList<>();
        ((List<DataPoint>) field(chart, "points")).forEach(point -> entries.add(point.getEntry()));
        return entries;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The info box shows the point's count, month and weekday. */
    private static void assertInfo(Activity activity, ChartDataPoint point) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(point.getTimestamp());
        // The count is shown as a whole number, so 42.0 shows as 42; Calendar's months start at 0,
        // so January appears as 1.
        assertEquals(String.valueOf((long) point.getValue()), text(activity, R.id.line_chart_selection_info));
        assertEquals((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR),
                text(activity, R.id.line_chart_selection_date));
        assertEquals(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase(),
                text(activity, R.id.line_chart_selection_dayname));
    }

    private static void assertInterval(Activity activity, ChartData series) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chartIntervalTextBox).getVisibility());
        // Flags 0 give DateUtils' default range format.
        assertEquals(DateUtils.formatDateRange(activity, series.getStartTimestamp(), series.getEndTimestamp(), 0),
                text(activity, R.id.chartIntervalTextBox));
    }

    private static void touch(View view, int action, float x, long downTime, long delay) {
        // All events of one gesture share downTime, and each event's time is delay after it; y
        // stays at 100 and metaState at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, x, 100, 0));
    }

    @Test
    public void openShowsTilePeriodSeriesAndRunsRevealAnimation() throws Exception {
        for (int period = 0; period < 3; period++) {
            ChartData cached = series(0, PERIODS[period]);
            // The size is taken before opening, to show the screen trims a copy and leaves the
            // held series untouched.
            int cachedSize = cached.getPoints().size();
            LineChartBaseActivity activity = open(0, period);
            List<ChartDataPoint> shown = shown(cached, PERIODS[period]);
            // The granularity extra selects the tab.
            assertEquals(period, ((TabHost) activity.findViewById(R.id.tabhost)).getCurrentTab());
            assertEquals(shown, entries(chart(activity)));
            assertEquals(cachedSize, cached.getPoints().size());
            // Selection starts on the newest shown point.
            assertInfo(activity, shown.get(shown.size() - 1));
            idle();
            // Once the reveal ends, scrollOffset equals the chart's width exactly, with a delta of
            // 0, and clipping is off.
            assertEquals(chart(activity).getWidth(), (float) field(chart(activity), "scrollOffset"), 0);
            assertTrue(!(boolean) field(chart(activity), "clipEnabled"));
        }
    }

    @Test
    public void tapAndDragSelectTheNearestPoint() throws Exception {
        LineChartBaseActivity activity = open(1, 0);
        idle();
        LineChartView chart = chart(activity);
        List<DataPoint> points = field(chart, "points");
        List<ChartDataPoint> shown = shown(series(1, Granularity.WEEK), Granularity.WEEK);
        long now = SystemClock.uptimeMillis();
        // A touch 3 px right of point 2, lifted after 50 ms, is a tap that selects the nearest
        // point.
        touch(chart, MotionEvent.ACTION_DOWN, points.get(2).toPointF().x + 3, now, 0);
        touch(chart, MotionEvent.ACTION_UP, points.get(2).toPointF().x + 3, now, 50);
        idle();
        assertInfo(activity, shown.get(2));

        now = SystemClock.uptimeMillis();
        touch(chart, MotionEvent.ACTION_DOWN, points.get(0).toPointF().x, now, 0);
        // A drag from point 0 to 4 px left of point 5 moves the selection before the finger lifts.
        touch(chart, MotionEvent.ACTION_MOVE, points.get(5).toPointF().x - 4, now, 100);
        assertInfo(activity, shown.get(5));
        touch(chart, MotionEvent.ACTION_UP, points.get(5).toPointF().x - 4, now, 150);
        idle();
        // Lifting keeps the selection where the drag ended.
        assertInfo(activity, shown.get(5));
    }

    @Test
    public void tabsAndSwipesShowThatPeriod() throws Exception {
        LineChartBaseActivity activity = open(0, 0);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // Clicking tab 1 shows MONTH.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        List<ChartDataPoint> month = shown(series(0, Granularity.MONTH), Granularity.MONTH);
        assertEquals(month, entries(chart(activity)));
        assertInfo(activity, month.get(month.size() - 1));

        // Switching to the list, where horizontal swipes change the period.
        activity.findViewById(R.id.numGraphicSwitch).performClick();
        for (int swipe = 0; swipe < 3; swipe++) {
            ListView list = (ListView) flipper(activity).getChildAt(1);
            // Swipes 0 and 1 go right to left (x 300 to 10) and swipe 2 goes left to right; from
            // MONTH the tabs run 2, then 0 by wrapping past YEAR, then 2 again by wrapping back
            // past WEEK.
            int expected = swipe == 1 ? 0 : 2;
            boolean left = swipe < 2;
            long now = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, left ? 300 : 10, now, 0);
            touch(list, MotionEvent.ACTION_MOVE, 160, now, 20);
            touch(list, MotionEvent.ACTION_UP, left ? 10 : 300, now, 40);
            // Read again after the swipe, so the count comes from the list now in the flipper.
            list = (ListView) flipper(activity).getChildAt(1);
            idle();
            assertEquals(expected, tabs.getCurrentTab());
            assertInterval(activity, series(0, PERIODS[expected]));
            // The list has one row for each shown point of that period.
            assertEquals(shown(series(0, PERIODS[expected]), PERIODS[expected]).size(), list.getCount());
        }
    }

    @Test
    public void toggleShowsSamePeriodListAndIsUsedNextTime() throws Exception {
        LineChartBaseActivity activity = open(0, 1);
        activity.findViewById(R.id.numGraphicSwitch).performClick();
        List<ChartDataPoint> shown = shown(series(0, Granularity.MONTH), Granularity.MONTH);
        assertTrue(flipper(activity).getCurrentView() instanceof ListView);
        assertInterval(activity, series(0, Granularity.MONTH));
        ListView list = (ListView) flipper(activity).getCurrentView();
        assertEquals(shown.size(), list.getCount());
        // The first row is the newest shown point, so the list runs newest first.
        assertEquals(shown.get(shown.size() - 1), list.getAdapter().getItem(0));
        // The choice, 1 for list, is stored for metric 0 and used when the next screen opens.
        assertEquals(1, AppPreferences.getInstance().getChartViewType(0));

        LineChartBaseActivity next = open(0, 1);
        assertTrue(flipper(next).getCurrentView() instanceof ListView);
        assertInterval(next, series(0, Granularity.MONTH));
        next.findViewById(R.id.numGraphicSwitch).performClick();
        assertTrue(flipper(next).getCurrentView() instanceof LineChartView);
        // The interval box is hidden in chart view, and 0 is stored for the chart.
        assertEquals(View.GONE, next.findViewById(R.id.chartIntervalTextBox).getVisibility());
        assertEquals(0, AppPreferences.getInstance().getChartViewType(0));
    }

    @Test
    public void spinnerOpensOtherMetricAndHomeReturns() throws Exception {
        LineChartBaseActivity activity = open(0, 2);
        ((Spinner) activity.findViewById(R.id.metricsSelector)).setSelection(1);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineChartBaseActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Although this screen was on YEAR, the visits screen opened from its extras is expected
        // on WEEK.
        LineChartBaseActivity visits = open(started.getIntExtra("metrics", -1), started.getIntExtra("granularity", 0));
        assertEquals(shown(series(1, Granularity.WEEK), Granularity.WEEK), entries(chart(visits)));
        assertEquals(visits.getString(R.string.chart_traffic_origin_infobox2_text),
                text(visits, R.id.line_chart_value_measurement_text));
        visits.findViewById(R.id.homeButton).performClick();
        assertTrue(visits.isFinishing());
    }

    @Test
    public void refreshShowsNewDataTrimmedAndMenuOpensSettingsAndSignOut() throws Exception {
        final LineChartBaseActivity activity = open(0, 0);
        final ChartData before = series(0, Granularity.WEEK);
        // Menu item 0 refreshes and shows its toast at once.
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        idle();
        assertEquals(activity.getString(R.string.dashboard_refresh_toast), ShadowToast.getTextOfLatestToast());
        // Waits until InsightsManager holds a new series object and the chart holds that series'
        // point at the old last index, which means the chart has redrawn with the new data.
        TestSupport.waitFor(() -> series(0, Granularity.WEEK) != before && entries(chart(activity))
                .contains(series(0, Granularity.WEEK).getPoints().get(before.getPoints().size() - 1)));
        ChartData after = series(0, Granularity.WEEK);
        assertEquals(shown(after, Granularity.WEEK), entries(chart(activity)));
        // A refresh keeps the number of points.
        assertEquals(before.getPoints().size(), after.getPoints().size());

        // Drains any activity started earlier, such as a hint, so the next call sees only
        // settings.
        TestSupport.started(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SettingsActivity.class.getName(), TestSupport.started(activity));
        // Item 2 shows the sign-out dialog, recognised by its title.
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.signout_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void hintsOpenOnFirstFourthAndSeventhVisitAndTouchClosesThem() throws Exception {
        List<Integer> hinted = new ArrayList<>();
        for (int visit = 1; visit <= 8; visit++) {
            // The metrics alternate, 1 on odd visits and 0 on even ones, so the expected 1, 4 and
            // 7 count openings of both metrics together.
            LineChartBaseActivity activity = open(visit % 2, 0);
            idle();
            Intent hint = shadowOf(activity).getNextStartedActivity();
            if (hint != null) {
                assertEquals(GraphHintActivity.class.getName(), hint.getComponent().getClassName());
                hinted.add(visit);
                // The hint screen is built from the started intent, so it gets the extras the
                // chart screen sent.
                GraphHintActivity screen = Robolectric.buildActivity(GraphHintActivity.class, hint).setup().get();
                assertTrue(screen.findViewById(R.id.help_overlay_slide_text) != null);
                // A single ACTION_DOWN finishes the hint screen.
                screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                assertTrue(screen.isFinishing());
            }
        }
        assertEquals(List.of(1, 4, 7), hinted);
    }
}
