/*
 * Shows the dashboard refresh message as a toast over the given activity when run.
 */
package com.garlerio.analytics;

import android.widget.Toast;

final class RefreshToastRunnable implements Runnable {
	private DashboardActivity activity;

	RefreshToastRunnable(DashboardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Toast.makeText(this.activity, R.string.dashboard_refresh_toast, 2000).show();
	}
}
