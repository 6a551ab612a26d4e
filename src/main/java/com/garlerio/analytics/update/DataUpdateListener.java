package com.garlerio.analytics.update;

/**
 * Told by DataUpdateRegistry how a data refresh ended: onDataUpdated on success, onDataRefreshed
 * on failure.
 */
public interface DataUpdateListener {

	void onDataUpdated();

	void onDataRefreshed();
}
