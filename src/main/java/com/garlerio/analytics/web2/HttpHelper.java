/*
 * Sends GET, POST and DELETE requests through an Apache HttpClient and turns each response into a
 * map. Every call builds a fresh client with 60-second timeouts, copies the given headers onto the
 * request and executes it. It then hands the response to toResponseMap, which records the status
 * as a ResponseCode, the reason phrase and, when the body is non-empty JSON, the parsed
 * JSONObject. Protocol and IO failures during execution are printed and make the public methods
 * return null, so callers must check for null before reading keys.
 */
package com.garlerio.analytics.web2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlerio.analytics.util.Logger;

final class HttpHelper {

    /**
     * Keys are response_code, response_message and, only when the body parses as JSON,
     * response_json_object. An empty, unreadable or non-JSON body leaves that last key absent
     * rather than failing the call.
     */
    private static HashMap toResponseMap (HttpResponse httpResponse) {
        HashMap responseMap = new HashMap();
        JSONObject responseJson = new JSONObject();

        responseMap.put("response_code", ResponseCode.fromCode(httpResponse.getStatusLine().getStatusCode()));
        responseMap.put("response_message", httpResponse.getStatusLine().getReasonPhrase());

        try {
            HttpEntity responseEntity = httpResponse.getEntity();
            if (responseEntity != null) {
                InputStream responseInputStream = responseEntity.getContent();
                BufferedReader responseBuffer = null;
                // No charset is given, so the platform default decodes the body; readLine drops
                // line breaks, joining lines with nothing between them, which JSON tolerates
                // outside string values.
                responseBuffer = new BufferedReader(new InputStreamReader(responseInputStream));
                StringBuilder responseResult = new StringBuilder();
                String inputLine = null;
                while ((inputLine = responseBuffer.readLine()) != null) {
                    responseResult.append(inputLine);
                }
                if (responseResult.length() > 0) { //TODO improve better way of checking if response is empty
                    responseJson = new JSONObject(responseResult.toString());
                    Logger.debug("response Json: " + responseJson);
                    responseMap.put("response_json_object", responseJson);
                }
            }

        } catch (IOException e) {
            // Status keys were put before reading, so after a read or parse failure the map is
            // still returned with them.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  responseMap;
    }

    /**
     * Returns null when execute throws, otherwise the map from toResponseMap; null headers are
     * accepted and add nothing.
     */
    public static Map delete(String url, Map httpHeaders){
        Logger.logCall();
        HttpDelete delete = new HttpDelete(url);
        Map<String, Object> responseMap = null;
        HttpClient httpclient = newHttpClient();
        addHeaders(httpHeaders, delete);
        Logger.logCheckpoint();

        HttpResponse httpResponse = null;
        try {
            httpResponse = httpclient.execute(delete);
            responseMap = toResponseMap(httpResponse);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseMap;
    }

    /**
     * bodyMap must not be null, because its key set is read before any request is made. Entries
     * that JSONObject rejects are printed and left out of the body.
     */
    public static Map post(String url, Map httpHeaders, Map bodyMap) {
        Logger.logCall();
        Map<String, Object> responseMap = null;
        HttpPost httppost = new HttpPost(url);
        JSONObject obj = new JSONObject();
        // Keys must be Strings, or iterating this set throws ClassCastException.
        Set<String> keySet = bodyMap.keySet();

        /*Create request object*/
        for (String key : keySet) {
            try {
                obj.put(key, bodyMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpClient httpclient = newHttpClient();
        addHeaders(httpHeaders, httppost);
        try {
            // The body is the JSON text as UTF-8 bytes; no Content-Type is set here, so any needed
            // one must come through httpHeaders.
            httppost.setEntity(new ByteArrayEntity(obj.toString().getBytes("UTF8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse httpResponse;
        try {
            httpResponse = httpclient.execute(httppost);
            responseMap = toResponseMap(httpResponse);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseMap;
    }

    /**
     * Both limits are 60000 ms: setConnectionTimeout bounds connecting, setSoTimeout bounds
     * waiting for data on the socket.
     */
    private static HttpClient newHttpClient() {
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 60000);
        HttpConnectionParams.setSoTimeout(httpparams, 60000);
        return new ParamsHttpClient(httpparams);
    }

    /**
     * Does nothing when headers or request are null. setHeader replaces an earlier header of the
     * same name, and each value is cast to String, so a non-String value throws
     * ClassCastException.
     */
    private static void addHeaders(Map httpHeaders, HttpRequest request) {
        if (httpHeaders != null && request != null) {
            Set<String> headerKeySet = httpHeaders.keySet();
            for (String key: headerKeySet) {
                request.setHeader(key, (String)httpHeaders.get(key));
            }
        }
    }

    /**
     * Same flow as delete: null when execute throws, otherwise the response map.
     */
    public static Map get (String url, Map httpHeaders) {
        Logger.logCall();
        Map<String, Object> responseMap = null;

        /*Create request object*/
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpclient = newHttpClient();
        addHeaders(httpHeaders, httpGet);

        /*Execute request object*/
        HttpResponse httpResponse;
        try {
            httpResponse = httpclient.execute(httpGet);
            responseMap = toResponseMap(httpResponse);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseMap;
    }
}
