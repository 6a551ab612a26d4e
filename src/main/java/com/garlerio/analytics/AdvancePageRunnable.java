package com.garlerio.analytics;

/**
 * A {@link Runnable} that calls showPager() on the pager activity.
 * 
 */
final class AdvancePageRunnable implements Runnable {
	private AutoAdvanceRunnable owner;

	/**
	 * A constructor that initializes this {@link Runnable} with a reference to
	 * owner runnable.
	 * 
	 * @param runnable
	 *            - owner runnable.
	 */
	AdvancePageRunnable(final AutoAdvanceRunnable runnable) {
		owner = runnable;
	}

	@Override
	public final void run() {
		// Reached through the pager's uiHandler, so showPager() runs on the UI thread.
		owner.pager.showPager();
	}

}
