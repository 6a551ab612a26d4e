/*
 * Forces an InsightsManager refresh in the background and passes the result to DataUpdateRegistry
 * once back on the UI thread.
 */
package com.garlerio.analytics;

import android.os.AsyncTask;

import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.update.DataUpdateRegistry;

final class DashboardRefreshTask extends AsyncTask {
	
	private DashboardActivity activity;

	DashboardRefreshTask(DashboardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return InsightsManager.getInstance(this.activity).forceRefresh();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Assumes forceRefresh returned a non-null Boolean; any other result fails at this cast.
		if(((Boolean)result).booleanValue()) {
			DataUpdateRegistry.notifySucceeded();
		}
		else {
			DataUpdateRegistry.notifyFailed();
		}
	}
}
