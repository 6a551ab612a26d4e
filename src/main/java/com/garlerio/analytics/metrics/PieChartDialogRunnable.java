/*
 * Shows the pie activity's sign-out dialog when run; the sign-out menu item posts it through the
 * activity's handler.
 */
package com.garlerio.analytics.metrics;

final class PieChartDialogRunnable implements Runnable {

	private PieChartBaseActivity activity;
	
	PieChartDialogRunnable(final PieChartBaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.signOutDialog.show();
	}
	
}
