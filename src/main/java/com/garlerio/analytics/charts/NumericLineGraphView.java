/*
 * ListView showing a line chart's points as rows: setChartData puts in a new LineChartAdapter and
 * caches a formatted date range that all three text getters return.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garlerio.analytics.web.model.report.ChartData;

/**
 * The numeric face of a line chart: lists each point's date and count through LineChartAdapter and
 * keeps the series' date interval for the interval text box.
 */
public class NumericLineGraphView extends ListView {

	/**
	 * Kept for the adapter and DateUtils, which need a Context after construction.
	 */
	Context context;

	private CharSequence intervalText;

	public NumericLineGraphView(Context context) {
		super(context);
		this.context = context;
	}

	public NumericLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * null keeps the current rows and interval. The interval is the series' start and end, formatted
	 * with DateUtils as NumericPieChartView.updateDateRange does.
	 */
	public final void setChartData(ChartData data) {
		if (data != null) {
			setAdapter(new LineChartAdapter(this, context, data));
			// A null divider removes the line drawn between rows.
			setDivider(null);
			// Flags 0 asks DateUtils for its default formatting of the two timestamps.
			intervalText = DateUtils.formatDateRange(context, data.getStartTimestamp(),
					data.getEndTimestamp(), 0);
		}
	}

	/**
	 * null until a non-null series has been set.
	 */
	public final CharSequence getIntervalText() {
		return intervalText;
	}

	/* same text as getIntervalText */
	public final CharSequence getSummaryText() {
		return intervalText;
	}

	/* same text as getIntervalText */
	public final CharSequence getValueText() {
		return intervalText;
	}
}
