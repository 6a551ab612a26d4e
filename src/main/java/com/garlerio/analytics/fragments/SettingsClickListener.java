package com.garlerio.analytics.fragments;

import android.view.View;

/**
 * Opens the dashboard through SettingsFragment.openDashboard.
 */
final class SettingsClickListener implements View.OnClickListener {

	private SettingsFragment fragment;

	SettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View aView) {
        SettingsFragment.openDashboard(this.fragment);
	}
}
