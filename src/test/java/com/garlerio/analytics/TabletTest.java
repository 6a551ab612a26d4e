/*
 * Runs the tablet dashboard in an sw720dp landscape configuration, where a tile list sits beside a
 * chart pane whose fragment changes with each tile, button, list row and Back press. The
 * choreographer is paused so frames come only as the test advances the looper in 16 ms steps. The
 * open helper also draws the pane into a bitmap before each frame. Tests wait for a pane by
 * polling the fragment in R.id.chart_frag for the expected tag and resumed state, then check its
 * views, the highlight string and the stored preferences. Rotation goes through the same
 * controller, so the recreated activity is checked for the state it keeps.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.garlerio.analytics.fragments.AboutFragment;
import com.garlerio.analytics.fragments.LineChartFragment;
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
import java.lang.reflect.Method;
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

    // The order matters: highlights writes one digit per tile in this order.
    private static final int[] TILES = {R.id.pageImpressionsView, R.id.numberOfVisitorsView,
            R.id.mostPopularPagesView, R.id.originOfTraficView};

    // Kept so rotate can put the same activity through a configuration change.
    private ActivityController<DashboardTabletActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Frames come with the clock, as the charts animate for ever.
        ShadowChoreographer.setPaused(true);
        TestSupport.reset();
        TestSupport.signIn();
        // Stored before any activity opens, so the dashboard reads it when it is created.
        prefs().setTutorialSeen(true);
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    /** Opens the dashboard SplashTimer opens on a tablet; the pane is drawn as on a device. */
    private DashboardActivity open() {
        // Only create runs at first, so the pre-draw listener is in place before the first frame.
        // Each pre-draw draws chart_frag into a 1280 by 720 bitmap, and returning true lets the
        // frame go on.
        controller = Robolectric.buildActivity(DashboardTabletActivity.class).create();
        View root = controller.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            root.findViewById(R.id.chart_frag).draw(canvas);
            return true;
        });
        // With idle(100) the dashboard gets seven 16 ms frames, 112 ms in all, before it is
        // returned.
        controller.start().postCreate(null).resume().visible();
        idle(100);
        return controller.get();
    }

    private DashboardActivity rotate() {
        // Adds +port when the current qualifiers contain land, and +land otherwise. The plus form
        // changes only the orientation and keeps sw720dp.
        RuntimeEnvironment.setQualifiers(RuntimeEnvironment.getQualifiers().contains("land") ? "+port" : "+land");
        // Robolectric's configurationChange leaves the new window unattached; a device shows it.
        controller.configurationChange().visible();
        idle(100);
        return controller.get();
    }

    /** Runs the clock frame by frame. */
    private static void idle(int millis) {
        // For millis = 100 the loop steps at 0, 16, …, 96, which is seven steps and 112 ms. For 0
        // it runs no step.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round. Each round runs 100 ms of frames, then
        // sleeps 20 ms of real time so background threads can progress. After 600 rounds without
        // success the test fails with "timed out".
        for (int step = 0; !condition.call(); step++) {
            assertTrue("timed out", step < 600);
            idle(100);
            Thread.sleep(20);
        }
    }

    /** Waits until the pane shows the fragment of the tag. */
    private static Fragment pane(DashboardActivity dashboard, String tag) throws Exception {
        // Requiring isResumed as well as the tag keeps a fragment that has been added but not yet
        // resumed from counting.
        until(() -> tag.equals(dashboard.getSupportFragmentManager().findFragmentById(R.id.chart_frag).getTag())
                && dashboard.getSupportFragmentManager().findFragmentById(R.id.chart_frag).isResumed());
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.chart_frag);
    }

    /** A tap where fromX equals toX, else a fling. */
    private static void touch(View view, float fromX, float toX) {
        TestSupport.fling(view, fromX, toX);
        // Then runs 1100 ms of frames, which is 69 steps of 16 ms.
        idle(1100);
    }

    private static void tap(View view) {
        touch(view, 20, 20);
    }

    private static void back(DashboardActivity dashboard) {
        // Calls the activity's handler directly with a key-down only, so no key-up follows.
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** 1 for each highlighted tile, then for settings and help. */
    private static String highlights(DashboardActivity dashboard) {
        // For example, "001000" means only the most popular pages tile is highlighted. The last
        // two digits are settings and help.
        String shown = "";
        for (int tile : TILES) {
            shown += dashboard.findViewById(tile).findViewById(R.id.highlightView).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown + (dashboard.findViewById(R.id.highlightSettingsView).getVisibility() == View.VISIBLE ? 1 : 0)
                + (dashboard.findViewById(R.id.highlightHelpView).getVisibility() == View.VISIBLE ? 1 : 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private static TabHost tabs(Fragment chart) {
        return (TabHost) chart.getView().findViewById(R.id.tabhost);
    }

    private static View tabContent(Fragment chart) {
        // The current tab's view is a ViewFlipper whose first child is the chart view.
        return ((ViewFlipper) tabs(chart).getCurrentView()).getChildAt(0);
    }

    private static ListView pageList(DashboardActivity dashboard) throws Exception {
        // Waits for the PopularPages pane before taking its pie list.
        return ((ChartContainerView) tabContent(pane(dashboard, "PopularPages"))).getNumericPieChartView();
    }

    /** Taps the first row of the pie's list that links to a page, and returns it. */
    private static ChartItem openPage(ListView list) {
        // Skips rows whose ChartItem is not enabled, so the list must hold at least one enabled
        // row.
        int row = 0;
        while (!((ChartItem) list.getAdapter().getItem(row)).getEnabled()) {
            row++;
        }
        // Clicks with a freshly made row view, passing the row as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return (ChartItem) list.getAdapter().getItem(row);
    }

    private static void assertPage(Fragment page, String title, String url) {
        assertEquals(title, text(page.getView(), R.id.analyticsHeaderName));
        // Reads the URL last loaded into the page fragment's web view.
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.webview_compontent)).getLastLoadedUrl());
    }

    /** The pane's line chart shows the period's series without its oldest point, as on a phone. */
    private static void assertLineChart(Fragment chart, int metric, int tab) throws Exception {
        // Tabs 0, 1 and 2 map to week, month and year.
        Granularity period = new Granularity[] {Granularity.WEEK, Granularity.MONTH, Granularity.YEAR}[tab];
        InsightsManager data = InsightsManager.getInstance(RuntimeEnvironment.getApplication());
        ChartData series = metric == 0 ? data.getPageImpressions(period) : data.getVisitors(period);
        List<ChartDataPoint> points = series.getPoints();
        // A series with at least the full count of points, 8, 31 or 366, loses its oldest point.
        // For example, 8 weekly points give seven expected points, 1 to 7, while a shorter series
        // is kept whole. Points with the value -1 are then removed.
        int full = tab == 0 ? 8 : tab == 1 ? 31 : 366;
        List<Object> expected = new ArrayList<>(points.subList(points.size() >= full ? 1 : 0, points.size()));
        expected.removeIf(point -> ((ChartDataPoint) point).getValue() == -1);
        List<Object> shown = new ArrayList<>();
        // Reads the chart's private points list and collects each entry in order, so both the
        // order and the values must equal the expected series.
        for (Object point : (List<?>) field(((NumericLineChartLayout) tabContent(chart)).getLineChart(), "points")) {
            shown.add(((DataPoint) point).getEntry());
        }
        assertEquals(tab, tabs(chart).getCurrentTab());
        assertEquals(expected, shown);
    }

    @Test
    public void openShowsTheTilesAndTheImpressionsChartHighlighted() throws Exception {
        DashboardActivity dashboard = open();
        for (int tile : TILES) {
            // Every tile must show some info text once the data has loaded.
            assertFalse(text(dashboard.findViewById(tile), R.id.dash_item_info_1).isEmpty());
        }
        // The pane opens on Impressions at the week tab, with only the first tile highlighted.
        assertLineChart(pane(dashboard, "Impressions"), 0, 0);
        assertEquals("100000", highlights(dashboard));
    }

    @Test
    public void tilesAndButtonsShowTheirPageInThePaneAndMoveTheHighlight() throws Exception {
        // With custom mode on, the stored month and year states choose the tab each tile opens on:
        // visitors opens on tab 1 and traffic origin on tab 2.
        prefs().setDashboardCustomModeEnabled(true);
        prefs().setDashboardVisitsState(Granularity.MONTH.getValue());
        prefs().setDashboardOriginOfTraficState(Granularity.YEAR.getValue());
        DashboardActivity dashboard = open();
        tap(dashboard.findViewById(R.id.numberOfVisitorsView));
        assertLineChart(pane(dashboard, "Visits"), 1, 1);
        assertEquals("010000", highlights(dashboard));
        tap(dashboard.findViewById(R.id.originOfTraficView));
        assertEquals(2, tabs(pane(dashboard, "TrafficOrigin")).getCurrentTab());
        assertEquals("000100", highlights(dashboard));

        // The settings and help buttons move the highlight to the last two digits.
        dashboard.findViewById(R.id.settingsButton).performClick();
        pane(dashboard, "SettingsFragment");
        assertEquals("000010", highlights(dashboard));
        dashboard.findViewById(R.id.helpCenterButton).performClick();
        pane(dashboard, "HelpFragment");
        assertEquals("000001", highlights(dashboard));
    }

    @Test
    public void panePieListOpensThePageAndInfoBoxOpensHelpAndBackReturnsToThePie() throws Exception {
        DashboardActivity dashboard = open();
        // A linked row of the pie list opens its page in the pane with the item's label and URL.
        // Back returns to the pie list, and the highlight stays on the popular pages tile.
        tap(dashboard.findViewById(R.id.mostPopularPagesView));
        ChartItem page = openPage(pageList(dashboard));
        assertPage(pane(dashboard, "pie_web_view"), page.getLabel(), page.getUrl());
        back(dashboard);
        pageList(dashboard);
        assertEquals("001000", highlights(dashboard));

        // The traffic origin pie draws, and its info box opens help on the origin entry.
        tap(dashboard.findViewById(R.id.originOfTraficView));
        TextView info = (TextView) tabContent(pane(dashboard, "TrafficOrigin")).findViewById(R.id.chartInfoTitle);
        // The info box gets its click listener only after the chart is set up, so the test waits
        // for it before clicking.
        until(info::hasOnClickListeners);
        info.performClick();
        Object originHelp = ((ListView) pane(dashboard, "HelpFragment").getView().findViewById(R.id.help_list))
                .getAdapter().getItem(4);
        // isExpanded is called by reflection because the help item's class is not visible from
        // here. Help item 4 must be expanded, and the highlight moves to help.
        Method expanded = originHelp.getClass().getMethod("isExpanded");
        expanded.setAccessible(true);
        assertTrue((Boolean) expanded.invoke(originHelp));
        assertEquals("000001", highlights(dashboard));
    }

    /** Settings' About row, About's option 2 (details) and option 1 (a page), Back from each. */
    private void walkAbout(boolean rotating) throws Exception {
        // When rotating, the dashboard is rotated after each new page is reached, so About, its
        // details and its page must each survive recreation. Back then walks from the page to
        // About and on to Settings.
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.settingsButton).performClick();
        tap(((ViewGroup) pane(dashboard, "SettingsFragment").getView().findViewById(R.id.others_root_layout)).getChildAt(0));
        pane(dashboard, "AboutFragment");
        dashboard = rotating ? rotate() : dashboard;
        tap(pane(dashboard, "AboutFragment").getView().findViewById(R.id.about_option_2));
        pane(dashboard, "AboutDetailsFragment");
        dashboard = rotating ? rotate() : dashboard;
        assertEquals(dashboard.getString(R.string.about_option_2_body),
                text(pane(dashboard, "AboutDetailsFragment").getView(), R.id.about_details_text));
        back(dashboard);
        AboutFragment about = (AboutFragment) pane(dashboard, "AboutFragment");
        // Option 1 is tapped only once the private urlProvider field is set. The page is expected
        // to load the mandator's contacts string.
        until(() -> field(about, "urlProvider") != null);
        tap(about.getView().findViewById(R.id.about_option_1));
        pane(dashboard, "about_option_1");
        dashboard = rotating ? rotate() : dashboard;
        assertPage(pane(dashboard, "about_option_1"), dashboard.getString(R.string.about_option_1),
                dashboard.getString(BackendService.getInstance().getMandator().getContactsResId()));
        back(dashboard);
        pane(dashboard, "AboutFragment");
        back(dashboard);
        pane(dashboard, "SettingsFragment");
    }

    @Test
    public void settingsAboutRowOpensAboutWhoseOptionsOpenDetailsAndPagesAndBackWalksBack() throws Exception {
        walkAbout(false);
    }

    private static SettingsCheckboxElement customModeRow(DashboardActivity dashboard) throws Exception {
        // The first row of the pane's settings root_layout is the custom mode row.
        return (SettingsCheckboxElement) ((ViewGroup) pane(dashboard, "SettingsFragment").getView()
                .findViewById(R.id.root_layout)).getChildAt(0);
    }

    @Test
    public void customModeSwitchedInThePaneSettingsAppliesToTheListAtOnce() throws Exception {
        DashboardActivity dashboard = open();
        View popular = dashboard.findViewById(R.id.mostPopularPagesView);
        dashboard.findViewById(R.id.settingsButton).performClick();
        // Custom mode is switched on in the pane. The swipe from 50 to 200 on the popular pages
        // tile must then show no dialog, change the tile's label to last month, and store MONTH,
        // all without reopening the dashboard.
        tap(customModeRow(dashboard));
        assertTrue(prefs().isDashboardCustomModeEnabled());
        touch(popular, 50, 200);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(dashboard.getString(R.string.last_month).toUpperCase(), text(popular, R.id.dash_item_info_2));
        assertEquals(Granularity.MONTH.getValue(), prefs().getDashboardMostPopularPagesState());

        // Off again: a swipe offers custom mode, and taking it shows the row switched in the pane.
        tap(customModeRow(dashboard));
        assertFalse(prefs().isDashboardCustomModeEnabled());
        // With custom mode off, the reverse swipe leaves the stored state at MONTH and offers
        // custom mode in a dialog, whose positive button turns it on.
        touch(popular, 200, 50);
        assertEquals(Granularity.MONTH.getValue(), prefs().getDashboardMostPopularPagesState());
        ((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        idle(100);
        assertTrue(prefs().isDashboardCustomModeEnabled());
        assertFalse(customModeRow(dashboard).isChecked());
    }

    @Test
    public void rotationKeepsThePanesPageTheHighlightAndTheCustomModeOffer() throws Exception {
        // With custom mode off, a swipe on the impressions tile shows the offer. After the
        // rotation the old dialog is gone and a new offer is the latest dialog, which is declined
        // here.
        touch(open().findViewById(R.id.pageImpressionsView), 200, 50);
        CustomDialog offer = (CustomDialog) ShadowDialog.getLatestDialog();
        DashboardActivity dashboard = rotate();
        assertLineChart(pane(dashboard, "Impressions"), 0, 0);
        assertEquals("100000", highlights(dashboard));
        assertFalse(offer.isShowing());
        ((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();

        // The popular pages pane, its list and the page opened from it must each survive a
        // rotation. Back after a rotation still returns to the pie list.
        tap(dashboard.findViewById(R.id.mostPopularPagesView));
        dashboard = rotate();
        ListView list = pageList(dashboard);
        assertEquals("001000", highlights(dashboard));
        ChartItem page = openPage(list);
        pane(dashboard, "pie_web_view");
        dashboard = rotate();
        assertPage(pane(dashboard, "pie_web_view"), page.getLabel(), page.getUrl());
        back(dashboard);
        pageList(dashboard);
    }

    @Test
    public void rotationOnAboutItsDetailsAndItsPagesKeepsThemAndBackStillWalksBack() throws Exception {
        walkAbout(true);
    }
}
