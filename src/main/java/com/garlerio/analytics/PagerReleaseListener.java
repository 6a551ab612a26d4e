package com.garlerio.analytics;

import android.view.MotionEvent;
import android.view.View;

/*****************************************************
 * Calls showPager() on the pager activity when the user releases a finger
 * while the pager is flagged as loading.
 *
 ****************************************************/
final class PagerReleaseListener implements View.OnTouchListener {
	private TutorialActivityPager pager = null;

	/**
	 * A constructor that initializes this listener with pager activity.
	 * 
	 * @param pager
	 *            - pager activity.
	 */
	PagerReleaseListener(final TutorialActivityPager pager) {
		this.pager = pager;
	}

	/**
	 * Acts only on ACTION_UP while isLoading is set. All other actions pass through, because the
	 * event is never consumed.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			if (pager.isLoading) {
				pager.showPager();
			}
		}
		// Returning false lets the view handle the event normally after this listener.
		return false;
	}
}
