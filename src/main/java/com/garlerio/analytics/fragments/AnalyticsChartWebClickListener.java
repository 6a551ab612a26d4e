package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Handler of navigation back button tap from an advanced metrics web page.
 * Returns to the home page.
 * 
 */
final class AnalyticsChartWebClickListener implements OnClickListener {

	/**
	 * Reference to the AnalyticsChartWebFragment.
	 */
	private AnalyticsChartWebFragment fragment;
	

	/**
	 * Creates a new AnalyticsChartWebClickListener for navigating back to the
	 * main screen from a chart web content.
	 */
	AnalyticsChartWebClickListener(AnalyticsChartWebFragment fragment){
		// The listener keeps no state of its own beyond the fragment it forwards to.
		this.fragment = fragment;
	}
	
	/**
	 * Handler of navigation back button tap from an advanced metrics web page.
	 * Returns to the home page.
	 * 
	 * @param view
	 *            The clicked view object.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View view) {
		// What returning to the home page does is decided entirely by openDashboard; the
		// clicked view is ignored.
		AnalyticsChartWebFragment.openDashboard(fragment);
	}

}
