/*
 * Starts a dashboard item's swipe-out animation when a message arrives. Value and caption text
 * slide right when arg1 is 1 and left otherwise, unit text slides to the bottom, and the chart
 * fades out over 1000 ms. The chart fade carries an AnimationCompletionListener with the same
 * direction, which rebinds the item's data once the fade ends.
 */
package com.garlerio.analytics;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class SlideAnimationHandler extends Handler {
    /**
     * Package-visible because AnimationCompletionListener reaches the item through this field.
     */
    final DashElementItem item;

    SlideAnimationHandler(DashElementItem item) {
        this.item = item;
    }

    @Override
		public final void handleMessage(Message message) {
			 Animation slideAnim;
			int direction = message.arg1;
			 if(1 == direction) {
					slideAnim = AnimationUtils.loadAnimation(this.item.context, R.anim.slide_out_right);
			}
			else {
				 slideAnim = AnimationUtils.loadAnimation(this.item.context, R.anim.slide_out_left);
			}
			
			slideAnim.setInterpolator(this.item.interpolator);
			// Clearing first stops any running animation before the new one starts; value and
			// caption text share one Animation instance.
			this.item.valueText.clearAnimation();
			this.item.valueText.setAnimation(slideAnim);
			this.item.valueText.startAnimation(slideAnim);
			this.item.captionText.clearAnimation();
			this.item.captionText.setAnimation(slideAnim);
			this.item.captionText.startAnimation(slideAnim);
			Animation unitTextAnim = AnimationUtils.loadAnimation(this.item.context,
					R.anim.slide_out_to_bottom);
			unitTextAnim.setInterpolator(this.item.interpolator);
			this.item.unitText.clearAnimation();
			this.item.unitText.setAnimation(unitTextAnim);
			this.item.unitText.startAnimation(unitTextAnim);
			Animation chartAnim = AnimationUtils.loadAnimation(this.item.context,
					android.R.anim.fade_out);
			chartAnim.setInterpolator(this.item.interpolator);
			chartAnim.setDuration(1000);
			// Only the chart animation has a listener, so the data rebind waits for the 1000 ms
			// fade rather than for the text slides.
			chartAnim.setAnimationListener(new AnimationCompletionListener(this, direction));
			this.item.chartView.clearAnimation();
			this.item.chartView.setAnimation(chartAnim);
			this.item.chartView.startAnimation(chartAnim);
		}
	}
