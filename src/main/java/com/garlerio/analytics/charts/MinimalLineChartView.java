/*
 * Dashboard tile chart of ChartData: setData stores the series and requests a redraw, onDraw
 * scales the points to fit the view, and the getters work out the tile's headline numbers and date
 * from the same data.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateUtils;
import android.view.View;

import com.garlerio.analytics.R;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ChartDataPoint;

import java.util.List;

/**
 * Small line chart of one time series for a dashboard tile. It also gives the tile its headline:
 * the report's total for the period, or the last day's value of a WEEK series. Points of -1 (no
 * data) are not drawn, and a value of -1 means there is nothing to show.
 */
public final class MinimalLineChartView extends View {

	private ChartData data;
	private Granularity granularity;

	private Paint linePaint;

	public MinimalLineChartView(Context context) {
		super(context);

		// The Paint is built once and reused by every onDraw.
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getResources().getColor(R.color.linechart_line_color));
		linePaint.setStrokeWidth(getResources().getDimension(R.dimen.line_thickness));
	}

	public final void setGranularity(Granularity granularity) {
		this.granularity = granularity;
	}

	/**
	 * A null series (not loaded yet) draws nothing and gives -1 values.
	 */
	public final void setData(ChartData data) {
		this.data = data;
		invalidate();
	}

	/**
	 * -1 when nothing is set; otherwise getTotal of the data, not a sum over the points.
	 */
	public final double getPeriodValue() {
		if (data == null) {
			return -1;
		}
		return data.getTotal();
	}

	public final double getLastDayValue() {
		// An unset series and an empty point list both give -1, so callers can't tell them apart.
		if (data == null || data.getPoints().size() == 0) {
			return -1;
		}
		List<ChartDataPoint> points = data.getPoints();
		return points.get(points.size() - 1).getValue();
	}

	/**
	 * Weekday and date of the last point; "" without points.
	 */
	public final String getLastDayLabel() {
		if (data == null || data.getPoints().size() == 0) {
			return "";
		}
		List<ChartDataPoint> points = data.getPoints();
		return DateUtils.formatDateTime(getContext(), points.get(points.size() - 1).getTimestamp(),
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With fewer than two points, stepX would divide by zero, so nothing is drawn.
		if (data == null || data.getPoints().size() < 2) {
			return;
		}
		List<ChartDataPoint> points = data.getPoints();

		// max starts at 0, so negative gaps never raise it; an all-gap or all-zero series uses 1
		// so the division below stays defined.
		double max = 0;
		for (ChartDataPoint point : points) {
			max = Math.max(max, point.getValue());
		}
		if (max <= 0) {
			max = 1;
		}

		// The stroke is kept inside the view; a gap of -1 points breaks the line.
		float inset = linePaint.getStrokeWidth();
		// Example: width 100, inset 2 and five points give stepX 24, so x is 2, 26, 50, 74 and 98.
		float stepX = (getWidth() - 2 * inset) / (points.size() - 1);
		float plotHeight = getHeight() - 2 * inset;
		Path path = new Path();
		boolean drawing = false;
		for (int i = 0; i < points.size(); i++) {
			double value = points.get(i).getValue();
			if (value < 0) {
				drawing = false;
				continue;
			}
			float x = inset + i * stepX;
			// Canvas y grows downward, so the max sits at the top inset and 0 at the bottom:
			// height 54, inset 2, max 10 and value 5 give y = 2 + 50 - 25 = 27.
			float y = inset + plotHeight - (float) (value / max) * plotHeight;
			if (drawing) {
				path.lineTo(x, y);
			} else {
				// After a gap, moveTo starts a new segment instead of joining across the missing
				// point.
				path.moveTo(x, y);
				drawing = true;
			}
		}
		canvas.drawPath(path, linePaint);
	}
}
