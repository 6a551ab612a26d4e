package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Handler of navigation back button tap from an analytics web page. Returns
 * to the home page.
 * 
 */
final class AnalyticsWebClickListener implements OnClickListener {

	/**
	 * Reference to the AnalyticsWebFragment.
	 */
	private AnalyticsWebFragment fragment;
	
	/**
	 * Creates the instance of the AnalyticsWebClickListener with the fragment reference.
	 * 
	 * @param fragment
	 *   The related AnalyticsWebFragment.
	 */
	AnalyticsWebClickListener(AnalyticsWebFragment fragment){
		// The listener keeps no state of its own beyond the fragment it forwards to.
		this.fragment = fragment;
	}
	
	/**
	 * Handler of navigation back button tap from an analytics web page. Returns
	 * to the home page.
	 * 
	 * @param view
	 *            The clicked view object.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View view) {
		// What returning to the home page does is decided entirely by openDashboard; the
		// clicked view is ignored.
		AnalyticsWebFragment.openDashboard(fragment);
	}
	
}
