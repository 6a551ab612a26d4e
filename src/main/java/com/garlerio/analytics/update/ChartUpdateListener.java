package com.garlerio.analytics.update;

/**
 * Told by DataUpdateRegistry how a data refresh ended: refreshChart on success, onDataUpdated on
 * failure.
 */
public interface ChartUpdateListener {

	void refreshChart();

	void onDataUpdated();
}
