/*
 * Holds a time series as a list of ChartDataPoint together with the date data collection began;
 * prepare rewrites to -1 the points that lie wholly before that date. getPoints returns the stored
 * list itself, so callers see, and can change, the same points that prepare marks.
 */
package com.garlerio.analytics.web.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A time series report: one point a bucket, oldest first.
 */
public final class ChartData extends ReportBase {

	/** Format of the metadata's earliestDataDate. */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final ArrayList points;

	private final String earliestDataDate;

	public ChartData() {
		this(new ArrayList(), null);
	}

	public ChartData(ArrayList points, String earliestDataDate) {
		// A null list becomes an empty one, so addPoint and prepare never meet null.
		this.points = points != null ? points : new ArrayList();
		this.earliestDataDate = earliestDataDate;
	}

	public final List<ChartDataPoint> getPoints() {
		return points;
	}

	public final void addPoint(ChartDataPoint point) {
		points.add(point);
	}

	/**
	 * Marks the buckets that end before data collection began with -1 (no data).
	 */
	public final void prepare() {
		// With no start date, or one that fails to parse below, no point is marked.
		if (earliestDataDate == null) {
			return;
		}
		long earliest;
		try {
			// The date is parsed as the start of that day in the default time zone, which is what
			// SimpleDateFormat uses.
			earliest = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(earliestDataDate).getTime();
		} catch (ParseException e) {
			return;
		}
		// A bucket runs from its own timestamp to the next point's, so point i lies before
		// collection when point i+1 starts at or before the earliest date; the last point has no
		// successor and is never marked. Example: timestamps day1, day2, day3 with earliest = day2
		// marks only day1.
		for (int i = 0; i < points.size() - 1; i++) {
			if (((ChartDataPoint) points.get(i + 1)).getTimestamp() <= earliest) {
				((ChartDataPoint) points.get(i)).setValue(-1);
			}
		}
	}
}
