/*
 * The flag gives the new state, true when custom mode is on.
 */
package com.garlerio.analytics.events;

/**
 * Told when the dashboard's custom mode is switched.
 */
public interface CustomModeListener {

	void onCustomModeChanged(boolean isCustom);
}
