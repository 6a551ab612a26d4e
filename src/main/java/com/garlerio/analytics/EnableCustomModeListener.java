/*
 * Dialog confirm handler that turns on dashboard custom mode: it stores the setting, mirrors it in
 * the activity's flag, restores the dashboard fragment's selection when that fragment exists, and
 * then closes the dialog.
 */
package com.garlerio.analytics;

import android.content.DialogInterface;

final class EnableCustomModeListener implements DialogInterface.OnClickListener {

	private DashboardActivity activity;

	EnableCustomModeListener(DashboardActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.settings.setDashboardCustomModeEnabled(true);
		this.activity.customModeEnabled = true;
		if(this.activity.dashboardFragment != null) {
			this.activity.dashboardFragment.restoreSelection();
			// On tablets whose current fragment id is 4, onTabSelected is called again with the
			// same id so that tab is shown with custom mode now on.
			if(this.activity.isTablet && this.activity.currentFragmentId == 4) {
				this.activity.onTabSelected(this.activity.currentFragmentId);
			}
		}

		dialog.dismiss();
	}
}
