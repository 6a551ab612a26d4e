/*
 * Neither callback takes arguments, so an implementation learns only whether the refresh worked
 * and reads the data itself.
 */
package com.garlerio.analytics.update;

/**
 * Told by DataUpdateRegistry how a data refresh ended: onDataUpdated on success,
 * onDataUpdateFailed on failure.
 */
public interface DataUpdateListener {

	void onDataUpdated();

	void onDataUpdateFailed();
}
