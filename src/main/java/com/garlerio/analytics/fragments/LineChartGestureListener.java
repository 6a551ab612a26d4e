/*
 * Turns horizontal flings on the line chart into tab changes on the owning fragment's tab host,
 * cycling through three tabs. Every threshold is multiplied by screen density, so it is measured
 * in density-independent pixels. A fling switches tabs only if it covers over 120 horizontally,
 * moves faster than 200 per second and drifts no more than 250 vertically.
 */
package com.garlerio.analytics.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LineChartGestureListener extends GestureDetector.SimpleOnGestureListener {
		
	private LineChartFragment fragment;
	
	LineChartGestureListener(LineChartFragment fragment) {
		this.fragment = fragment;
	}
	
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float aVelocityX, float aVelocityY) {
		int tabs = 3;
		boolean success = false;
		float density = this.fragment.getResources().getDisplayMetrics().density;
		
		// A fling that drifts more than 250 dp vertically is ignored entirely, so the tab stays as
		// it is.
		if (Math.abs(e1.getY() - e2.getY()) > 250 * density) {
	    	return false;
		}
		
		// Horizontal swipes cycle through the tabs, wrapping around at both ends
		int current = this.fragment.tabHost.getCurrentTab();

	    if (e1.getX() - e2.getX() > 120 * density && Math.abs(aVelocityX) > 200 * density) {
	      current++;
	      // Example: moving forward from tab 2 gives 3, which equals tabs and wraps to 0; moving
	      // back from 0 gives -1, which wraps to 2.
	      current = current != tabs ? current : 0;
	      this.fragment.tabHost.setCurrentTab(current);
	    } else if (e2.getX() - e1.getX() > 120 * density && Math.abs(aVelocityX) > 200 * density) {
	      current--;
	      current = current == -1 ? tabs - 1 : current;
	      this.fragment.tabHost.setCurrentTab(current);
	    }
	    success = super.onFling(e1, e2, aVelocityX, aVelocityY);

	    return success;
	  }
	
	/**
	 * Returning true lets the touch listener consume ACTION_DOWN, so the view keeps receiving the
	 * moves the detector needs to report a fling.
	 */
	public final boolean onDown(final MotionEvent e) {
		return true;
	}
}
