package com.garlerio.analytics.charts;

/**
 * Small helper class for invalidating the chart when run
 */
final class InvalidateRunnable implements Runnable {

	private ChartView	chartView;

	InvalidateRunnable(ChartView chartView) {
		this.chartView = chartView;
	}

	@Override
	public final void run() {
		// invalidate belongs on the UI thread, so this is meant to be posted there.
		chartView.invalidate();
	}
}
