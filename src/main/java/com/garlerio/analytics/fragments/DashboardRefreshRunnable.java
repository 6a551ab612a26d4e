package com.garlerio.analytics.fragments;

/**
 * Runnable called from the dashboard in order to reload the view.
 *
 */
final class DashboardRefreshRunnable implements Runnable {

	/**
	 * Reference to the DashboardFragment.
	 */
	private DashboardFragment fragment = null;
	
	/**
	 * Creates an instance of the DashboardRefreshRunnable with the provided fragment.
	 * 
	 * @param fragment
	 *   The instance of the DashboardFragment related to this runnable.
	 */
	DashboardRefreshRunnable(DashboardFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Restores the dashboard selection.
	 */
	public final void run() {
		// All behaviour sits in restoreSelection; the runnable form only lets the call be deferred
		// until a later point.
		fragment.restoreSelection();
	}
}
