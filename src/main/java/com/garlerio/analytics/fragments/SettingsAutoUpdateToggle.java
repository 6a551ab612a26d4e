/*
 * Checkbox row whose click writes straight to appSettings; isChecked is read at click time, so the
 * stored value is whatever the box shows then.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsCheckboxElement;

/**
 * The checked state becomes the automatic update setting unchanged.
 */
final class SettingsAutoUpdateToggle extends SettingsCheckboxElement {
	
	private SettingsFragment fragment;

	SettingsAutoUpdateToggle(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
        this.fragment.appSettings.setAutomaticUpdate(isChecked());
    }
}
