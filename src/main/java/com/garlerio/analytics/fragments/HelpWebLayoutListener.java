package com.garlerio.analytics.fragments;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garlerio.analytics.R;

/**
 * Resizes the subtitle bar to the height of the web body.
 * 
 * 
 */
final class HelpWebLayoutListener implements OnGlobalLayoutListener {

	/**
	 * The bar image to resize.
	 */
	private ImageView imageView = null;

	/**
	 * The web body whose height is used.
	 */
	private WebView webView = null;
	
	private HelpListAdapter adapter = null;

	/**
	 * Creates a new listener.
	 * 
	 * @param adapter
	 *            The owning adapter.
	 * @param imageView
	 *            The bar image to resize.
	 * @param webView
	 *            The web body whose height is used.
	 */
	HelpWebLayoutListener(HelpListAdapter adapter, ImageView imageView, WebView webView) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.webView = webView;
	}

	/**
	 * Called when layout is finished initialising on the screen.
	 */
	public final void onGlobalLayout() {
		// A global layout can arrive after the fragment is detached, when getResources is
		// unusable, so the resize is skipped then.
		if (adapter.helpFragment.isAdded()) {
			int padding = (int) adapter.helpFragment.getResources()
					.getDimension(R.dimen.help_subtitle_padding);
			// Bar height is the web view height minus the padding, e.g. 500 − 16 = 484 px. It is
			// recomputed on every layout because nothing is stored in the item, and requested only
			// on a change, or every layout would request the next one.
			int targetHeight = webView
					.getHeight() - padding;
			if (imageView.getLayoutParams().height != targetHeight) {
				imageView.getLayoutParams().height = targetHeight;
				imageView.requestLayout();
			}
		}
	}
}
