/*
 * Holds no state of its own: the flag goes straight to TabletLayoutHelper.notifyCustomMode each
 * time it is set.
 */
package com.garlerio.analytics.tracking;

import com.garlerio.analytics.events.TabletLayoutHelper;

/**
 * Whether the dashboard tiles follow their periods by themselves. Disabled means custom mode is on;
 * a tablet dashboard in front is told at once.
 */
public final class TrackingManager {

	private TrackingManager() {
	}

	public static void setDisabled(boolean disabled) {
		TabletLayoutHelper.notifyCustomMode(disabled);
	}
}
