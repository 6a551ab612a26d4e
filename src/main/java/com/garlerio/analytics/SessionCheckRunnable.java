package com.garlerio.analytics;

import com.garlerio.analytics.web2.BackendService;

/**
 * Run on loadThread; SplashTimer waits for that thread to end before reading the apiResponse it sets
 * here.
 */
final class SessionCheckRunnable implements Runnable {

    private SplashActivity activity;

    SessionCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.apiResponse = BackendService.getInstance().login(activity.session.getUsername(),
                activity.session.getPassword());
    }
}
