/*
 * Holds one chart data entry, set at construction and returned by getEntry.
 */
package com.garlerio.analytics.charts;

import com.garlerio.analytics.web.model.report.ChartDataPoint;

public final class PointHolder {

	ChartDataPoint entry;

	public PointHolder(ChartDataPoint entry) {
		this.entry = entry;
	}
	
	public final ChartDataPoint getEntry() {
		return entry;
	}	
}
