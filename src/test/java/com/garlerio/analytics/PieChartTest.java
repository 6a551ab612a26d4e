/*
 * Opens the pie chart screen through PieChartBaseActivity for metric 2, which shows pages as
 * slices, or metric 3, which shows visit origins, and compares what is drawn and listed with
 * reports fetched straight from BackendService. Reflection reads the chart's private state (items,
 * rotation, labelBounds, touch and animation flags), and touch gestures are played as MotionEvents
 * 20 ms apart. The pie turns through posted animation steps, so waitSettled keeps calling frame
 * until no rotation, touch or lock is left and the info box names the slice at the cursor. The tab
 * index of each open call picks both the period's data and its entry in DAYS.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlerio.analytics.charts.NumericPieChartView;
import com.garlerio.analytics.charts.PieChartView;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.metrics.PieChartBaseActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.web.AnalyticsWebView;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;
import com.garlerio.analytics.web.model.report.NamedTotal;
import com.garlerio.analytics.web.model.report.ReportBase;
import com.garlerio.analytics.web.model.report.ReportWithEntries;
import com.garlerio.analytics.web2.BackendService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The pie chart screens (popular pages, traffic origin) on a phone, against the stand-in backend.
 * Robolectric draws nothing by itself: frame() lets 20 ms pass and draws the shown pie, as the display does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PieChartTest {

    private static final int[] DAYS = {8, 31, 366}; // the week, month and year tabs (InsightsManager)

    @Before
    public void setUp() throws Exception {
        // signIn supplies the session that the chart screens need in order to load. The insights
        // singleton is created with the application context before any activity asks for it, and
        // the help assistant is turned off so that opening a chart starts no hint activity (the
        // last test turns it on).
        TestSupport.reset();
        TestSupport.signIn();
        InsightsManager.getInstance(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setHelpAssistant(false);
    }

    // Walks from the object's runtime class up through its superclasses until one of them declares
    // the named field, then reads it even if it is private. The cast to T is unchecked, so a wrong
    // expected type fails at the caller.
    private static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return (T) f.get(o);
                }
            }
        }
    }

    /** Opened as a dashboard tile opens it (DashElementItem.createChartIntent). */
    private static PieChartBaseActivity open(int metric, int tab) {
        // The "granularity" extra carries the tab index 0, 1 or 2, which also indexes DAYS.
        return Robolectric.buildActivity(PieChartBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PieChartBaseActivity.class).putExtra("metrics", metric).putExtra("granularity", tab)).setup().get();
    }

    private static ViewFlipper flipper(Activity a) {
        // The current tab's content is a ViewFlipper whose child 0 is the PieChartView and child 1
        // the NumericPieChartView list.
        return (ViewFlipper) ((TabHost) a.findViewById(R.id.tabhost)).getCurrentView();
    }

    private static PieChartView pie(Activity a) {
        return (PieChartView) flipper(a).getChildAt(0);
    }

    private static List<ChartItem> slices(View pie) throws Exception {
        return field(pie, "items");
    }

    // Advancing the main looper by 20 ms runs the posted animation steps, and drawing into a
    // bitmap the size of the view runs the chart's onDraw. It always returns true, so it can open
    // a && chain inside waitFor.
    private static boolean frame(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View v = flipper(a).getCurrentView();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    // Accepts either a view or an activity, whose decor view is then searched.
    private static String text(Object in, int id) {
        View root = in instanceof View ? (View) in : ((Activity) in).getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dates(Activity a, int tab) {
        // Builds the same range the screen should show, from the start of DAYS[tab] days ago to
        // the end of today, with format flags 0.
        return DateUtils.formatDateRange(a, DateUtil.startOfDaysAgo(DAYS[tab]), DateUtil.endOfToday(), 0);
    }

    /** The slice at the cursor when the pie stands still: its middle at 90 degrees. */
    private static ChartItem settled(Activity a) throws Exception {
        for (ChartItem item : slices(pie(a))) {
            // The slice's middle is reduced mod 360 and compared with 90. For example, start 60
            // and sweep 60 give a middle of 90, which matches. In ring's screen coordinates, where
            // y grows downward, 90 degrees lies straight below the centre.
            if (Math.abs((item.getStartAngle() + item.getSweepAngle() / 2) % 360 - 90) < 0.1) {
                return item;
            }
        }
        return null;
    }

    /** Runs frames until the pie stands still and the info box names the slice at the cursor. */
    private static ChartItem waitSettled(Activity a) throws Exception {
        PieChartView pie = pie(a);
        String other = a.getString(R.string.chart_popular_others_title);
        // frame runs on every poll so that the animation moves forward while the other conditions
        // are checked. The title only has to start with the label or with the "Other" title, since
        // more text may follow.
        TestSupport.waitFor(() -> frame(a) && settled(a) != null && !(boolean) field(pie, "rotating")
                && !(boolean) field(pie, "touching") && !pie.isLocked() && text(a, R.id.chartInfoTitle)
                .startsWith(settled(a).isOthers() ? other : settled(a).getLabel()));
        // Eight more frames let any step still posted after the check finish before the settled
        // slice is read.
        for (int i = 0; i < 8; i++) {
            frame(a);
        }
        return settled(a);
    }

    /** A point halfway across the ring, at the given screen angle. */
    private static float[] ring(View pie, double angle) throws Exception {
        // With a diameter of 400 the radius is 150, so angle 0 maps to (offsetX + 350, offsetY +
        // 200) and angle 90 maps to (offsetX + 200, offsetY + 350).
        int d = field(pie, "diameter");
        double r = d * 3 / 8.0;
        return new float[] {(float) ((int) field(pie, "offsetX") + d / 2 + r * Math.cos(Math.toRadians(angle))),
            (float) ((int) field(pie, "offsetY") + d / 2 + r * Math.sin(Math.toRadians(angle)))};
    }

    /** A finger down on the first point, moved through the others, lifted on the last; 20 ms a step. */
    private static void gesture(View view, float[]... points) {
        // All events share the down time t, and each later event is 20 ms after the one before.
        // Two equal points therefore form a tap, with the down at t and the up at t + 20.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is the down, the last is the up, and every point between them is a
            // move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
    }

    /** Taps a page's slice (not the site's root) and waits until it stands at the cursor. */
    private static ChartItem selectPage(Activity a) throws Exception {
        ChartItem selected = waitSettled(a);
        for (ChartItem item : slices(pie(a))) {
            if (item != selected && !item.isOthers() && !item.getUrl().endsWith("/")) {
                // The slice is tapped on its own middle angle, which is where ring places the
                // finger.
                float[] p = ring(pie(a), item.getStartAngle() + item.getSweepAngle() / 2);
                gesture(pie(a), p, p);
                assertSame(item, waitSettled(a));
                return item;
            }
        }
        return null;
    }

    private static <T extends ReportBase> T report(Metric metric, int tab) {
        // Asks the backend directly with the same query the screen is expected to make: no
        // granularity, the tab's start date and the end of today, the default time zone and a
        // Monday week start. The result is read from the map under "report".
        return (T) BackendService.getInstance().getReport(metric, Granularity.NO_GRANULARITY,
                DateUtil.startOfDaysAgo(DAYS[tab]), 50, 100, TimeZone.getDefault().getID(), WeekStart.MONDAY,
                DateUtil.endOfToday()).get("report");
    }

    /** The week's visits of a referral report less its unknown ones. */
    private static double known(Metric metric) {
        ReportWithEntries report = report(metric, 0);
        // A report without an unknown part subtracts 0.
        return report.getTotal() - (report.getUnknown() == null ? 0 : report.getUnknown().getTotal());
    }

    /** The backend's page impressions of each page of the period by URL, and their sum under "". */
    private static Map<String, Double> pages(int tab) {
        ReportWithEntries report = report(Metric.TopPages, tab);
        Map<String, Double> pages = new HashMap<>();
        pages.put("", report.getOther() == null ? 0 : report.getOther().getTotal());
        for (NamedTotal page : (Iterable<NamedTotal>) report.getEntries().values()) {
            pages.put("http://" + page.getName(), page.getTotal());
            pages.put("", pages.get("") + page.getTotal());
        }
        return pages;
    }

    private static String share(double count, double sum) {
        // Rounds to one decimal place of a percent: 1 of 3 gives 333.33…, which rounds to 333 and
        // then becomes 33.3. It is formatted with the app's decimalFormat so that it matches the
        // screen's text.
        return NumberFormats.decimalFormat.format(Math.round(count / sum * 1000) / 10.0);
    }

    /** The page's title as the site serves it. */
    private static String siteTitle(String url) throws Exception {
        // Fetches the live page and takes the first title element's text. A horizon of 0 searches
        // the whole stream, and null is returned when there is no title.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.findWithinHorizon("<title>(.*)</title>", 0) == null ? null : in.match().group(1);
        }
    }

    private static String path(String url) {
        return url.substring(url.indexOf('/', "http://".length()));
    }

    @Test
    public void openShowsThePeriodsPagesOrOriginsAsSlicesAndTheSelectedOneInTheInfoBox() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        PieChartView pie = pie(a);
        assertEquals(dates(a, 1), text(a, R.id.chartIntervalTextBox));
        // While the intro animation runs, the title is still empty and both of the pie's worker
        // threads are alive.
        assertEquals("", text(a, R.id.chartInfoTitle)); // the intro runs
        assertTrue(((Thread) field(pie, "animationThread")).isAlive() && ((Thread) field(pie, "angleWorker")).isAlive());

        Map<String, Double> pages = pages(1);
        double sum = pages.remove("");
        // Pages under 5 % of the sum do not get a slice of their own: with a sum of 1000, a page
        // with 40 goes into Other. Other's score must then equal the sum less the shown pages,
        // exactly.
        pages.values().removeIf(count -> count < 0.05 * sum); // folded into "Other"
        Map<String, Double> shown = new HashMap<>();
        double other = sum;
        for (ChartItem slice : slices(pie)) {
            shown.put(slice.isOthers() ? "" : slice.getUrl(), slice.getScore());
            other -= slice.isOthers() ? 0 : slice.getScore();
        }
        assertEquals(other, shown.remove(""), 0);
        assertEquals(pages, shown);

        ChartItem selected = waitSettled(a);
        for (ChartItem slice : slices(pie)) {
            // Each sweep is proportional to its score: 250 of 1000 gives 90 degrees.
            assertEquals(360 * slice.getScore() / sum, slice.getSweepAngle(), 0.01);
        }
        // The second box shows the whole score and its label, and the third shows the rounded
        // share and the percent label.
        assertEquals((long) selected.getScore() + "\n" + a.getString(R.string.chart_popular_infobox2_text),
                text(a, R.id.chartInfo2));
        assertEquals(share(selected.getScore(), sum) + "\n" + a.getString(R.string.chart_percent), text(a, R.id.chartInfo3));

        // Traffic origin: direct visits, and those referred by sites and by search engines, less unknown ones.
        double[] visits = {report(Metric.DirectVisit, 0).getTotal(), known(Metric.VisitReferredBySite),
            known(Metric.VisitReferredBySearchengine)};
        List<ChartItem> origins = slices(pie(open(3, 0)));
        assertEquals(3, origins.size());
        for (ChartItem origin : origins) {
            // Origin types run from 1 to 3 and index the visits array. getTotal holds the percent,
            // so its share of 100 must equal the score's share of all visits.
            assertEquals(visits[origin.getOriginType() - 1], origin.getScore(), 0);
            assertEquals(share(origin.getScore(), visits[0] + visits[1] + visits[2]), share(origin.getTotal(), 100));
        }
    }

    @Test
    public void tapOnSliceOrLegendDragAndFlingTurnThePieToTheSelectedSlice() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        PieChartView pie = pie(a);
        ChartItem page = selectPage(a);
        assertEquals(siteTitle(page.getUrl()) + "\n" + path(page.getUrl()), text(a, R.id.chartInfoTitle));

        // A tap on the far end of a legend's line, where no other legend's box reaches.
        List<RectF> legends = field(pie, "labelBounds");
        // Each legend box is tapped near its outer end: 2 px inside the left edge if the box
        // starts within 20 px of the left, or else 2 px inside the right edge. The point is used
        // only if no other box contains it. labelBounds is taken to be in the same order as the
        // slices.
        for (int i = 0; i < legends.size(); i++) {
            RectF box = legends.get(i);
            float[] p = {box.left < 20 ? box.left + 2 : box.right - 2, box.centerY()};
            if (legends.stream().filter(other -> other.contains(p[0], p[1])).count() == 1 && slices(pie).get(i) != page) {
                gesture(pie, p, p);
                assertSame(slices(pie).get(i), waitSettled(a));
                break;
            }
        }

        // A drag turns the pie with the finger; released, it settles on the slice at the cursor.
        double start = field(pie, "rotation");
        gesture(pie, ring(pie, 0), ring(pie, 40), ring(pie, 40));
        assertEquals(40, ((double) field(pie, "rotation") - start + 360) % 360, 0.5);
        waitSettled(a);

        // A fling spins it on after the finger lifts (FlingThread); then it settles.
        gesture(pie, ring(pie, 0), ring(pie, 10), ring(pie, 20), ring(pie, 30));
        double released = field(pie, "rotation");
        TestSupport.waitFor(() -> (long) field(pie, "animDuration") == 200);
        assertTrue(((double) field(pie, "rotation") - released + 360) % 360 > 20);
        waitSettled(a);
    }

    @Test
    public void tapAfterTurningThePieBackPastHalfATurnComesToRest() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        PieChartView pie = pie(a);
        waitSettled(a);
        // Turned back by 350 degrees; the finger rests 260 ms before it lifts, so this is no fling.
        float[][] drag = new float[16][];
        // Every point starts at -175. After the down at 175 and the moves to 60 and -60, the
        // remaining points hold the finger still at -175 before the lift.
        Arrays.fill(drag, ring(pie, -175));
        drag[0] = ring(pie, 175);
        drag[1] = ring(pie, 60);
        drag[2] = ring(pie, -60);
        gesture(pie, drag);
        // Drawn at once, so the slices stand where the drag left them, and tapped on one on the far
        // side, which the pie turns back to by more than half a turn.
        pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)));
        // A slice whose middle lies strictly between 130 and 260 degrees is far enough from the
        // cursor that reaching it needs more than half a turn. get() throws if no slice lies
        // there.
        ChartItem far = slices(pie).stream().filter(item -> (item.getStartAngle() + item.getSweepAngle() / 2) % 360 > 130
                && (item.getStartAngle() + item.getSweepAngle() / 2) % 360 < 260).findFirst().get();
        float[] p = ring(pie, (far.getStartAngle() + far.getSweepAngle() / 2) % 360);
        gesture(pie, p, p);
        assertSame(far, waitSettled(a));
    }

    @Test
    public void listWithoutItemsShowsThePlaceholder() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        // A series with null items must leave both the newly built list and the shown list, after
        // updateData, with a single "Other" row.
        ChartSeries series = new ChartSeries();
        series.setItems(null);
        NumericPieChartView created = new NumericPieChartView(a, (TextView) a.findViewById(R.id.chartIntervalTextBox), 2);
        created.setData(series);
        NumericPieChartView shown = (NumericPieChartView) flipper(a).getChildAt(1);
        shown.updateData(series);
        for (NumericPieChartView list : new NumericPieChartView[] {created, shown}) {
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(a.getString(R.string.chart_popular_others_title), ((ChartItem) list.getAdapter().getItem(0)).getLabel());
        }
    }

    @Test
    public void infoBoxOpensThePageOrTheOriginsHelp() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        waitSettled(a); // "Other", which is no page
        a.findViewById(R.id.chartInfoTitle).performClick();
        // A click on the title while "Other" is selected starts nothing.
        assertNull(TestSupport.started(a));
        ChartItem page = selectPage(a);
        a.findViewById(R.id.chartInfoTitle).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AnalyticsWebView.class.getName(), intent.getComponent().getClassName());
        // The page's URL and the site's own title are passed as the "page_url" and "page_title"
        // extras.
        assertEquals(page.getUrl(), intent.getStringExtra("page_url"));
        assertEquals(siteTitle(page.getUrl()), intent.getStringExtra("page_title"));

        AnalyticsWebView web = Robolectric.buildActivity(AnalyticsWebView.class, intent).setup().get();
        // The web screen loads the passed URL and shows the slice's label in its header.
        assertEquals(page.getUrl(), shadowOf((WebView) web.findViewById(R.id.webview_compontent)).getLastLoadedUrl());
        assertEquals(page.getLabel(), text(web, R.id.analyticsHeaderName));
        web.findViewById(R.id.analyticsHomeButton).performClick();
        assertEquals(DashboardActivity.class.getName(), TestSupport.started(web));
        // Home starts the dashboard exactly once: a second query finds nothing more started.
        assertNull(TestSupport.started(web));
        assertTrue(web.isFinishing());

        PieChartBaseActivity origin = open(3, 0);
        ChartItem source = waitSettled(origin);
        origin.findViewById(R.id.chartInfoTitle).performClick();
        intent = shadowOf(origin).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // For an origin, the title opens help, with the origin type in the "oof_type" extra.
        assertEquals(source.getOriginType(), intent.getIntExtra("oof_type", 0));
    }

    @Test
    public void listShowsRowsThatOpenPagesOrUnfoldOtherAndTheChoiceIsStored() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        // Switching to the list hides the info box and stores 1 as the view type for metric 2, so
        // the later open of metric 2 (below) starts on the list.
        a.findViewById(R.id.numGraphicSwitch).performClick();
        NumericPieChartView list = (NumericPieChartView) flipper(a).getCurrentView();
        assertEquals(View.GONE, a.findViewById(R.id.chartInfoLayout).getVisibility());
        assertEquals(1, AppPreferences.getInstance().getChartViewType(2));

        Map<String, Double> pages = pages(1);
        double sum = pages.remove("");
        Adapter rows = list.getAdapter();
        int others = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            ChartItem row = (ChartItem) rows.getItem(i);
            others = row.isOthers() ? i : others;
            // The Other row's count is its own score, while a page row's count comes from the
            // backend report.
            double count = row.isOthers() ? row.getScore() : pages.get(row.getUrl());
            View view = rows.getView(i, null, list);
            assertEquals(row.isOthers() ? a.getString(R.string.chart_popular_others_title) : path(row.getUrl()),
                    text(view, R.id.pie_list_item_title));
            assertEquals((long) count + " " + a.getString(R.string.chart_popular_infobox2_text), text(view, R.id.pie_list_item_visits));
            assertEquals(share(count, sum) + "%", text(view, R.id.pie_list_item_percent));
        }
        String url = ((ChartItem) rows.getItem(0)).getUrl();
        // Row 0 is a page, so the click opens it in AnalyticsWebView.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AnalyticsWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("page_url"));
        assertEquals(siteTitle(url), intent.getStringExtra("page_title"));

        // "Other" unfolds to the pages under 5 %; back folds them again.
        list.performItemClick(null, others, 0);
        double folded = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChartItem row = (ChartItem) list.getAdapter().getItem(i);
            assertTrue(pages.get(row.getUrl()) < 0.05 * sum);
            folded += row.getScore();
        }
        assertEquals(((ChartItem) rows.getItem(others)).getScore(), folded, 0);
        // Back is consumed while the list is unfolded and brings back the original row count.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(rows.getCount(), list.getAdapter().getCount());
        assertTrue(flipper(open(2, 0)).getCurrentView() instanceof NumericPieChartView);
    }

    @Test
    public void tabsAndSwipesChangeThePeriodSpinnerTheMetricAndHomeLeaves() throws Exception {
        PieChartBaseActivity a = open(2, 0);
        TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(dates(a, 2), text(a, R.id.chartIntervalTextBox));

        a.findViewById(R.id.numGraphicSwitch).performClick();
        // On the list, a finger moving right from x 50 to x 350 goes back one period, from tab 2
        // to tab 1. The list stays shown, and the interval follows the new tab.
        gesture(flipper(a).getCurrentView(), new float[] {50, 200}, new float[] {150, 200}, new float[] {350, 200});
        assertEquals(1, tabs.getCurrentTab()); // a swipe to the right: back one period
        assertTrue(flipper(a).getCurrentView() instanceof NumericPieChartView);
        assertEquals(dates(a, 1), text(a, R.id.chartIntervalTextBox));

        ((Spinner) a.findViewById(R.id.metricsSelector)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PieChartBaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("metrics", -1));
        assertTrue(a.isFinishing());

        PieChartBaseActivity origin = open(3, 0);
        origin.findViewById(R.id.homeButton).performClick();
        assertTrue(origin.isFinishing());
    }

    @Test
    public void refreshPutsEachPeriodsNewDataInItsTabAndMenuOpensSettingsAndSignOut() throws Exception {
        PieChartBaseActivity a = open(2, 1);
        TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
        // Visiting the week tab and returning to month means both tabs have shown their views
        // before the refresh.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // Menu item 0 refreshes, and the success toast arrives only after the new data is in
        // place.
        a.onOptionsItemSelected(new RoboMenuItem(0));
        TestSupport.waitFor(() -> a.getString(R.string.data_update_succesful).equals(ShadowToast.getTextOfLatestToast()));
        for (Granularity period : new Granularity[] {Granularity.WEEK, Granularity.MONTH}) {
            ViewFlipper flipper = (ViewFlipper) tabs.findViewWithTag(period);
            List<ChartItem> items = InsightsManager.getInstance(a).getPopularPages(period).getItems();
            // Each period's pie holds the manager's current item list itself, with one legend box
            // per item. The list's last row is the same object as the manager's first item.
            assertSame(items, slices(flipper.getChildAt(0)));
            assertEquals(items.size(), ((List<?>) field(flipper.getChildAt(0), "labelBounds")).size());
            Adapter rows = ((NumericPieChartView) flipper.getChildAt(1)).getAdapter();
            assertSame(items.get(0), rows.getItem(rows.getCount() - 1));
        }
        assertEquals(dates(a, 1), text(a, R.id.chartIntervalTextBox));
        waitSettled(a);

        // Menu item 1 opens the settings, and item 2 shows the sign-out dialog once posted work
        // has run.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SettingsActivity.class.getName(), TestSupport.started(a));
        a.onOptionsItemSelected(new RoboMenuItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignOutDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pieHintsOpenOnTheFirstFourthAndSixthVisitWhileHelpIsOn() throws Exception {
        AppPreferences.getInstance().setHelpAssistant(true);
        String hinted = "";
        // With help on, the screen is opened eight times, and the number of each visit that starts
        // a hint is recorded. Hints must appear on visits 1, 4 and 6 only, and each one must show
        // the single-pie text.
        for (int visit = 1; visit <= 8; visit++) {
            Intent hint = shadowOf(open(2, 0)).getNextStartedActivity();
            if (hint != null) {
                hinted += visit + " ";
                GraphHintActivity shown = Robolectric.buildActivity(GraphHintActivity.class, hint).setup().get();
                assertTrue(shown.findViewById(R.id.help_overlay_single_pie_text).isShown());
            }
        }
        assertEquals("1 4 6 ", hinted);
    }
}
