package com.garlerio.analytics;

/**
 * Shows the activity's rateDialog when run; rateDialog must be set beforehand.
 */
final class DialogShowRunnable implements Runnable {

    private AnalyticsBaseActivity activity;

    DialogShowRunnable(AnalyticsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.rateDialog.show();
    }
}
