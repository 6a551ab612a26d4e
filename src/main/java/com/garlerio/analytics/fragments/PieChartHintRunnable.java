/*
 * Deferred check that reads the flipper's current child when it runs, not when it is posted, so a
 * flip in between suppresses the hint.
 */
package com.garlerio.analytics.fragments;

import android.view.View;
import android.widget.ViewFlipper;

import com.garlerio.analytics.charts.PieChartView;

/**
 * Opens the pie hint with the pie's computed center, but only while a PieChartView is the flipper's
 * current view.
 */
final class PieChartHintRunnable implements Runnable {
	
	private PieChartFragment fragment;
	private ViewFlipper flipper;

	PieChartHintRunnable(PieChartFragment fragment, ViewFlipper flipper) {
		this.fragment = fragment;
		this.flipper = flipper;
	}
	
	@Override
	public final void run() {
		float[] center = null;
		View v = this.flipper.getCurrentView();
		if (v instanceof PieChartView) {
		    // computeCenter is only asked after the type check, so a numeric face is skipped
		    // without it.
		    center = ((PieChartView) v).computeCenter();
			// A null result or an x of 0 opens no hint.
			if (center != null && center[0] != 0.0F) {
			    PieChartFragment.showPieHintIfNeeded(this.fragment, center);
			}
		}
	}
}
