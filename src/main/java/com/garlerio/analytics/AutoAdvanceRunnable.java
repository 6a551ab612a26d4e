package com.garlerio.analytics;

/*****************************************
 * A {@link Runnable} that waits six seconds and then, if the pager activity
 * is still flagged as loading, calls showPager() on its UI handler.
 * 
 *******************************************/
final class AutoAdvanceRunnable implements Runnable {
	final TutorialActivityPager pager;

	/**
	 * A constructor that initializes this {@link Runnable} with a reference to
	 * owner activity.
	 * 
	 * @param activity
	 *            - owner activity.
	 */
	AutoAdvanceRunnable(final TutorialActivityPager activity) {
		pager = activity;
	}

	@Override
	public final void run() {
		// Time for page visibility
		try {
			// Sleeps six seconds on the calling thread, so it must not run on the UI thread. An
			// interrupt only cuts the wait short.
			Thread.sleep(6000);
		}
		catch (final InterruptedException e) {
			e.printStackTrace();
		}
		if (pager.isLoading) {
			// isLoading is read after the wait, and showPager() is posted so that it runs on the
			// UI thread.
			pager.uiHandler.post(new AdvancePageRunnable(this));
		}
	}

}
