/*
 * Shows the dashboard refresh message as a toast over the given settings activity each time it
 * runs.
 */
package com.garlerio.analytics;

import android.widget.Toast;

final class ShowRefreshToastRunnable implements Runnable {

    private SettingsActivity activity;

    ShowRefreshToastRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.dashboard_refresh_toast, 2000).show();
    }
}
