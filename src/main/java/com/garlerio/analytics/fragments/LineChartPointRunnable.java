package com.garlerio.analytics.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.garlerio.analytics.charts.LineChartView;

/**
 * Opens the hint for the selected point of the current line chart.
 *
 */
final class LineChartPointRunnable implements Runnable {
	
	private LineChartFragment fragment = null;
	
	private ViewFlipper flipper;
	
	LineChartPointRunnable(LineChartFragment fragment, ViewFlipper flipper){
		this.fragment = fragment;
		this.flipper = flipper;
	}

	/**
	 * Opens the hint for the selected point of the current line chart.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// Only a LineChartView page can open a hint; any other current page does nothing.
		View view = flipper.getCurrentView();
		if (view instanceof LineChartView){
			Bundle bundle = ((LineChartView)view).buildHelpBundle();
			if (bundle != null){
				// An x of 0 is taken as no selected point, so no hint opens; a point lying exactly
				// at x 0 is treated the same way.
				float x = bundle.getFloat("help_content_line_point_x");
				if (x != 0)
					fragment.showHintIfDue(bundle);
			}
		}
		
	}
};
