package com.garlerio.analytics.charts;

/**
 * Implemented by whatever needs to know which point the chart's gestures or selection slide pick.
 */
public interface OnPointSelectedListener {

	/**
	 * Called when the data point is selected
	 * @param point the selected data point
	 */
	public void onPointSelected(DataPoint point);
}
