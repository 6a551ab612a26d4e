/*
 * Click handler that takes the user from the about-details screen to the dashboard. It finishes
 * the fragment's activity and starts DashboardActivity from it, reading the activity field of the
 * fragment given to its constructor.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.view.View;

import com.garlerio.analytics.DashboardActivity;

final class AboutDetailsHomeListener
  implements View.OnClickListener
{
  private AboutDetailsFragment detailsFragment;

  AboutDetailsHomeListener(AboutDetailsFragment fragment)
  {
    detailsFragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    detailsFragment.activity.finish();
    Intent intent = new Intent(detailsFragment.activity, DashboardActivity.class);
    detailsFragment.activity.startActivity(intent);
    detailsFragment.activity.finish();
  }
}
