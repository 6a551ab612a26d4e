package com.garlerio.analytics.fragments;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.garlerio.analytics.R;

/**
 * Change background color when the row is pressed (OnTouch) and handle the
 * selected option (OnRelease).
 * 
 */
final class AboutOptionTouchListener implements OnTouchListener {
	/**
	 * Reference to the AboutFragment.
	 */
	private AboutFragment fragment;

	/**
	 * Creates a new on touch listener for the about options. 
	 */
	AboutOptionTouchListener(AboutFragment fragment){
		this.fragment = fragment;
	}


	/**
	 * Change background color when the row is pressed (OnTouch) and handle the
	 * selected option (OnRelease).
	 * 
	 * @param view
	 *            The clicked view object.
	 * @param event
	 *            The raising event handled by the listener.
	 * 
	 * @return True (the event is always consumed).
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	public final boolean onTouch(final View view, final MotionEvent event) {
		// Only ACTION_UP runs an option, so a gesture that ends in ACTION_CANCEL just clears the
		// highlight. The background is cleared first because the option may leave the page.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.TRANSPARENT);
			// Option two opens the details text; every other known row id opens its web page.
			// Unknown ids do nothing.
			switch (view.getId()) {
			case R.id.about_option_1:
				AboutFragment.openWebPage(fragment, R.id.about_option_1);
				break;
			case R.id.about_option_2:
				AboutFragment.openDetails(fragment);
				break;
			case R.id.about_option_3:
				AboutFragment.openWebPage(fragment, R.id.about_option_3);
				break;
			case R.id.about_option_4:
				AboutFragment.openWebPage(fragment, R.id.about_option_4);
				break;
			case R.id.about_option_5:
				AboutFragment.openWebPage(fragment, R.id.about_option_5);
				break;
			case R.id.about_option_6:
				AboutFragment.openWebPage(fragment, R.id.about_option_6);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(fragment.getResources().getColor(
					R.color.holo_blue_light));
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		// Every event is consumed, including those for unknown ids, so no click listener on these
		// rows ever fires.
		return true;
	}
}
