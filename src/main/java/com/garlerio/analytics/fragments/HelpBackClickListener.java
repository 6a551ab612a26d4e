package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Triggers back navigation on help page when clicking on back text.
 * 
 */
final class HelpBackClickListener implements OnClickListener {

	/**
	 * Reference to the help fragment.
	 */
	private HelpFragment fragment;
	
	/**
	 * Creates a new HelpBackClickListener with the fragment reference.
	 * 
	 * @param fragment
	 *   The fragment linked to the HelpBackClickListener.
	 */
	HelpBackClickListener(HelpFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Navigates back from the help page.
	 * 
	 * @param view
	 *            The clicked view object.
	 */
	public final void onClick(final View view) {
		// Forwards the click unchanged. The view argument is ignored, so one instance can serve
		// any back control.
		HelpFragment.openDashboard(fragment);
	}
	
}
