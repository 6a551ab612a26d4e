package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsCheckboxElement;

/**
 * The checked state becomes the notifications-enabled setting unchanged.
 */
final class SettingsNotificationToggle extends SettingsCheckboxElement {
	
	private SettingsFragment fragment;

	SettingsNotificationToggle(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
        this.fragment.appSettings.setAutomaticUpdate(isChecked());
    }
}
