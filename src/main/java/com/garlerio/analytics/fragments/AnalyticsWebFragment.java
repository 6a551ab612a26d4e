/*
 * Shows a web page in a zoomable WebView with a header titled by the page title, or by the URL
 * when there is no title. The URL and title come from the hosting activity's intent extras on
 * phones and from the fragment arguments on tablets. On tablets the home button is hidden and the
 * back key returns to tab 7 through ChartTabListener.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.R;

public class AnalyticsWebFragment extends Fragment {

    private String pageTitle;
    String pageUrl;
    private View rootView;
    private WebView webView;
    TextView titleView;
    private ImageButton homeButton;
    AnalyticsBaseActivity activity;
    private boolean dualPane;
    private ChartTabListener listener;

    /**
     * Opens the dashboard and finishes the host activity, removing it from the back stack.
     */
    static void openDashboard(AnalyticsWebFragment fragment) {
        Intent intent = new Intent(fragment.activity, DashboardActivity.class);
        fragment.activity.startActivity(intent);
        fragment.activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, yet onCreateView still rebuilds the WebView and reloads
        // pageUrl each time it runs.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.web_fragment, container, false);
        activity = (AnalyticsBaseActivity) getActivity();

        dualPane = AnalyticsBaseActivity.isTablet(activity);

        webView = (WebView) rootView.findViewById(R.id.webview_compontent);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient (new AnalyticsWebViewClient(this));

        Bundle extras = activity.getIntent().getExtras();

        if (dualPane) {
            try {
                listener = (ChartTabListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement OnMenuItemSelectedListener");
            }
        }

        if(dualPane){
            // On tablets the arguments replace the intent extras entirely. If there are no
            // arguments, extras is null and pageUrl and pageTitle keep their previous values.
            extras = getArguments();
        }

        if(extras != null){
            // These keys match the ones AboutFragment.openWebPage puts in its bundle and intent;
            // page_name is not read here.
            this.pageUrl = extras.getString("page_url");
            this.pageTitle = extras.getString("page_title");
        }

        // A missing page_url leaves the WebView empty, and with no title either, the header text
        // is empty too.
        if (this.pageUrl != null) {
            webView.loadUrl(this.pageUrl);
        }

        LinearLayout headerBar = (LinearLayout) rootView.findViewById(R.id.analyticsHeaderBar);
        titleView = (TextView) headerBar.findViewById(R.id.analyticsHeaderName);

        // The typeface is loaded from assets on every view creation.
        Typeface regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/roboto/Roboto-Regular.ttf");
        titleView.setTypeface(regularTypeface);

        if (pageTitle != null) {
            titleView.setText(pageTitle);
        } else {
            titleView.setText(this.pageUrl);
        }

        homeButton = (ImageButton) headerBar.findViewById(R.id.analyticsHomeButton);
        if (dualPane) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setOnClickListener(new AnalyticsWebClickListener(this));
        }
        return rootView;
    }

    /**
     * The back key selects tab 7. The listener exists only in dual-pane mode.
     */
    public final boolean handleBackKey(int keyCode) {
        boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.listener.onTabSelected(7);
        } else {
            flag = false;
        }
        return flag;
    }
}
