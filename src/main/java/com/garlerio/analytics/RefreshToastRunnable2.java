package com.garlerio.analytics;

import android.widget.Toast;

/**
 * Shows the dashboard refresh toast on the HelpActivity. Run it on a Looper thread such as the UI
 * thread, as Toast requires.
 */
final class RefreshToastRunnable2 implements Runnable {
    private HelpActivity activity;

    RefreshToastRunnable2(HelpActivity activity) {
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
