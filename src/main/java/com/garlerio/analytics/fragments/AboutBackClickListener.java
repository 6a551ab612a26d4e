package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlerio.analytics.DashboardActivity;

/**
 * Closes the page and go back to dashboard.
 *
 */
final class AboutBackClickListener implements OnClickListener {

	/**
	 * Reference to the AboutFragment.
	 */
	private AboutFragment fragment;
	
	/**
	 * Creates a new AboutBackClickListener.
	 * 
	 * @param fragment
	 * 			The reference to the about fragment.
	 */
	AboutBackClickListener(AboutFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Closes the page and go back to dashboard.
	 * 
	 * @param view
	 *            The clicked view object.
	 */
	public final void onClick(final View view) {
		// Finishing this activity after starting the dashboard takes it off the back stack, so
		// back from the dashboard cannot return here. Needs fragment.activity to be non-null.
		Intent intent = new Intent(fragment.activity, DashboardActivity.class);
		fragment.activity.startActivity(intent);
		fragment.activity.finish();
	}
}
