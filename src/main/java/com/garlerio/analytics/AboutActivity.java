/*
 * Shows the about screen by inflating a layout that holds the about fragment, on top of the shared
 * base activity behaviour.
 */
package com.garlerio.analytics;

import android.os.Bundle;

public class AboutActivity extends AnalyticsBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_layout);

		getSupportFragmentManager().findFragmentById(R.id.about_frag);
	}
}
