package com.garlerio.analytics.fragments;

import android.os.Bundle;

/**
 * Interface for defining a call-back method to be invoked when a tab is selected.
 *
 */
public interface ChartTabListener {
	
	/**
	 * Called when a tab is selected.
	 * 
	 * @param tabIndex
	 *     The selected tab index value.
	 */
	void onTabSelected(int tabIndex);
	
	/**
	 * Called when a tab is selected.
	 * 
	 * @param tabIndex
	 *     The selected tab index value.
	 * 
	 * @param savedInstanceState
	 *     The saved instance state.
	 */
	void onTabSelected(int tabIndex, Bundle savedInstanceState);
}
