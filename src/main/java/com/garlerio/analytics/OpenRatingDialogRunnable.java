/*
 * Runnable that either keeps or replaces the activity's rateDialog field. A dialog still on screen
 * is left alone; otherwise a new RatingDialog is built with the activity, stored in the field and
 * shown.
 */
package com.garlerio.analytics;

import com.garlerio.analytics.rating.RatingDialog;

/*****************************************************************
 * Shows the rating dialog unless one is already showing.
 * 
 ****************************************************************/
final class OpenRatingDialogRunnable implements Runnable {
	private AnalyticsBaseActivity activity = null;

	/**
	 * A constructor that initializes this runnable with a reference to
	 * activity.
	 * 
	 * @param activity
	 *            - parent activity.
	 */
	OpenRatingDialogRunnable(final AnalyticsBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// A new rating dialog is created only when none exists or the last one is no longer
		// showing, so repeated posts don't stack visible dialogs.
		if (activity.rateDialog == null || (!activity.rateDialog.isShowing())) {
			// The new dialog is stored before show, so the next run sees it as showing and skips.
			activity.rateDialog = new RatingDialog(activity);
			activity.rateDialog.show();
		}
	}

}
