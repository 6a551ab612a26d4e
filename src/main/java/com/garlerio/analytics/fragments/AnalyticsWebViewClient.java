package com.garlerio.analytics.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Implements a custom WebviewClient that keeps navigation inside the web view and updates the page title.
 *
 */

final class AnalyticsWebViewClient extends WebViewClient{

	/**
	 * The instance of the fragment that creates this WebViewClient.
	 */
	private AnalyticsWebFragment fragment;
	
	/**
	 * Creates the instance with a reference to the AnalyticsWebFragment
	 * 
	 * @param fragment
	 *  The reference to the AnalyticsWebFragment
	 */
	AnalyticsWebViewClient(AnalyticsWebFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * Updates title view for analytics page.
	 * 
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 *      java.lang.String)
	 * 
	 * @param view
	 * 
	 *            The web view object.
	 * 
	 * @param url
	 * 
	 *            The analytics node url.
	 */
	public final void onPageFinished(final WebView view, final String url) {
		// A page without a title leaves the previous title text in place instead of blanking it,
		// so the bar never shows an empty title.
		if (view.getTitle() != null)
			fragment.titleView.setText(view.getTitle());
	}

	/**
	 * Load the requested analytics node url.
	 * 
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
	 *      java.lang.String)
	 * 
	 * @param view
	 * 
	 *            The clicked view object.
	 * 
	 * @param url
	 * 
	 *            The node url.
	 * 
	 * @return True (indicates that the navigation is successfully resolved).
	 */
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		// Loading the url here and returning true keeps followed links inside this web view
		// instead of handing them to another app. pageUrl follows each url passed through this
		// method.
		view.loadUrl(url);
		fragment.pageUrl = url;
		return true;

	}
}
