/*
 * Runnable that keeps a HelpActivity so the refresh toast can be shown later with that activity as
 * its context.
 */
package com.garlerio.analytics;

import android.widget.Toast;

/**
 * Shows the dashboard refresh toast on the HelpActivity. Run it on a Looper thread such as the UI
 * thread, as Toast requires.
 */
final class HelpRefreshToastRunnable implements Runnable {
    private HelpActivity activity;

    HelpRefreshToastRunnable(HelpActivity activity) {
        this.activity = activity;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        Toast.makeText(activity, R.string.dashboard_refresh_toast, 2000).show();
    }

}
