/*
 * Settings row for rating the app; a click queues a SettingsRateDialogRunnable on the fragment's
 * handler, and that runnable reaches the activity through the fragment field.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsOtherElement;

/**
 * Posts the dialog creation to the fragment's handler instead of showing it inside the click.
 */
final class SettingsRateAppElement extends SettingsOtherElement {

	/**
	 * Package-visible so SettingsRateDialogRunnable can reach the fragment.
	 */
	final SettingsFragment fragment;

	SettingsRateAppElement(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
        // The dialog is built when the handler runs the runnable, after this click has returned.
        this.fragment.handler.post(new SettingsRateDialogRunnable(this));
    }
}
