/*
 * Application object that publishes itself through a static accessor once onCreate runs, records
 * one rating visit per process start, and lazily caches the shared preferences singleton.
 */
package com.garlerio.analytics;

import android.app.Application;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.rating.RatingModel;

public class AnalyticsApplication extends Application {
	private AppPreferences analyticsSettings;
	private static AnalyticsApplication instance;

	public static AnalyticsApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	public final AppPreferences getSettings() {
		if (analyticsSettings == null) {
			analyticsSettings = AppPreferences.getInstance();
		}
		return analyticsSettings;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		final RatingModel ratingModel = RatingModel.getInstance();
		ratingModel.recordVisit();
	}
}
