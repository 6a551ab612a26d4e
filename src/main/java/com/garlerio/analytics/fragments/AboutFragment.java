/*
 * Builds the about screen, with a subtitle, main text, version label, company label and six
 * tappable options, styled with Roboto fonts loaded from assets. One touch listener serves every
 * option view, and the static openWebPage and openDetails helpers route a chosen option either
 * into the tablet side pane through ChartTabListener.onTabSelected or, on phones, into a new
 * activity with a slide animation. onCreateView must run before onStart, because onStart starts
 * the load task, fills in the app version and sets up the header using views and fields captured
 * there. The load task and listener classes each receive this fragment itself.
 */
package com.garlerio.analytics.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.garlerio.analytics.AboutDetailsActivity;
import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.web.model.Mandator;
import com.garlerio.analytics.web.AnalyticsWebView;

public class AboutFragment extends Fragment {

    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    /**
     * The ids are listed in the order of the numbered options. onCreateView gives each one the
     * regular typeface and the shared touchListener, so a new option needs its id added here.
     */
    private static final int[] optionIds = {R.id.about_option_1, R.id.about_option_2, R.id.about_option_3, R.id.about_option_4, R.id.about_option_5, R.id.about_option_6};
    private View rootView;
    AnalyticsBaseActivity activity;
    boolean dualPane;
    ChartTabListener listener;

    // opens the web page of the given about option, in the side pane on tablets
    static void openWebPage(AboutFragment fragment, int optionId) {
        // This guard checks that the fragment is still attached, because getResources throws once
        // it is detached. A tap after detach therefore does nothing.
        if (fragment.isAdded()) {
            if (fragment.dualPane) {
                Bundle bundle = new Bundle();
                // When urlProvider is null the bundle goes out empty, so the pane receives no
                // page_url or page_title.
                if (fragment.urlProvider != null) {
                    // Options 1, 3 and 5 take their URL resource ids from urlProvider, option 4
                    // points at a bundled asset page, and option 6 uses a string resource. Option
                    // 2 is handled by openDetails instead, and any unmatched id leaves the bundle
                    // empty.
                    if (optionId == R.id.about_option_1) {
                        bundle.putString("page_url", fragment.getResources().getString(fragment.urlProvider.getContactsResId()));
                        bundle.putString("page_title", fragment.getResources().getString(R.string.about_option_1));
                        bundle.putString("page_name", "about_option_1");
                    } else if (optionId == R.id.about_option_3) {
                        bundle.putString("page_url", fragment.getResources().getString(fragment.urlProvider.getTocResId()));
                        bundle.putString("page_title", fragment.getResources().getString(R.string.about_option_3));
                        bundle.putString("page_name", "about_option_3");
                    } else if (optionId == R.id.about_option_4) {
                        bundle.putString("page_url", "file:///android_asset/www/en/about_option_open_source.html");
                        bundle.putString("page_title", fragment.getResources().getString(R.string.about_option_4));
                        bundle.putString("page_name", "about_option_4");
                    } else if (optionId == R.id.about_option_5) {
                        bundle.putString("page_url", fragment.getResources().getString(fragment.urlProvider.getPrivacyResId()));
                        bundle.putString("page_title", fragment.getResources().getString(R.string.about_option_5));
                        bundle.putString("page_name", "about_option_5");
                    } else if (optionId == R.id.about_option_6) {
                        bundle.putString("page_url", fragment.getResources().getString(R.string.about_option_6_body));
                        bundle.putString("page_title", fragment.getResources().getString(R.string.about_option_6));
                        bundle.putString("page_name", "about_option_6");
                    }
                }
                // This runs for every call, matched or not, so tab 6 may receive a bundle without
                // page_url.
                fragment.listener.onTabSelected(6, bundle);
            } else {
                // On phones the same page_url and page_title keys go on an intent for
                // AnalyticsWebView, but page_name is not included.
                Intent intent = new Intent(fragment.activity, AnalyticsWebView.class);
                if (fragment.urlProvider != null) {
                    if (optionId == R.id.about_option_1) {
                        intent.putExtra("page_url", fragment.getResources().getString(fragment.urlProvider.getContactsResId()));
                        intent.putExtra("page_title", fragment.getResources().getString(R.string.about_option_1));
                    } else if (optionId == R.id.about_option_3) {
                        intent.putExtra("page_url", fragment.getResources().getString(fragment.urlProvider.getTocResId()));
                        intent.putExtra("page_title", fragment.getResources().getString(R.string.about_option_3));
                    } else if (optionId == R.id.about_option_4) {
                        intent.putExtra("page_url", "file:///android_asset/www/en/about_option_open_source.html");
                        intent.putExtra("page_title", fragment.getResources().getString(R.string.about_option_4));
                    } else if (optionId == R.id.about_option_5) {
                        intent.putExtra("page_url", fragment.getResources().getString(fragment.urlProvider.getPrivacyResId()));
                        intent.putExtra("page_title", fragment.getResources().getString(R.string.about_option_5));
                    } else if (optionId == R.id.about_option_6) {
                        intent.putExtra("page_url", fragment.getResources().getString(R.string.about_option_6_body));
                        intent.putExtra("page_title", fragment.getResources().getString(R.string.about_option_6));
                    }
                }
                fragment.activity.startActivity(intent);
                // overridePendingTransition has to come right after startActivity to apply the
                // slide to that transition.
                fragment.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    // opens the details text of about option 2, in the side pane on tablets
    static void openDetails(AboutFragment fragment) {
        // The DETAILS_TITLE_ID and DETAILS_TEXT_ID keys match what AboutDetailsFragment reads:
        // from its arguments on tablets and from the intent on phones.
        if (fragment.dualPane) {
            Bundle bundle = new Bundle();
            bundle.putInt("DETAILS_TITLE_ID", R.string.about_option_2);
            bundle.putInt("DETAILS_TEXT_ID", R.string.about_option_2_body);
            bundle.putString("page_name", "about_option_2");
            fragment.listener.onTabSelected(8, bundle);
        } else {
            Intent intent = new Intent(fragment.activity, AboutDetailsActivity.class);
            intent.putExtra("DETAILS_TITLE_ID", R.string.about_option_2);
            intent.putExtra("DETAILS_TEXT_ID", R.string.about_option_2_body);
            fragment.activity.startActivity(intent);
            fragment.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * The back key selects tab 4. The listener is only set in dual-pane mode, so this must
     * only be called on tablets.
     */
    public final boolean handleBackKey(int keyCode) {
        boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onTabSelected(4);
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, but onCreateView re-inflates the
        // view and recaptures every view field each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about_fragment_layout, container, false);
        activity = (AnalyticsBaseActivity) getActivity();

        // The tablet check decides dual-pane mode. The listener is only set in that mode, so it
        // stays null on phones.
        dualPane = AnalyticsBaseActivity.isTablet(activity);

        if (dualPane) {
            try {
                listener = (ChartTabListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement OnMenuItemSelectedListener");
            }
        }

        // Both typefaces are created once per view creation and shared by all the labels and
        // options below.
        mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Regular.ttf");

        headerBar = (LinearLayout)rootView.findViewById(R.id.analyticsHeaderBar);

        TextView label = (TextView)rootView.findViewById(R.id.about_subtitle);
        label.setTypeface(regularTypeface);

        mainText = (TextView)rootView.findViewById(R.id.about_main_text);
        mainText.setTypeface(regularTypeface);

        versionLabel = (TextView)rootView.findViewById(R.id.about_version_label);
        versionLabel.setTypeface(regularTypeface);
        // The label's original layout text is captured before onStart appends the version.
        // Repeated onStart calls therefore rewrite the label rather than extend it: prefix P with
        // versionName V gives "P V" every time.
        versionPrefix = versionLabel.getText();

        companyLabel = (TextView)rootView.findViewById(R.id.about_company_label);
        companyLabel.setTypeface(mediumTypeface);

        for(int optionId: optionIds) {
            TextView textView = (TextView)rootView.findViewById(optionId);
            textView.setTypeface(regularTypeface);
            textView.setOnTouchListener(touchListener);
        }

        optionFiveSeparator = rootView.findViewById(R.id.about_option_5_separator);
        optionSix = rootView.findViewById(R.id.about_option_6);
        optionSixSeparator = rootView.findViewById(R.id.about_option_6_separator);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // activity is normally set in onCreateView, and this re-fetch covers a start where it is
        // still null.
        if (activity == null) {
            activity = (AnalyticsBaseActivity) getActivity();
        }

        // A new AboutLoadTask is started with this fragment on every onStart, including each
        // return to the screen.
        new AboutLoadTask(this).execute(new Void[]{null});

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package info. A NameNotFoundException is printed and
            // leads to the XX placeholder below.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            // The version follows the label's layout text, which acts as the prefix.
            versionLabel.setText(versionPrefix + " " + packageInfo.versionName);
        } else {
            versionLabel.setText(versionPrefix + " XX");

        }

        // A layout without the header bar skips both header branches.
        if (headerBar != null) {
            ImageButton homeButton = (ImageButton)rootView.findViewById(R.id.analyticsHomeButton);
            // On tablets the home button and its divider are hidden, and the back key goes through
            // handleBackKey instead. On phones the header shows the about title and the button
            // gets AboutBackClickListener.
            if (dualPane) {
                homeButton.setVisibility(View.GONE);
                ImageView headerBarDivider = (ImageView)headerBar.findViewById(R.id.barDivider);
                headerBarDivider.setVisibility(View.GONE);
            } else {
                TextView headerTitle = (TextView)headerBar.findViewById(R.id.analyticsHeaderName);
                headerTitle.setText(getResources().getString(R.string.about_title));
                homeButton.setOnClickListener(new AboutBackClickListener(this));
            }
        }
    }

    /**
     * The listener is created along with the fragment, so one instance serves all six options.
     */
    private View.OnTouchListener touchListener = new AboutOptionTouchListener(this);

    boolean isGermanMandator;
    /**
     * openWebPage reads the contact, Toc and privacy resource ids from urlProvider. While it is
     * null, no option sends a URL or title.
     */
    Mandator urlProvider;
    TextView mainText;
    TextView companyLabel;
    private TextView versionLabel;
    private CharSequence versionPrefix;
    private LinearLayout headerBar;
    View optionFiveSeparator;
    View optionSix;
    View optionSixSeparator;


}
