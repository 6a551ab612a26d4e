/*
 * Finishes a dashboard item's period swipe. When the chart fade-out started by
 * SlideAnimationHandler ends, it steps the item's granularity one period forward or back. It then
 * rebinds the item's data with the same direction, and saves the selection when the item is in
 * custom mode.
 */
package com.garlerio.analytics;

import android.view.animation.Animation;

import com.garlerio.analytics.charts.MinimalLineChartView;
import com.garlerio.analytics.web.model.Granularity;

final class AnimationCompletionListener implements Animation.AnimationListener {
    private SlideAnimationHandler animationHandler;
    /**
     * 1 selects the next granularity and any other value the previous one, matching the message
     * arg1 the handler received.
     */
    private int direction = 0;

    AnimationCompletionListener(SlideAnimationHandler animationHandler, int direction) {
        this.animationHandler = animationHandler;
        this.direction = direction;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Granularity granularity;
        if (this.direction == 1) {
            // Passes whether the chart is a MinimalLineChartView, so the step can depend on the
            // chart type.
            granularity = DashElementItem.nextGranularity(this.animationHandler.item.granularity,
                    this.animationHandler.item.chartView instanceof MinimalLineChartView);
        } else {
            granularity = DashElementItem.previousGranularity(this.animationHandler.item.granularity,
                    this.animationHandler.item.chartView instanceof MinimalLineChartView);
        }
        this.animationHandler.item.bindData(this.animationHandler.item.metricType, granularity, this.direction);
        if (this.animationHandler.item.customMode) {
            this.animationHandler.item.saveSelection();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
