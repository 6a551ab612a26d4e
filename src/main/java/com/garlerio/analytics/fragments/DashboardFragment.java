/*
 * Builds the dashboard screen. onCreateView inflates the layout, styles the header texts with two
 * Roboto fonts, and wires four DashElementItem views, loaded with granularities 0 to 3 and sharing
 * one click listener. The current item index lives in AppPreferences. selectItem moves it
 * cyclically (0→1→2→3→0), calling refreshDelayed on the next item and cancelPending on the other
 * three, and restoreSelection replays the stored index when custom mode is off. onPause cancels
 * all four in that mode, onResume posts a DashboardRefreshRunnable two seconds later, and
 * showPanel and activateItem toggle highlights by index.
 */
package com.garlerio.analytics.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.DashElementItem;
import com.garlerio.analytics.DashElementListener;
import com.garlerio.analytics.DashboardActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.session.SessionCleaner;
import com.garlerio.analytics.preferences.AppPreferences;

import java.text.DateFormat;

public class DashboardFragment extends Fragment {

    private View rootView;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;
    private TextView lastUpdatedView;

    private Handler handler;

    /**
     * These stay null until onCreateView assigns them, which is why activateItem and showPanel
     * null-check them while selectItem, refresh, restoreSelection and onPause assume onCreateView
     * has already run.
     */
    DashElementItem pageImpressionsItem;
    DashElementItem numberOfVisitorsItem;
    DashElementItem mostPopularPagesItem;
    DashElementItem originOfTrafficItem;

    /**
     * Set from AnalyticsBaseActivity.isTablet; only when true must the host activity implement
     * ChartTabListener.
     */
    boolean isWideLayout;
    DashboardActivity dashboardActivity;
    ChartTabListener menuListener;
    View highlightSettingsView;
    View highlightHelpView;
    /**
     * Shared store for the current item index, the last update time and the username, taken from
     * the AppPreferences singleton.
     */
    AppPreferences dashboardData;

    /**
     * One listener instance serves all four items and is handed this fragment so it can call back
     * into it.
     */
    private DashElementListener itemClickListener = new DashboardElementListener(this);

    // Moves the selection on to the item that follows the given one
    static void selectItem(DashboardFragment fragment, DashElementItem item) {
        // Items are matched by view id, so the four views need distinct ids; an item matching none
        // of them changes nothing. Example: a click on numberOfVisitorsItem schedules
        // mostPopularPagesItem and stores index 2.
        if (item.getId() == fragment.pageImpressionsItem.getId()) {
            fragment.pageImpressionsItem.cancelPending();
            fragment.numberOfVisitorsItem.refreshDelayed();
            fragment.mostPopularPagesItem.cancelPending();
            fragment.originOfTrafficItem.cancelPending();
            fragment.dashboardData.setCurrentItemIndex(1);
        } else if (item.getId() == fragment.numberOfVisitorsItem.getId()) {
            fragment.pageImpressionsItem.cancelPending();
            fragment.numberOfVisitorsItem.cancelPending();
            fragment.mostPopularPagesItem.refreshDelayed();
            fragment.originOfTrafficItem.cancelPending();
            fragment.dashboardData.setCurrentItemIndex(2);
        } else if (item.getId() == fragment.mostPopularPagesItem.getId()) {
            fragment.pageImpressionsItem.cancelPending();
            fragment.numberOfVisitorsItem.cancelPending();
            fragment.mostPopularPagesItem.cancelPending();
            fragment.originOfTrafficItem.refreshDelayed();
            fragment.dashboardData.setCurrentItemIndex(3);
        } else if (item.getId() == fragment.originOfTrafficItem.getId()) {
            // Wraps around: after the last item the first one is scheduled and the stored index
            // returns to 0.
            fragment.pageImpressionsItem.refreshDelayed();
            fragment.numberOfVisitorsItem.cancelPending();
            fragment.mostPopularPagesItem.cancelPending();
            fragment.originOfTrafficItem.cancelPending();
            fragment.dashboardData.setCurrentItemIndex(0);
        }
    }

    public final void updateLastUpdated() {
        // getResources needs an attached host, so nothing is done while the fragment is detached.
        if (isAdded()) {
            long lastUpdate = dashboardData.getLastUpdate();
            // A stored value of 0 is treated as no update yet, and the label keeps whatever text
            // it already has.
            if (lastUpdate != 0) {
                // Both formats follow the device locale, and the time format also follows the
                // system 12/24-hour setting.
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(dashboardActivity);
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(dashboardActivity);
                String shortDate = dateFormat.format(lastUpdate);
                final SpannableString beforeText = new SpannableString(getResources().getString(R.string.dashboard_last_update) + " " + shortDate);
                // The bold span runs from the first occurrence of the date text to the end, so
                // with label L and date D the text is "L D" and only D is bold, unless L itself
                // contains D.
                beforeText.setSpan(new StyleSpan(Typeface.BOLD), beforeText.toString().indexOf(shortDate), beforeText.toString().length(), 0);
                lastUpdatedView.setText(beforeText);
                // The time is appended after setText, so it sits after a space and carries no bold
                // span.
                lastUpdatedView.append(" " + timeFormat.format(lastUpdate));
            }
        }
    }

    /**
     * Rebinds the four items to the current data, as onCreateView does.
     */
    public final void refresh() {
        // These indices match the ones used in onCreateView, so each item keeps the same
        // granularity.
        pageImpressionsItem.loadGranularity(0);
        numberOfVisitorsItem.loadGranularity(1);
        mostPopularPagesItem.loadGranularity(2);
        originOfTrafficItem.loadGranularity(3);
    }

    /**
     * Hides the highlight of the item at index 0 to 3; any other value, or an item not yet
     * created, is ignored.
     */
    public final void activateItem(final int i) {
        switch (i) {
            case 0:
                if (pageImpressionsItem != null) {
                    pageImpressionsItem.hideHighlight();
                }
                break;
            case 1:
                if (numberOfVisitorsItem != null) {
                    numberOfVisitorsItem.hideHighlight();
                }
                break;
            case 2:
                if (mostPopularPagesItem != null) {
                    mostPopularPagesItem.hideHighlight();
                }
                break;
            case 3:
                if (originOfTrafficItem != null) {
                    originOfTrafficItem.hideHighlight();
                }
                break;
        }
    }

    public final void restoreSelection() {

        // Every item receives the activity's customModeEnabled flag before any selection is
        // restored.
        pageImpressionsItem.setCustomMode(dashboardActivity.customModeEnabled);
        numberOfVisitorsItem.setCustomMode(dashboardActivity.customModeEnabled);
        mostPopularPagesItem.setCustomMode(dashboardActivity.customModeEnabled);
        originOfTrafficItem.setCustomMode(dashboardActivity.customModeEnabled);

        // restore selected level graph
        if (!dashboardActivity.customModeEnabled) {
            // Same scheduling as selectItem, but here the stored index names the item to schedule
            // directly rather than the item before it; an index outside 0 to 3 leaves all items
            // untouched.
            final int lastIndex = dashboardData.getCurrentItemIndex();
            if (lastIndex == 1) {
                pageImpressionsItem.cancelPending();
                numberOfVisitorsItem.refreshDelayed();
                mostPopularPagesItem.cancelPending();
                originOfTrafficItem.cancelPending();
                dashboardData.setCurrentItemIndex(1);
            } else if (lastIndex == 2) {
                pageImpressionsItem.cancelPending();
                numberOfVisitorsItem.cancelPending();
                mostPopularPagesItem.refreshDelayed();
                originOfTrafficItem.cancelPending();
                dashboardData.setCurrentItemIndex(2);
            } else if (lastIndex == 3) {
                pageImpressionsItem.cancelPending();
                numberOfVisitorsItem.cancelPending();
                mostPopularPagesItem.cancelPending();
                originOfTrafficItem.refreshDelayed();
                dashboardData.setCurrentItemIndex(3);
            } else if (lastIndex == 0) {
                pageImpressionsItem.refreshDelayed();
                numberOfVisitorsItem.cancelPending();
                mostPopularPagesItem.cancelPending();
                originOfTrafficItem.cancelPending();
                dashboardData.setCurrentItemIndex(0);

            }

        }

    }

    /**
     * Both panel highlights are hidden first, then one target is shown: 0 to 3 pick an item, 4 the
     * settings panel, 5 the help panel. Item highlights shown earlier are not cleared here;
     * activateItem hides them.
     */
    public final void showPanel(final int i) {

        if (highlightHelpView != null) {
            highlightHelpView.setVisibility(View.GONE);
        }

        if (highlightSettingsView != null) {
            highlightSettingsView.setVisibility(View.GONE);
        }

        switch (i) {
            case 0:
                if (pageImpressionsItem != null) {
                    pageImpressionsItem.showHighlight();
                }
                break;
            case 1:
                if (numberOfVisitorsItem != null) {
                    numberOfVisitorsItem.showHighlight();
                }
                break;
            case 2:
                if (mostPopularPagesItem != null) {
                    mostPopularPagesItem.showHighlight();
                }
                break;
            case 3:
                if (originOfTrafficItem != null) {
                    originOfTrafficItem.showHighlight();
                }
                break;
            case 4:
                if (highlightSettingsView != null) {
                    highlightSettingsView.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                if (highlightHelpView != null) {
                    highlightHelpView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.dashboard_fragment_layout, container, false);

        dashboardData = AppPreferences.getInstance();
        // The cast requires the host to be a DashboardActivity; any other host makes it throw
        // ClassCastException.
        dashboardActivity = (DashboardActivity) getActivity();
        handler = new Handler();
        isWideLayout = AnalyticsBaseActivity.isTablet(dashboardActivity);

        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/roboto/Roboto-Regular.ttf");

        final TextView domainNameView = (TextView) rootView.findViewById(R.id.domainName);

        // domainName is null-checked, unlike the views found below, which must all exist in the
        // layout.
        if (domainNameView != null) {
            domainNameView.setTypeface(regularTypeface);
            domainNameView.setText(dashboardData.getUsername());
        }

        TextView appNameView = (TextView) rootView.findViewById(R.id.appName);
        appNameView.setTypeface(mediumTypeface);
        // toUpperCase without arguments uses the default locale.
        appNameView.setText(appNameView.getText().toString().toUpperCase());

        TextView othersView = (TextView) rootView.findViewById(R.id.others);
        othersView.setTypeface(mediumTypeface);

        lastUpdatedView = (TextView) rootView.findViewById(R.id.lastUpdated);
        lastUpdatedView.setTypeface(mediumTypeface);

        pageImpressionsItem = (DashElementItem) rootView.findViewById(R.id.pageImpressionsView);
        pageImpressionsItem.loadGranularity(0);
        pageImpressionsItem.setListener(itemClickListener);

        numberOfVisitorsItem = (DashElementItem) rootView.findViewById(R.id.numberOfVisitorsView);
        numberOfVisitorsItem.loadGranularity(1);
        numberOfVisitorsItem.setListener(itemClickListener);

        mostPopularPagesItem = (DashElementItem) rootView.findViewById(R.id.mostPopularPagesView);
        mostPopularPagesItem.loadGranularity(2);
        mostPopularPagesItem.setListener(itemClickListener);
        // Only the last two items make their footer view visible.
        mostPopularPagesItem.findViewById(R.id.dash_element_footer).setVisibility(View.VISIBLE);

        originOfTrafficItem = (DashElementItem) rootView.findViewById(R.id.originOfTraficView);
        originOfTrafficItem.loadGranularity(3);
        originOfTrafficItem.setListener(itemClickListener);
        originOfTrafficItem.findViewById(R.id.dash_element_footer).setVisibility(View.VISIBLE);

        Button helpCenterButton = (Button) rootView.findViewById(R.id.helpCenterButton);
        highlightHelpView = rootView.findViewById(R.id.highlightHelpView);
        helpCenterButton.setOnClickListener(new DashboardHelpClickListener(this));
        helpCenterButton.setTypeface(regularTypeface);

        Button settingsButton = (Button) rootView.findViewById(R.id.settingsButton);
        highlightSettingsView = rootView.findViewById(R.id.highlightSettingsView);
        settingsButton.setOnClickListener(new DashboardSettingsClickListener(this));
        settingsButton.setTypeface(regularTypeface);

        SessionCleaner.clean(dashboardActivity);

        if (isWideLayout) {
            try {
                // On wide layouts the host is kept as menuListener; a host that does not implement
                // ChartTabListener makes view creation fail with a ClassCastException.
                menuListener = (ChartTabListener) dashboardActivity;
            } catch (final ClassCastException cce) {
                throw new ClassCastException(" must implement OnMenuItemSelectedListener");
            }
        }

        return rootView;
    }

    @Override public void onPause() {
        super.onPause();
        // In custom mode pending work is left alone; otherwise all four items are cancelled while
        // the fragment is paused.
        if (!dashboardActivity.customModeEnabled) {
            pageImpressionsItem.cancelPending();
            numberOfVisitorsItem.cancelPending();
            mostPopularPagesItem.cancelPending();
            originOfTrafficItem.cancelPending();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // The runnable receives this fragment and runs 2000 ms later on the handler created in
        // onCreateView; each resume posts a new one.
        handler.postDelayed(new DashboardRefreshRunnable(this), 2000L);
    }
}
