/*
 * Serializable holder for one chart's item list, with the time range it covers and its largest
 * value; InsightsManager stores whole instances in preferences and reads them back.
 */
package com.garlerio.analytics.charts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ChartSeries implements Serializable {

	/** Beginning of range of data as java epoch time */
	private long startTime;

	/** End of range of data as java epoch time */
	private long endTime;

	private double maxValue;

	/**
	 * Stays null until setLabels is called.
	 */
	private List labels;

	/**
	 * Starts as an empty list; setItems replaces the reference with the list it is given rather
	 * than copying it.
	 */
	private List items = new ArrayList();

	public final double getMaxValue() {
		return maxValue;
	}

	public final void setMaxValue(final double maxValue) {
		this.maxValue = maxValue;
	}

	public ChartSeries() {
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	public final List getItems() {
		return this.items;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final void setLabels(List labels) {
		this.labels = labels;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final List getLabels() {
		return this.labels;
	}

}
