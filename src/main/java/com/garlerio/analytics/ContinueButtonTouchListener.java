package com.garlerio.analytics;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.analytics.preferences.AppPreferences;

/**
 * Draws the pressed state of the continue button itself. A release inside the bounds marks the
 * tutorial seen, opens the dashboard and finishes this activity.
 */
final class ContinueButtonTouchListener implements View.OnTouchListener {
	private TutorialActivityPager pager;

	/**
	 * A constructor that initializes this listener with pager activity.
	 * 
	 * @param pager
	 *            - pager activity.
	 */
	ContinueButtonTouchListener(final TutorialActivityPager pager) {
		this.pager = pager;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		ViewGroup buttonLayout = (ViewGroup) pager
				.findViewById(R.id.tutorial_continue_button);

		int buttonHeight = v.getHeight();
		int buttonLeft = 0;
		int buttonRight = v.getWidth();
		v.getTop();

		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		// Finger down
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			buttonLayout
					.setBackgroundResource(R.drawable.login_button_bg_pressed);
		}
		// Finger up
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			buttonLayout.setBackgroundResource(R.drawable.login_button_bg);

			// If the user releases the button within the button boundaries
			if (eventY < buttonHeight && eventY > 0) {
				if (pager.isTablet || (eventX > buttonLeft && eventX < buttonRight)) {
					// Runs before the dashboard starts, so the dialog is dismissed and the
					// tutorial flag saved before this activity finishes.
					dismissDialogAndMarkSeen();
					Intent intent;
					if (pager.isTablet) {
						intent = new Intent(pager,
								DashboardTabletActivity.class);
						pager.startActivity(intent);
					} else {
						intent = new Intent(pager, DashboardActivity.class);
						pager.startActivity(intent);
					}
					pager.finish();
				}
			}
		}
		// Finger cancels
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			buttonLayout.setBackgroundResource(R.drawable.login_button_bg);
		}
		// Finger moves, can be interpreted as a cancel
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Check if the user is still within the button boundaries.
			// If the user is still within the button boundaries then show
			// the pressed background again.
			if (eventY < buttonHeight && eventY > 0
					&& (pager.isTablet || (eventX > buttonLeft && eventX < buttonRight))) {
				buttonLayout
						.setBackgroundResource(R.drawable.login_button_bg_pressed);
			} else {
				buttonLayout.setBackgroundResource(R.drawable.login_button_bg);
			}
		}
		// False leaves the event unconsumed, so the view's own click handling still runs.
		return false;
	}

	/**
	 * Closes the pager's dialog only if it exists and is showing, then records that the tutorial
	 * was seen.
	 */
	private void dismissDialogAndMarkSeen() {
		if (pager.dialog != null) {
			if (pager.dialog.getDialog() != null
					&& pager.dialog.getDialog().isShowing()) {
				pager.dialog.getDialog().dismiss();
			}
		}
		AppPreferences.getInstance().setTutorialSeen(true);
	}

}
