/*
 * One callback for each refresh outcome, success or failure.
 */
package com.garlerio.analytics.events;

/**
 * Told by DataUpdateRegistry how a data refresh ended.
 */
public interface ChartUpdateListener {

	void onDataUpdateSucceeded();

	void onDataUpdateFailed();
}
