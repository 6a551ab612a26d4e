/*
 * Drives the settings, help, about and web page screens as a user would. Views are tapped through
 * touch events or performClick, and menus through RoboMenuItem ids. Results are read from started
 * intents, shown dialogs, toasts and stored preferences. Tests that need account data call
 * TestSupport.signIn first and wait with TestSupport.waitFor for background work to land. The main
 * looper is idled after each action so posted work runs before the assertions. Every screen's home
 * button is checked to open the dashboard and finish the screen.
 */
package com.garlerio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web.AnalyticsWebView;
import com.garlerio.analytics.web.model.Mandator;
import com.garlerio.analytics.web2.BackendService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Settings, help, about and the web page screen, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpAboutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static void tap(View view) {
        // Both events carry the current uptime as down time and event time, so the press is seen
        // as a zero-length tap. The idle then runs the click the view posts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        // Reads the text of the TextView with the given id under the parent. A missing id fails
        // with a NullPointerException, and a view of another type fails with a ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertHomeOpensDashboard(Activity activity) {
        // The home button must start DashboardActivity, compared against the class name
        // TestSupport.started reports, and must finish the current screen.
        activity.findViewById(R.id.analyticsHomeButton).performClick();
        assertEquals(DashboardActivity.class.getName(), TestSupport.started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsRowsShowStoredStateAndTapStoresTheFlip() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Both values are stored before the activity is built, so the rows read them when they are
        // created.
        prefs.setDashboardCustomModeEnabled(true);
        prefs.setAutomaticUpdate(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = settings.findViewById(R.id.root_layout);
        // The first three rows of root_layout are, in order, the customisable dashboard, automatic
        // refresh and help assistant rows, as the title checks confirm.
        SettingsCheckboxElement custom = (SettingsCheckboxElement) rows.getChildAt(0);
        SettingsCheckboxElement refresh = (SettingsCheckboxElement) rows.getChildAt(1);
        SettingsCheckboxElement assistant = (SettingsCheckboxElement) rows.getChildAt(2);
        assertEquals(settings.getString(R.string.settings_item_title_customisable_dashboard), text(custom, R.id.title));
        assertEquals(settings.getString(R.string.settings_item_title_automatic_refresh), text(refresh, R.id.title));
        assertEquals(settings.getString(R.string.settings_item_title_help_assistant), text(assistant, R.id.title));
        assertFalse(custom.isChecked());
        assertFalse(refresh.isChecked());
        assertTrue(assistant.isChecked());

        // Each tap flips its row. The assertions then pair each row's new state with the
        // preference, or the ChartCache hint flag, that the tap writes.
        tap(custom);
        tap(refresh);
        tap(assistant);
        assertTrue(custom.isChecked());
        assertFalse(prefs.isDashboardCustomModeEnabled());
        assertTrue(refresh.isChecked());
        assertTrue(prefs.isAutomaticUpdate());
        assertFalse(assistant.isChecked());
        assertFalse(ChartCache.getInstance().isHintEnabled());

        // A newly built SettingsActivity must show the same flipped states, proving they were
        // stored and not only held by the old views.
        rows = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.root_layout);
        assertTrue(((SettingsCheckboxElement) rows.getChildAt(0)).isChecked());
        assertTrue(((SettingsCheckboxElement) rows.getChildAt(1)).isChecked());
        assertFalse(((SettingsCheckboxElement) rows.getChildAt(2)).isChecked());
    }

    @Test
    public void settingsOtherRowsAndMenuOpenAboutAndSignOut() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup others = settings.findViewById(R.id.others_root_layout);
        // Row 0 of the others list opens About. Row 2, below, shows the sign-out dialog.
        tap(others.getChildAt(0));
        assertEquals(AboutActivity.class.getName(), TestSupport.started(settings));

        tap(others.getChildAt(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignOutDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the menu route to the same dialog can be checked on its own.
        ShadowDialog.getLatestDialog().dismiss();
        // Menu id 1 must show the activity's own signOutDialog. The idle runs any posted work
        // before the check.
        settings.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == settings.signOutDialog && settings.signOutDialog.isShowing());
        settings.signOutDialog.dismiss();

        assertHomeOpensDashboard(settings);
    }

    @Test
    public void refreshFromSettingsAndHelpMenusFetchesTheData() throws Exception {
        // Signing in first gives the refresh an account to fetch data for.
        TestSupport.signIn();
        final AppPreferences prefs = AppPreferences.getInstance();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        for (Activity screen : new Activity[] {settings, help}) {
            // lastUpdate is set back to 0 before each screen, so a later nonzero value can only
            // come from that screen's refresh.
            prefs.setLastUpdate(0);
            // Menu id 0 is refresh. It must show the refresh toast, and waitFor then polls until
            // the fetch has stored a new lastUpdate.
            screen.onOptionsItemSelected(new RoboMenuItem(0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.dashboard_options_menu_refresh_toast), ShadowToast.getTextOfLatestToast());
            TestSupport.waitFor(() -> prefs.getLastUpdate() > 0);
        }
    }

    @Test
    public void helpItemsShowTitlesAndTapExpandsAndCollapsesText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_list);
        // Idling lets the ListView lay out its rows so getChildAt returns them.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the statistics section header, row 1 the impressions item and row 6 the charts
        // item. Each item's content starts collapsed (GONE).
        assertEquals(help.getString(R.string.help_item_statistics), text(list.getChildAt(0), R.id.helpListSectionText));
        assertEquals(help.getString(R.string.help_item_statistics_impressions_title),
                text(list.getChildAt(1), R.id.help_list_item_title));
        assertEquals(help.getString(R.string.help_item_features_charts_title), text(list.getChildAt(6), R.id.help_list_item_title));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sectionContent).getVisibility());

        // The first click on row 1 expands it and shows its body text, and a second click
        // collapses it again.
        clickRow(list, 1);
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sectionContent).getVisibility());
        assertEquals(help.getString(R.string.help_item_statistics_impressions_content), text(row, R.id.help_list_item_body));

        clickRow(list, 1);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sectionContent).getVisibility());

        assertHomeOpensDashboard(help);
    }

    private static void clickRow(ListView list, int position) {
        // Clicks with the row's current view, its position and id 0. The idle lets the adapter's
        // change show before the next read.
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "de")
    public void helpWebItemLoadsLanguagePageAndOriginTypeOpensTrafficItem() throws Exception {
        // The oof_type extra of 2 makes help open with the origin item, row 4, already expanded
        // and showing the traffic content.
        Intent intent = new Intent().putExtra("oof_type", 2);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ListView list = help.findViewById(R.id.help_list);
        shadowOf(Looper.getMainLooper()).idle();
        View origin = list.getChildAt(4);
        assertEquals(View.VISIBLE, origin.findViewById(R.id.sectionContent).getVisibility());
        assertEquals(help.getString(R.string.help_item_statistics_origin_traffic_content),
                text(origin, R.id.help_list_item_body));

        // Clicking row 6 must collapse row 4 and show row 6's web body instead of a text body.
        clickRow(list, 6);
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.sectionContent).getVisibility());
        WebView web = list.getChildAt(6).findViewById(R.id.help_list_item_web_body);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Although the locale is de, the page is expected from the www/en folder. Opening the
        // asset confirms the file really ships in the assets.
        String page = "www/en/help_item_features_charts_content.html";
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        help.getAssets().open(page).close();

        // Menu id 1 opens settings, and menu id 2 shows the sign-out dialog.
        help.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SettingsActivity.class.getName(), TestSupport.started(help));
        help.onOptionsItemSelected(new RoboMenuItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.signOutDialog.isShowing());
    }

    @Test
    public void aboutShowsTheAccountsMandatorAndOptionsOpenTheirPages() throws Exception {
        TestSupport.signIn();
        // The mandator is taken from the backend metadata after sign-in. Its resource ids give the
        // expected company name and page URLs.
        Mandator mandator = Mandator.fromCode((String) BackendService.getInstance().getMetadata().get("mandator"));
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        final AboutActivity about = controller.get();
        // The company label is filled asynchronously, so the test waits until it is non-empty
        // before reading the screen.
        TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.about_company_label).length() > 0);
        View root = about.getWindow().getDecorView();
        String company = about.getString(mandator.getCompanyNameResId());
        assertEquals(company, text(root, R.id.about_company_label));
        // The main text is expected with every %% replaced by the company name.
        assertEquals(about.getString(R.string.about_main_text).replace("%%", company), text(root, R.id.about_main_text));
        // The version label is expected as the label string, a space and the package's
        // versionName.
        String version = about.getString(R.string.about_version_label) + " "
                + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, text(root, R.id.about_version_label));
        // Pausing, stopping, restarting and resuming must leave exactly the same version text.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(version, text(root, R.id.about_version_label));
        assertEquals(View.VISIBLE, root.findViewById(R.id.about_option_6).getVisibility());

        // Each pair maps an option view to the string resource expected as the page_url extra. The
        // page_title extra must equal the option's shown text.
        int[][] options = {{R.id.about_option_1, mandator.getContactsResId()}, {R.id.about_option_3, mandator.getTocResId()},
                {R.id.about_option_5, mandator.getPrivacyResId()}, {R.id.about_option_6, R.string.about_option_6_body}};
        for (int[] option : options) {
            tap(root.findViewById(option[0]));
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(AnalyticsWebView.class.getName(), page.getComponent().getClassName());
            assertEquals(about.getString(option[1]), page.getStringExtra("page_url"));
            assertEquals(text(root, option[0]), page.getStringExtra("page_title"));
        }

        // Option 4 opens the web page screen. Building that screen from the started intent must
        // show option 4's title in the header and load the bundled open-source asset, which is
        // checked to exist.
        tap(root.findViewById(R.id.about_option_4));
        Intent page = shadowOf(about).getNextStartedActivity();
        AnalyticsWebView web = Robolectric.buildActivity(AnalyticsWebView.class, page).setup().get();
        assertEquals(about.getString(R.string.about_option_4), text(web.getWindow().getDecorView(), R.id.analyticsHeaderName));
        WebView view = web.findViewById(R.id.webview_compontent);
        assertEquals("file:///android_asset/www/en/about_option_open_source.html", shadowOf(view).getLastLoadedUrl());
        web.getAssets().open("www/en/about_option_open_source.html").close();
        assertHomeOpensDashboard(web);

        // Option 2 opens AboutDetailsActivity, which shows option 2's title and body text.
        tap(root.findViewById(R.id.about_option_2));
        AboutDetailsActivity details = Robolectric.buildActivity(AboutDetailsActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        View detailsRoot = details.getWindow().getDecorView();
        assertEquals(about.getString(R.string.about_option_2), text(detailsRoot, R.id.analyticsHeaderName));
        assertEquals(about.getString(R.string.about_option_2_body), text(detailsRoot, R.id.about_details_text));
        assertHomeOpensDashboard(details);
        // About is checked last because the home button finishes the activity.
        assertHomeOpensDashboard(about);
    }
}
