package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlerio.analytics.SettingsActivity;

/**
 * The listener in charge of opening the settings tab.
 *
 */
final class DashboardSettingsClickListener implements OnClickListener {

	private DashboardFragment fragment = null;
	
	DashboardSettingsClickListener(DashboardFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Opens the application settings.
	 * 
	 * @param view
	 *            The clicked view object.
	 */
	public final void onClick(final View view) {
		// Narrow layouts start SettingsActivity on top of the dashboard. Wide layouts select tab 4
		// and highlight the settings entry, so the index must match the tab order.
		if (!fragment.isWideLayout) {
			Intent intent = new Intent(fragment.dashboardActivity, SettingsActivity.class);
			fragment.dashboardActivity.startActivity(intent);
		} else {
			fragment.menuListener.onTabSelected(4);
			fragment.highlightSettingsView.setVisibility(View.VISIBLE);
		}
	}
}
