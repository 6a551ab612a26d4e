/*
 * Switches the chart in the selected tab between its graph view and its numeric view, and keeps
 * the fragment's toggle state in step. A click resets the chart cache, flips the showInterval flag
 * and the switch button's selection, then advances the ViewFlipper tagged with the tab's
 * granularity. The shown child decides whether chart info is hidden and which view type is saved
 * for the current metric.
 */
package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ViewFlipper;

import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.charts.NumericLineGraphView;
import com.garlerio.analytics.web.model.Granularity;

/**
 * The listener for switching between numeric view and graph view.
 *
 */
final class LineChartToggleClickListener implements OnClickListener {
	
	private LineChartFragment fragment = null;

	LineChartToggleClickListener(LineChartFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Handler for toggling between numeric and graph view.
	 * 
	 * @param view
	 *            The object that raised the event.
	 */
	public final void onClick(final View view) {
		if (fragment.preferences == null) {
			// The cache is fetched lazily so that the reset below has an instance to act on.
			fragment.preferences = ChartCache.getInstance();
		}
		fragment.preferences.reset();
		fragment.showInterval = !fragment.showInterval;
		if (fragment.numericSwitchButton != null) {
			if (fragment.numericSwitchButton.isSelected()) {
				fragment.numericSwitchButton.setSelected(false);
			} else {
				fragment.numericSwitchButton.setSelected(true);
			}
		}
		ViewFlipper flipper = null;
		// Tabs 0, 1 and 2 map to week, month and year; any other tab index leaves flipper null, so
		// only the flag, the button and the interval visibility change.
		switch (fragment.tabHost.getCurrentTab()) {
			case 0:
				flipper = (ViewFlipper) fragment.tabHost.findViewWithTag(Granularity.WEEK);
				break;
			case 1:
				flipper = (ViewFlipper) fragment.tabHost.findViewWithTag(Granularity.MONTH);
				break;
			case 2:
				flipper = (ViewFlipper) fragment.tabHost.findViewWithTag(Granularity.YEAR);
				break;
		}
		if (flipper != null) {
			flipper.showNext();
			fragment.chartInfoLayout
					.setVisibility(flipper.getCurrentView() instanceof NumericLineGraphView ? View.GONE
							: View.VISIBLE);
			fragment.chartInfoLayout.invalidate();
			// 1 marks the numeric view, 0 the graph view
			if (flipper.getCurrentView() instanceof NumericLineGraphView) {
				fragment.analyticsSettings.setChartViewType(fragment.metricsIndex, 1);
			} else {
				fragment.analyticsSettings.setChartViewType(fragment.metricsIndex, 0);
			}
			if (flipper.getCurrentView() instanceof NumericLineGraphView) {
				fragment.chartIntervalTextBox
						.setText(((NumericLineGraphView) flipper.getCurrentView())
								.getValueText());
			}
		}
		// The interval text and separator follow showInterval even when no flipper was found.
		fragment.chartIntervalTextBox
				.setVisibility(fragment.showInterval ? View.VISIBLE : View.GONE);
		fragment.intervalsSeparator
				.setVisibility(fragment.showInterval ? View.VISIBLE : View.GONE);
	}
}
