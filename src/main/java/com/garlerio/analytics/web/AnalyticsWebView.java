/*
 * A phone activity that only sets its layout; super.onCreate must run first, as Android requires
 * of every activity.
 */
package com.garlerio.analytics.web;

import android.os.Bundle;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;

/**
 * Web page screen on phones. Its layout holds the AnalyticsWebFragment, which reads page_url and
 * page_title from this activity's intent.
 */
public class AnalyticsWebView extends AnalyticsBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics_web_view_layout);
	}
}
