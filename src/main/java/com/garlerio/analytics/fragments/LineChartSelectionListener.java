/*
 * Forwards each point the chart reports as selected to the line chart fragment's showSelection, so
 * the fragment can display it.
 */
package com.garlerio.analytics.fragments;

import com.garlerio.analytics.charts.DataPoint;
import com.garlerio.analytics.charts.OnPointSelectedListener;

final class LineChartSelectionListener implements OnPointSelectedListener {
	
	private LineChartFragment fragment;

	LineChartSelectionListener(LineChartFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onPointSelected(DataPoint aPoint) {
		this.fragment.showSelection(aPoint);
	}
}
