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
        // Waits for a running session check so apiResponse is final before routing. If
        // interrupted, routing goes on with whatever value apiResponse has by then.
        if (activity.loadThread != null && activity.loadThread.isAlive()) {
            try {
                activity.loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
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
