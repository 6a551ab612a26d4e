package com.garlerio.analytics.fragments;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.analytics.R;

/**
 * Resizes the subtitle bar to the height of the text body and stores it in the item.
 * 
 * 
 */
final class HelpTextLayoutListener implements OnGlobalLayoutListener {

	/**
	 * The text body whose height is used.
	 */
	private TextView bodyView = null;

	/**
	 * The related help item.
	 */
	private HelpItem item = null;
	
	/**
	 * The bar image to resize.
	 */
	private ImageView bar = null;

	/**
	 * The reference to the listener adapter.
	 */
	private HelpListAdapter adapter = null;

	/**
	 * Creates a new listener.
	 * 
	 * @param adapter
	 *            The owning adapter.
	 * @param textView
	 *            The text body whose height is used.
	 * @param bar
	 *            The bar image to resize.
	 * @param item
	 *            The related help item.
	 */
	HelpTextLayoutListener(HelpListAdapter adapter, TextView textView, ImageView bar, HelpItem item) {
		this.adapter = adapter;
		this.bodyView = textView;
		this.bar = bar;
		this.item = item;
	}

	/**
	 * Called when layout is finished initialising on the screen.
	 */
	public final void onGlobalLayout() {
		// A global layout can arrive after the fragment is detached, when getResources is
		// unusable, so nothing changes then.
		if (adapter.helpFragment.isAdded()) {
			int padding = (int) adapter.helpFragment
					.getResources().getDimension(R.dimen.help_subtitle_padding);
			// Bar height is the body height minus the padding, e.g. 300 − 16 = 284 px. It is
			// stored in the item so later rows can size the bar without a layout pass. The layout is
			// requested only on a change, or every layout would request the next one.
			int targetHeight = bodyView.getHeight()
					- padding;
			item.setHeight(targetHeight);
			if (bar.getLayoutParams().height != targetHeight) {
				bar.getLayoutParams().height = targetHeight;
				bar.requestLayout();
			}
		}
	}
}
