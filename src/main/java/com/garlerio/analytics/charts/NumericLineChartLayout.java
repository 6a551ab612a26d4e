/*
 * Inflates the numeric line-chart layout straight into this LinearLayout when it is built. It
 * keeps references to a line chart and a numeric graph, but it never looks them up itself: each
 * getter returns null until a caller has passed the matching view to its setter.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garlerio.analytics.R;

public final class NumericLineChartLayout extends LinearLayout {

	private LineChartView lineChart;
	private NumericLineGraphView numericGraph;

	public NumericLineChartLayout(Context context) {
		super(context);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.line_chart_graph_numeric_view, this, true);
	}

	public final LineChartView getLineChart() {
		return lineChart;
	}

	public final void setLineChart(LineChartView lineChart) {
		this.lineChart = lineChart;
	}

	/* numeric graph view */
	public final void setNumericGraph(NumericLineGraphView numericGraph) {
		this.numericGraph = numericGraph;
	}

	public final NumericLineGraphView getNumericGraph() {
		return numericGraph;
	}
}
