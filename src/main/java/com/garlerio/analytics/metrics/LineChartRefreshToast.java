/*
 * Shows the refresh toast over the line chart activity when run; it is posted just after the
 * refresh task starts, not when it finishes.
 */
package com.garlerio.analytics.metrics;

import android.widget.Toast;

import com.garlerio.analytics.R;

final class LineChartRefreshToast implements Runnable {
	
		private LineChartBaseActivity activity;
		
		LineChartRefreshToast(final LineChartBaseActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public final void run() {
			Toast.makeText(activity,
					R.string.dashboard_refresh_toast,
					2000).show();
		}
	
}
