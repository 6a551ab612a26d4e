/*
 * A static facade over android.util.Log with one fixed tag. Because the no-argument calls have
 * empty bodies, adding or removing them never changes the log output.
 */
package com.garlerio.analytics.util;

import android.util.Log;

/**
 * The app's trace points. Only debug(String) carries a message; the other calls mark a place in
 * the code and write nothing.
 */
public final class Logger {

	/**
	 * Every debug(String) line appears under this tag, so a log filter on it selects the app's
	 * output.
	 */
	private static final String TAG = "Analytics";

	private Logger() {
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void log() {
	}

	public static void debug() {
	}

	public static void info() {
	}

	public static void warn() {
	}

	public static void logCall() {
	}

	public static void logCheckpoint() {
	}

	public static void logDisabled() {
	}

	public static void logNoData() {
	}

	public static void d() {
	}

	public static void e() {
	}

	public static void trace() {
	}

	public static void init() {
	}

	public static void flush() {
	}

	public static void trimLogs() {
	}
}
