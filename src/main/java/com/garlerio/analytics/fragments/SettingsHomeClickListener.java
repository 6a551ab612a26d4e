/*
 * Button handler holding the settings fragment; a tap hands the fragment to the static
 * openDashboard, which does all the work.
 */
package com.garlerio.analytics.fragments;

import android.view.View;

/**
 * Opens the dashboard through SettingsFragment.openDashboard.
 */
final class SettingsHomeClickListener implements View.OnClickListener {

	private SettingsFragment fragment;

	SettingsHomeClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View aView) {
        SettingsFragment.openDashboard(this.fragment);
	}
}
