package com.garlerio.analytics.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Implements a custom WebviewClient that keeps navigation inside the web view and updates the page title.
 *
 */

final class AnalyticsChartWebViewClient extends WebViewClient {
	
	/**
	 * The fragment that uses this webviewclient.
	 */
	private AnalyticsChartWebFragment fragment = null;
	
	/**
	 * Creates a new Webviewclient with the fragment linked to it.
	 * 
	 * @param fragment
	 *     The reference to the advance metrics webview fragment.
	 */
	AnalyticsChartWebViewClient(AnalyticsChartWebFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * A page without a title leaves the previous title text in place instead of blanking it.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		if (view.getTitle() != null)
			fragment.titleView.setText(view.getTitle());
	}

	/**
	 * Loads the requested url in the same web view and remembers it as the
	 * current page url.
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
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Loading the url here and returning true keeps followed links inside this web view
		// instead of handing them to another app. pageUrl follows each url passed through this
		// method.
		view.loadUrl(url);
		fragment.pageUrl = url;
		return true;

	}
}
