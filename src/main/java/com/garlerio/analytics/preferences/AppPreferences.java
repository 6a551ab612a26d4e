package com.garlerio.analytics.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.garlerio.analytics.AnalyticsApplication;
import com.garlerio.analytics.AnalyticsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Facade for handling shared preferences
 */
public final class AppPreferences {

    /**
     * Created on first getInstance call and reused for the rest of the process.
     */
    private static AppPreferences instance = null;

    private SharedPreferences prefs;
    /**
     * One Editor is shared by all setters. Each setter commits at once, and commit writes
     * synchronously on the calling thread.
     */
    private Editor editor;

    /**
     * Private constructor that gets initial reference to system shared preferences object
     */
    private AppPreferences() {

        // Every setting lives in this private file. Renaming it would leave all previously stored
        // values behind.
        prefs = AnalyticsApplication.getInstance().getApplicationContext().getSharedPreferences("com.garlerio.analytics.prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Static method that creates a singleton for this class or returns existing instance
     * @return instance of AppPreferences
     */
    public static synchronized AppPreferences getInstance() {
        // AnalyticsApplication must already be created, because the constructor reads its
        // application context.
        if (instance == null)
            instance = new AppPreferences();
        return instance;
    }

    /**
     * Serializes a custom object to a Base64 string so it can be saved to system shared preferences object
     * @param o object to serialize
     * @return serialized object
     */
    private static String serialize(final Serializable o) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;

        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(o);

            // The serialized bytes are taken before the stream is replaced by the one that
            // receives Base64 text.
            final byte[] myByteArray = baos.toByteArray();
            baos.close();
            baos = new ByteArrayOutputStream();

            final Base64OutputStream b64 = new Base64OutputStream(baos,0);
            b64.write(myByteArray);
            // Closing the Base64 stream writes its final bytes and padding, so it must happen
            // before baos is read.
            b64.close();

            baos.close();

            // Base64 output is ASCII, so decoding with the default charset keeps every character.
            return new String(baos.toByteArray());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deserializes a Base64 string read from system shared preferences object
     * @param string serialized string object
     * @return deserialized object
     */
    private static Object deserialize(final String string) {
        try {
            // Decodes with the same Base64 flags as serialize. Any failure, including a malformed
            // string or an unknown class, returns null instead of throwing.
            final ObjectInputStream ois = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(
                            string.getBytes()), 0));
            return ois.readObject();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the list of UNIX timestamps that is used for calculating if app should ask users to rate the app
     * @return list of timestamps
     */
    public final ArrayList getRatingVisitTimestamps() {
        // The key holds the whole Base64-serialized list, not a count.
        final String string = prefs.getString("rating_num_of_visits", null);

        if (string != null) {
            final Object o = deserialize(string);

            // A value that cannot be read or is not an ArrayList gives null. Element types are not
            // checked here.
            if (o instanceof ArrayList)
                return (ArrayList) o;
        }
        return null;
    }

    /**
     * Gets the status that tells if user did interacted the line chart graph
     * @return status of line chart interaction
     */
    public final boolean isRatingLineInteracted() {
        return prefs.getBoolean("rating_line_interaction", false);
    }

    /**
     * Gets the status that tells if user did interacted the pie chart graph
     * @return status of pie chart interaction
     */
    public final boolean isRatingPieInteracted() {
        // This key spelling must match setRatingPieInteracted exactly, or the stored flag is lost.
        return prefs.getBoolean("rating_pie_interation", false);
    }

    /**
     * Gets the status that tells if rating option is enabled
     * @return status of rating option
     */
    public final boolean isRatingEnabled() {
        // Defaults to true, so rating stays active until disableRating writes false.
        return prefs.getBoolean("rating_is_enabled", true);
    }

    /**
     * Disables the rating so the user is not asked to rate the app again
     */
    public final void disableRating() {
        // Only the flag changes. Stored timestamps and interaction flags remain.
        editor.putBoolean("rating_is_enabled", false);
        editor.commit();
    }

    /**
     * Removes all settings from preferences
     */
    public final void clearAll() {
        // Removes every key, including credentials and rating state.
        editor.clear();
        editor.commit();
    }

    /**
     * Sets the counter of list view toggles
     * @param counter value to set
     */
    public final void setHelpToggleListViewCounter(final int counter) {
        editor.putInt("help_toggle_list_view_counter", counter);
        editor.commit();
    }


    /**
     * Saves the type of chart view to the shared preferences
     * @param pos position of chart on the dashboard
     * @param type chart view
     */
    public final void setChartViewType(final int pos, final int type) {
        // Positions 0 to 3 map to four chart keys. Any other position stores nothing, though
        // commit still runs.
        switch (pos) {
            case 0:
                editor.putInt("chart_page_impressions_view", type);
                break;

            case 1:
                editor.putInt("chart_visits_view", type);
                break;

            case 2:
                editor.putInt("chart_most_popular_pages_view", type);
                break;

            case 3:
                editor.putInt("chart_origin_of_trafic_view", type);
                break;
        }

        editor.commit();
    }

    /**
     * Saves the date and time of last data fetch
     * @param date date of last data fetching
     */
    public final void setLastUpdate(final long date) {
        editor.putLong("last_update", date);
        editor.commit();
    }

    /**
     * Saves the webservice url
     * @param url webservice url string
     */
    public final void setWebserviceUrl(final String url) {
        editor.putString("webservice_url", url);
        editor.commit();
    }

    /**
     * Saves a serializable object to shared preferences
     * @param key and identifier of a object for retriving it so it can be deserialized
     * @param serializable object to save
     */
    public final void putSerializable(final String key, final Serializable serializable) {
        // If serialization fails, null is put. For SharedPreferences this removes the key.
        final String serializableStr = AppPreferences.serialize(serializable);

        editor.putString(key, serializableStr);
        editor.commit();
    }

    /**
     * Saves the list of UNIX timestamps that is used for calculating if
     * app should ask users to rate the app
     * @param arrayList list of timestamps
     */
    public final void setRatingVisitTimestamps(final ArrayList arrayList) {
        // If serialization fails, null is put and the stored list is removed.
        final String string = AppPreferences.serialize(arrayList);

        editor.putString("rating_num_of_visits", string);
        editor.commit();
    }

    /**
     * Saves the status that tells if the user interacted with the line graph
     * @param interacted status to save
     */
    public final void setRatingLineInteracted(final boolean interacted) {
        editor.putBoolean("rating_line_interaction", interacted);
        editor.commit();
    }

    /**
     * Saves the status that tells if the user interacted with the pie graph
     * @param interacted status to save
     */
    public final void setRatingPieInteracted(final boolean interacted) {
        editor.putBoolean("rating_pie_interation", interacted);
        editor.commit();

    }

    /**
     * Saves the index of the current item
     * @param currentItemIndex index of the current item
     */
    public final void setCurrentItemIndex(final int currentItemIndex) {
        editor.putInt("current_item_index", currentItemIndex);
        editor.commit();
    }

    /**
     * Saves the status of automatic update
     * @param automaticUpdate status of automatic update
     */
    public final void setAutomaticUpdate(final boolean automaticUpdate) {
        editor.putBoolean("automatic_update", automaticUpdate);
        editor.commit();
    }

    /**
     * Saves status of tutorial that tells if user already saw the tutorial for the first time
     * @param status status to save
     */
    public final void setTutorialSeen(final boolean status) {
        // This key keeps its package prefix, and isTutorialSeen reads the same string.
        editor.putBoolean("com.garlerio.analytics.TUTORIAL_SEEN_STATUS", status);
        editor.commit();
    }

    /**
     * Sets the hint status that says if user already seen hint for line graph
     * @param status status to save
     */
    public final void setLineGraphHintSeen(final boolean status) {
        // Read by both isLineGraphHintShown and isLineGraphHintSeen.
        editor.putBoolean("com.garlerio.analytics.LINE_GRAPH_HINT_SEEN_STATUS", status);
        editor.commit();
    }

    /**
     * Sets the hint status that says if user already seen hint for pie graph
     * @param status status to save
     */
    public final void setPieChartHintSeen(final boolean status) {
        // Read by both isPieChartHintShown and isPieChartHintSeen.
        editor.putBoolean("com.garlerio.analytics.PIE_CHART_HINT_SEEN_STATUS", status);
        editor.commit();
    }

    /**
     * Sets the status that says if the help dashboard was already displayed
     * @param shown status to save
     */
    public final void setHelpDashboardDisplayed(final boolean shown) {
        editor.putBoolean("help_dashboard_did_displayed", shown);
        editor.commit();
    }

    /**
     * Sets the dashboard tap metric counter
     * @param value counter value
     */
    public final void setHelpDashboardTapMetricCounter(final int value) {
        // Writes the same key as setDashboardTapMetricCounter, so both setters and both getters
        // share one value.
        editor.putInt("help_dashboard_tap_metric_counter", value);
        editor.commit();
    }

    /**
     * Sets the dashboard tap metric counter
     * @param value counter value
     */
    public final void setDashboardTapMetricCounter(final int value) {
        editor.putInt("help_dashboard_tap_metric_counter", value);
        editor.commit();
    }

    /**
     * Sets the state of the page impressions chart
     * @param position state of the page impressions chart
     */
    public final void setDashboardPageImpressionsState(final int position) {
        editor.putInt("dashboard_page_impressions_state", position);
        editor.commit();
    }

    /**
     * Sets the state of the visits chart
     * @param position state of the visits chart
     */
    public final void setDashboardVisitsState(final int position) {
        editor.putInt("dashboard_visits_state", position);
        editor.commit();
    }

    /**
     * Sets the state of the most popular pages chart
     * @param position state of the most popular pages chart
     */
    public final void setDashboardMostPopularPagesState(final int position) {
        editor.putInt("dashboard_most_popular_pages_state", position);
        editor.commit();
    }

    /**
     * Sets the state of the origin of trafic chart
     * @param position state of the origin of trafic chart
     */
    public final void setDashboardOriginOfTraficState(final int position) {
        editor.putInt("dashboard_origin_of_trafic_state", position);
        editor.commit();
    }

    /**
     * Sets the status flag of help assistant
     * @param enabled status of help assistant
     */
    public final void setHelpAssistant(final boolean enabled) {
        editor.putBoolean("help_assistant", enabled);
        editor.commit();
    }

    /**
     * Sets whether the dashboard custom mode is enabled
     * @param enabled status of custom mode
     */
    public final void setDashboardCustomModeEnabled(final boolean enabled) {
        editor.putBoolean("dashboard_custom_mode_enabled", enabled);
        editor.commit();
    }

    /**
     * Gets the view type of the chart at the given position
     * @return the id of chart view type
     */
    public final int getChartViewType(final int pos) {

        // Uses the same position-to-key map as setChartViewType. Unknown positions and unset keys
        // give 0.
        switch (pos) {

            case 0:
                return prefs.getInt("chart_page_impressions_view", 0);


            case 1:
                return prefs.getInt("chart_visits_view", 0);


            case 2:
                return prefs.getInt("chart_most_popular_pages_view", 0);


            case 3:
                return prefs.getInt("chart_origin_of_trafic_view", 0);
        }

        return 0;
    }

    /**
     * Gets the dashboard tap metric counter
     * @return counter value
     */
    public final int getDashboardTapMetricCounter() {
        return prefs.getInt("help_dashboard_tap_metric_counter", 0);
    }

    /**
     * Gets the dashboard tap metric counter
     * @return counter value
     */
    public final int getHelpDashboardTapMetricCounter() {
        return prefs.getInt("help_dashboard_tap_metric_counter", 0);
    }

    /**
     * Gets the state of the page impressions chart
     * @return state of the page impressions chart
     */
    public final int getDashboardPageImpressionsState() {
        return prefs.getInt("dashboard_page_impressions_state", 0);
    }

    /**
     * Gets the state of the visits chart
     * @return state of the visits chart
     */
    public final int getDashboardVisitsState() {
        return prefs.getInt("dashboard_visits_state", 0);
    }

    /**
     * Gets the state of the most popular pages chart
     * @return state of the most popular pages chart
     */
    public final int getDashboardMostPopularPagesState() {
        return prefs.getInt("dashboard_most_popular_pages_state", 0);
    }

    /**
     * Gets the state of the origin of trafic chart
     * @return state of the origin of trafic chart
     */
    public final int getDashboardOriginOfTraficState() {
        return prefs.getInt("dashboard_origin_of_trafic_state", 0);
    }

    /**
     * Gets the time and date when data was last fetched
     * @return time of last update
     */
    public final long getLastUpdate() {
        // 0 when no update was ever saved.
        return prefs.getLong("last_update", 0l);
    }

    /**
     * Gets the index of the current item
     * @return index of the current item
     */
    public final int getCurrentItemIndex() {
        return prefs.getInt("current_item_index", 0);
    }

    /**
     * Gets the status of the help assistant
     * @return status of help assistant
     */
    public final boolean isHelpAssistantEnabled() {
        // Defaults to true until a value is saved.
        return prefs.getBoolean("help_assistant", true);
    }

    /**
     * Gets the status that tells if the help dashboard reminder was displayed
     * @return status of help dashboard reminder
     */
    public final boolean isHelpDashboardReminderDisplayed() {
        return prefs.getBoolean("help_dashboard_reminder_displayed", false);
    }

    /**
     * Gets the status that tells if the help dashboard was displayed
     * @return status of help dashboard
     */
    public final boolean isHelpDashboardDisplayed() {
        return prefs.getBoolean("help_dashboard_did_displayed", false);
    }

    /**
     * Gets the help for line graph status that prevents showing of hint twice to user
     * @return status of line graph hint
     */
        public final boolean isLineGraphHintShown() {
        return prefs.getBoolean("com.garlerio.analytics.LINE_GRAPH_HINT_SEEN_STATUS", false);
    }

    /**
     * Gets the status that tells if the line graph hint was seen
     * @return status of line graph hint
     */
    public final boolean isLineGraphHintSeen() {
        return prefs.getBoolean("com.garlerio.analytics.LINE_GRAPH_HINT_SEEN_STATUS", false);
    }

    /**
     * Gets the help for pie graph status that prevents showing of hint twice to user
     * @return status of pie graph hint
     */
    public final boolean isPieChartHintShown() {
        return prefs.getBoolean("com.garlerio.analytics.PIE_CHART_HINT_SEEN_STATUS", false);
    }

    /**
     * Gets the status that tells if the pie chart hint was seen
     * @return status of pie graph hint
     */
    public final boolean isPieChartHintSeen() {
        return prefs.getBoolean("com.garlerio.analytics.PIE_CHART_HINT_SEEN_STATUS", false);
    }

    /**
     * Gets the automatic update status
     * @return status of automatic update
     */
    public final boolean isAutomaticUpdate() {
        // Defaults to true until a value is saved.
        return prefs.getBoolean("automatic_update", true);
    }

    /**
     * Gets the tutorial status that tells if user saw the tutorial
     * @return status tutorial was seen
     */
    public final boolean isTutorialSeen() {
        return prefs.getBoolean("com.garlerio.analytics.TUTORIAL_SEEN_STATUS", false);
    }

    /**
     * Gets whether the dashboard custom mode is enabled
     * @return status of custom mode
     */
    public final boolean isDashboardCustomModeEnabled() {
        return prefs.getBoolean("dashboard_custom_mode_enabled", false);
    }

    /**
     * Gets deserialized object from shared preferences
     * @param key identifier of object that was used during saving
     * @return deserialized object
     */
    public final Object getObject(final String key) {
        // Null when the key is absent or its value cannot be deserialized. Callers must check the
        // type themselves.
        final String serialized = prefs.getString(key, null);

        if (serialized != null)
            return AppPreferences.deserialize(serialized);

        return null;
    }

    /**
     * Gets the counter of list view toggles
     * @return counter value
     */
    public final int getHelpToggleListViewCounter() {
        return prefs.getInt("help_toggle_list_view_counter", 0);
    }

    /**
     * Gets the line chart visits counter
     * @return counter value
     */
    public final int getHelpLineChartVisitsCounter() {
        return prefs.getInt("help_line_chart_visits_counter", 0);
    }

    /**
     * Sets the line chart visits counter
     * @param counter counter value
     */
    public final void setHelpLineChartVisitsCounter(final int counter) {
        editor.putInt("help_line_chart_visits_counter", counter);
        editor.commit();
    }

    /**
     * Gets the pie chart visits counter
     * @return counter value
     */
    public final int getHelpPieChartVisitsCounter() {
        return prefs.getInt("help_pie_chart_visits_counter", 0);
    }

    /**
     * Sets the pie chart visits counter
     * @param counter counter value
     */
    public final void setHelpPieChartVisitsCounter(final int counter) {
        editor.putInt("help_pie_chart_visits_counter", counter);
        editor.commit();
    }

    /**
     * Gets the decrypted username from shared preferences
     * @return username
     */
    public final String getUsername() {
        // With no stored username, decrypt is passed null. Any exception it throws ends in a null
        // return.
        try {
            final String preferencesUsername = prefs.getString("username", null);
            return AnalyticsHelper.decrypt(AnalyticsApplication.getInstance().getApplicationContext(), preferencesUsername);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the encrypted username in shared preferences
     * @param username username string
     */
    public final void setUsername(final String username) {
        // If encryption throws, nothing is written and the previous value stays.
        try {
            final String encryptedUsername = AnalyticsHelper.encrypt(AnalyticsApplication.getInstance().getApplicationContext(), username);
            editor.putString("username", encryptedUsername);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the decrypted password from shared preferences
     * @return password
     */
    public final String getPassword() {
        try {
            final String preferencesPassword = prefs.getString("password", null);
            return AnalyticsHelper.decrypt(AnalyticsApplication.getInstance().getApplicationContext(), preferencesPassword);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the encrypted password in shared preferences
     * @param password password string
     */
    public final void setPassword(final String password) {
        // If encryption throws, nothing is written and the previous value stays.
        try {
            final String encryptedPassword = AnalyticsHelper.encrypt(AnalyticsApplication.getInstance().getApplicationContext(), password);
            editor.putString("password", encryptedPassword);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the mandator value
     * @return mandator value from shared preferences
     */
    public final String getMandator() {
        // Stored as plain text, unlike username and password.
        return prefs.getString("mandator", null);
    }

    /**
     * Sets the mandator value
     * @param mandator string value of mandator
     */
    public final void setMandator(final String mandator) {
        editor.putString("mandator", mandator);
        editor.commit();
    }

    /**
     * Removes all credentials and the webservice url from shared preferences
     */
    public final void clearCredentials() {

        // All four removals go through one commit. Other settings, including rating state, stay.
        editor.remove("username");
        editor.remove("password");
        editor.remove("mandator");
        editor.remove("webservice_url");

        editor.commit();
    }

    /**
     * Removing a key that is not stored leaves the file unchanged.
     */
    public final void removeKey(final String key) {
        editor.remove(key);
        editor.commit();
    }
}
