package com.garlerio.analytics.charts;

import android.os.Handler;
import android.os.Message;

/**
 * Small helper class for using a handler as an animation timer
 */
final class ChartAnimationHandler extends Handler {

	private LineChartView	chart;

	ChartAnimationHandler(LineChartView chart) {
		this.chart = chart;
	}

	@Override
	public final void handleMessage(Message msg) {
		// what 0 steps the line animation and what 1 slides the selection. Both repost themselves
		// every 30 ms until done.
		if (msg.what == 0) {
			// step the animation until all of its steps are drawn
			if (chart.animationStep < chart.animationStepCount) {
				chart.advanceAnimation();
				chart.clipEnabled = true;
				chart.invalidate();
				sendEmptyMessageDelayed(0, 30);
			} else {
				chart.clipEnabled = false;
				removeMessages(0);
			}
		} else if (msg.what == 1) {
			// move the selection towards the touched position
			if (chart.selectedX != chart.touchX) {
				float distance = Math.abs(chart.touchX - chart.selectedX);
				if (chart.touchX > chart.selectedX) {
					// Beyond 55 px the selection moves a scroll step; within 55 it snaps to the
					// touch, which ends the loop on the next message.
					if (distance > 55.0F) {
						chart.scrollForward();

					} else {
						chart.selectedX = chart.touchX;
					}

				} else {
					if (distance > 55.0F) {
						chart.scrollBackward();

					} else {
						chart.selectedX = chart.touchX;
					}
				}
				chart.invalidate();
				sendEmptyMessageDelayed(1, 30);
			}
			else {
				// touchedIndex must be a valid index into points, or get throws.
				chart.selectedIndex = chart.touchedIndex; 
				if (chart.listener != null) {
					chart.listener.onPointSelected((DataPoint) chart.points.get(chart.selectedIndex));
				}				
				chart.invalidate();
				removeMessages(1);
			}
		}
	}
}
