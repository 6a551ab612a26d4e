package com.garlerio.analytics;

import android.content.DialogInterface;

/*****************************************************************************
 * Handles the retry (positive) button click.
 * 
 ****************************************************************************/
final class DialogPositiveListener implements
		DialogInterface.OnClickListener {
	private ShowLoginDialogRunnable owner;

	/**
	 * A constructor that initializes this listener with a reference to owner
	 * {@link Runnable}
	 * 
	 * @param showLoginDialogRunnable
	 *            - owner {@link Runnable}.
	 */
	DialogPositiveListener(
			final ShowLoginDialogRunnable showLoginDialogRunnable) {
		owner = showLoginDialogRunnable;
	}

	/**
	 * Sets result to 0 before waking the task, so the woken thread sees a retry. notifyAll has to
	 * run inside a block synchronized on the same lock.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.owner.result = 0;
		dialog.dismiss();
		synchronized (owner.owner.lock) {
			owner.owner.lock.notifyAll();
		}
	}
}
