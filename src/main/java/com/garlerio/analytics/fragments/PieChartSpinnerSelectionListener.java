/*
 * Switches the metrics screen when the user picks a different spinner entry. Positions 2 and 3
 * open the pie chart activity and any other position opens the line chart activity. The position
 * is passed as the "metrics" extra, and the current activity is finished.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garlerio.analytics.metrics.LineChartBaseActivity;
import com.garlerio.analytics.metrics.PieChartBaseActivity;

final class PieChartSpinnerSelectionListener implements
		AdapterView.OnItemSelectedListener {

	private PieChartFragment fragment;

	PieChartSpinnerSelectionListener(PieChartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int aPosition, long id) {
		Intent intent = null;		
		
		// Reselecting the metrics type already on screen does nothing, so the activity is not
		// restarted for it.
		if (this.fragment.metricsType != aPosition) {
			if(aPosition == 2 || aPosition == 3) {
				intent = new Intent(this.fragment.activity, PieChartBaseActivity.class);			
			} else {
				intent = new Intent(this.fragment.activity, LineChartBaseActivity.class);
			}
			
			intent.putExtra("metrics", aPosition);
			this.fragment.activity.startActivity(intent);
			// Finishing this activity keeps the back stack from gathering one screen per switch.
			this.fragment.activity.finish();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
