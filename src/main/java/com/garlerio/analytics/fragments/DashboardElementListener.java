package com.garlerio.analytics.fragments;

import com.garlerio.analytics.DashElementItem;
import com.garlerio.analytics.DashElementListener;

/**
 * Listener for item interactive events.
 * 
 */
final class DashboardElementListener implements DashElementListener {

	private DashboardFragment fragment = null;
	
	DashboardElementListener(DashboardFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Updates the item cell unless custom mode is enabled.
	 * 
	 * @param item
	 *            The item associated to the cell.
	 */
	public final void onItemAnimationEnd(final DashElementItem item) {
		// A cell is refreshed only if its item is pending when the animation ends and custom mode
		// is off. Otherwise the cell is left as it is.
		if (!fragment.dashboardActivity.customModeEnabled) {
			if (item.isPending()){
				if (!fragment.dashboardActivity.customModeEnabled)
					DashboardFragment.selectItem(fragment, item);
			}
		}
	}
}
