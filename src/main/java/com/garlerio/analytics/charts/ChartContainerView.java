/*
 * Tablet container that inflates the chart layout into itself and passes refreshes on to a pie
 * view and a numeric list view. Both views must be handed in through the setters before setupViews
 * or refresh is called, since those dereference them.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garlerio.analytics.R;

/**
 * Tablet pie chart tab content: inflates its own layout, which holds the info box, the pie and the
 * numeric list side by side. pieChartView and numericPieChartView stay null until their setters are
 * called.
 */
public final class ChartContainerView extends LinearLayout {

	private PieChartView pieChartView;
	private NumericPieChartView numericPieChartView;

	public ChartContainerView(Context context) {
		super(context);

		// getSystemService returns Object, so the cast to LayoutInflater is needed.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated views as children of this layout.
		li.inflate(R.layout.chart_container_layout, this, true);
	}

	public final void setPieChartView(PieChartView pieChartView) {
		this.pieChartView = pieChartView;
	}

	public final PieChartView getPieChartView() {
		return pieChartView;
	}

	public final void setNumericPieChartView(NumericPieChartView numericPieChartView) {
		this.numericPieChartView = numericPieChartView;
	}

	public final NumericPieChartView getNumericPieChartView() {
		return numericPieChartView;
	}

	/**
	 * Starts the pie and shows the list's dates, which also applies a pending switch to the
	 * "others" entries.
	 */
	public final void setupViews() {
		refresh();
	}

	/**
	 * Restarts the pie, whose animation threads and drawing start through RestartThreadsRunnable,
	 * and refreshes the list's dates.
	 */
	public final void refresh() {
		// The pie restarts before the list updates its date range; either call throws
		// NullPointerException if its setter was never called.
		pieChartView.refresh();
		numericPieChartView.updateDateRange();
	}
}
