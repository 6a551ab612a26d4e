/*
 * Deferred action on a SettingsActivity; running it calls show on the stored signOutDialog and
 * does nothing else.
 */
package com.garlerio.analytics;

/**
 * Shows the activity's sign-out dialog, which must already exist.
 */
final class ShowSettingsSignOutRunnable implements Runnable {

    private SettingsActivity activity;

    ShowSettingsSignOutRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.signOutDialog.show();
    }
}
