package com.garlerio.analytics.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Works like LineChartTouchListener: every touch goes to the fragment's gesture detector, whose
 * result decides whether the event is consumed.
 */
final class LineChartSecondTouchListener implements
		View.OnTouchListener {

	private LineChartFragment fragment;

	LineChartSecondTouchListener(LineChartFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onTouch(final View aView, final MotionEvent aEvent) {
		return this.fragment.gestureDetector.onTouchEvent(aEvent);
	}
}
