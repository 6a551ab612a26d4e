/*
 * Handles a tab change on the pie chart fragment. While the numeric/graphic switch is selected it
 * slides the tab content; it then marks the chosen tab's divider, refreshes what the current
 * flipper shows and sets the cursor and info overlays to match. The direction comes from the
 * fragment's lastTab and the tab host's new current tab, and the outgoing view is the fragment's
 * tabContentView. Both fields persist between calls and are updated only in the sliding branch.
 * The tab host must already report the new tab when this runs.
 */
package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.ChartContainerView;
import com.garlerio.analytics.charts.ChartView;
import com.garlerio.analytics.charts.NumericPieChartView;

final class PieChartTabListener implements TabHost.OnTabChangeListener {

	private PieChartFragment fragment;
	
	PieChartTabListener(PieChartFragment fragment) {
		this.fragment = fragment;		
	}
	
	public final void onTabChanged(final String aTabId) {
	    ViewFlipper currentFlipper = null;
	    View tab = null;	    
	    	
		// All dividers are cleared first so only the new tab's divider remains visible.
		PieChartFragment.hideTabDividers(this.fragment);

    	// lastTab holds the previous tab index. 0→1, 1→2 and 2→0 slide left; every
    	// other change slides right.
    	if(this.fragment.numGraphicSwitch != null && this.fragment.numGraphicSwitch.isSelected()) {
    		View nextView = this.fragment.tabHost.getCurrentView();
    		// Moving forward (including the wrap from the last tab to the first) slides to the left
    		if ((this.fragment.tabHost.getCurrentTab() > this.fragment.lastTab && !(this.fragment.tabHost.getCurrentTab() == 2 && this.fragment.lastTab == 0)) || (this.fragment.tabHost.getCurrentTab() == 0 && this.fragment.lastTab == 2)) {
    		    // On the first change tabContentView is still null, so no animation is set, but
    		    // the view is recorded below for the next change.
    		    if (this.fragment.tabContentView != null) {
    				// Fresh animations are loaded each time and stored on the fragment; both run
    				// 600 ms so the old and new content move in step.
    				this.fragment.slideOutLeftAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_out_left);
    				this.fragment.slideOutLeftAnimation.setDuration(600);
    				this.fragment.slideInLeftAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_in_left);
    				this.fragment.slideInLeftAnimation.setDuration(600);
    				this.fragment.tabContentView.setAnimation(this.fragment.slideOutLeftAnimation);
    				nextView.setAnimation(this.fragment.slideInLeftAnimation);
    		    }
    		} else {
    		    if (this.fragment.tabContentView != null) {
    				this.fragment.slideOutRightAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_out_right);
    				this.fragment.slideOutRightAnimation.setDuration(600);
    				this.fragment.slideInRightAnimation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.slide_in_right);
    				this.fragment.slideInRightAnimation.setDuration(600);
    				this.fragment.tabContentView.setAnimation(this.fragment.slideOutRightAnimation);
    				nextView.setAnimation(this.fragment.slideInRightAnimation);
    		    }
    		}
    		this.fragment.tabContentView = nextView;
    		this.fragment.lastTab = this.fragment.tabHost.getCurrentTab();
    	}	    	

    	// aTabId must equal one of the three labels, each mapped to a fixed widget child from 0 to
    	// 2.
    	if (aTabId.equals(PieChartFragment.lastWeekLabel)) {
    		tab = this.fragment.tabHost.getTabWidget().getChildAt(0);
		} else if (aTabId.equals(PieChartFragment.lastMonthLabel)) {
			tab = this.fragment.tabHost.getTabWidget().getChildAt(1);
		} else if (aTabId.equals(PieChartFragment.lastYearLabel)) {
			tab = this.fragment.tabHost.getTabWidget().getChildAt(2);
		}

		tab.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);

		currentFlipper = this.fragment.currentFlipper();
		if (currentFlipper != null) {
			if (this.fragment.isTablet) {
				// On tablets the pending refresh flags for keys 0, 1 and 2 are all cleared before
				// the visible container refreshes itself.
				if (this.fragment.pendingRefresh != null) {
					this.fragment.pendingRefresh.put(1, false);
					this.fragment.pendingRefresh.put(0, false);
					this.fragment.pendingRefresh.put(2, false);
				}
				((ChartContainerView) currentFlipper.getCurrentView()).refresh();
				// Tablets show the cursor, its shadow and the info layout after every refresh.
				this.fragment.cursorImage.setVisibility(View.VISIBLE);
				this.fragment.cursorShadowImage.setVisibility(View.VISIBLE);
				if (this.fragment.chartInfoLayout != null) {
					this.fragment.chartInfoLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// On phones child 0 is the pie chart, which shows the cursor overlays, and child 1
				// is the numeric view, which hides them and only updates its date range; any other
				// child changes nothing.
				if (currentFlipper.getDisplayedChild() == 0) {
					((ChartView) currentFlipper.getCurrentView()).refresh();
					this.fragment.cursorImage.setVisibility(View.VISIBLE);
					this.fragment.cursorShadowImage.setVisibility(View.VISIBLE);
					this.fragment.chartInfoLayout.setVisibility(View.VISIBLE);
				} else if (currentFlipper.getDisplayedChild() == 1) {
					((NumericPieChartView) currentFlipper.getCurrentView()).updateDateRange();
					this.fragment.cursorImage.setVisibility(View.GONE);
					this.fragment.cursorShadowImage.setVisibility(View.GONE);
					this.fragment.chartInfoLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
