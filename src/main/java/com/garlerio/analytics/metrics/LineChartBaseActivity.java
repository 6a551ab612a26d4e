/*
 * Hosts the line chart fragment and an options menu with refresh, settings and sign-out entries.
 * Menu ids 0, 1 and 2 link onCreateOptionsMenu to onOptionsItemSelected. Refresh starts a
 * background task and posts a toast through the handler. Sign-out posts a runnable that shows
 * signOutDialog. onResume and onStop are passed on to the fragment.
 */
package com.garlerio.analytics.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.SettingsActivity;
import com.garlerio.analytics.SignOutDialog;
import com.garlerio.analytics.fragments.LineChartFragment;
import com.garlerio.analytics.preferences.AppPreferences;

public class LineChartBaseActivity extends AnalyticsBaseActivity {

	private Handler handler;
	private LineChartFragment chartFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_chart_base_layout);
		// Only called; the returned instance is not kept.
		AppPreferences.getInstance();
		handler = new Handler();
		// LineChartDialogRunnable reads this field, so it must be set before the menu is used.
		signOutDialog = new SignOutDialog(this);
		// The fragment is looked up in the layout set above, so setContentView must come first.
		chartFragment = (LineChartFragment) getSupportFragmentManager().findFragmentById(R.id.line_chart_frag);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(0, 0, 0,
				R.string.dashboard_options_menu_refresh_label);
		refreshItem.setIcon(R.drawable.options_menu_refresh);

		MenuItem settingsItem = menu.add(0, 1, 0,
				R.string.dashboard_options_menu_settings_label);
		settingsItem.setIcon(R.drawable.options_menu_settings);

		MenuItem exitItem = menu.add(0, 2, 0,
				R.string.dashboard_options_menu_signout_label);
		exitItem.setIcon(R.drawable.options_menu_sign_out);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case 0:
			(new RefreshLineChartTask(this)).execute();
			handler.post(new LineChartRefreshToast(this));
			break;

		case 1:
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		case 2:
			handler.post(new LineChartDialogRunnable(this));
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment field is used here without a null check, so the layout must contain
		// line_chart_frag.
		this.chartFragment.onResume();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.chartFragment.onStop();
	}

}
