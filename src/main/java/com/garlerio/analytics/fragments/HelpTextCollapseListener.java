package com.garlerio.analytics.fragments;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerio.analytics.R;

/**
 * Measures the text body, resizes the subtitle bar and then collapses the item.
 * 
 * 
 */
final class HelpTextCollapseListener implements OnGlobalLayoutListener {

	/**
	 * The text body whose height is used.
	 */
	private TextView bodyView = null;

	/**
	 * The section indicator image.
	 */
	private ImageView indicator = null;

	/**
	 * The help item.
	 */
	private HelpItem item = null;

	/**
	 * The section content layout.
	 */
	private RelativeLayout layout = null;

	/**
	 * The reference to the listener adapter.
	 */
	private HelpListAdapter adapter = null;
	
	/**
	 * The bar image to resize.
	 */
	private ImageView bar = null;
	
	/**
	 * The subtitle bar.
	 */
	private View subtitleBar = null;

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
	 *            The help item.
	 * @param layout
	 *            The section content layout.
	 * @param indicator
	 *            The section indicator image.
	 * @param subtitleBar
	 *            The subtitle bar.
	 */
	HelpTextCollapseListener(HelpListAdapter adapter, TextView textView, ImageView bar, HelpItem item, RelativeLayout layout, ImageView indicator, View subtitleBar) {
		this.adapter = adapter;
		this.bodyView = textView;
		this.layout = layout;
		this.indicator = indicator;
		this.bar = bar;
		this.item = item;
		this.subtitleBar = subtitleBar;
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
			// The body is measured while still shown, before the content layout is hidden below,
			// e.g. 300 − 16 = 284 px. The layout is requested only on a change, or every layout
			// would request the next one.
			int targetHeight = bodyView.getHeight()
					- padding;

			if (bar.getLayoutParams().height != targetHeight) {
				bar.getLayoutParams().height = targetHeight;
				bar.requestLayout();
			}
			// The stored height lets the next expansion size the bar at once, without measuring
			// again.
			item.setHeight(targetHeight);
			// Once measured, the row takes the same collapsed look as the adapter's plain
			// collapse: body and subtitle hidden, open indicator shown.
			layout.setVisibility(View.GONE);
			indicator.setImageResource(R.drawable.accordion_indicator_open);
			subtitleBar.setVisibility(View.GONE);
		}
	}
}
