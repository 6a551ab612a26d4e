/*
 * Routes every touch on a view to the line chart fragment's gesture detector and returns whether
 * the detector consumed it.
 */
package com.garlerio.analytics.fragments;

import android.view.MotionEvent;
import android.view.View;

final class LineChartTouchListener implements View.OnTouchListener {
	
	private LineChartFragment fragment;

	LineChartTouchListener(LineChartFragment fragment) {
		this.fragment = fragment;
	}
	
	public final boolean onTouch(final View aView, final MotionEvent aEvent) {
		return this.fragment.gestureDetector.onTouchEvent(aEvent);
	}
}
