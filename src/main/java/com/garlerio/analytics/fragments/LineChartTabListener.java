/*
 * Reacts to a tab change on the line chart fragment. On phones it first makes the current
 * flipper's chart or numeric view match the numeric switch. It then slides the tab content while
 * the numeric view is showing, marks the chosen tab's divider and refreshes the selection readout
 * or interval text. It reads and writes the fragment's state directly, and lastTab and
 * currentTabView persist between calls so the slide direction can be worked out. The tab host must
 * already report the new tab when this runs, since getCurrentTab and getCurrentView are read as
 * the destination.
 */
package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.DataPoint;
import com.garlerio.analytics.charts.LineChartView;
import com.garlerio.analytics.charts.NumericLineChartLayout;
import com.garlerio.analytics.charts.NumericLineGraphView;

final class LineChartTabListener implements TabHost.OnTabChangeListener {
	
	private LineChartFragment fragment;

	LineChartTabListener(LineChartFragment fragment) {
		this.fragment = fragment;		
	}
	
	public final void onTabChanged(final String aTabId) {
		View tab = null;
	    ViewFlipper flipper = null;
	    DataPoint point = null;		
		
		// All dividers are hidden first so that only the new tab's divider is visible at the end.
		this.fragment.hideTabDividers();
        flipper = this.fragment.getCurrentFlipper();
        if(!this.fragment.isTablet) {
	        // Phones only: when the switch state and the visible view disagree, the flipper
	        // advances so they match, with animations cleared so the flip is instant.
	        if (this.fragment.numericSwitchButton != null && this.fragment.numericSwitchButton.isSelected() && flipper.getCurrentView() instanceof LineChartView) {
	        	flipper.setOutAnimation(null);
	    		flipper.setInAnimation(null);
	    		flipper.showNext();        		
	        } else if (this.fragment.numericSwitchButton != null && !this.fragment.numericSwitchButton.isSelected() && flipper.getCurrentView() instanceof NumericLineGraphView) {
	    		flipper.setOutAnimation(null);
	    		flipper.setInAnimation(null);
	        	flipper.showNext();
	    		((LineChartView) flipper.getChildAt(0)).startScroll();
	    		// After flipping back to the line chart, its current selection is shown again.
	    		point = ((LineChartView) flipper.getCurrentView()).getSelectedPoint();
	        	this.fragment.showSelection(point);	        	
	        }
        }
		// The slide runs only while the numeric view is showing. lastTab holds the previous
		// tab: 0→1, 1→2 and 2→0 slide left; 1→0, 2→1 and 0→2 slide right.
		if(flipper.getCurrentView() instanceof NumericLineGraphView) {
			View nextView = this.fragment.tabHost.getCurrentView();
			// Moving forward (including the wrap from the last tab to the first) slides to the left
			if ((this.fragment.tabHost.getCurrentTab() > this.fragment.lastTab && !(this.fragment.tabHost.getCurrentTab() == 2 && this.fragment.lastTab == 0)) || (this.fragment.tabHost.getCurrentTab() == 0 && this.fragment.lastTab == 2)) {
			    // With no previous content view, as on the first change, no animation is set, but
			    // currentTabView is still recorded below for the next change.
			    if (this.fragment.currentTabView != null) {
					this.fragment.slideOutLeftAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_out_left);
					// Animations are reloaded on each change and stored on the fragment; both
					// halves run 600 ms so the old and new content move in step.
					this.fragment.slideOutLeftAnimation.setDuration(600);
					this.fragment.slideInLeftAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_in_left);
					this.fragment.slideInLeftAnimation.setDuration(600);
					this.fragment.currentTabView.setAnimation(this.fragment.slideOutLeftAnimation);
					nextView.setAnimation(this.fragment.slideInLeftAnimation);
			    }
			} else {
			    if (this.fragment.currentTabView != null) {
					this.fragment.slideOutRightAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_out_right);
					this.fragment.slideOutRightAnimation.setDuration(600);
					this.fragment.slideInRightAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_in_right);
					this.fragment.slideInRightAnimation.setDuration(600);
					this.fragment.currentTabView.setAnimation(this.fragment.slideOutRightAnimation);
					nextView.setAnimation(this.fragment.slideInRightAnimation);
			    }
			}
			// Both fields update only while the numeric view shows, so lastTab can lag behind tab
			// changes made in chart mode.
			this.fragment.currentTabView = nextView;
			this.fragment.lastTab = this.fragment.tabHost.getCurrentTab();
		}
		
    	// aTabId must equal one of the three tab tags, each mapped to a fixed widget child from 0
    	// to 2.
    	if (aTabId.equals(LineChartFragment.weekTabTag)) {
    		tab = this.fragment.tabHost.getTabWidget().getChildAt(0);
		} else if (aTabId.equals(LineChartFragment.monthTabTag)) {
			tab = this.fragment.tabHost.getTabWidget().getChildAt(1);
		} else if (aTabId.equals(LineChartFragment.yearTabTag)) {
			tab = this.fragment.tabHost.getTabWidget().getChildAt(2);
		}

		tab.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);
		if(this.fragment.chartInfoLayout != null) {
			// The info layout is hidden while the numeric view is shown and visible for the chart.
			this.fragment.chartInfoLayout.setVisibility(flipper.getCurrentView() instanceof NumericLineGraphView ? View.GONE : View.VISIBLE);
			this.fragment.chartInfoLayout.invalidate();
		}
		// On tablets child 0 is a combined layout that holds both the chart and the numeric graph,
		// so both the selection and the interval text are refreshed.
		if (this.fragment.isTablet) {
			if(flipper.getChildAt(0) != null) {
				((NumericLineChartLayout) flipper.getChildAt(0)).getLineChart().startScroll();
			} 
			point = ((NumericLineChartLayout) flipper.getChildAt(0)).getLineChart().getSelectedPoint();
			if(point != null) {
				this.fragment.showSelection(point);
			}			
			this.fragment.chartIntervalTextBox.setText(((NumericLineChartLayout) flipper.getChildAt(0)).getNumericGraph().getIntervalText());
		} else {
			// On phones only the visible view is refreshed: the chart's selection, or else the
			// numeric graph's interval text.
			if (flipper.getCurrentView() instanceof LineChartView) {
				((LineChartView) flipper.getChildAt(0)).startScroll();
				point = ((LineChartView) flipper.getCurrentView()).getSelectedPoint();
				if (point != null) {
					this.fragment.showSelection(point);
				}
			} else {
				this.fragment.chartIntervalTextBox.setText(((NumericLineGraphView) flipper.getCurrentView()).getIntervalText());
			}
		}
	}
}
