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
import com.garlerio.analytics.web2.BackendService;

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
        // Frames come with the clock: the charts animate for ever.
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
            root.findViewById(R.id.chart_frag).draw(canvas);
            return true;
        });
        DashboardActivity dashboard = controller.start().postCreate(null).resume().visible().get();
        idle(100);
        return dashboard;
    }

    /** Runs the clock frame by frame. */
    private static void idle(int millis) {
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void panePieListOpensThePageAndInfoBoxOpensHelpAndBackReturnsToThePie() throws Exception {
        DashboardActivity dashboard = open();
        tap(dashboard.findViewById(R.id.mostPopularPagesView));
        PieChartFragment pages = paneIs(dashboard, "PopularPages", PieChartFragment.class);
        ListView list = ((ChartContainerView) tabContent(pages)).getNumericPieChartView();
        int row = 0;
        while (!((ChartItem) list.getAdapter().getItem(row)).getEnabled()) {
            row++;
        }
        ChartItem page = (ChartItem) list.getAdapter().getItem(row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AnalyticsChartWebFragment web = paneIs(dashboard, "pie_web_view", AnalyticsChartWebFragment.class);
        assertEquals(page.getLabel(), text(web.getView(), R.id.analyticsHeaderName));
        assertEquals(page.getUrl(), shadowOf((WebView) web.getView().findViewById(R.id.webview_compontent)).getLastLoadedUrl());
        back(dashboard);
        pages = paneIs(dashboard, "PopularPages", PieChartFragment.class);
        assertEquals(page, ((ChartContainerView) tabContent(pages)).getNumericPieChartView().getAdapter().getItem(row));
        assertEquals("001000", highlights(dashboard));

        tap(dashboard.findViewById(R.id.originOfTraficView));
        PieChartFragment origin = paneIs(dashboard, "TrafficOrigin", PieChartFragment.class);
        TextView info = (TextView) tabContent(origin).findViewById(R.id.chartInfoTitle);
        until(info::hasOnClickListeners);
        info.performClick();
        HelpFragment help = paneIs(dashboard, "HelpFragment", HelpFragment.class);
        Object originHelp = ((ListView) help.getView().findViewById(R.id.help_list)).getAdapter().getItem(4);
        java.lang.reflect.Method expanded = originHelp.getClass().getMethod("isExpanded");
        expanded.setAccessible(true);
        assertTrue((Boolean) expanded.invoke(originHelp));
        assertEquals("000001", highlights(dashboard));
    }

    private static void release(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void settingsAboutRowOpensAboutWhoseOptionsOpenDetailsAndPagesAndBackWalksBack() throws Exception {
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.settingsButton).performClick();
        SettingsFragment settings = paneIs(dashboard, "SettingsFragment", SettingsFragment.class);
        release(((android.view.ViewGroup) settings.getView().findViewById(R.id.others_root_layout)).getChildAt(0));
        AboutFragment about = paneIs(dashboard, "AboutFragment", AboutFragment.class);
        assertEquals("000010", highlights(dashboard));

        release(about.getView().findViewById(R.id.about_option_2));
        AboutDetailsFragment details = paneIs(dashboard, "AboutDetailsFragment", AboutDetailsFragment.class);
        assertEquals(dashboard.getString(R.string.about_option_2_body), text(details.getView(), R.id.about_details_text));
        back(dashboard);
        about = paneIs(dashboard, "AboutFragment", AboutFragment.class);

        AboutFragment loaded = about;
        until(() -> field(loaded, "urlProvider") != null);
        release(about.getView().findViewById(R.id.about_option_1));
        AnalyticsWebFragment page = paneIs(dashboard, "about_option_1", AnalyticsWebFragment.class);
        assertEquals(dashboard.getString(R.string.about_option_1), text(page.getView(), R.id.analyticsHeaderName));
        assertEquals(dashboard.getString(BackendService.getInstance().getMandator().getContactsResId()),
                shadowOf((WebView) page.getView().findViewById(R.id.webview_compontent)).getLastLoadedUrl());
        back(dashboard);
        paneIs(dashboard, "AboutFragment", AboutFragment.class);
        back(dashboard);
        paneIs(dashboard, "SettingsFragment", SettingsFragment.class);
        assertEquals("000010", highlights(dashboard));
    }

    private static SettingsCheckboxElement customModeRow(DashboardActivity dashboard) throws Exception {
        SettingsFragment settings = paneIs(dashboard, "SettingsFragment", SettingsFragment.class);
        return (SettingsCheckboxElement) ((android.view.ViewGroup) settings.getView().findViewById(R.id.root_layout)).getChildAt(0);
    }

    @Test
    public void customModeSwitchedInThePaneSettingsAppliesToTheListAtOnce() throws Exception {
        DashboardActivity dashboard = open();
        View popular = dashboard.findViewById(R.id.mostPopularPagesView);
        dashboard.findViewById(R.id.settingsButton).performClick();
        release(customModeRow(dashboard));
        assertTrue(prefs().isDashboardCustomModeEnabled());
        touch(popular, 50, 200);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(dashboard.getString(R.string.last_month).toUpperCase(), text(popular, R.id.dash_item_info_2));
        assertEquals(Granularity.MONTH.getValue(), prefs().getDashboardMostPopularPagesState());

        // Off again: a swipe offers custom mode, and taking it shows the row switched in the pane.
        release(customModeRow(dashboard));
        assertFalse(prefs().isDashboardCustomModeEnabled());
        touch(popular, 200, 50);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Granularity.MONTH.getValue(), prefs().getDashboardMostPopularPagesState());
        dialog.positiveButton.performClick();
        idle(100);
        assertTrue(prefs().isDashboardCustomModeEnabled());
        assertFalse(customModeRow(dashboard).isChecked());
    }

    private DashboardActivity rotate() {
        RuntimeEnvironment.setQualifiers(RuntimeEnvironment.getQualifiers().contains("land") ? "+port" : "+land");
        controller.configurationChange();
        idle(100);
        return controller.get();
    }

    private static ListView pageList(DashboardActivity dashboard) throws Exception {
        return ((ChartContainerView) tabContent(paneIs(dashboard, "PopularPages", PieChartFragment.class))).getNumericPieChartView();
    }

    @Test
    public void rotationKeepsThePanesPageAndHighlight() throws Exception {
        DashboardActivity dashboard = open();
        tap(dashboard.findViewById(R.id.mostPopularPagesView));
        dashboard = rotate();
        ListView list = pageList(dashboard);
        assertEquals("001000", highlights(dashboard));

        ChartItem page = (ChartItem) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        paneIs(dashboard, "pie_web_view", AnalyticsChartWebFragment.class);
        dashboard = rotate();
        AnalyticsChartWebFragment web = paneIs(dashboard, "pie_web_view", AnalyticsChartWebFragment.class);
        assertEquals(page.getLabel(), text(web.getView(), R.id.analyticsHeaderName));
        back(dashboard);
        assertEquals(page, pageList(dashboard).getAdapter().getItem(1));
    }

    @Test
    public void rotationRightAfterOpeningKeepsTheImpressionsChart() throws Exception {
        open();
        DashboardActivity dashboard = rotate();
        assertLineChart(paneIs(dashboard, "Impressions", LineChartFragment.class), 0, 0);
        assertEquals("100000", highlights(dashboard));
    }

}
