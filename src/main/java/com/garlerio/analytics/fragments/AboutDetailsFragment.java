/*
 * Shows one titled block of text, taken from string resource ids, in a header-and-body layout used
 * on both phones and tablets. On phones the ids come from the hosting activity's intent extras,
 * and the header shows the title and wires the home button. On tablets they come from the fragment
 * arguments, the home button and divider are hidden, and the activity must implement
 * ChartTabListener so the back key can switch tabs.
 */
package com.garlerio.analytics.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;

public class AboutDetailsFragment extends Fragment {

	private ChartTabListener listener;
	private boolean isTablet;
	private View rootView;
    AnalyticsBaseActivity activity;

    public AboutDetailsFragment() {
    }

    /**
     * The back key is consumed by selecting tab 7. The listener is only
     * assigned on tablets, so this must only be called there.
     */
    public final boolean handleBackKey(int keyCode) {
        boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onTabSelected(7);
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so its fields survive, but
        // onCreateView still runs again and rebuilds the whole view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about_text_screen_fragment_layout, container, false);
        activity = (AnalyticsBaseActivity) getActivity();

        isTablet = AnalyticsBaseActivity.isTablet(activity);
        // These defaults stay in place when no extra or argument supplies an id, and on a tablet
        // with null arguments both of them are used.
        int titleId = R.string.about_title;
        int textId = R.string.about_main_text;
        LinearLayout headerBar = (LinearLayout)rootView.findViewById(R.id.analyticsHeaderBar);
        if (isTablet) {
            try {
                listener = (ChartTabListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement OnMenuItemSelectedListener");
            }
        }
        if (!isTablet) {
            // These are the same keys that AboutFragment.openDetails puts on its intent, there
            // with about_option_2 and about_option_2_body.
            titleId = activity.getIntent().getIntExtra("DETAILS_TITLE_ID", R.string.about_title);
            textId = activity.getIntent().getIntExtra("DETAILS_TEXT_ID", R.string.about_main_text);
        } else {
            Bundle extras = getArguments();
            if (extras != null) {
                titleId = extras.getInt("DETAILS_TITLE_ID", R.string.about_title);
                textId = extras.getInt("DETAILS_TEXT_ID", R.string.about_main_text);
            }
        }

        // The header bar may be absent from a layout variant, and then the home button and title
        // steps are skipped entirely.
        if (headerBar != null) {
            ImageButton homeButton = (ImageButton)rootView.findViewById(R.id.analyticsHomeButton);
            if (isTablet) {
                homeButton.setVisibility(View.GONE);
                ImageView headerBarDivider = (ImageView)headerBar.findViewById(R.id.barDivider);
                headerBarDivider.setVisibility(View.GONE);
            } else {
                TextView headerTitle = (TextView)headerBar.findViewById(R.id.analyticsHeaderName);
                // The title is only displayed on phones; on tablets titleId is resolved but not
                // shown by this fragment.
                headerTitle.setText(titleId);
                homeButton.setOnClickListener(new AboutDetailsHomeListener(this));
            }
        }

        TextView detailsText = (TextView)rootView.findViewById(R.id.about_details_text);
        detailsText.setText(textId);
        // The typeface is loaded from assets again on every view creation.
        detailsText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Regular.ttf"));

        return rootView;
    }
}
