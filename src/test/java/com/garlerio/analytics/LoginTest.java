/*
 * Checks signing in, the session check the splash screen makes at start, and signing out, with
 * each test driving LoginActivity, SplashActivity or SettingsActivity under Robolectric. Results
 * are read from the BackendService and AppPreferences singletons and from TestSupport.started,
 * which gives the class name of the activity a screen launched. The backend answers off the main
 * thread, so TestSupport.waitFor polls each condition until it holds.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Log in, the session check at start and sign out, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // AppPreferences and BackendService outlive a single test, so resetting before every test
        // keeps one test's stored credentials or session from changing how the next one routes.
        TestSupport.reset();
    }

    /**
     * Sends a down and an up at the same instant and point (5, 5) through dispatchTouchEvent, so
     * the view's own touch handling runs as it would for a finger, instead of a direct click call.
     */
    private static void release(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Reads a text view of the most recently shown dialog and gives "" when that dialog has no
     * view with the id, so an assertion compares strings instead of failing on null.
     */
    private static String dialogText(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void logInStoresCredentialsAndOpensTutorial() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        login.domainEdit.setText("www." + TestSupport.DOMAIN);
        login.passwordEdit.setText(TestSupport.PASSWORD);
        release(login.loginStartButton);
        // Turning the device while the wait dialog shows keeps the screen and its login.
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame then proves that the activity handled the rotation itself and was not
        // recreated, so the running login keeps its screen.
        controller.configurationChange();
        assertSame(login, controller.get());

        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals(TutorialActivityPager.class.getName(), TestSupport.started(login));
        assertEquals(TestSupport.DOMAIN, AppPreferences.getInstance().getUsername());
        assertEquals(TestSupport.PASSWORD, AppPreferences.getInstance().getPassword());
    }

    @Test
    public void wrongPasswordClearsFieldAndThirdRefusalShowsErr403() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.domainEdit.setText(TestSupport.DOMAIN);
        // The expected counter is attempt % 3, which gives 1, 2 and then 0: the third refusal
        // resets the count to zero.
        for (int attempt = 1; attempt <= 3; attempt++) {
            login.passwordEdit.setText("wrong");
            // The editor action on the password field starts the login, just as the login button
            // does.
            login.passwordEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
            final int expected = attempt % 3;
            // Every condition must hold together, because the refusal arrives asynchronously and
            // the field is cleared and the dialog shown only after it.
            TestSupport.waitFor(() -> login.attemptCount == expected
                    && login.passwordEdit.getText().length() == 0 && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(login.getString(R.string.login_failed_title), dialogText(R.id.titleTextView));
            // The dialog is dismissed so that the next attempt's wait can be met only by a new
            // dialog that is showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The third dialog stays the latest after its dismissal, so its content can still be read
        // here.
        assertEquals(login.getString(R.string.err_403), dialogText(R.id.contentTextView));
        assertTrue(BackendService.getInstance().isNotLoggedIn());
        assertNull(AppPreferences.getInstance().getUsername());
    }

    @Test
    public void unknownDomainShowsErr404AndEmptyFieldSendsNothing() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A domain made only of blanks counts as empty: the error dialog appears at once and no
        // progress dialog is created, which shows that no request was sent.
        login.domainEdit.setText("  ");
        login.passwordEdit.setText(TestSupport.PASSWORD);
        login.attemptLogin();
        assertEquals(login.getString(R.string.login_error_message_body_empty_fields),
                dialogText(R.id.contentTextView));
        assertNull(login.progressDialog);

        login.domainEdit.setText("unknown.garlerio-demo.example");
        login.attemptLogin();
        TestSupport.waitFor(() -> login.getString(R.string.err_404).equals(dialogText(R.id.contentTextView)));
    }

    @Test
    public void sessionCheckAtStartRoutesByTheBackendsAnswer() throws Exception {
        // Stored credentials make the splash screen ask the backend whether the session is still
        // valid.
        AppPreferences.getInstance().setUsername(TestSupport.DOMAIN);
        AppPreferences.getInstance().setPassword(TestSupport.PASSWORD);
        // A check that takes longer than the splash holds the splash, not the main thread.
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (BackendService.class) {
                held.countDown();
                try {
                    // The 10 s limit lets the lock go even if the test fails before it counts down
                    // the release latch.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        // The splash is built only after the lock is taken, so its check is sure to block on it.
        held.await();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        release.countDown();
        splash.loadThread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(TutorialActivityPager.class.getName(), TestSupport.started(splash));

        // With the tutorial marked as seen, the same valid session leads to the dashboard instead.
        AppPreferences.getInstance().setTutorialSeen(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.loadThread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), TestSupport.started(splash));

        // A password that no longer matches makes the backend refuse the session, so the splash
        // falls back to the login screen.
        AppPreferences.getInstance().setPassword("changed-meanwhile");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.loadThread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), TestSupport.started(splash));
    }

    @Test
    public void signOutEndsSessionClearsDataAndClosesDashboard() throws Exception {
        TestSupport.signIn();
        AppPreferences.getInstance().setTutorialSeen(true);
        // The dashboard is opened too, so the test can check that signing out closes it as well as
        // the settings screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.showSignOutDialog();
        ((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();

        // The session ends off the main thread after the dialog's positive button is pressed.
        TestSupport.waitFor(() -> BackendService.getInstance().isNotLoggedIn());
        assertEquals(LoginActivity.class.getName(), TestSupport.started(settings));
        assertTrue(settings.isFinishing());
        assertTrue(dashboard.isFinishing());
        assertNull(AppPreferences.getInstance().getUsername());
        // Signing out also clears the tutorial flag, so the next sign-in shows the tutorial again.
        assertTrue(!AppPreferences.getInstance().isTutorialSeen());
    }
}
