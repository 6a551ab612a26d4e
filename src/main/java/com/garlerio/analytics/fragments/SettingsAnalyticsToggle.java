package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsCheckboxElement;
import com.garlerio.analytics.tracking.TrackingManager;

/**
 * Checked means tracking is on, so both the fragment and TrackingManager receive the inverse of
 * the checked state.
 */
final class SettingsAnalyticsToggle extends SettingsCheckboxElement {
	
	private SettingsFragment fragment;

	SettingsAnalyticsToggle(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
    	SettingsFragment.saveSetting(this.fragment, !isChecked());
    	TrackingManager.setDisabled(!isChecked());
    }
}
