/*
 * A settings list entry that, when clicked, reaches through the fragment it was built with to that
 * fragment's activity and has it show the sign-out dialog.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsOtherElement;

/**
 * Delegates to the activity's sign-out confirmation dialog.
 */
final class SettingsSignOutElement extends SettingsOtherElement {
	
	/**
	 * The fragment is kept rather than the activity, so the activity field is read at click time
	 * and not at construction.
	 */
	private SettingsFragment fragment;

	SettingsSignOutElement(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
		this.fragment.activity.showSignOutDialog();
    }
}
