/*
 * Shows a help screen as a list. onCreateView reads the host activity, two fonts, an optional
 * oof_type value and the supported language codes. onResume then rebuilds the list each time, with
 * two section headers and five HelpItem entries, and hands it to a new HelpListAdapter. On wide
 * layouts oof_type comes from the fragment arguments, otherwise from the host's intent extras.
 * When it is set, the origin-of-traffic entry starts expanded and highlightedIndex is set to its
 * position. The last entry points to a bundled HTML page chosen by device language.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HelpFragment extends Fragment {

    private boolean isWideLayout;
    private View rootView;
    private ImageButton homeButton;
    private Typeface mediumTypeface;
    Typeface regularTypeface;
    private ListView helpList;
    AnalyticsBaseActivity hostActivity;
    /**
     * Raw list mixing HelpSectionItem and HelpItem objects; it is replaced on every resume.
     */
    List helpItems;
    HelpListAdapter helpAdapter;
    /**
     * Only ever set to 4, the origin-of-traffic entry counting the first section header as 0;
     * otherwise it keeps the default 0.
     */
    int highlightedIndex;

    /**
     * Flag set for identifying whether the Origin of Traffic panel must be highlighted
     */
    private int oofType = -1;

    private String[] supportedLanguages = null;

    /**
     * One listener instance is created per fragment and receives the fragment so it can call back
     * into it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new HelpItemClickListener(this);

    // Opens the dashboard and closes the host activity
    static void openDashboard(HelpFragment fragment) {
        Intent intent = new Intent(fragment.hostActivity, DashboardActivity.class);
        fragment.hostActivity.startActivity(intent);
        // The host is finished after starting the dashboard, so it is not left beneath it.
        fragment.hostActivity.finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as oofType across configuration changes, while
        // onCreateView still recreates the views.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_fragment_layout, container, false);

        hostActivity = (AnalyticsBaseActivity) getActivity();
        isWideLayout = AnalyticsBaseActivity.isTablet(hostActivity);
        mediumTypeface = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/roboto/Roboto-Regular.ttf");

        Bundle bundle = hostActivity.getIntent().getExtras();
        if (isWideLayout) {
            Bundle extras = getArguments();
            if (extras != null) {
                // getInt returns 0 for a missing key, so arguments without oof_type still set
                // oofType to 0 and expand the entry, unlike the containsKey check below.
                oofType = extras.getInt("oof_type");
            }
        } else {
            if (bundle != null && bundle.containsKey("oof_type")) {
                oofType = bundle.getInt("oof_type");
            }
        }

        LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.analyticsHeaderBar);

        if (headerLayout != null) {
            homeButton = (ImageButton) headerLayout.findViewById(R.id.analyticsHomeButton);

            // On wide layouts the home button and divider are hidden; only the narrow layout sets
            // the title and the back action.
            if (isWideLayout) {
                homeButton.setVisibility(View.GONE);
                ImageView divider = (ImageView) headerLayout.findViewById(R.id.barDivider);
                divider.setVisibility(View.GONE);
            } else {
                TextView headerName = (TextView) headerLayout.findViewById(R.id.analyticsHeaderName);
                headerName.setText(getResources().getString(R.string.help_title));
                homeButton.setOnClickListener(new HelpBackClickListener(this));
                headerName.setTypeface(mediumTypeface);
            }
        }

        helpList = (ListView) rootView.findViewById(R.id.help_list);
        // onResume checks these codes against Locale.getDefault().getLanguage().
        supportedLanguages = getResources().getStringArray(R.array.supported_languages_abbreviations);


        return rootView;
    }

    @Override public void onResume() {
        super.onResume();

        // Rebuilt from resources on each resume, so texts follow the current locale and the
        // oofType value.
        List list = new ArrayList<>();

        list.add(new HelpSectionItem(getResources().getString(R.string.help_item_statistics)));

        HelpItem item = new HelpItem(getResources().getString(R.string.help_item_statistics_impressions_title), getResources().getString(R.string.help_item_statistics_impressions_content), false);
        list.add(item);

        item = new HelpItem(getResources().getString(R.string.help_item_statistics_visits_title), getResources().getString(R.string.help_item_statistics_visits_content), false);
        list.add(item);

        item = new HelpItem(getResources().getString(R.string.help_item_statistics_popular_pages_title), getResources().getString(R.string.help_item_statistics_popular_pages_content), false);
        list.add(item);

        item = new HelpItem(getResources().getString(R.string.help_item_statistics_origin_traffic_title), getResources().getString(R.string.help_item_statistics_origin_traffic_content), false);
        // Any value other than -1, including 0, expands this entry.
        if (oofType != -1) {
            item.setExpanded(true);
            highlightedIndex = 4;
        }
        list.add(item);

        list.add(new HelpSectionItem(getResources().getString(R.string.help_item_features)));

        String url = "file:///android_asset/www/";

        String locale = Locale.getDefault().getLanguage();
        // Example: device language "fr" listed in supportedLanguages makes the path end in
        // fr/help_item_features_charts_content.html, while an unlisted language uses the en
        // folder.
        if (supportedLanguages != null && Arrays.asList(supportedLanguages).contains(locale)) {
            url += locale;
        } else {
            url += "en";
        }
        url += "/" + "help_item_features_charts_content.html";

        // The third argument is true only for this entry, whose second argument is a page path
        // rather than text.
        item = new HelpItem(getResources().getString(R.string.help_item_features_charts_title), url, true);
        list.add(item);

        helpItems = list;

        // A new adapter is built on each resume, so the previous adapter and its state are
        // dropped.
        helpAdapter = new HelpListAdapter(this, hostActivity, helpItems);

        helpList.setAdapter(helpAdapter);
        helpList.setOnItemClickListener(itemClickListener);
    }
}
