/*
 * Hosts the pie chart fragment and passes configuration changes, onStart, onStop, the back key and
 * new intents on to it. Its options menu offers refresh, settings and sign-out, which work as in
 * the line chart activity through a background task, a posted toast and a posted sign-out dialog
 * runnable. A fourth item with id 3 is also added. A new intent resets the fragment's metrics type
 * and rebuilds its views.
 */
package com.garlerio.analytics.metrics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.SettingsActivity;
import com.garlerio.analytics.SignOutDialog;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.fragments.PieChartFragment;

public class PieChartBaseActivity extends AnalyticsBaseActivity {

	private Handler handler;
	private PieChartFragment chartFragment;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Forwards the change so the fragment can re-lay out the chart.
		chartFragment.onConfigurationChanged(newConfig);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.init();
        setContentView(R.layout.chart);
        handler = new Handler();
        signOutDialog = new SignOutDialog(this);
        chartFragment = (PieChartFragment) getSupportFragmentManager().findFragmentById(R.id.chart_frag);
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
		// Item 3 has no case in onOptionsItemSelected, so selecting it goes to the default branch
		// and the superclass handler.
		menu.add(0, 3, 0,
				"Show HotMaps");
	     
	    return true;
}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;

		// The fragment gets first chance at every key code; if it consumes the key, true is
		// returned and the activity's default handling, such as closing on back, is skipped.
		if (!chartFragment.handleBackKey(keyCode)) {
			retVal = super.onKeyDown(keyCode, event);
		} else {
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the "metrics" extra as an int, with -1 when it is absent, before initViews
		// rebuilds the fragment for that type.
		chartFragment.setMetricsType(intent.getIntExtra("metrics", -1));
		chartFragment.initViews();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case 0:
			(new RefreshPieChartTask(this)).execute();
			handler.post(new PieChartRefreshToast(this));
			break;

		case 1:
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		case 2:
			handler.post(new PieChartDialogRunnable(this));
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
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's onStart runs after the activity's own.
		chartFragment.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		chartFragment.onStop();
	}
	
}
