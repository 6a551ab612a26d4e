package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlerio.analytics.charts.ChartContainerView;
import com.garlerio.analytics.charts.DataPoint;
import com.garlerio.analytics.charts.NumericLineChartLayout;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.fragments.AboutDetailsFragment;
import com.garlerio.analytics.fragments.AboutFragment;
import com.garlerio.analytics.fragments.AnalyticsChartWebFragment;
import com.garlerio.analytics.fragments.AnalyticsWebFragment;
import com.garlerio.analytics.fragments.HelpFragment;
import com.garlerio.analytics.fragments.LineChartFragment;
import com.garlerio.analytics.fragments.PieChartFragment;
import com.garlerio.analytics.fragments.SettingsFragment;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tablet dashboard: the tile list beside the chart pane that DashboardActivity.onTabSelected switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TabletTest {

    private static final int[] TILES = {R.id.pageImpressionsView, R.id.numberOfVisitorsView,
            R.id.mostPopularPagesView, R.id.originOfTraficView};
    private static final Granularity[] PERIODS = {Granularity.WEEK, Granularity.MONTH, Granularity.YEAR};

    private ActivityController<DashboardTabletActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A 720dp-wide device's screen; frames come with the clock, as the charts animate for ever.
        RuntimeEnvironment.setQualifiers("+w1280dp-h720dp");
        ShadowChoreographer.setPaused(true);
        TestSupport.reset();
        TestSupport.signIn();
        AppPreferences.getInstance().setTutorialSeen(true);
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    /** Opens the dashboard as SplashTimer does on a tablet; frames are drawn as on a device. */
    private DashboardActivity open() {
        controller = Robolectric.buildActivity(DashboardTabletActivity.class).create();
        final View root = controller.get().getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            root.draw(canvas);
            return true;
        });
        DashboardActivity dashboard = controller.start().postCreate(null).resume().visible().get();
        idle(100);
        return dashboard;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock and the background threads until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int step = 0; !condition.call(); step++) {
            assertTrue("timed out", step < 600);
            idle(100);
            Thread.sleep(20);
        }
    }

    private static Fragment pane(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.chart_frag);
    }

    /** Waits until the pane shows the fragment of the given tag. */
    private static <T> T paneIs(DashboardActivity dashboard, String tag, Class<T> type) throws Exception {
        until(() -> pane(dashboard) != null && tag.equals(pane(dashboard).getTag()) && pane(dashboard).isResumed());
        return type.cast(pane(dashboard));
    }

    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
        idle(1100);
    }

    private static void tap(View view) {
        touch(view, 20, 20);
    }

    private static void back(DashboardActivity dashboard) {
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    /** 1 for each highlighted tile, then for settings and help. */
    private static String highlights(DashboardActivity dashboard) {
        StringBuilder shown = new StringBuilder();
        for (int tile : TILES) {
            shown.append(visible(dashboard.findViewById(tile).findViewById(R.id.highlightView)));
        }
        return shown.append(visible(dashboard.findViewById(R.id.highlightSettingsView)))
                .append(visible(dashboard.findViewById(R.id.highlightHelpView))).toString();
    }

    private static int visible(View view) {
        return view.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private static View tabContent(Fragment chart) {
        return ((ViewFlipper) ((TabHost) chart.getView().findViewById(R.id.tabhost)).getCurrentView()).getChildAt(0);
    }

    /** The line chart of the pane shows the period's series, as the phone screen does. */
    @SuppressWarnings("unchecked")
    private static void assertLineChart(LineChartFragment chart, int metric, int tab) throws Exception {
        Granularity period = PERIODS[tab];
        InsightsManager data = InsightsManager.getInstance(RuntimeEnvironment.getApplication());
        ChartData series = metric == 0 ? data.getPageImpressions(period) : data.getVisitors(period);
        List<ChartDataPoint> expected = new ArrayList<>(series.getPoints());
        if (expected.size() >= (period == Granularity.WEEK ? 8 : period == Granularity.MONTH ? 31 : 366)) {
            expected.remove(0);
        }
        expected.removeIf(point -> point.getValue() == -1);
        assertEquals(tab, ((TabHost) chart.getView().findViewById(R.id.tabhost)).getCurrentTab());
        List<Object> shown = new ArrayList<>();
        for (DataPoint point : (List<DataPoint>) field(((NumericLineChartLayout) tabContent(chart)).getLineChart(), "points")) {
            shown.add(point.getEntry());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void openShowsTheTilesAndTheImpressionsChartHighlighted() throws Exception {
        DashboardActivity dashboard = open();
        for (int tile : TILES) {
            assertFalse(text(dashboard.findViewById(tile), R.id.dash_item_info_1).isEmpty());
        }
        assertLineChart(paneIs(dashboard, "Impressions", LineChartFragment.class), 0, 0);
        assertEquals("100000", highlights(dashboard));
    }

    @Test
    public void tilesAndButtonsShowTheirPageInThePaneAndMoveTheHighlight() throws Exception {
        prefs().setDashboardCustomModeEnabled(true);
        prefs().setDashboardVisitsState(Granularity.MONTH.getValue());
        prefs().setDashboardOriginOfTraficState(Granularity.YEAR.getValue());
        DashboardActivity dashboard = open();
        tap(dashboard.findViewById(R.id.numberOfVisitorsView));
        assertLineChart(paneIs(dashboard, "Visits", LineChartFragment.class), 1, 1);
        assertEquals("010000", highlights(dashboard));

        tap(dashboard.findViewById(R.id.originOfTraficView));
        PieChartFragment origin = paneIs(dashboard, "TrafficOrigin", PieChartFragment.class);
        assertEquals(2, ((TabHost) origin.getView().findViewById(R.id.tabhost)).getCurrentTab());
        ChartItem slice = (ChartItem) ((ChartContainerView) tabContent(origin)).getNumericPieChartView().getAdapter().getItem(0);
        assertTrue(InsightsManager.getInstance(dashboard).getOrigin(Granularity.YEAR).getItems().contains(slice));
        assertEquals("000100", highlights(dashboard));

        dashboard.findViewById(R.id.settingsButton).performClick();
        paneIs(dashboard, "SettingsFragment", SettingsFragment.class);
        assertEquals("000010", highlights(dashboard));
        dashboard.findViewById(R.id.helpCenterButton).performClick();
        paneIs(dashboard, "HelpFragment", HelpFragment.class);
        assertEquals("000001", highlights(dashboard));
    }
}
