/*
 * Settings entry that opens the about screen when tapped. On phones it starts the about activity,
 * and on tablets it asks the dashboard activity to select tab 7 instead, which requires the
 * fragment's activity to be a DashboardActivity.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;
import android.content.Intent;

import com.garlerio.analytics.AboutActivity;
import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.SettingsOtherElement;

final class SettingsAboutElement extends SettingsOtherElement {
	
	private SettingsFragment fragment;
	
	SettingsAboutElement(SettingsFragment fragment, Context aContext) {
		super(aContext);
		this.fragment = fragment;
	}
	
	@Override
    public final void onItemClicked() {
		Intent intent = null;
		
		if(!this.fragment.isTablet) {		
			intent = new Intent(this.fragment.activity, AboutActivity.class);
			this.fragment.startActivity(intent);
		} else {
			((DashboardActivity) this.fragment.activity).onTabSelected(7);
		}
    }
}
