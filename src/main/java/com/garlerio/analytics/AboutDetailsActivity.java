/*
 * Shows the about text screen by inflating a layout that holds its details fragment, with the base
 * activity's orientation and rating-dialog handling.
 */
package com.garlerio.analytics;

import android.os.Bundle;

public class AboutDetailsActivity extends AnalyticsBaseActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_text_screen_layout);
		getSupportFragmentManager().findFragmentById(R.id.about_details_frag);
	}
}
