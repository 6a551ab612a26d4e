/*
 * Splash screen shown while SplashTimer counts down three seconds. If a username and password are
 * stored, SessionCheckRunnable checks them with the backend on loadThread in the meantime. When
 * the countdown ends, SplashTimer picks the next screen from apiResponse, session and isTablet.
 */
package com.garlerio.analytics;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.ResponseCode;

public class SplashActivity extends AnalyticsBaseActivity {
	
	AppPreferences session;
	private CountDownTimer timer;
	ResponseCode apiResponse;
	Thread loadThread;
	boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spash_activity_layout);
        session = AppPreferences.getInstance();
        isTablet = isTablet(this);
        timer = new SplashTimer(this);

        // if no credentials in storage, just notify main thread timer after 3 seconds
        String username = session.getUsername();
        // With no username or password, loadThread and apiResponse stay null, so the timer routes
        // to the login screen.
        if (username == null || username.equals(""))
            return;
        String password = session.getPassword();
        if (password == null || password.equals(""))
            return;

        // The thread writes apiResponse; SplashTimer reads it only once this thread has stopped.
        loadThread = new Thread(new SessionCheckRunnable(this));
        loadThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timer starts here and is cancelled in onStop, so coming back to the splash restarts
        // the full countdown.
        timer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }
 
}
