/*
 * Static list of DashboardActivity instances acting as CustomModeListeners: attach adds each one
 * once, detach removes it, and notifyCustomMode passes the new mode to every one. An activity
 * stays referenced until it is detached.
 */
package com.garlerio.analytics.events;

import java.util.ArrayList;
import java.util.List;

import com.garlerio.analytics.DashboardActivity;

/**
 * Keeps the tablet dashboards, whose settings pane switches custom mode while they stay in front.
 */
public final class TabletLayoutHelper {

	private static final List<CustomModeListener> listeners = new ArrayList<CustomModeListener>();

	private TabletLayoutHelper() {
	}

	/**
	 * The contains check keeps an activity from being registered twice.
	 */
	public static void attach(DashboardActivity activity) {
		if (!listeners.contains(activity)) {
			listeners.add(activity);
		}
	}

	public static void detach(DashboardActivity activity) {
		listeners.remove(activity);
	}

	public static void notifyCustomMode(boolean isCustom) {
		// Iterating a copy lets a listener detach during its callback without a
		// ConcurrentModificationException.
		for (CustomModeListener listener : new ArrayList<CustomModeListener>(listeners)) {
			listener.onCustomModeChanged(isCustom);
		}
	}
}
