/*
 * A serializable time series bucket with a fixed start time and a value that only this package can
 * change; ChartData.prepare uses that to write -1.
 */
package com.garlerio.analytics.web.model.report;

import java.io.Serializable;

/**
 * One bucket of a time series: its start and its count; -1 means no data.
 */
public final class ChartDataPoint implements Serializable {

	private final long timestamp;

	private double value;

	public ChartDataPoint(long timestamp, double count) {
		this.timestamp = timestamp;
		this.value = count;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final double getValue() {
		return value;
	}

	final void setValue(double value) {
		this.value = value;
	}
}
