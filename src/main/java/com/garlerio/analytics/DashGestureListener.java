/*
 * Turns gestures on a dashboard item into actions. A fling either asks for custom mode through a
 * broadcast or moves the item to another period. A confirmed single tap opens the item's chart, as
 * an activity on phones or a fragment tab on tablets. All state is read from the DashElementItem
 * passed in.
 */
package com.garlerio.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.preferences.AppPreferences;

final class DashGestureListener extends GestureDetector.SimpleOnGestureListener {
	private DashElementItem item;

	DashGestureListener(DashElementItem item) {
		this.item = item;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		// Returning true claims the gesture, which GestureDetector needs before it reports the
		// later fling and tap callbacks.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      this.item.overlayView.setVisibility(View.GONE);
      // Without custom mode the fling leaves the item's period alone and only sends the trigger
      // broadcast.
      if(!AppPreferences.getInstance().isDashboardCustomModeEnabled()) {
     	 Logger.log();
          Intent intent = new Intent("com.garlerio.analytics.dashboard_enabled_custom_mode_trigger");
          this.item.context.sendBroadcast(intent);
      }

      else if (e1.getX() < e2.getX()) {
      	// A left-to-right drag, where the start x is below the end x, refreshes from the right;
      	// any other fling refreshes from the left.
      	DashElementItem.refreshFromRight(this.item);
      	new StringBuilder("onFling: swipe right to ").append(this.item.granularity);
      	Logger.log();
      } else {
      	DashElementItem.refreshFromLeft(this.item);
      	new StringBuilder("onFling: swipe left to ").append(this.item.granularity);
      	Logger.log();
      }
      // Runs on every fling, the broadcast case included.
      this.item.chartCache.invalidate();
      return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		this.item.chartCache.markInteraction();
		Bundle bundle;
		if(!this.item.tablet) {
	   this.item.context.startActivity(DashElementItem.createChartIntent(this.item, this.item.metricType));
		}
		else {
			bundle = DashElementItem.createChartArguments(this.item, this.item.metricType);
			// Tablets open the tab whose index equals metricType; values outside 0 to 3 open
			// nothing.
			if(this.item.metricType == 2) {
				this.item.fragmentListener.onTabSelected(2, bundle);
			}
			else if(this.item.metricType == 3) {
				this.item.fragmentListener.onTabSelected(3, bundle);
			}
			else if(this.item.metricType == 0) {
				this.item.fragmentListener.onTabSelected(0, bundle);
			}
			else if(this.item.metricType == 1) {
				this.item.fragmentListener.onTabSelected(1, bundle);
			}
		}

		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
}
