/*
 * Shows the activity's sign-out dialog when run; that field must already be set.
 */
package com.garlerio.analytics;

final class ShowDialogRunnable implements Runnable {

	private DashboardActivity activity;

	ShowDialogRunnable(DashboardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.signOutDialog.show();
	}
}
