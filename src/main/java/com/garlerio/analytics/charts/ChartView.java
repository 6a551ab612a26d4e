/*
 * Abstract base for animated charts: setSeries copies a ChartSeries into protected fields, and
 * setData, updateData, refresh and redraw each end in the subclass's restart. Subclasses supply
 * reset, restart, startThreads and stopThreads, and they read the fields while drawing. The
 * stopped flag is the signal the animation threads poll, and drawHandler with InvalidateRunnable
 * drives the redraw loop.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;

import java.util.Calendar;
import java.util.List;

/**
 * Base of the animated chart views. Holds the items, total and time range of the current
 * {@code ChartSeries}, the view size and the redraw loop, and restarts the animation whenever the data
 * is set or the chart is shown again.
 */
public abstract class ChartView extends View {
	/**
	 * The {@code ChartItem} instances of the current series, or {@code null} when no series is set.
	 */
	protected List items;
	/**
	 * Sum of the item scores.
	 */
	protected float total;
	/**
	 * Pixel size from the latest onSizeChanged; 0 until the first layout.
	 */
	protected int viewWidth;
	protected int viewHeight;
	protected Calendar startCalendar;
	protected Calendar endCalendar;
	/**
	 * Millisecond bounds of the series, also kept as Calendar copies for date work.
	 */
	protected long startTime;
	protected long endTime;
	/**
	 * Formatted time range of the current series.
	 */
	protected String dateRange;
	/**
	 * Read by the animation threads, which run until it is set.
	 */
	protected volatile boolean stopped = false;
	/**
	 * Handler() binds to the Looper of the thread that constructs the view, so posted redraws run
	 * on that thread.
	 */
	protected Handler drawHandler = new Handler();
	protected Runnable drawRunnable = new InvalidateRunnable(this);

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the items, total and time range of the series, and numbers the items in order with
	 * {@code setPosition}. A {@code null} series leaves no items.
	 *
	 * @param series           {@code ChartSeries} instance to display in this {@code View}
	 */
	public void setSeries(ChartSeries series) {
		if (series != null) {
			items = series.getItems();
			// total is taken from getMaxValue of the series, cast to float.
			total = (float) series.getMaxValue();
			startTime = series.getStartTime();
			endTime = series.getEndTime();
			// New Calendar objects are made on each call, so references a subclass already holds
			// keep the earlier times.
			startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(startTime);
			endCalendar = Calendar.getInstance();
			endCalendar.setTimeInMillis(endTime);
			// Positions follow list order: the first item gets 0 and the third gets 2.
			for (int i = 0; i < items.size(); i++) {
				((ChartItem) items.get(i)).setPosition(i);
			}
		} else {
			// Only items is cleared; total, the times and the calendars keep the previous series'
			// values.
			items = null;
		}
	}

	/**
	 * Sets the initial animation values.
	 */
	protected abstract void reset();

	/**
	 * Restarts the animation and starts the animation threads when they are not running.
	 */
	public abstract void restart();

	public abstract void startThreads();

	/**
	 * Ends the animation threads and clears {@code stopped}, so that threads started later run.
	 */
	public abstract void stopThreads();

	/**
	 * Shows a series, or no data when it is {@code null}, and restarts the animation.
	 */
	public void setData(ChartSeries series) {
		setSeries(series);
		restart();
	}

	/**
	 * Shows the refreshed series and restarts the animation.
	 */
	public void updateData(ChartSeries series) {
		setSeries(series);
		restart();
	}

	/**
	 * Restarts the animation of the current series, when the chart is shown again.
	 */
	public void refresh() {
		restart();
		// invalidate schedules an onDraw in addition to whatever restart does.
		invalidate();
	}

	/**
	 * Restarts the animation of the current series after a pause.
	 */
	public void redraw() {
		restart();
		invalidate();
	}

	/**
	 * While paused, the animation threads end and the redraw loop stops. Resuming is completed by
	 * {@code redraw}.
	 */
	public void setPaused(boolean paused) {
		// Setting stopped lets running threads see the pause, and removeCallbacks drops a redraw
		// already queued. Unpausing only clears the flag and starts nothing.
		stopped = paused;
		if (paused) {
			drawHandler.removeCallbacks(drawRunnable);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
}
