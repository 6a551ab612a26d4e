/*
 * Singleton client for a REST web service that keeps one session in memory: login picks a base
 * URL, posts the credentials and stores the token id, token and webstat id from the JSON reply.
 * Later calls (logout, metadata, report) send the token id and token as an HTTP Basic header, so
 * login must succeed first; getReport answers INVALID_TOKEN otherwise, while getMetadata logs in
 * from stored preferences on its own. Results come back as ResponseCode values or as maps keyed
 * "report", "response" and data fields. Only getInstance is synchronized, and the session fields
 * are shared by all callers.
 */
package com.garlerio.analytics.web2;

import android.net.Uri;
import android.util.Base64;

import com.garlerio.analytics.AnalyticsHelper;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Mandator;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendService {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static BackendService instance = null;
    private static String TAG = "BackendServiceHandler";
    private static String primaryBaseUrl = "https://analyticsapp.eu.example/webstat_restFacade_v1.14";
    private static String secondaryBaseUrl = "https://analyticsapp.intl.example/webstat_restFacade_v1.14";

    /**
     * Null means no host chosen yet, so the next switchBaseUrl picks one by time zone; logout
     * resets it to null.
     */
    private String baseUrl = null;
    /**
     * Set only by a successful login; logout clears tokenId and token but leaves this id in place.
     */
    private String webstatId;
    private String tokenId;
    private String token;
    private AppPreferences storage = AppPreferences.getInstance();
    /**
     * The login username, used as a path segment of the report URL.
     */
    private String userId;

    private BackendService() {

    }

    /**
     * Yields baseUrl/authentication/byDomain/<domain>; the domain is appended already encoded, so
     * it is inserted as given, and a slash in it adds a segment. baseUrl must be set first, which
     * login does through switchBaseUrl.
     */
    private Uri buildAuthUri(final String domain) {
        Uri uri = Uri.parse(this.baseUrl) //
                .buildUpon() //
                .appendPath("authentication") //
                .appendPath("byDomain") //
                .appendEncodedPath(domain) //
                .build();
        uri.toString();
        Logger.debug();
        return uri;
    }

    /**
     * Returns the instance of the {@link BackendService}.
     */
    public static synchronized BackendService getInstance() {
        // Synchronization makes concurrent first calls share one instance.
        if (instance == null) {
            instance = new BackendService();
        }

        return instance;
    }

    /**
     * Builds an HTTP Basic header value using the standard Base64 alphabet with no line breaks.
     * For example, "a:b" gives "Basic YTpi". The bytes use the platform default charset, which is
     * UTF-8 on Android.
     */
    private static String basicAuth(String username, String password) {
        // username and password are joined by a colon
        final String credentials = username + ":" + password;
        final byte[] bytes = credentials.getBytes();

        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

        return "Basic " + base64;
    }

    /**
     * On the first call, picks the primary host when the device zone's raw offset lies between
     * Cape Verde's (UTC-1) and Lord Howe's (UTC+10:30), both inclusive; raw offsets ignore
     * daylight saving. For example, Berlin at +1 gets the primary host and New York at -5 the
     * secondary. Each later call flips to the other host.
     */
    private void switchBaseUrl() {
        if (this.baseUrl == null) {

            TimeZone timezone = Calendar.getInstance().getTimeZone();
            TimeZone startZone = TimeZone.getTimeZone("Atlantic/Cape_Verde");
            TimeZone endZone = TimeZone.getTimeZone("Australia/Lord_Howe");

            int offsetMillisec = timezone.getRawOffset();
            boolean useFirst = (offsetMillisec >= startZone.getRawOffset()) && (offsetMillisec <= endZone.getRawOffset());

            Logger.info();

            baseUrl = (useFirst) ? primaryBaseUrl : secondaryBaseUrl;
        } else {
            baseUrl = (this.baseUrl.equals(primaryBaseUrl)) ? secondaryBaseUrl : primaryBaseUrl;
        }
    }

    /**
     * Yields baseUrl/webstat/<webstatId>/metadata, choosing a host first if none is set.
     */
    private Uri buildMetadataUri() {
        if (this.baseUrl == null) {
            switchBaseUrl();
        }
        Uri.Builder uriBuilder = Uri.parse(baseUrl) //
                .buildUpon();

        uriBuilder //
                .appendEncodedPath("webstat") //
                .appendPath(webstatId) //
                .appendPath("metadata");

        return uriBuilder.build();
    }

    /**
     * Fetches a token for a given user.
     */
    public ResponseCode login(String username, String password) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("Accept", "application/json");
        head.put("Content-Type", "application/json");


        Map<String, String> body = new HashMap<String, String>();
        body.put("username", "admin");
        body.put("password", password);
        Map<String, Object> response = null;
        try {
            // Switch the base url every time fetching the token.
            switchBaseUrl();
            // Because of the switch above, a repeated login first tries the host that was not used
            // by the previous call.
            Uri uri = buildAuthUri(username);
            response = HttpHelper.post(uri.toString(), head, body);
            // A missing response or a non-2xx code gets exactly one retry on the other host. Its
            // outcome, good or bad, is what gets returned.
            if (response == null || !((ResponseCode) response.get("response_code")).isSuccess()) {
                // response is not correct--> switch the base
                switchBaseUrl();
                uri = buildAuthUri(username);

                response = HttpHelper.post(uri.toString(), head, body);
            }
        }
        catch (Exception ex) {
            // Any exception, including one from the casts or the HTTP helper, is reported as
            // NO_RESPONSE.
            response = null;
        }

        ResponseCode result = null;

        if (response == null) {
            result = ResponseCode.NO_RESPONSE;
        } else {
            result = (ResponseCode) response.get("response_code");

            if (result == null) {
                result = ResponseCode.NO_RESPONSE;
            }

            // Only OK stores the session. Another 2xx code such as NO_CONTENT is returned without
            // touching the tokens.
            if (result.equals(ResponseCode.OK)) {
                JSONObject json = (JSONObject) response.get("response_json_object");
                // Persists whichever host answered the successful attempt.
                storage.setWebserviceUrl(baseUrl);
                try {
                    // A missing key stops the assignments at that point while the result stays OK.
                    // If webstatId is absent, for example, tokenId and token are updated, but
                    // webstatId keeps its old value and userId is not updated.
                    this.tokenId = json.getString("tokenId");
                    this.token = json.getString("token");
                    this.webstatId = json.getString("webstatId");
                    this.userId = username;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The callback runs on the task's background thread, not the UI thread.
     */
    public void loginAsync(String user, String password, ResultCallback callback) {
        LoginTask loginTask = new LoginTask(this, user, password, callback);
        loginTask.execute();
    }

    public void logoutAsync(ResultCallback callback) {
        if (this.tokenId != null && this.token != null) {
            LogoutTask logoutTask = new LogoutTask(this, callback);
            logoutTask.execute();
        } else {
            // Without a session, the error is reported synchronously on the caller's thread and no
            // task is started.
            callback.onError(ResponseCode.INVALID_TOKEN);
        }
    }

    /**
     * Logs out a user from the webservice. Deletes the tokenId on the web service.
     */
    public ResponseCode logout() {
        ResponseCode result = null;

        if (this.tokenId != null && this.token != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("logout with tokenid: ").append(this.tokenId).append(" , token: ").append(this.token);
            Logger.debug();

            Map<String, String> head = new HashMap<String, String>();
            head.put("Accept", "application/json");
            head.put("Content-Type", "application/json");
            head.put("Content-Length", "0");
            head.put("Authorization", basicAuth(this.tokenId, this.token));

            // Sends DELETE to baseUrl/<tokenId>. baseUrl is set here because the tokens exist only
            // after a login, which chooses a host.
            Uri uri = Uri.parse(this.baseUrl) //
                    .buildUpon() //
                    .appendPath(this.tokenId) //
                    .build();

            Map<String, Object> response = HttpHelper.delete(uri.toString(), head);

            // With no response the session is kept, so logout can be tried again. Any response,
            // even an error code, clears it.
            if (response == null) {
                result = ResponseCode.NO_RESPONSE;
            } else {
                result = (ResponseCode) response.get("response_code");

                if (result == null) {
                    result = ResponseCode.NO_RESPONSE;
                }

                // reset fields after logout
                this.tokenId = null;
                this.token = null;
                this.baseUrl = null;

                storage.setWebserviceUrl(null);
            }
        } else {
            result = ResponseCode.INVALID_TOKEN;
        }

        return result;

    }

    public Map<String, Object> getMetadata() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Only the webstat id is checked, and the result of this login is ignored; the request
        // below goes out either way.
        if (this.webstatId == null) {
            String username = storage.getUsername();
            String password = storage.getPassword();
            this.login(username, password);
        }

        Map<String, String> head = new HashMap<String, String>();
        head.put("Accept", "application/json");
        head.put("Content-Type", "application/json");
        head.put("Authorization", basicAuth(this.tokenId, this.token));

        Map<String, Object> response = HttpHelper.get(buildMetadataUri().toString(), head);

        if (response != null) {
            ResponseCode responseCode = (ResponseCode) response.get("response_code");

            // Like login, a failing code gets one retry on the other host, reusing the same
            // Authorization header.
            if (responseCode != null && !responseCode.isSuccess()) {
                // response is not correct--> switch the base
                switchBaseUrl();
                response = HttpHelper.get(buildMetadataUri().toString(), head);
                // A missing second response becomes a null code and ends up as NO_RESPONSE under
                // "report".
                responseCode = response == null ? null : (ResponseCode) response.get("response_code");
            }

            if (responseCode == null) {
                result.put("report", ResponseCode.NO_RESPONSE);
            } else {
                if (responseCode.isSuccess()) {
                    JSONObject json = (JSONObject) response.get("response_json_object");

                    if (json != null) {
                        try {
                            // json.get throws when a key is missing. A missing earliestDataDate
                            // skips both keys, while a missing mandator still keeps the date.
                            Object date = json.get("earliestDataDate");
                            result.put("earliestDataDate", date);
                            Object mandator = json.get("mandator");
                            result.put("mandator", mandator);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                result.put("response", responseCode);
            }
        } else {
            // A missing first response is reported as UNKNOWN_ERROR with no retry, unlike a
            // failing code.
            result.put("report", ResponseCode.UNKNOWN_ERROR);
        }

        return result;
    }

    public Mandator getMandator() {
        // The cached preference value avoids a metadata request. Only a String mandator from the
        // server is cached, so otherwise fromCode receives null.
        String mandatorValue = storage.getMandator();


        if (mandatorValue == null) {
            Map<String, Object> response = getMetadata();
            Object mandatorSer = response.get("mandator");

            if (mandatorSer != null && mandatorSer instanceof String) {
                mandatorValue = (String) mandatorSer;
                storage.setMandator(mandatorValue);
            }
        }

        return Mandator.fromCode(mandatorValue);
    }

    /**
     * Checks if the webservice is not logged in.
     *
     * @return true if the token id, token or webstat id is missing
     */
    public boolean isNotLoggedIn() {
        return (this.tokenId == null || this.token == null || this.webstatId == null);
    }

    /**
     * Gets the Report from the webserive.
     */
    public Map<String, Object> getReport(Metric metric, Granularity granularity, long startDate, int aggregationLimit, int limit, String timeZone, WeekStart firstDayOfWeek, long endDate) {
        Map<String, Object> result = new HashMap<String, Object>();

        // Same condition as isNotLoggedIn; unlike getMetadata, there is no automatic login here.
        if (this.tokenId == null || this.token == null || this.webstatId == null) {
            result.put("report", ResponseCode.INVALID_TOKEN);
        } else {
            Map<String, String> head = new HashMap<String, String>();
            head.put("Accept", "application/json");
            head.put("Content-Type", "application/json");
            head.put("Authorization", basicAuth(this.tokenId, this.token));

            // Path is baseUrl/data/<webstatId>/<userId>/report/<metric>, with offset fixed at 0. A
            // null timeZone becomes the text "null" through String.valueOf.
            Uri.Builder uriBuilder = Uri.parse(this.baseUrl) //
                    .buildUpon() //
                    .appendPath("data") //
                    .appendPath(this.webstatId) //
                    .appendPath(this.userId) //
                    .appendPath("report") //
                    .appendPath(metric.toString()) //
                    .appendQueryParameter("granularity", granularity.toString()) //
                    .appendQueryParameter("startTime", String.valueOf(startDate)) //
                    .appendQueryParameter("aggregationLimit", String.valueOf(aggregationLimit)) //
                    .appendQueryParameter("limit", String.valueOf(limit)) //
                    .appendQueryParameter("offset", "0") //
                    .appendQueryParameter("timezone", String.valueOf(timeZone)) //
                    .appendQueryParameter("firstdayofweek", firstDayOfWeek.toString()) //
                    .appendQueryParameter("endTime", String.valueOf(endDate));

            Uri uri = uriBuilder.build();

            StringBuilder sb = new StringBuilder();
            sb.append("getReportUri: ").append("\n"); //
            sb.append(" url: ").append(uri).append("\n");//
            sb.append(" granularity: ").append(granularity).append("\n");//
            sb.append(" startTime: ").append(startDate).append("\n");//
            sb.append(" aggregationLimit: ").append(String.valueOf(aggregationLimit)).append("\n");//
            sb.append(" limit: ").append(limit).append("\n");//
            sb.append(" offset: ").append("0").append("\n");//
            sb.append(" timeZone: ").append(timeZone).append("\n");//
            sb.append(" firstDayOfWeek: ").append(firstDayOfWeek).append("\n"); //
            sb.append(" endTime: ").append(endDate); //
            Logger.debug();

            Map<String, Object> response = HttpHelper.get(uri.toString(), head);

            // There is no host retry here, so a missing response is reported as UNKNOWN_ERROR.
            if (response == null) {
                result.put("report", ResponseCode.UNKNOWN_ERROR);
            } else {
                ResponseCode responseCode = (ResponseCode) response.get("response_code");

                if (responseCode == null) {
                    result.put("report", ResponseCode.NO_RESPONSE);
                } else {
                    // On a non-2xx code, "report" stays absent and only "response" holds the code;
                    // callers tell the cases apart by which keys are present.
                    if (responseCode.isSuccess()) {
                        JSONObject json = (JSONObject) response.get("response_json_object");

                        if (json != null) {
                            Object reportDto = AnalyticsHelper.parseReport(json);

                            result.put("report", reportDto);
                        }
                    }

                    result.put("response", responseCode);
                }
            }
        }
        return result;
    }
}
