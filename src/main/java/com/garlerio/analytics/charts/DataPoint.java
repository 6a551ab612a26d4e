package com.garlerio.analytics.charts;

import android.graphics.PointF;

import com.garlerio.analytics.web.model.report.ChartDataPoint;

/**
 * A data point on the chart. Provides access to the entry for the data point. 
 */
public final class DataPoint {

	ChartDataPoint entry;

	/* positioning for the point on the chart */
	float x,y;

	public DataPoint(ChartDataPoint entry) {
		this.entry = entry;
		this.x = 0;
		this.y = 0;		
	}
	
	public final ChartDataPoint getEntry() {
		return entry;
	}
	
	public final void setPosition(float x, float y) {
		this.x = x;
		this.y = y; 
	}
		
	public final PointF toPointF() {
		return new PointF(x,y);
	}
}
