/*
 * Settings screen counterpart of the help refresh: the forced InsightsManager refresh runs in
 * doInBackground, and its Boolean result picks onUpdateSucceeded or onUpdateFailed on
 * DataUpdateRegistry.
 */
package com.garlerio.analytics;

import android.os.AsyncTask;

import com.garlerio.analytics.update.DataUpdateRegistry;
import com.garlerio.analytics.charts.data.InsightsManager;

/**
 * Forces an InsightsManager refresh off the UI thread and reports the outcome to
 * DataUpdateRegistry.
 */
final class SettingsRefreshTask extends AsyncTask {

    private SettingsActivity activity;

    SettingsRefreshTask(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // getInstance takes the SettingsActivity as its context; the refresh blocks this worker
        // thread, not the UI.
        return InsightsManager.getInstance(activity).forceRefresh();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread. forceRefresh must return a non-null Boolean, or
        // this cast and unboxing throw.
        if ((Boolean) result) {
            DataUpdateRegistry.onUpdateSucceeded();
        } else {
            DataUpdateRegistry.onUpdateFailed();
        }
    }
}
