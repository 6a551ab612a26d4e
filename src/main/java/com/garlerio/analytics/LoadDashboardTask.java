package com.garlerio.analytics;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.garlerio.analytics.session.SessionCleaner;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

/**
 * Refreshes data in the background until InsightsManager reports complete. After every three
 * failed attempts it blocks on a retry/logout dialog.
 */
final class LoadDashboardTask extends AsyncTask<Object, Object, Void> {
	final TutorialActivityPager pager;

	/**
	 * A constructor that gets pager activity
	 * 
	 * @param activity
	 */
	LoadDashboardTask(final TutorialActivityPager activity) {
		this.pager = activity;
	}

	// Attempt counter; the dialog buttons reset it to 0 (retry) or set it to
	// -1 (logout).
	int result = 0;

	// An object to lock on while waiting for dialog's positive or negative
	// button click
	Object lock = new Object();

	private final Void runChecks() {
		AppPreferences.getInstance().getUsername();
		final InsightsManager insightsManager = InsightsManager
				.getInstance(pager);

		while (!insightsManager.isComplete()) {
			// Example: refreshes run with result 0, 1, 2. If data is still incomplete when result
			// reaches 3, the dialog is shown before a fourth attempt.
			if (result == 3) {
				// We use a Handler to obtain this activity's UI thread in order
				// to create a dialog.
				pager.dialogHandler.post(new ShowLoginDialogRunnable(this));
				try {
					// Going to sleep and will be waken up by positive (retry)
					// or negative (logout) button click on a dialog.
					synchronized (lock) {
						// Woken by notifyAll from a dialog button, which sets result first: -1
						// means logout, 0 means retry.
						lock.wait();
					}
				}
				catch (final InterruptedException e1) {
					e1.printStackTrace();
				}

				// If user pressed logout button, we clear the session and go
				// back to login screen.
				if (result == -1) {
					SessionCleaner.clear();
					final Intent intent = new Intent(pager, LoginActivity.class);
					pager.startActivity(intent);
					pager.finish();
					return null;
				}

				// User has pressed retry button, so let's reset counter and try
				// one more time.
				result = 0;

				// Dismiss the dialog before trying again.
				if (pager.dialog != null) {
					if (pager.dialog.getDialog() != null
							&& pager.dialog.getDialog().isShowing()) {
						pager.dialog.getDialog().dismiss();
					}
				}
			}

			insightsManager.forceRefresh();
			BackendService.getInstance().getMandator();
			// Counts attempts since the start or the last retry.
			result++;
		}

		return null;
	}

	@Override
	protected final Void doInBackground(final Object... params) {
		return this.runChecks();
	}

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after the checks, including the logout path, and swaps the
		// progress views for the continue button.
		if (pager.progressBar != null) {
			pager.progressBar.setVisibility(View.GONE);
		}
		if (pager.loadingButton != null) {
			pager.loadingButton.setVisibility(View.GONE);
		}

		if (pager.continueButton != null) {
			pager.continueButton.setVisibility(View.VISIBLE);
		}

		// The pager advances only if it is still flagged as loading when the checks end.
		if (pager.isLoading) {
			pager.showPager();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Shows the progress views before the background work starts. onPostExecute hides them
		// again.
		pager.progressBar.setVisibility(View.VISIBLE);
		pager.loadingButton.setVisibility(View.VISIBLE);
	}

}
