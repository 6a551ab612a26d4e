/*
 * Background refresh started from HelpActivity: doInBackground asks the InsightsManager singleton
 * to force a refresh, and onPostExecute turns the Boolean it returned into a done or failed notice
 * to DataUpdateRegistry. The activity serves only as the context for the singleton.
 */
package com.garlerio.analytics;

import android.os.AsyncTask;

import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.update.DataUpdateRegistry;

/**
 * Forces an InsightsManager refresh in the background and reports the outcome to
 * DataUpdateRegistry from onPostExecute on the UI thread.
 */
final class HelpRefreshTask extends AsyncTask {
    /**
     * Reference to the {@link HelpActivity} starting this task.
     */
    private HelpActivity activity;

    /**
     * Constructor of the class.
     *
     * @param activity Reference to the {@link HelpActivity} starting this task.
     */
    HelpRefreshTask(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The activity is only the context for getInstance, and the task keeps a reference to it
        // until the task is collected.
        InsightsManager manager = InsightsManager.getInstance(activity);
        return manager.forceRefresh();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A null result from forceRefresh throws NullPointerException when it is unboxed here.
        if ((Boolean) result) {
            DataUpdateRegistry.notifyRefreshDone();
        } else {
            DataUpdateRegistry.notifyRefreshFailed();
        }
    }
}
