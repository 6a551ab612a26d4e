package com.garlerio.analytics;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a tap from a drag. A release counts as a tap only if no move since the last release went
 * more than 15 pixels from the down point on either axis.
 */
final class PagerSwipeTouchListener implements View.OnTouchListener {
	private TutorialActivityPager pager;

	/**
	 * A constructor that initializes this listener with pager activity.
	 * 
	 * @param pager
	 *            - pager activity.
	 */
	PagerSwipeTouchListener(final TutorialActivityPager pager) {
		this.pager = pager;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remember the touch position and keep the parent from
			// intercepting touch events.
			pager.touchDownX = (int) event.getX();
			pager.touchDownY = (int) event.getY();
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			// A release that did not follow a drag counts as a tap.
			if (!pager.isDragging) {
				if (pager.isLoading) {
					pager.showPager();
				}
			}

			// Cleared on every release so the next gesture starts out as a tap.
			pager.isDragging = false;
			break;

		// Example: down at (100, 200), move to (116, 200). The X distance is 16 > 15, so the
		// gesture is a drag. A -1 in either stored value skips the test.
		case MotionEvent.ACTION_MOVE:
			// Once the finger moved more than 15 pixels, treat it as a drag
			// and let the parent intercept touch events again.
			if (pager.touchDownX != -1
					&& pager.touchDownY != -1
					&& (Math.abs(pager.touchDownX - (int) event.getX()) > 15 || Math
							.abs(pager.touchDownY - (int) event.getY()) > 15)) {
				pager.isDragging = true;
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}

			break;
		}
		// Returning true consumes every event, so the view's own touch handling never runs.
		return true;
	}
}
