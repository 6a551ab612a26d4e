/*
 * Runs on the handler's thread. Unlike OpenRatingDialogRunnable, it builds a new dialog on every
 * run, and the activity keeps the latest one.
 */
package com.garlerio.analytics.fragments;

import com.garlerio.analytics.rating.RatingDialog;

/**
 * Creates the rating dialog, registers it with the activity, then shows it.
 */
final class SettingsRateDialogRunnable implements Runnable {

	private SettingsRateAppElement owner;

	SettingsRateDialogRunnable(SettingsRateAppElement anOwner) {
		this.owner = anOwner;
	}

	@Override
	public final void run() {
		RatingDialog dialog = new RatingDialog(this.owner.fragment.activity, (byte) 0);
		this.owner.fragment.activity.setRateDialog(dialog);
		dialog.show();
	}
}
