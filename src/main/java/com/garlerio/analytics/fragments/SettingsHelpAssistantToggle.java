/*
 * Checkbox row for the help hints; userSettings is dereferenced on click, so the fragment must
 * have set it before the row can be tapped.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;

import com.garlerio.analytics.SettingsCheckboxElement;

/**
 * The checked state is passed unchanged to userSettings.setEnabled.
 */
final class SettingsHelpAssistantToggle extends SettingsCheckboxElement {
	
	private SettingsFragment fragment;

	SettingsHelpAssistantToggle(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
		this.fragment.userSettings.setEnabled(isChecked());
    }
}
