package com.garlerio.analytics;

import android.content.DialogInterface;

/*****************************************************************************
 * Handles the logout (negative) button click.
 * 
 ****************************************************************************/
final class DialogNegativeListener implements
		DialogInterface.OnClickListener {
	private ShowLoginDialogRunnable owner;

	/**
	 * A constructor that initializes this listener with a reference to owner
	 * {@link Runnable}.
	 * 
	 * @param showLoginDialogRunnable
	 *            - owner {@link Runnable}.
	 */
	DialogNegativeListener(
			final ShowLoginDialogRunnable showLoginDialogRunnable) {
		owner = showLoginDialogRunnable;
	}

	/**
	 * Sets result to -1 before waking the task, so the woken thread sees a logout. notifyAll has
	 * to run inside a block synchronized on the same lock.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.owner.result = -1;
		dialog.dismiss();
		synchronized (owner.owner.lock) {
			owner.owner.lock.notifyAll();
		}
	}
}
