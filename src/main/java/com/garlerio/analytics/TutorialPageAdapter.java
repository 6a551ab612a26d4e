/*
 * Supplies the tutorial ViewPager with one page per entry in the activity's title label array,
 * filling each page's title, hint and image from parallel arrays at the same index and using the
 * activity's fonts. Pages are added to the container when created and removed when destroyed.
 * Every page is reported as changed, so the pager rebuilds its pages whenever the data set
 * changes.
 */
package com.garlerio.analytics;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*******************************************************
 * Adapter for pager to show a view at a specific position (adapter.)
 * 
 *******************************************************/

final class TutorialPageAdapter extends PagerAdapter {

	/**
	 * Fixed when the adapter is built; hintLabels and screenImages are read at the same positions,
	 * so each needs at least this many entries or instantiateItem throws.
	 */
	private final int pageCount = TutorialActivityPager.titleLabels.length;

	private TutorialActivityPager pager = null;

	/**
	 * A constructor that initializes this {@link PagerAdapter} with a reference
	 * to {@link TutorialActivityPager}.
	 * 
	 * @param activity
	 *            - pager activity.
	 */
	TutorialPageAdapter(final TutorialActivityPager activity) {
		pager = activity;
	}

	@Override
	public final void destroyItem(final View container, final int position,
			final Object object) {
		final View view = (View) object;
		final ViewPager pager = (ViewPager) container;
		pager.removeView(view);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final int getItemPosition(final Object object) {
		// POSITION_NONE makes the ViewPager treat every current page as removed on a data change,
		// so each is destroyed and instantiated again.
		return POSITION_NONE;
	}

	@Override
	public final Object instantiateItem(final View container,
			final int position) {
		final RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(
				pager.getBaseContext()).inflate(
				R.layout.tutorial_show_window_layout, null);
		final TextView textTitle = (TextView) itemView
				.findViewById(R.id.tutorial_window_title);
		textTitle.setTypeface(pager.mediumFont);
		final TextView textInfo = (TextView) itemView
				.findViewById(R.id.tutorial_window_info);
		textInfo.setTypeface(pager.regularFont);
		final Resources res = pager.getResources();
		textTitle.setText(res.getString(TutorialActivityPager.titleLabels[position]));
		final ImageView imageView = (ImageView) itemView
				.findViewById(R.id.tutorial_window_image);

		
			// Any bitmap already on the freshly inflated ImageView is recycled before the page
			// image is set; the cast assumes that drawable is a BitmapDrawable.
			if( imageView.getDrawable() != null)
			if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null)
				((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
			imageView
					.setImageResource(TutorialActivityPager.screenImages[position]);

		textInfo.setText(res.getString(TutorialActivityPager.hintLabels[position]));

		((ViewPager) container).addView(itemView, 0);

		return itemView;
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page view itself as its key, so identity is enough.
		return view == object;
	}

	@Override
	public final Parcelable saveState() {
		// Returning null saves no adapter state.
		return null;
	}

}
