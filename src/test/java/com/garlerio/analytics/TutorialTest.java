/*
 * Robolectric tests of TutorialActivityPager after a reset and sign-in cover the loading screen,
 * its switch to the tour by tap or timer, page turns, Continue on phone and tablet, and the retry
 * and logout dialog when the session is refused. Tests that inspect the loading state do so while
 * holding InsightsManager's class lock, then release it and let TestSupport.waitFor drive the main
 * looper until Continue shows. Stored data is checked by comparing the first InsightsManager with
 * one made after another reset, with the session refused.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web2.BackendService;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The first load, the tour and Continue of TutorialActivityPager, right after a login, against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /** Makes the backend refuse the session, as it does for an expired one. */
    private static void refuseSession() throws Exception {
        // Reflection reaches the current singleton, so this must follow reset and signIn: a later
        // reset would drop the instance holding the value.
        Field token = BackendService.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(BackendService.getInstance(), "expired");
    }

    /** A touch at height y that goes through the given x positions, then lifts. */
    private static void touch(View view, float y, float... xs) {
        // Times step 10 ms per point from a shared down time. For xs 250, 200, 100, 20, the moves
        // come at +10, +20 and +30 ms and the up at +40 ms at x 20. One x gives a tap, and an
        // empty xs throws on xs[0].
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * xs.length, MotionEvent.ACTION_UP,
                xs[xs.length - 1], y, 0));
    }

    private static TutorialActivityPager loaded() throws Exception {
        final TutorialActivityPager pager = Robolectric.buildActivity(TutorialActivityPager.class).setup().get();
        TestSupport.waitFor(() -> pager.continueButton.getVisibility() == View.VISIBLE);
        return pager;
    }

    @Test
    public void firstLoadShowsProgressThenContinueAndStoresAllSets() throws Exception {
        final TutorialActivityPager pager;
        // Checks inside this block see the activity before its load can end; the waitFor below
        // runs only after the lock is released.
        synchronized (InsightsManager.class) {
            pager = Robolectric.buildActivity(TutorialActivityPager.class).setup().get();
            assertEquals(View.VISIBLE, pager.progressBar.getVisibility());
            assertEquals(View.VISIBLE, pager.loadingButton.getVisibility());
            assertEquals(View.GONE, pager.continueButton.getVisibility());
        }
        TestSupport.waitFor(() -> pager.continueButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pager.progressBar.getVisibility());
        assertEquals(View.GONE, pager.loadingButton.getVisibility());
        InsightsManager first = InsightsManager.getInstance(pager);
        assertTrue(first.isComplete());

        // The next start, with a session the backend refuses, still has all twelve sets.
        TestSupport.reset();
        TestSupport.signIn();
        // With the session refused, the new manager can be complete only from what the first load
        // stored.
        refuseSession();
        InsightsManager next = InsightsManager.getInstance(pager);
        // A different object proves that reset dropped the old manager, so the comparisons below
        // are not of one object with itself.
        assertNotSame(first, next);
        assertTrue(next.isComplete());
        // Four series for each of week, month and year give the twelve sets; the zero deltas
        // demand equal values.
        for (Granularity g : new Granularity[] {Granularity.WEEK, Granularity.MONTH, Granularity.YEAR}) {
            assertEquals(first.getPageImpressions(g).getTotal(), next.getPageImpressions(g).getTotal(), 0);
            assertEquals(first.getVisitors(g).getPoints().size(), next.getVisitors(g).getPoints().size());
            assertEquals(first.getPopularPages(g).getMaxValue(), next.getPopularPages(g).getMaxValue(), 0);
            assertEquals(first.getOrigin(g).getMaxValue(), next.getOrigin(g).getMaxValue(), 0);
        }
    }

    @Test
    public void tutorialRestoredWithoutSessionLogsInWithStoredCredentials() throws Exception {
        // A new process: the credentials are stored, but nobody has logged in yet.
        TestSupport.reset();
        // setUp's signIn stored the credentials and reset dropped the session, so the load
        // completes only if the activity logs in with the stored ones.
        assertTrue(BackendService.getInstance().isNotLoggedIn());
        assertTrue(InsightsManager.getInstance(loaded()).isComplete());
    }

    /** The page of the pager that carries the given title, checked for its hint and picture. */
    private static void assertPage(ViewPager viewPager, int title, int hint, int picture) {
        // Searches the pager's child views, since the ViewPager keeps neighbouring pages as
        // children too, and matches a page by its title text; a page not yet created counts as
        // missing.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            TextView titleView = (TextView) page.findViewById(R.id.tutorial_window_title);
            if (titleView != null && titleView.getText().toString().equals(viewPager.getContext().getString(title))) {
                assertEquals(viewPager.getContext().getString(hint),
                        ((TextView) page.findViewById(R.id.tutorial_window_info)).getText().toString());
                // Robolectric's drawable shadow records the resource id the image was loaded from,
                // so the picture is compared by id.
                assertEquals(picture, shadowOf(((ImageView) page.findViewById(R.id.tutorial_window_image))
                        .getDrawable()).getCreatedFromResId());
                return;
            }
        }
        throw new AssertionError("no page " + viewPager.getContext().getString(title));
    }

    @Test
    public void tapOnLoadingScreenOpensTourAndSwipeTurnsPages() throws Exception {
        final TutorialActivityPager pager;
        final ViewPager viewPager;
        // Holding InsightsManager's lock keeps the first load at its start, so the tour opens by the tap.
        synchronized (InsightsManager.class) {
            pager = Robolectric.buildActivity(TutorialActivityPager.class).setup().get();
            viewPager = (ViewPager) pager.findViewById(R.id.tutorial_pager_view);
            LinePageIndicator indicator = (LinePageIndicator) pager.findViewById(R.id.indicator);
            View screen = pager.getWindow().getDecorView();
            assertEquals(View.GONE, viewPager.getVisibility());

            // A tap low on the loading screen, below its text.
            touch(screen, 300, 150);
            // The tap replaces the loading screen with the four-page tour, opened at page 0.
            assertEquals(View.GONE, pager.findViewById(R.id.fistLoadingScreen).getVisibility());
            assertEquals(View.VISIBLE, viewPager.getVisibility());
            assertEquals(4, viewPager.getAdapter().getCount());
            assertEquals(0, indicator.getCurrentPage());
            assertPage(viewPager, R.string.tutorial_window_title_label_0, R.string.tutorial_window_hint_label_0,
                    R.drawable.tour_screen_1);

            // Runs tasks posted while the tour opened, before the swipe is sent.
            shadowOf(Looper.getMainLooper()).idle();
            // A leftward drag at height 150 from x 250 to 20 over 40 ms must turn exactly one
            // page; the indicator follows through onPageSelected.
            touch(screen, 150, 250, 200, 100, 20);
            assertEquals(1, viewPager.getCurrentItem());
            assertEquals(1, indicator.getCurrentPage());
            assertPage(viewPager, R.string.tutorial_window_title_label_1, R.string.tutorial_window_hint_label_1,
                    R.drawable.tour_screen_2);
            // The lock still holds back the load, so the progress bar stays visible under the
            // tour.
            assertEquals(View.VISIBLE, pager.progressBar.getVisibility());
        }
        // The end of the load brings the continue button and leaves the tour where it is.
        TestSupport.waitFor(() -> pager.continueButton.getVisibility() == View.VISIBLE);
        assertEquals(1, viewPager.getCurrentItem());
    }

    @Test
    public void loadingScreenTurnsIntoTourAfterSixSeconds() throws Exception {
        final TutorialActivityPager pager;
        long start = System.currentTimeMillis();
        // The lock is held through the wait, so the switch to the tour can come only from the
        // timer, not from the load ending.
        synchronized (InsightsManager.class) {
            pager = Robolectric.buildActivity(TutorialActivityPager.class).setup().get();
            final View viewPager = pager.findViewById(R.id.tutorial_pager_view);
            TestSupport.waitFor(() -> viewPager.getVisibility() == View.VISIBLE);
            // More than 5000 ms of real time must have passed, a lower bound on the six seconds
            // that allows for timing slack.
            assertTrue(System.currentTimeMillis() - start > 5000);
            assertEquals(View.GONE, pager.findViewById(R.id.fistLoadingScreen).getVisibility());
        }
        TestSupport.waitFor(() -> pager.continueButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void continueMarksTutorialSeenAndOpensDashboard() throws Exception {
        TutorialActivityPager pager = loaded();
        touch(pager.continueButton, 5, 5);
        assertTrue(AppPreferences.getInstance().isTutorialSeen());
        assertEquals(DashboardActivity.class.getName(), TestSupport.started(pager));
        assertTrue(pager.isFinishing());

        // The next start goes straight to the dashboard.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // join waits for the splash's load thread to end; idleFor then advances Robolectric's
        // clock by 3 s, running the splash's tasks delayed up to then.
        splash.loadThread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), TestSupport.started(splash));
    }

    /**
     * sw600dp makes resources resolve as on a tablet with a smallest width of at least 600dp.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void continueOnTabletOpensTabletDashboard() throws Exception {
        TutorialActivityPager pager = loaded();
        // A press at x 5 that moves to width - 5 and lifts there, still inside the button, which
        // must still count as a click.
        touch(pager.continueButton, 5, pager.continueButton.getWidth() - 5);
        assertEquals(DashboardTabletActivity.class.getName(), TestSupport.started(pager));
    }

    @Test
    public void refusedSessionShowsRetryDialogAgainAndLogoutOpensLogin() throws Exception {
        // Set before the activity is built, so the very first load meets the refused session.
        refuseSession();
        final TutorialActivityPager pager = Robolectric.buildActivity(TutorialActivityPager.class).setup().get();
        // The holder may be null at first, so it is checked before its dialog.
        TestSupport.waitFor(() -> pager.dialog != null && pager.dialog.getDialog().isShowing());
        final CustomDialog first = pager.dialog.getDialog();
        assertEquals(pager.getString(R.string.tutorial_alert_dialog_title),
                ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(pager.getString(R.string.tutorial_alert_dialog_button_retry), first.positiveButton.getText().toString());
        assertEquals(pager.getString(R.string.tutorial_alert_button_logout), first.negativeButton.getText().toString());
        // Retry meets the same refused session, so a new dialog object must replace the first, and
        // the first must be closed.
        first.positiveButton.performClick();
        TestSupport.waitFor(() -> pager.dialog.getDialog() != first && pager.dialog.getDialog().isShowing());
        assertTrue(!first.isShowing());

        pager.dialog.getDialog().negativeButton.performClick();
        TestSupport.waitFor(() -> pager.isFinishing());
        assertEquals(LoginActivity.class.getName(), TestSupport.started(pager));
        assertTrue(BackendService.getInstance().isNotLoggedIn());
        assertNull(AppPreferences.getInstance().getUsername());
    }
}
