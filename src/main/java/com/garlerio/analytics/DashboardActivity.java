/*
 * Runs the dashboard screen: a DashboardFragment with its panels and, on tablets, a second pane
 * (R.id.chart_frag) whose content onTabSelected swaps by tab id. The fields currentFragment,
 * currentFragmentTag, currentFragmentId and highlightedFragmentId record what the pane shows.
 * onSaveInstanceState writes them and onCreate reads them back, then either builds a default
 * Impressions chart or replays onTabSelected with the saved id. onResume/onPause register and
 * unregister the custom-mode broadcast receiver, and onStart/onStop register and unregister the
 * activity with DataUpdateRegistry. On phones, onStart reads the ChartCache launch state to decide
 * whether to open GraphHintActivity.
 */
package com.garlerio.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.help.ChartType;
import com.garlerio.analytics.events.ChartUpdateListener;
import com.garlerio.analytics.events.CustomModeListener;
import com.garlerio.analytics.update.DataUpdateRegistry;
import com.garlerio.analytics.session.SessionCleaner;
import com.garlerio.analytics.events.SignOutListener;
import com.garlerio.analytics.events.TabletLayoutHelper;
import com.garlerio.analytics.fragments.AboutDetailsFragment;
import com.garlerio.analytics.fragments.AboutFragment;
import com.garlerio.analytics.fragments.AnalyticsChartWebFragment;
import com.garlerio.analytics.fragments.AnalyticsWebFragment;
import com.garlerio.analytics.fragments.ChartTabListener;
import com.garlerio.analytics.fragments.DashboardFragment;
import com.garlerio.analytics.fragments.HelpFragment;
import com.garlerio.analytics.fragments.LineChartFragment;
import com.garlerio.analytics.fragments.PieChartFragment;
import com.garlerio.analytics.fragments.SettingsFragment;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.preferences.AppPreferences;

import java.util.Calendar;
import java.util.Date;

public class DashboardActivity extends AnalyticsBaseActivity implements CustomModeListener, 
    ChartUpdateListener, SignOutListener, ChartTabListener 
{

    /**
     * Preferences singleton; read for the custom-mode flag in onCreate and onResume and for the
     * last update time in onCreate.
     */
    AppPreferences settings;
    DashboardFragment dashboardFragment;
    private FragmentManager fragmentManager;

    /**
     * Fragment last put into, or reselected in, the chart pane; onKeyDown, onStart and onStop
     * dispatch to it by type.
     */
    private Fragment currentFragment;
    /**
     * Tag of the fragment in the chart pane; onTabSelected compares it with the new tag to decide
     * whether to replace the pane, and tabs 6 and 9 reuse it when called without args.
     */
    private String currentFragmentTag = null;
    private BroadcastReceiver customModeReceiver;
    private CustomDialog customModeDialog;
    public boolean customModeEnabled;
    
    /**
     * Guards the receiver so it is registered once per onResume/onPause pair; unregistering a
     * receiver that is not registered would throw.
     */
    private boolean receiverRegistered;
    private Handler handler;
    boolean isTablet;
    private ChartCache launchState;
    /**
     * Tab id shown in the chart pane; -1 together with a null tag means nothing has been shown
     * yet, which onCreate uses to build the default chart.
     */
    int currentFragmentId = -1;
    /**
     * Tab whose panel is highlighted in the dashboard fragment; it is passed to activateItem
     * before showPanel moves to the new tab, and onResume re-shows it.
     */
    private int highlightedFragmentId = -1;

    /**
     * Opens the graph hint screen for the dashboard help content; only onStart calls it, and only
     * on phones.
     */
    private void openGraphHint() {
        final Intent openGraphHint = new Intent(this, GraphHintActivity.class);
        openGraphHint.putExtra("help_content_type_key", ChartType.DASHBOARD.getKey());
        startActivity(openGraphHint);
    }

    /**
     * Builds a fresh dialog on each call and keeps it in a field so onSaveInstanceState can see
     * whether it is showing and dismiss it.
     */
    final void showCustomModeDialog() {
        customModeDialog = new CustomDialog(this, R.string.dashboard_custom_mode_enabled_title,
                R.string.dashboard_custom_mode_enabled_message);
        customModeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                R.string.dashboard_custom_mode_popup_ok_button, new EnableCustomModeListener(this));
        customModeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                R.string.dashboard_custom_mode_popup_cancel_button, new CustomModeCancelListener());
        customModeDialog.show();
    }

    /**
     * Tab selection without extra arguments: new fragments get null arguments, and tabs 6 and 9
     * fall back to the current tag.
     */
    @Override
    public final void onTabSelected(int tabId) {
        // call the other method with a null parameter
        onTabSelected(tabId, null);
    }

    /**
     * Chart tabs (0 to 3) and help look up an existing fragment by tag. A new fragment gets args
     * and its metric; an existing one has its argument bundle updated in place. Settings is always
     * new. The second half of the method then decides whether the pane is actually replaced.
     */
    @Override
    public final void onTabSelected(int tabId, Bundle args) {

        // The outgoing pie chart loses its selection even when the same pie tab is selected again.
        if(currentFragment != null && currentFragment instanceof PieChartFragment) {
            PieChartFragment chart = (PieChartFragment) currentFragment;
            chart.clearPieSelection();
        }

        // An id outside 0 to 9 leaves fragment null, so the method then changes nothing.
        Fragment fragment = null;
        String tag = "";

        switch (tabId) {
            case 0:
                tag = "Impressions";
                fragment = getSupportFragmentManager().findFragmentByTag(
                        "Impressions");
                // A fresh fragment updates the panel highlight here, and again when the replace
                // step below runs.
                if (fragment == null) {
                    fragment = new LineChartFragment();
                    fragment.setArguments(args);
                    ((LineChartFragment) fragment).setMetrics(0);
                    dashboardFragment.activateItem(highlightedFragmentId);
                    dashboardFragment.showPanel(0);
                } else {
                    // update state from params
                    Bundle params = fragment.getArguments();
                    // Values are copied only when both bundles exist. A fragment created without
                    // arguments, such as the default Impressions chart from onCreate, returns null
                    // from getArguments and ignores later args.
                    if ((params != null) && (args != null)) {
                        // getInt returns 0 for a missing key, so args lacking "metrics" or
                        // "granularity" store 0.
                        params.putInt("metrics", args.getInt("metrics"));
                        params.putInt("granularity", args.getInt("granularity"));
                    }
                }
                break;
            case 1:
                tag = "Visits";
                fragment = getSupportFragmentManager().findFragmentByTag(
                        "Visits");
                if (fragment == null) {
                    fragment = new LineChartFragment();
                    fragment.setArguments(args);
                    ((LineChartFragment) fragment).setMetrics(1);
                    dashboardFragment.activateItem(highlightedFragmentId);
                    dashboardFragment.showPanel(1);
                } else {
                    // update state from params
                    Bundle params = fragment.getArguments();
                    if ((params != null) && (args != null)) {
                        params.putInt("metrics", args.getInt("metrics"));
                        params.putInt("granularity", args.getInt("granularity"));
                    }
                }
                break;
            case 2:
                tag = "PopularPages";
                fragment = getSupportFragmentManager().findFragmentByTag(
                        "PopularPages");
                if (fragment == null) {
                    fragment = new PieChartFragment();
                    fragment.setArguments(args);
                    ((PieChartFragment) fragment).setMetricsType(2);
                    dashboardFragment.activateItem(highlightedFragmentId);
                    dashboardFragment.showPanel(2);
                } else {
                    // update state from params
                    Bundle params = fragment.getArguments();
                    if ((params != null) && (args != null)) {
                        params.putInt("metrics", args.getInt("metrics"));
                        params.putInt("granularity", args.getInt("granularity"));
                        // Only the PopularPages tab carries "state_normal", which defaults to true
                        // when args lack it.
                        params.putBoolean("state_normal", args.getBoolean("state_normal", true));
                    }
                }
                break;
            case 3:
                tag = "TrafficOrigin";
                fragment = getSupportFragmentManager().findFragmentByTag(
                        "TrafficOrigin");
                if (fragment == null) {
                    fragment = new PieChartFragment();
                    fragment.setArguments(args);
                    ((PieChartFragment) fragment).setMetricsType(3);
                    dashboardFragment.activateItem(highlightedFragmentId);
                    dashboardFragment.showPanel(3);
                } else {
                    // update state from params
                    Bundle params = fragment.getArguments();
                    if ((params != null) && (args != null)) {
                        params.putInt("metrics", args.getInt("metrics"));
                        params.putInt("granularity", args.getInt("granularity"));
                    }
                }
                break;
            case 4:
                tag = SettingsFragment.class.getSimpleName();
                // Settings is never looked up by tag, so each selection builds a new one; tab 4 is
                // also always allowed to replace the pane.
                fragment = new SettingsFragment();
                break;
            case 5:
                tag = HelpFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(
                        HelpFragment.class.getSimpleName());
                if (fragment != null) {
                    // update state from params
                    Bundle params = fragment.getArguments();
                    if ((params != null) && (args != null)) {
                        // For help, only "oof_type" is copied into the existing fragment's
                        // arguments.
                        params.putInt("oof_type", args.getInt("oof_type"));
                    }
                } else {
                    fragment = new HelpFragment();
                    fragment.setArguments(args);
                }
                break;
            case 6: // analytics web page
                if (args != null) {
                    // try to extract tag
                    tag = args.getString("page_name");
                } else {
                    // Without args, the tag of the page already shown is reused, so reselecting
                    // keeps that web fragment instead of building a new one.
                    if (currentFragmentTag != null) {
                        tag = currentFragmentTag;
                    } else {
                        tag = AnalyticsWebFragment.class.getSimpleName();
                    }
                }
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new AnalyticsWebFragment();
                    fragment.setArguments(args);
                }
                break;
            case 7: // about
                tag = AboutFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(
                        AboutFragment.class.getSimpleName());
                if (fragment == null) {
                    // About is created without arguments, and tab 7 never changes the panel
                    // highlight.
                    fragment = new AboutFragment();
                }
                break;
            case 8: // about details
                tag = AboutDetailsFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(
                        AboutDetailsFragment.class.getSimpleName());
                if (fragment == null) {
                    fragment = new AboutDetailsFragment();
                    fragment.setArguments(args);
                }
                break;
            case 9:
                // Same tag selection as tab 6, but for the chart web page.
                if (args != null) {
                    // try to extract tag
                    tag = args.getString("page_name");
                } else {
                    if (currentFragmentTag != null) {
                        tag = currentFragmentTag;
                    } else {
                        tag = AnalyticsChartWebFragment.class.getSimpleName();
                    }
                }
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new AnalyticsChartWebFragment();
                    fragment.setArguments(args);
                }
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Both halves below run only when a fragment was found or built.
        if (fragment != null) {
            
            // the same tag again only updates the arguments, so mark the pie chart for a refresh
            if (currentFragmentTag != null && tag != null
                    && currentFragmentTag.equals(tag)) {
                if (fragment != null) {
                    // The arguments were updated in place rather than through a new fragment, so a
                    // pie chart is told to refresh everything on its next draw.
                    if (fragment instanceof PieChartFragment) {
                        ((PieChartFragment) fragment).markAllPendingRefresh();
                    }
                }
                currentFragment = fragment;
            }
            
            // ok if we are using same fragment ( previous one was loaced as current too)
            // we prevent it from reload
            // A fragment that already fills the pane (tabs 6 to 8 after recreation) is not
            // replaced with itself, which would leave the pane empty.
            if (fragment != fm.findFragmentById(R.id.chart_frag) && (
                 (tabId == 7) || (tabId == 8) || (tabId == 6) || (tabId == 4) || 
                 currentFragmentTag == null || tag == null ||
                 (currentFragmentTag != null && tag != null && !currentFragmentTag.equals(tag)))) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                
                // Flushes transactions already queued, such as the dashboard fragment added in
                // onCreate, before this replace is queued.
                fm.executePendingTransactions();
                
                fragmentTransaction.replace(R.id.chart_frag, fragment, tag);
                // About (tab 7) leaves the highlighted panel and highlightedFragmentId unchanged.
                if (tabId != 7) {
                    dashboardFragment.activateItem(highlightedFragmentId);
                    dashboardFragment.showPanel(tabId);
                    highlightedFragmentId = tabId;
                }
                // Allows the commit after onSaveInstanceState without an exception; such a change
                // is not kept if the activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();               
                // The tag and id change only when the pane is actually replaced, so selecting the
                // current tag again keeps them.
                currentFragment = fragment;
                currentFragmentTag = tag;
                currentFragmentId = tabId;
            }
        }
    }

    @Override
    public final void onCustomModeChanged(boolean isCustom) {
        // Stores the new mode and lets the dashboard fragment restore its selection; the fragment
        // can be null before onCreate has found it.
        this.customModeEnabled = isCustom;
        if (dashboardFragment != null) {
            dashboardFragment.restoreSelection();
        }
    }

    @Override
    public final void onDataUpdateSucceeded() {
        // Both follow-up steps are posted to the main-thread handler, so they run after this
        // callback returns, in the order posted.
        Toast.makeText(DashboardActivity.this, R.string.data_update_succesful,
                2000).show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                dashboardFragment.updateLastUpdated();
            }
        });
        handler.post(new DashboardUpdateRunnable(this));
    }

    @Override
    public final void onDataUpdateFailed() {
        Toast.makeText(DashboardActivity.this, R.string.data_update_failed, 2000)
                .show();
    }

    @Override
    public final void onSignOut() {
        // Signing out closes this activity.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is read before the fragments are set up, because the tablet branch below
        // depends on currentFragmentTag and currentFragmentId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);

        isTablet = isTablet(this);

        handler = new Handler();
        settings = AppPreferences.getInstance();
        customModeEnabled = settings.isDashboardCustomModeEnabled();
        customModeReceiver = new DashboardReceiver(this);
        signOutDialog = new SignOutDialog(this);

        // restore activity state from bundle

        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, so a bundle without these keys selects tab 0.
            currentFragmentId = savedInstanceState.getInt("current_fragment_id");
            currentFragmentTag = savedInstanceState.getString("current_fragment_tag");
            highlightedFragmentId = savedInstanceState.getInt("current_highlighted_fragment_id");
        }

        fragmentManager = getSupportFragmentManager();
        // On phones the dashboard fragment is declared in the layout; on tablets it is looked up
        // by the "Dashboard" tag so a recreated activity reuses the restored one instead of adding
        // a second.
        if (!isTablet) {
            // phone layout: the dashboard fragment comes from the layout

            dashboardFragment = (DashboardFragment) fragmentManager
                    .findFragmentById(R.id.dash_frag);
        } else {
            // try to restore from fragment

            dashboardFragment = (DashboardFragment) fragmentManager
                    .findFragmentByTag("Dashboard");

            if (dashboardFragment == null) {
                // create and store in place instead of R.id.dash_frag
                dashboardFragment = new DashboardFragment();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentManager.executePendingTransactions();

                // Creates the dashboard fragment on tablets when no tagged instance was restored.
                fragmentTransaction.replace(R.id.dash_frag, dashboardFragment, "Dashboard");
                fragmentTransaction.commit();
            }
        }

        // TabletLayoutHelper.attach here is paired with detach in onDestroy.
        if (isTablet) {
            TabletLayoutHelper.attach(this);

            // case when it is not initialized
            if (currentFragmentTag == null && currentFragmentId == -1) {
                currentFragment = new LineChartFragment();
                ((LineChartFragment) currentFragment)
                        .setMetrics(0);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentManager.executePendingTransactions();

                fragmentTransaction.replace(R.id.chart_frag, currentFragment,
                        "Impressions");
                    
                // Opens the Impressions panel before the chart transaction is committed.
                dashboardFragment.showPanel(0);
        
                fragmentTransaction.commit();

                // The tag is kept, so selecting tab 0 again (a tap or recreation) reuses the chart:
                // replacing a fragment with itself would leave the pane empty.
                currentFragmentTag = "Impressions";
                currentFragmentId = 0;
                highlightedFragmentId = 0;
            } else {
                // init from it's cases
                onTabSelected(currentFragmentId, null);
            }
        }

        if (!isTablet) {
            // Only phones keep the launch state; onStart reads it only when not on a tablet.
            launchState = ChartCache.getInstance();
        }
        new CertificateCheckTask((byte) 0).execute();
        // Reloads data when the last update is more than 12 hours old. Example: an update 13 hours
        // ago is before the cutoff and triggers trimLogs and DashboardLoadTask; one 11 hours ago
        // does not.
        final long lastUpdate = settings.getLastUpdate();
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -12);
        final Date date = new Date(lastUpdate);
        if (date.before(calendar.getTime())) {
            Logger.trimLogs();
            new DashboardLoadTask(this).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.dashboard_options_menu_refresh_label).setIcon(
                R.drawable.options_menu_refresh);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.dashboard_options_menu_settings_label)
                .setIcon(R.drawable.options_menu_settings);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.dashboard_options_menu_signout_label).setIcon(
                R.drawable.options_menu_sign_out);

        return true;
    }

    @Override
    protected void onDestroy() {
        // The session is cleaned before the tablet helper is detached and before super.onDestroy.
        SessionCleaner.clean(this);

        if (isTablet) {
            TabletLayoutHelper.detach(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On tablets the key is offered to the pane's fragment by type; the first handleBackKey
        // that returns true consumes the event. The About fragment is then found by tag and asked
        // if it is visible, even when it is not currentFragment.
        if (isTablet) {
            
            // let the current fragment handle the key first
            if (currentFragment != null && currentFragment instanceof PieChartFragment) {
                if (((PieChartFragment) currentFragment).handleBackKey(keyCode)) {
                    return true;
                }
            }
            
            if (currentFragment != null && currentFragment instanceof AnalyticsChartWebFragment) {
                if (((AnalyticsChartWebFragment) currentFragment).handleBackKey(keyCode)) {
                    return true;
                }
            }
        
            if (currentFragment != null && currentFragment instanceof AboutDetailsFragment) {
                if (((AboutDetailsFragment) currentFragment).handleBackKey(keyCode)) {
                    return true;
                }
            }        

            if (currentFragment != null && currentFragment instanceof AnalyticsWebFragment) {
                if (((AnalyticsWebFragment) currentFragment).handleBackKey(keyCode)) {
                    return true;
                }
            }        

            
            Fragment f = fragmentManager.findFragmentByTag(AboutFragment.class.getSimpleName());

            if (f != null && f.isVisible()) {
                if (((AboutFragment) f).handleBackKey(keyCode)) {
                    return true;
                }
            }
        }
        // Phones, and keys no fragment consumed, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 0: {
                // Refresh starts DashboardRefreshTask and posts a toast so it shows after the menu
                // callback returns.
                new DashboardRefreshTask(this).execute();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(DashboardActivity.this,
                                R.string.dashboard_options_menu_refresh_toast, Toast.LENGTH_LONG)
                                .show();
                    }
                });
                result = true;
            }
                break;
            case 1: {
                // Settings opens in the chart pane on tablets (tab 4) and as a separate activity
                // on phones.
                if (isTablet) {
                    onTabSelected(4, null /* empty args */);
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                result = true;
            }
                break;
            case 2: {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // signOutDialog is the inherited field created in onCreate.
                        signOutDialog.show();
                    }
                });
                result = true;
            }
                break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting the flag lets the next onResume register the receiver again.
        if (receiverRegistered) {
            unregisterReceiver(customModeReceiver);
            receiverRegistered = false;
        }

        if (dashboardFragment != null) {
            // Forwards pause to the dashboard fragment explicitly.
            dashboardFragment.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the custom-mode dialog from the flag stored by onSaveInstanceState.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("alertCustomShown", true)) {
            showCustomModeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the custom-mode flag so a change made while the activity was paused is picked
        // up.
        customModeEnabled = settings.isDashboardCustomModeEnabled();
        if (!receiverRegistered) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
            registerReceiver(customModeReceiver, new IntentFilter(
                    "com.garlerio.analytics.dashboard_enabled_custom_mode_trigger"),
                    Context.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        if ((dashboardFragment != null) && (isTablet)) {
            // Restores the highlighted panel on tablets after the activity comes back.
            dashboardFragment.showPanel(highlightedFragmentId); // restore selection of panel
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // save activity state to bundle

        outState.putInt("current_fragment_id", currentFragmentId);
        // These three keys are read back in onCreate.
        outState.putString("current_fragment_tag", currentFragmentTag);
        outState.putInt("current_highlighted_fragment_id", highlightedFragmentId);

        // save dialog states
        super.onSaveInstanceState(outState);
        // A showing dialog is dismissed rather than left attached to the dying window, and its
        // state is saved so onRestoreInstanceState can rebuild it; the flag still goes into the
        // bundle after super returns.
        boolean isCustomShown = false;
        if (customModeDialog != null && customModeDialog.isShowing()) {
            isCustomShown = true;
            customModeDialog.dismiss();
        }
        outState.putBoolean("alertCustomShown", isCustomShown);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dashboardFragment != null) {
            dashboardFragment.updateLastUpdated();
        }

        // Phone launch logic: when the launch state is active but not completed, it is marked
        // started and the hint opens. When it is completed and not yet ready, prepareState runs. A
        // needed refresh is cleared and shows the hint; otherwise a pending state is resumed and
        // shows it. A shown hint is first marked shown. An inactive or ready state opens nothing.
        if (!isTablet) {
            if (launchState.isActive()) {
                if (launchState.isCompleted()) {
                    if (!launchState.isReady()) {
                        boolean shouldShow = false;
                        launchState.prepareState();
                        // shouldShow starts false, so this simply takes the needsRefresh result.
                        shouldShow |= launchState.needsRefresh();
                        if (shouldShow) {
                            launchState.clearRefresh();
                        } else {
                            shouldShow = launchState.hasPending();
                            if (shouldShow) {
                                launchState.resumePending();
                            }
                        }
                        if (shouldShow) {
                            launchState.markShown();
                            openGraphHint();
                        }
                    }
                } else {
                    launchState.markStarted();
                    openGraphHint();
                }
            }
        }

        // Registration lasts from onStart to the matching unregister in onStop.
        DataUpdateRegistry.register(this);

        if (isTablet) {
            // On tablets the pie chart in the pane receives the activity's start and stop calls
            // directly.
            boolean isChartFragment =
                    (currentFragment != null && currentFragment instanceof PieChartFragment);

            if (isChartFragment) {
                ((PieChartFragment) currentFragment).onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        DataUpdateRegistry.unregister(this);

        if (isTablet) {
            boolean isChartFragment =
                    (currentFragment != null && currentFragment instanceof PieChartFragment);

            if (isChartFragment) {
                ((PieChartFragment) currentFragment).onStop();
            }
        }
    }

}
