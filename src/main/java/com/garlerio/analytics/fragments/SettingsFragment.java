/*
 * Builds the settings screen. onCreateView inflates the layout, sets up the header bar and fills
 * two lists: setting toggles in the first, and about, rate and sign-out entries in the second. The
 * rows are helper classes that receive this fragment. The static methods let them open the
 * dashboard or store the customisable-dashboard choice in the shared preferences. The instance is
 * kept across configuration changes.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.SettingsCheckboxElement;
import com.garlerio.analytics.SettingsOtherElement;
import com.garlerio.analytics.SignOutDialog;
import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.preferences.AppPreferences;

public class SettingsFragment extends Fragment
{
  private View rootView;
  ChartCache userSettings;
  AppPreferences appSettings;
  boolean isTablet;
  AnalyticsBaseActivity activity;
  Handler handler;
  private Typeface regularTypeface;

  /**
   * Starts the dashboard and finishes the hosting activity, so that activity is not left in the
   * back stack.
   */
  static void openDashboard(SettingsFragment fragment)
  {
    Intent intent = new Intent(fragment.activity, DashboardActivity.class);
    fragment.activity.startActivity(intent);
    fragment.activity.finish();
  }

  /**
   * Writes the custom-mode flag straight to AppPreferences. The on-screen check state is the
   * inverse of this flag.
   */
  static void setCustomModeEnabled(SettingsFragment fragment, boolean enabled)
  {
    fragment.appSettings.setDashboardCustomModeEnabled(enabled);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Retained, so the fragment and its fields survive activity recreation, while onCreateView
    // still rebuilds the views each time.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
  {
    rootView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
    activity = ((AnalyticsBaseActivity)getActivity());
    userSettings = ChartCache.getInstance();
    isTablet = AnalyticsBaseActivity.isTablet(activity);
    handler = new Handler();
    new SignOutDialog(activity);
    appSettings = AppPreferences.getInstance();
    Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
    regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
    TextView otherTitle = (TextView)rootView.findViewById(R.id.othersTitle);
    otherTitle.setTypeface(regularTypeface);
    otherTitle.setText(getResources().getString(R.string.settings_other_title).toUpperCase());
    LinearLayout headerBar = (LinearLayout)rootView.findViewById(R.id.analyticsHeaderBar);
    if (headerBar != null)
    {
      // Tablets hide the home button and its divider. Phones set the header title and attach
      // SettingsHomeClickListener to the home button.
      if (isTablet)
      {
    	headerBar.findViewById(R.id.analyticsHomeButton).setVisibility(View.GONE);
    	headerBar.findViewById(R.id.barDivider).setVisibility(View.GONE);
      }
      else
      {
    	((TextView)headerBar.findViewById(R.id.analyticsHeaderName)).setText(getResources().getString(R.string.settings_title));
    	((TextView)headerBar.findViewById(R.id.analyticsHeaderName)).setTypeface(regularTypeface);
    	headerBar.findViewById(R.id.analyticsHomeButton).setOnClickListener(new SettingsHomeClickListener(this));
      }
    }
    ViewGroup root = (ViewGroup)rootView.findViewById(R.id.root_layout);
    SettingsCheckboxElement toggle = new SettingsCustomDashboardToggle(this, activity);
    // The box is checked when custom mode is disabled, so the stored flag and the check state are
    // always opposite.
    toggle.setTitle(R.string.settings_item_title_customisable_dashboard).setDescription(R.string.settings_item_content_customisable_dashboard).setChecked(!appSettings.isDashboardCustomModeEnabled());
    root.addView(toggle);
    SettingsCheckboxElement autoUpdate = new SettingsAutoUpdateToggle(this, activity);
    autoUpdate.setTitle(R.string.settings_item_title_automatic_refresh).setDescription(R.string.settings_item_content_automatic_refresh).setChecked(appSettings.isAutomaticUpdate());
    root.addView(autoUpdate);
    // The help assistant row is added only on phones.
    if (!isTablet)
    {
      SettingsCheckboxElement helpAssistant = new SettingsHelpAssistantToggle(this, activity);
      helpAssistant.setTitle(R.string.settings_item_title_help_assistant).setDescription(R.string.settings_item_content_help_assistant).setChecked(appSettings.isHelpAssistantEnabled());
      root.addView(helpAssistant);
    }
    // Rows appear in the order of the addView calls: about, rate the app, then sign out.
    ViewGroup othersRoot = (ViewGroup)rootView.findViewById(R.id.others_root_layout);
    SettingsOtherElement aboutElement = new SettingsAboutElement(this, activity);
    aboutElement.setTitle(R.string.settings_other_item_about).setIcon(R.drawable.icon_about);
    othersRoot.addView(aboutElement);
    SettingsOtherElement ratingElement = new SettingsRateAppElement(this, activity);
    ratingElement.setTitle(R.string.settings_other_item_rate_app).setIcon(R.drawable.icon_rate_this_app);
    othersRoot.addView(ratingElement);
    SettingsOtherElement signoutElement = new SettingsSignOutElement(this, activity);
    signoutElement.setTitle(R.string.settings_other_item_sign_out).setIcon(R.drawable.icon_sign_out);
    othersRoot.addView(signoutElement);
    return rootView;
  }
}
