package com.garlerio.analytics;

import android.view.MotionEvent;
import android.view.View;

/********************************************
 * Calls showPager() on the pager activity when the user lifts a finger while
 * the pager is flagged as loading.
 *
 ***********************************************/
final class PagerTapListener implements View.OnTouchListener {
	private TutorialActivityPager pager = null;

	/**
	 * A constructor that initializes this listener with pager activity.
	 * 
	 * @param pager
	 *            - pager activity.
	 */
	PagerTapListener(final TutorialActivityPager pager) {
		this.pager = pager;
	}

	/**
	 * Only ACTION_UP is checked. Returning false leaves the event unconsumed, so the view's own
	 * touch handling still runs for every action.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			if (pager.isLoading) {
				pager.showPager();
			}
		}
		// False keeps this listener passive: the view still processes the event after showPager()
		// is called.
		return false;
	}
}
