/*
 * Shows a web page in a zoomable WebView under a header whose title is the page title or, failing
 * that, the URL. In dual-pane mode the URL, title and a normal-state flag come from the fragment
 * arguments, and the home button is hidden. The back key then returns to tab 2 and carries that
 * flag back. On phones the home button gets a click listener instead.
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

public class AnalyticsChartWebFragment extends Fragment {

    private String pageTitle;
    /**
     * The flag defaults to true when there is no state_normal argument, and handleBackKey passes
     * it on unchanged.
     */
    private boolean isNormalState = true;
    String pageUrl;
    private WebView webView;
    TextView titleView;
    private ImageButton homeButton;
    AnalyticsBaseActivity activity;
    private boolean dualPane;
    private ChartTabListener listener;
    private View rootView;

    /**
     * Starts the dashboard and finishes the host activity, so the activity leaves the back stack.
     */
    static void openDashboard(AnalyticsChartWebFragment fragment) {
        Intent intent = new Intent(fragment.activity, DashboardActivity.class);
        fragment.activity.startActivity(intent);
        fragment.activity.finish();
    }

    /**
     * Back selects tab 2 with state_normal in the bundle and returns true, while any other key
     * returns false for the caller to handle. It is only valid in dual-pane mode, where listener
     * is set.
     */
    public final boolean handleBackKey(int keyCode) {
        boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("state_normal", isNormalState);
            listener.onTabSelected(2, bundle);
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        webView.setWebViewClient (new AnalyticsChartWebViewClient(this));

        // Only dual-pane mode reads a bundle, after swapping in the arguments. On phones these
        // intent extras go unused, and pageUrl keeps whatever value it already holds.
        Bundle extras = activity.getIntent().getExtras();

        if (dualPane) {
            try {
                listener = (ChartTabListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement OnMenuItemSelectedListener");
            }
        }

        if(dualPane){
            extras = getArguments();

            if(extras != null){
                pageUrl = extras.getString("page_url");
                pageTitle = extras.getString("page_title");
                isNormalState = extras.getBoolean("state_normal", true);
            }
        }

        // A null URL skips loading and leaves the WebView blank.
        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
        }

        LinearLayout headerBar = (LinearLayout) rootView.findViewById(R.id.analyticsHeaderBar);
        titleView = (TextView) headerBar.findViewById(R.id.analyticsHeaderName);

        Typeface regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/roboto/Roboto-Regular.ttf");
        titleView.setTypeface(regularTypeface);

        if (pageTitle != null) {
            titleView.setText(pageTitle);
        } else {
            // If both the title and the URL are null, the header shows empty text.
            titleView.setText(pageUrl);
        }

        homeButton = (ImageButton) headerBar.findViewById(R.id.analyticsHomeButton);
        if (dualPane) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setOnClickListener(new AnalyticsChartWebClickListener(this));
        }
        return rootView;
    }
}
