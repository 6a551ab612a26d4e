package com.garlerio.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlerio.analytics.util.Logger;

/**
 * Forwards the custom mode trigger broadcast to the DashboardActivity it holds, so that activity
 * can open its custom mode dialog.
 */
final class DashboardReceiver extends BroadcastReceiver {
    /**
     * Reference to the {@link DashboardActivity} displaying this.
     */
    private DashboardActivity activity;

    /**
     * Constructor of the class.
     *
     * @param activity Reference to the {@link DashboardActivity} displaying this.
     */
    DashboardReceiver(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * {@link BroadcastReceiver} method for handling received messages.
     * <p/>
     * For the custom mode trigger action the custom mode dialog is displayed, unless custom mode is already enabled.
     *
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. One with no action throws here, because
        // getAction() then returns null.
        if (intent.getAction().equals("com.garlerio.analytics.dashboard_enabled_custom_mode_trigger")) {
            Logger.info();
            if (!this.activity.customModeEnabled) {
                activity.showCustomModeDialog();
            }
        }
    }

}
