/*
 * Neither method takes arguments, so a listener learns only the outcome and has to read any new
 * data itself.
 */
package com.garlerio.analytics.update;

/**
 * Told by DataUpdateRegistry how a data refresh ended: refreshChart on success, onDataUpdateFailed
 * on failure.
 */
public interface ChartUpdateListener {

	void refreshChart();

	void onDataUpdateFailed();
}
