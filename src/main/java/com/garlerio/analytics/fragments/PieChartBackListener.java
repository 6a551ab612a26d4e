/*
 * A click on the attached view acts like the system back key on the pie chart fragment's activity.
 */
package com.garlerio.analytics.fragments;

import android.view.View;

final class PieChartBackListener implements View.OnClickListener {

	private PieChartFragment fragment;

	PieChartBackListener(PieChartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View aView) {
		this.fragment.activity.onBackPressed();
	}
}
