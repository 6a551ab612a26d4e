/*
 * Exercises the rating prompt under Robolectric. Each AnalyticsApplication.onCreate call records a
 * visit in AppPreferences, and RatingModel tracks line and pie chart use. The prompt appears as a
 * RatingDialog over whichever activity is in front. Every test starts from TestSupport.reset and
 * an empty visit list, and tests that preload visits also clear the RatingModel singleton so the
 * next getInstance reads the stored state afresh. The main looper is advanced by hand, so delays
 * such as the two-second wait before the prompt are checked by idling exact amounts.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.rating.RatingDialog;
import com.garlerio.analytics.rating.RatingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The rating prompt: visits recorded at each start, the rule, the dialog in front and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * The long suffix matters further down: 31 * DAY is 2,678,400,000 ms, which is past the int
     * range, so the product must be computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private AnalyticsApplication app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance();
        // Empties the stored visits so each test counts its starts from zero, whatever earlier
        // tests left behind.
        prefs.setRatingVisitTimestamps(new ArrayList<Long>());
    }

    /** Stores ten visits, the given number of them older than 30 days, and both charts as used. */
    private void storeVisits(int old) throws Exception {
        ArrayList<Long> visits = new ArrayList<Long>();
        for (int i = 0; i < 10; i++) {
            // For old = 2, entries 0 and 1 are stamped 31 days back and entries 2 to 9 are i
            // seconds back. The recent visits are therefore distinct and all within the thirty-day
            // window.
            visits.add(System.currentTimeMillis() - (i < old ? 31 * DAY : i * 1000L));
        }
        prefs.setRatingVisitTimestamps(visits);
        prefs.setRatingLineInteracted(true);
        prefs.setRatingPieInteracted(true);
        // Clearing the singleton by reflection makes the next RatingModel.getInstance build a
        // model from these preferences rather than keep its earlier state.
        TestSupport.setStatic(RatingModel.class, "instance", null);
    }

    private static void idle(long millis) {
        // Advances the main looper clock by exactly the given time and runs every task posted to
        // fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view) {
        // A down then an up at (5, 5) goes through the view's own touch handling rather than
        // performClick. idle(0) then runs whatever the click posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
    }

    private static CustomDialog shownRatingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is a RatingDialog that is still showing, so an
        // earlier prompt that was dismissed reads as absent. It is cast to CustomDialog to reach
        // its buttons.
        return dialog instanceof RatingDialog && dialog.isShowing() ? (CustomDialog) dialog : null;
    }

    @Test
    public void tenVisitsAndBothChartsBringThePromptAndRateStopsIt() throws Exception {
        // A SettingsActivity is put in front so the prompt has a screen to appear over.
        ActivityController<SettingsActivity> front = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Nine starts record nine visits. Even with both charts used, that is one short of ten, so
        // no prompt must show.
        for (int start = 1; start <= 9; start++) {
            app.onCreate();
        }
        RatingModel.getInstance().onLineChartInteracted();
        RatingModel.getInstance().setPieInteraction(true);
        idle(3000);
        assertEquals(null, shownRatingDialog());

        // The tenth start meets the rule. After the pie interaction the prompt must appear exactly
        // 2000 ms later: it is absent at 1999 ms and present at 2000 ms.
        app.onCreate();
        RatingModel.getInstance().setPieInteraction(true);
        idle(1999);
        assertEquals(null, shownRatingDialog());
        idle(1);
        CustomDialog prompt = shownRatingDialog();
        assertFalse(((RatingDialog) prompt).hasSettingsOption());
        assertEquals(app.getString(R.string.rateThisApp_cancel_button_text), prompt.negativeButton.getText());

        // Recreating the front activity must bring the prompt back over the new instance.
        SettingsActivity recreated = front.recreate().get();
        idle(0);
        prompt = shownRatingDialog();
        assertFalse(((RatingDialog) prompt).hasSettingsOption());
        // Rate must start a view intent on the store URI for this package, close the dialog and
        // turn rating off in the preferences.
        prompt.positiveButton.performClick();
        Intent store = shadowOf(recreated).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(prompt.isShowing());
        assertFalse(prefs.isRatingEnabled());

        // With rating off, a fresh model plus another start and chart interaction must not prompt
        // again.
        TestSupport.setStatic(RatingModel.class, "instance", null);
        app.onCreate();
        RatingModel.getInstance().setPieInteraction(true);
        idle(3000);
        assertEquals(null, shownRatingDialog());
    }

    @Test
    public void cancelResetsTheCountAndVisitsOlderThanThirtyDaysDrop() throws Exception {
        Robolectric.buildActivity(HelpActivity.class).setup();
        storeVisits(0);
        app.onCreate();
        idle(2000);
        // Cancel clears the visits and both interaction flags but leaves rating enabled, so the
        // count starts over.
        shownRatingDialog().negativeButton.performClick();
        assertEquals(0, prefs.getRatingVisitTimestamps().size());
        assertFalse(prefs.isRatingLineInteracted() || prefs.isRatingPieInteracted());
        assertTrue(prefs.isRatingEnabled());
        RatingModel.getInstance().setPieInteraction(true);
        idle(3000);
        assertEquals(null, shownRatingDialog());

        // Two of the ten stored visits are older than 30 days. The start adds one visit and drops
        // the two old ones, 10 - 2 + 1 = 9, which is below ten, so no prompt shows.
        storeVisits(2);
        app.onCreate();
        idle(3000);
        assertEquals(9, prefs.getRatingVisitTimestamps().size());
        assertEquals(null, shownRatingDialog());
    }

    @Test
    public void ruleMetWithNoScreenInFrontWaitsForOne() throws Exception {
        storeVisits(0);
        app.onCreate();
        // The rule is met while no activity exists. The real sleep lets background work run before
        // a HelpActivity opens.
        Thread.sleep(1500);
        Robolectric.buildActivity(HelpActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        // Polls both real time and the looper, in 50 ms steps for up to ten seconds, until the
        // prompt appears over the new screen.
        while (shownRatingDialog() == null) {
            assertTrue("no prompt", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void settingsRateRowOffersRateAndNotNow() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The second row of the others list is the rate row.
        View rateRow = ((ViewGroup) settings.findViewById(R.id.others_root_layout)).getChildAt(1);
        tap(rateRow);
        CustomDialog dialog = shownRatingDialog();
        // Opened from settings, the dialog has the settings option and the rate and not-now labels
        // instead of the automatic prompt's cancel text.
        assertTrue(((RatingDialog) dialog).hasSettingsOption());
        assertEquals(app.getString(R.string.rateThisApp_rate_button_text), dialog.positiveButton.getText());
        assertEquals(app.getString(R.string.rateThisApp_settings_cancel_button_text), dialog.negativeButton.getText());
        // Not now closes the dialog and keeps rating enabled, so the row can offer the dialog
        // again.
        dialog.negativeButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.isRatingEnabled());

        tap(rateRow);
        shownRatingDialog().positiveButton.performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(prefs.isRatingEnabled());
    }
}
