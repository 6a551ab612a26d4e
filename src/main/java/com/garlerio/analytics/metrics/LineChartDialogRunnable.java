/*
 * Shows the activity's sign-out dialog when run; the sign-out menu item posts it through the
 * activity's handler.
 */
package com.garlerio.analytics.metrics;

final class LineChartDialogRunnable implements Runnable {

		private LineChartBaseActivity activity;
		
		LineChartDialogRunnable(final LineChartBaseActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public final void run() {
			activity.signOutDialog.show();
		}
	}
