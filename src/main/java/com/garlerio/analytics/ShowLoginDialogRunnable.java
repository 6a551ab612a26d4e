package com.garlerio.analytics;

/*****************************************************************
 * A {@link Runnable} that shows the retry/logout dialog on the UI thread.
 * 
 ****************************************************************/
final class ShowLoginDialogRunnable implements Runnable {
	final LoadDashboardTask owner;

	/**
	 * A constructor that initializes this runnable with a reference to owner
	 * task.
	 * 
	 * @param loadDashboardTask
	 *            - owner task.
	 */
	ShowLoginDialogRunnable(final LoadDashboardTask loadDashboardTask) {
		owner = loadDashboardTask;
	}

	/**
	 * Builds a fresh dialog on each call and stores it on the pager so the task can dismiss it
	 * later. show() is skipped if the activity is finishing.
	 */
	@Override
	public final void run() {
		owner.pager.dialog = new AnalyticsHelper(owner.pager);
		owner.pager.dialog.setRetryButton(new DialogPositiveListener(this));
		owner.pager.dialog.setLogoutButton(new DialogNegativeListener(this));
		if (!owner.pager.isFinishing()) {
			owner.pager.dialog.show();
		}
	}
}
