package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlerio.analytics.HelpActivity;

/**
 * Listener in charge of opening the help tab.
 *
 */
final class DashboardHelpClickListener implements OnClickListener {

	private DashboardFragment fragment = null;
	
	DashboardHelpClickListener(DashboardFragment fragment){
		this.fragment = fragment;
	}
	/**
	 * Opens the help, as a tab in the wide layout or as a new activity otherwise.
	 * 
	 * @param view
	 *            The clicked view object.
	 */
	public final void onClick(final View view) {
		// Wide layouts show help as tab 5 inside the dashboard and highlight its menu entry.
		// Otherwise HelpActivity starts on top, and the dashboard stays on the back stack.
		if (fragment.isWideLayout) {
			fragment.menuListener.onTabSelected(5);
			fragment.highlightHelpView.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent(fragment.dashboardActivity, HelpActivity.class);
			fragment.dashboardActivity.startActivity(intent);
		}
	}
}
