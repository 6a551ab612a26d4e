/*
 * Base activity shared by the app's screens: it locks phones to portrait, owns the sign-out and
 * rating dialogs, and carries them across activity recreation. While resumed it is registered with
 * RatingManager, whose onRatingReady callback schedules the rating dialog two seconds later on a
 * Handler created in onCreate. On save, any open dialog is dismissed and boolean keys record which
 * one was up; restore then re-opens the matching dialog.
 */
package com.garlerio.analytics;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.garlerio.analytics.rating.RatingDialog;
import com.garlerio.analytics.rating.RatingListener;
import com.garlerio.analytics.rating.RatingManager;

public class AnalyticsBaseActivity extends FragmentActivity implements RatingListener {
	public SignOutDialog signOutDialog;
	protected RatingDialog rateDialog;
	private Handler handler;

	/**
	 * On API 13 and later, tablet means a smallest width of at least 600 dp, read by reflection.
	 * On API 11 and 12 it means an extra-large screen layout. Older versions and any reflection
	 * failure give false.
	 */
	public static boolean isTablet(Context context) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				android.content.res.Configuration conf = context.getResources().getConfiguration();
				return (conf.getClass().getDeclaredField("smallestScreenWidthDp").getInt(conf) >= 600);
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.content.res.Configuration conf = context.getResources().getConfiguration();
				try {
					java.lang.reflect.Method m = conf.getClass().getMethod("isLayoutSizeAtLeast", int.class);
					return (Boolean) m.invoke(conf, android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE);
				} catch (Exception ignored) {
					return false;
				}
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	public final void showSignOutDialog() {
		signOutDialog = new SignOutDialog(this);
		signOutDialog.show();
	}
	
	/**
	 * Builds the dialog now but shows it from a posted runnable, and the guard skips creation
	 * while an existing dialog is showing. Needs handler, so onCreate must have run.
	 */
	private void showRateDialog(boolean showSettings) {
		if (rateDialog == null || !rateDialog.isShowing()) {
			if (showSettings) {
				rateDialog = new RatingDialog(this, (byte) 0);
			} else {
				rateDialog = new RatingDialog(this);
			}
			handler.post(new ShowRateDialogRunnable(this));
		}
	}
	
	public final void setRateDialog(RatingDialog rateDialog) {
		this.rateDialog = rateDialog;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// Created here, so onRatingReady and showRateDialog must not run before onCreate.
		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground and removed again in onPause, so only the
		// resumed activity reacts to a ready rating.
		RatingManager.addListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RatingManager.removeListener(this);
	}
	
	@Override public final void onRatingReady() {
		handler.postDelayed(new OpenRatingDialogRunnable(this), 2000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Open dialogs are dismissed before the activity is torn down and are re-created from
		// these flags in onRestoreInstanceState.
		if (signOutDialog != null && signOutDialog.isShowing()) {
			signOutDialog.dismiss();
			outState.putBoolean("alertSignOutShown", true);
		} else {
			outState.putBoolean("alertSignOutShown", false);
		}
		if (rateDialog != null && rateDialog.isShowing()) {
			rateDialog.dismiss();
			// At most one rate flag is true. A dialog with the settings option is saved as manual
			// and restored through showRateDialog(true); any other is saved as the plain rating
			// dialog.
			if (rateDialog.hasSettingsOption()) {
				outState.putBoolean("alertManualRateShown", true);
				outState.putBoolean("alertRateShown", false);
			} else {
				outState.putBoolean("alertRateShown", true);
				outState.putBoolean("alertManualRateShown", false);
			}
		} else {
			outState.putBoolean("alertRateShown", false);
			outState.putBoolean("alertManualRateShown", false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onSaveInstanceState writes every key, so each branch re-opens only the dialog that was
		// open when state was saved.
		if (savedInstanceState != null && savedInstanceState.getBoolean("alertSignOutShown", true)) {
			showSignOutDialog();
		}
		if (savedInstanceState != null && savedInstanceState.getBoolean("alertRateShown", true)) {
			showRateDialog(false);
		}
		if (savedInstanceState != null && savedInstanceState.getBoolean("alertManualRateShown", true)) {
			showRateDialog(true);
		}
	}
	
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isTablet(this)) {
        }
    }
}
