/*
 * Helpers for the Robolectric tests: reset restores static state by reflection on private fields,
 * signIn stores the demo account and logs in, waitFor drives the main looper until a condition
 * holds, and fling and started drive touches and read started activities. Tests call reset before
 * signIn, because signIn goes through getInstance on classes whose instance field reset nulls.
 */
package com.garlerio.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Runs the app's own classes against the stand-in backend (stubs/server), which the build starts.
 * Robolectric keeps static state between tests, so each test starts from fresh singletons.
 */
final class TestSupport {

    /** An account of stubs/server/accounts.tsv. */
    static final String DOMAIN = "shop.garlerio-demo.example";
    static final String PASSWORD = "demo-pass-1";

    private TestSupport() {
    }

    static void reset() throws Exception {
        // A renamed class or field makes reset throw, which fails the test's setup.
        for (String name : new String[] {"preferences.AppPreferences", "web2.BackendService",
                "charts.data.InsightsManager", "cache.ChartCache", "rating.RatingModel"}) {
            setStatic(Class.forName("com.garlerio.analytics." + name), "instance", null);
        }
        setStatic(Class.forName("com.garlerio.analytics.session.SessionCleaner"), "dashboard", null);
        // The test's application was created before this reset, with the previous preferences.
        Field settings = AnalyticsApplication.class.getDeclaredField("analyticsSettings");
        settings.setAccessible(true);
        // analyticsSettings is an instance field, so it is cleared on the running application
        // object rather than through setStatic.
        settings.set(RuntimeEnvironment.getApplication(), null);
        for (String name : new String[] {"rating.RatingManager", "update.DataUpdateRegistry",
                "events.TabletLayoutHelper"}) {
            // The listener collections are emptied in place, not replaced, so references already
            // taken to them keep seeing the same collection, now empty.
            Field field = Class.forName("com.garlerio.analytics." + name).getDeclaredField("listeners");
            field.setAccessible(true);
            ((Collection<?>) field.get(null)).clear();
        }
    }

    /**
     * Static fields only: with a null target, Field.set on an instance field throws
     * NullPointerException.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores the account's credentials, as a login does, and logs in with them. */
    static void signIn() {
        AppPreferences.getInstance().setUsername(DOMAIN);
        AppPreferences.getInstance().setPassword(PASSWORD);
        BackendService.getInstance().login(DOMAIN, PASSWORD);
    }

    /** Runs the main looper, letting background threads go on, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is real time from System.currentTimeMillis, and each round sleeps 20 ms so
        // other threads can make progress between idles.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final pause and idle let main-thread work posted just after the condition held run
        // before the caller asserts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fling from fromX to toX at height 20, or a tap where they are equal. */
    static void fling(View view, float fromX, float toX) {
        // All events share down time t. For fromX 250 and toX 50, the move is at x 150 and the up
        // comes 20 ms after the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    /** The name of the activity the given one started last, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
