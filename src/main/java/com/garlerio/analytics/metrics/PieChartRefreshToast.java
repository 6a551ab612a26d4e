/*
 * Shows the refresh toast over the pie chart activity when run; it is posted just after the
 * refresh task starts.
 */
package com.garlerio.analytics.metrics;

import android.widget.Toast;

import com.garlerio.analytics.R;

final class PieChartRefreshToast implements Runnable {

	private PieChartBaseActivity activity;
	
	PieChartRefreshToast(final PieChartBaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		Toast.makeText(
				this.activity,
				R.string.dashboard_refresh_toast,
				2000).show();
	}

}
