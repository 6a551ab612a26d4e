/*
 * Unlike OpenRatingDialogRunnable, this neither checks whether the dialog is showing nor creates
 * one; it only calls show.
 */
package com.garlerio.analytics;

/**
 * Shows the activity's rateDialog when run; rateDialog must be set beforehand.
 */
final class ShowRateDialogRunnable implements Runnable {

    private AnalyticsBaseActivity activity;

    ShowRateDialogRunnable(AnalyticsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.rateDialog.show();
    }
}
