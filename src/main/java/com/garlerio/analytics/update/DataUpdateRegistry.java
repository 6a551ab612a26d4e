/*
 * Keeps a static list of listeners and sends every refresh outcome to them. All the public notify
 * methods reduce to one private dispatch that takes a success flag. An object is called once for
 * each listener interface it implements, so an object that implements several of them hears one
 * outcome several times.
 */
package com.garlerio.analytics.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens how a refresh of the data ended. Used on the UI thread only.
 */
public final class DataUpdateRegistry {

	/**
	 * Typed as Object because an entry may implement this package's ChartUpdateListener, the
	 * events package's one, DataUpdateListener, or several of these; an object implementing none
	 * is kept but never called.
	 */
	private static final List<Object> listeners = new ArrayList<Object>();

	private DataUpdateRegistry() {
	}

	public static void register(Object listener) {
		// An object already in the list, judged by equals, is not added again, so registering
		// twice still gives one call per interface.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void unregister(Object listener) {
		listeners.remove(listener);
	}

	public static void notifySucceeded() {
		notifyAll(true);
	}

	public static void notifyFailed() {
		notifyAll(false);
	}

	public static void notifySuccess() {
		notifyAll(true);
	}

	public static void notifyFailure() {
		notifyAll(false);
	}

	public static void onUpdateSucceeded() {
		notifyAll(true);
	}

	public static void onUpdateFailed() {
		notifyAll(false);
	}

	public static void notifyRefreshDone() {
		notifyAll(true);
	}

	public static void notifyRefreshFailed() {
		notifyAll(false);
	}

	private static void notifyAll(boolean succeeded) {
		// Iterates a copy, so a listener can register or unregister during its callback without a
		// ConcurrentModificationException; such a change takes effect from the next notification.
		for (Object listener : new ArrayList<Object>(listeners)) {
			// The fully qualified name is needed because the events package's ChartUpdateListener
			// has the same simple name as this package's, which the next check uses.
			if (listener instanceof com.garlerio.analytics.events.ChartUpdateListener) {
				com.garlerio.analytics.events.ChartUpdateListener l = (com.garlerio.analytics.events.ChartUpdateListener) listener;
				if (succeeded) {
					l.onDataUpdateSucceeded();
				} else {
					l.onDataUpdateFailed();
				}
			}
			if (listener instanceof ChartUpdateListener) {
				if (succeeded) {
					((ChartUpdateListener) listener).refreshChart();
				} else {
					((ChartUpdateListener) listener).onDataUpdateFailed();
				}
			}
			if (listener instanceof DataUpdateListener) {
				if (succeeded) {
					((DataUpdateListener) listener).onDataUpdated();
				} else {
					((DataUpdateListener) listener).onDataUpdateFailed();
				}
			}
		}
	}
}
