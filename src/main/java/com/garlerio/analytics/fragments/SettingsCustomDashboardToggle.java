/*
 * Checkbox row that reads isChecked once for each receiver at click time; for example, a checked
 * box passes false to setCustomModeEnabled and to TrackingManager.setDisabled.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsCheckboxElement;
import com.garlerio.analytics.tracking.TrackingManager;

/**
 * Checked means custom dashboard mode is off, so both the fragment and TrackingManager receive
 * the inverse of the checked state.
 */
final class SettingsCustomDashboardToggle extends SettingsCheckboxElement {
	
	private SettingsFragment fragment;

	SettingsCustomDashboardToggle(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
    	SettingsFragment.setCustomModeEnabled(this.fragment, !isChecked());
    	TrackingManager.setDisabled(!isChecked());
    }
}
