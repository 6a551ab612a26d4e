/*
 * Refreshes the activity's dashboard fragment when one is attached; a null fragment makes the run
 * do nothing.
 */
package com.garlerio.analytics;

final class DashboardUpdateRunnable implements Runnable {
	private DashboardActivity activity;

	DashboardUpdateRunnable(DashboardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(this.activity.dashboardFragment != null) {
			this.activity.dashboardFragment.refresh();
		}
	}
}
