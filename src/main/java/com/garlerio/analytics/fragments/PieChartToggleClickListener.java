/*
 * Click handler that flips the pie fragment between its chart and numeric faces. It records the
 * toggle in ChartCache, flips the fragment's flag and switch, finds the current tab's ViewFlipper
 * by its granularity tag and advances it with an animation. It then refreshes the face now shown,
 * sets the cursor and info views to match, stores the view type for the metric, and finally syncs
 * the flipper of every tab.
 */
package com.garlerio.analytics.fragments;

import android.view.View;
import android.widget.ViewFlipper;

import com.garlerio.analytics.R;
import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.charts.ChartContainerView;
import com.garlerio.analytics.charts.ChartView;
import com.garlerio.analytics.charts.NumericPieChartView;
import com.garlerio.analytics.web.model.Granularity;

/**
 * Toggles the current tab between the pie chart and the numeric view and stores the chosen display
 * mode.
 */
final class PieChartToggleClickListener implements View.OnClickListener {

	private PieChartFragment fragment;

	PieChartToggleClickListener(PieChartFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View aView) {
		ViewFlipper currentFlipper = null;
		
		// userSettings is taken from the ChartCache singleton on first use, before the toggle is
		// recorded.
		if(this.fragment.userSettings == null) {
			this.fragment.userSettings = ChartCache.getInstance();
		}
		// onDisplayToggled only raises a stored counter, and it runs even when no flipper is found
		// below.
		this.fragment.userSettings.onDisplayToggled();
		// The flag and the switch are each flipped, so they stay in step only if they started in
		// step.
		this.fragment.numGraphicSelected = !this.fragment.numGraphicSelected;
		if (this.fragment.numGraphicSwitch != null) {
			if (this.fragment.numGraphicSwitch.isSelected()) {
				this.fragment.numGraphicSwitch.setSelected(false);
			} else {
				this.fragment.numGraphicSwitch.setSelected(true);
			}
		}

		// Tab 0 is week, 1 month and 2 year. Any other index leaves the flipper null, and the flip
		// is skipped.
		switch (this.fragment.tabHost.getCurrentTab()) {
		case 0:
			currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.WEEK);
			break;
		case 1:
			currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.MONTH);
			break;
		case 2:
			currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.YEAR);
			break;
		default:
			currentFlipper = null;
			break;
		}

		if (currentFlipper != null) {
			// A grow/shrink pair animates the swap between faces.
			currentFlipper.setInAnimation(this.fragment.activity, R.anim.grow_from_middle);
			currentFlipper.setOutAnimation(this.fragment.activity, R.anim.shrink_to_middle);
			// showNext wraps from the last child back to the first, so with two children each
			// click alternates.
			currentFlipper.showNext();
			// On tablets the current view is cast to ChartContainerView whichever child is shown,
			// and the cursor and info stay visible because the container shows pie and list
			// together.
			if (this.fragment.isTablet) {
				((ChartContainerView) currentFlipper.getCurrentView()).refresh();
				this.fragment.cursorImage.setVisibility(View.VISIBLE);
				this.fragment.chartInfoLayout.setVisibility(View.VISIBLE);
				this.fragment.cursorShadowImage.setVisibility(View.VISIBLE);
				// Tablets always store display mode 0 for this metric. On phones child 0 stores 0
				// and child 1 stores 1.
				this.fragment.appSettings.setChartViewType(this.fragment.metricsType, 0);
			} else {
				// Phone flippers are cast as a ChartView at child 0 and a NumericPieChartView at
				// child 1; any other child matches neither branch and leaves the stored mode
				// unchanged.
				if (currentFlipper.getDisplayedChild() == 0) {
					((ChartView) currentFlipper.getCurrentView()).refresh();
					this.fragment.cursorImage.setVisibility(View.VISIBLE);
					this.fragment.chartInfoLayout.setVisibility(View.VISIBLE);
					this.fragment.cursorShadowImage.setVisibility(View.VISIBLE);
					this.fragment.appSettings.setChartViewType(this.fragment.metricsType, 0);
				} else if (currentFlipper.getDisplayedChild() == 1) {
					((NumericPieChartView) currentFlipper.getCurrentView()).updateDateRange();
					// The cursor, its shadow and the info box are hidden while the list face
					// shows, and the branch above makes them visible again.
					this.fragment.cursorImage.setVisibility(View.GONE);
					this.fragment.cursorShadowImage.setVisibility(View.GONE);
					this.fragment.chartInfoLayout.setVisibility(View.GONE);
					this.fragment.appSettings.setChartViewType(this.fragment.metricsType, 1);
				}
			}
		}

    	// All three flippers are passed to syncFlipperState, not only the one on the current tab.
    	currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.WEEK);
		// findViewWithTag can return null for a tab without a flipper; syncFlipperState receives
		// that value as it is.
		PieChartFragment.syncFlipperState(this.fragment, currentFlipper);
		currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.MONTH);
		PieChartFragment.syncFlipperState(this.fragment, currentFlipper);
		currentFlipper = (ViewFlipper) this.fragment.tabHost.findViewWithTag(Granularity.YEAR);
		PieChartFragment.syncFlipperState(this.fragment, currentFlipper);
	}
}
