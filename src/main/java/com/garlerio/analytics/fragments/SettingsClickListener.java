package com.garlerio.analytics.fragments;

import android.view.View;

/**
 * Forwards the click to the fragment's learnMore().
 */
final class SettingsClickListener implements View.OnClickListener {

	private SettingsFragment fragment;

	SettingsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View aView) {
        this.fragment.learnMore();
	}
}
