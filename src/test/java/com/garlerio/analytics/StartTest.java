/*
 * Launches SplashActivity as Android would and advances the main looper three seconds so the
 * splash's delayed step runs. The splash must then start LoginActivity and finish itself. The
 * started intent is used to build LoginActivity, whose domain, password and start controls must
 * all be visible. Each screen reached is printed to standard output.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher activity, as Android does, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashOpensLoginWithoutStoredCredentials() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");
        // Advancing the looper clock, rather than sleeping, runs the delayed posts at once and in
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Takes the intent the splash started, so LoginActivity is built from what the splash
        // actually sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("screen: LoginActivity");
        assertEquals(View.VISIBLE, login.domainEdit.getVisibility());
        assertEquals(View.VISIBLE, login.passwordEdit.getVisibility());
        assertEquals(View.VISIBLE, login.loginStartButton.getVisibility());
    }
}
