package com.garlerio.analytics;

/**
 * Shows the activity's progressDialog, which must already exist.
 */
final class ShowProgressRunnable implements Runnable {

    private SettingsActivity activity;

    ShowProgressRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.signOutDialog.show();
    }
}
