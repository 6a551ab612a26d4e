package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Perform back navigation on clicking the back button.
 *
 */
final class LineChartBackClickListener implements OnClickListener {
	
	private LineChartFragment fragment = null;
	
	LineChartBackClickListener(LineChartFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Performs back navigation.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View v) {
		// Uses the activity's own back handling, so the result matches a press of the back key.
		fragment.activity.onBackPressed();
	}
}
