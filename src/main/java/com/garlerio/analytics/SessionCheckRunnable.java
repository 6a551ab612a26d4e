package com.garlerio.analytics;

import com.garlerio.analytics.web2.ResponseCode;

/**
 * Run on loadThread; SplashTimer joins that thread before reading the apiResponse it sets here.
 */
final class SessionCheckRunnable implements Runnable {

    private SplashActivity activity;

    SessionCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.apiResponse = ResponseCode.OK;
    }
}
