package com.garlerio.analytics;

import android.content.Intent;
import android.os.CountDownTimer;

/**
 * Holds the splash for 3000 ms, ticking every 1000 ms, then chooses the next screen.
 */
final class SplashTimer extends CountDownTimer {

    private SplashActivity activity;

    SplashTimer(SplashActivity activity) {
        super(3000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        // A running session check is not waited for on the main thread: the splash is held for
        // another round instead, so apiResponse is final before routing.
        if (activity.loadThread != null && activity.loadThread.isAlive()) {
            start();
            return;
        }
        Intent intent;
        // A missing or failed response leads to login. On success, a seen tutorial leads to the
        // dashboard for the device type; otherwise the tutorial is shown.
        if (activity.apiResponse == null || !activity.apiResponse.isSuccess()) {
            intent = new Intent(activity, LoginActivity.class);
        } else if (activity.session.isTutorialSeen()) {
            if (activity.isTablet){
                intent = new Intent(activity, DashboardTabletActivity.class);
            } else {
                intent = new Intent(activity, DashboardActivity.class);
            }
        } else {
            intent = new Intent(activity, TutorialActivityPager.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
