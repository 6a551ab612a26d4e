/*
 * An abstract serializable base that ChartData and ReportWithEntries extend. It holds a start
 * timestamp, an end timestamp and a total as plain mutable fields, all 0 until set. The final
 * accessors stop subclasses from changing how these fields are read or written.
 */
package com.garlerio.analytics.web.model.report;

import java.io.Serializable;

/**
 * Fields every report of the backend carries: its time range and its total.
 */
public abstract class ReportBase implements Serializable {

	private long startTimestamp;

	private long endTimestamp;

	private double total;

	public final long getStartTimestamp() {
		return startTimestamp;
	}

	public final void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public final long getEndTimestamp() {
		return endTimestamp;
	}

	public final void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public final double getTotal() {
		return total;
	}

	public final void setTotal(double total) {
		this.total = total;
	}
}
