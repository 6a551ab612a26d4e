/*
 * Forces a data refresh through InsightsManager off the UI thread, then reports the outcome to
 * DataUpdateRegistry on the UI thread. The activity serves only as the context for
 * InsightsManager.getInstance.
 */
package com.garlerio.analytics.metrics;

import android.os.AsyncTask;

import com.garlerio.analytics.update.DataUpdateRegistry;
import com.garlerio.analytics.charts.data.InsightsManager;

final class RefreshLineChartTask extends AsyncTask{
	
	private LineChartBaseActivity activity;
	
	RefreshLineChartTask(final LineChartBaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return InsightsManager.getInstance(activity).forceRefresh();
	}

	@Override
	protected final void onPostExecute(final Object response) {
		// The result of forceRefresh is cast to Boolean: true leads to notifySuccess and false to
		// notifyFailure.
		if ((Boolean) response) {
			DataUpdateRegistry.notifySuccess();
		} else {
			DataUpdateRegistry.notifyFailure();
		}
	}

}
