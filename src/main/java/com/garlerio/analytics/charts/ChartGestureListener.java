package com.garlerio.analytics.charts;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles the long press and scroll events for the chart
 */
final class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

	private LineChartView chart;

	ChartGestureListener(LineChartView chart) {
		this.chart = chart;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// Returning true consumes the down event, so the rest of the gesture reaches onLongPress
		// and onScroll.
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {	
		if (chart.points != null && !chart.points.isEmpty()) {
			// Falls back to findPointAt when no point counts as nearest. The tooltip keeps
			// the touch height, not the point's.
			DataPoint hit = chart.getNearestPoint(e.getX());
			if (hit == null) {
				hit = chart.findPointAt(e.getX());
			}

			chart.selectedPoint = hit;
			chart.selectedIndex = chart.points.indexOf(chart.selectedPoint);
			chart.selectedX = chart.selectedPoint.x;
			chart.selectedY = chart.selectedPoint.y;
			chart.tooltipAnchorX = chart.selectedPoint.x;
			chart.tooltipAnchorY = e.getY();
			if (chart.listener != null) {
				chart.listener.onPointSelected(chart.selectedPoint);
			}		
			chart.invalidate();
		}
	}

	@Override
	public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		// ignore scroll events without a start and end point or if there are not at least two data points
		if (event1 == null || event2 == null || chart.points == null || chart.pointCount <= 1) {
			return false;
		}
		// Between the first and last point: report the nearest point while the selection follows
		// the finger.
		if ((event2.getX() >= ((DataPoint) chart.points.get(0)).x) && (event2.getX() <= ((DataPoint) chart.points.get(chart.pointCount - 1)).x)) {
			chart.showNoData = false;
			DataPoint hit = chart.getNearestPoint(event2.getX());
			chart.selectedX = event2.getX();
			chart.selectedY = event2.getY();
			if (hit != null) {
				chart.selectedIndex = chart.points.indexOf(hit);
				if (chart.listener != null) {
					chart.listener.onPointSelected(hit);
				}
			}
			chart.selectedPoint = chart.findPointAt(event2.getX());
			chart.tooltipAnchorX = event2.getX();
			chart.tooltipAnchorY = event2.getY();
			chart.invalidate();		
			return true;
		} else if ((event2.getX() > chart.leftMargin) && (event2.getX() < chart.plotWidth)) {
			chart.showNoData = true;
			chart.selectedIndex = -1;
			chart.tooltipAnchorX = event2.getX();
			chart.tooltipAnchorY = event2.getY();
			chart.selectedX = event2.getX();
			chart.selectedY = event2.getY();
			chart.selectedPoint = null;
			chart.invalidate();		
			return true;
		} 
		// Outside both areas the event is not consumed and the selection is left as it was.
		return false;
	}
}
