/*
 * Keeps the single live dashboard as a SignOutListener in a static field. The dashboard registers
 * and unregisters itself through clean, and clearSession hands the sign-out to it. clear first
 * ends the backend session and drops the stored credentials, then does the same hand-off.
 */
package com.garlerio.analytics.session;

import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.events.SignOutListener;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

/**
 * Keeps the live dashboard, so that signing out closes it even when another screen is in front.
 */
public final class SessionCleaner {

	private static SignOutListener dashboard;

	private SessionCleaner() {
	}

	/**
	 * Registers the dashboard, or forgets it when it is finishing (called from its onDestroy).
	 */
	public static void clean(DashboardActivity activity) {
		if (!activity.isFinishing()) {
			dashboard = activity;
		} else if (dashboard == activity) {
			dashboard = null;
		}
	}

	/**
	 * The user chose to log out after a failed first load: ends the backend session and forgets the
	 * stored credentials. Runs off the UI thread.
	 */
	public static void clear() {
		BackendService.getInstance().logout();
		AppPreferences.getInstance().clearCredentials();
		clearSession();
	}

	/** The user signed out. */
	public static void clearSession() {
		if (dashboard != null) {
			// The field is cleared before onSignOut runs, so a clearSession called from inside the
			// listener, or later, finds null and does nothing; each registration is told at most
			// once.
			SignOutListener listener = dashboard;
			dashboard = null;
			listener.onSignOut();
		}
	}
}
