/*
 * Keeps an activity, title and message, and when run shows a dialog built by AnalyticsHelper from
 * them, with an "Ok" button that only dismisses it.
 */
package com.garlerio.analytics;

final class ErrorDialogRunnable implements Runnable {

    private LoginActivity activity;
    private String title;
    private String message;

    ErrorDialogRunnable(LoginActivity activity, final String title, final String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        (new AnalyticsHelper(activity, title, message)).setPositiveButton("Ok", new DismissClickListener()).show();
    }
}
