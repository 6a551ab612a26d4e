package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.garlerio.analytics.metrics.LineChartBaseActivity;
import com.garlerio.analytics.metrics.PieChartBaseActivity;

/**
 * Listener for catching the analytics user selection from the spinner.
 *
 */
final class LineChartMetricSelectedListener implements OnItemSelectedListener {

	private LineChartFragment fragment = null;
	
	LineChartMetricSelectedListener(LineChartFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Opens the selected metric in a new activity and finishes the current one,
	 * unless the selected metric is already shown.
	 * 
	 * @param parent
	 *            The spinner object.
	 */
	public final void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinners also report the initial selection, so skipping the index already shown avoids
		// restarting the same metric over and over.
		if (fragment.metricsIndex != position) {
			Intent intent;
			// 2, 3 pie charts that need to be launched in another activity
			if (position != 2 && position != 3) {
				intent = new Intent(fragment.activity,
						LineChartBaseActivity.class);
			} else {
				intent = new Intent(fragment.activity,
						PieChartBaseActivity.class);
			}
			// The position travels as the "metrics" extra and must match the metric order used by
			// the chart activities. Finishing keeps one chart activity on the stack.
			intent.putExtra("metrics", position);
			fragment.startActivity(intent);
			fragment.activity.finish();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing	
	}
}
