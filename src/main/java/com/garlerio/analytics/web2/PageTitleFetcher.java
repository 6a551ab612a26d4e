/*
 * Fetches a web page and extracts the text of its title tag. fetchTitle opens a connection,
 * follows up to ten 302 redirects by hand, and reads the Content-Type header through
 * findContentType and ContentType. It goes on only for text/html pages. The body is decoded with
 * the declared charset when supported, otherwise the platform default. It is scanned in reads of
 * up to 1024 characters for the title pattern, stopping after 8192 characters.
 */
package com.garlerio.analytics.web2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageTitleFetcher {
    //matches Page Titles between <title></title> XML tags.
    private static final Pattern titlePattern = Pattern.compile("\\<title>(.*)\\</title>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Only this status drives the manual redirect loop; other 3xx codes go straight to the content
     * type check.
     */
    private static int redirectCode = HttpURLConnection.HTTP_MOVED_TEMP;
    private static int maxRedirects = 10;

    /**
     * Walks header fields by index until both key and value are null. Index 0 on HttpURLConnection
     * is the status line, with a null key but a value, so it does not end the walk. The name match
     * is case-sensitive, so a header named content-type yields null.
     */
    private static ContentType findContentType(final HttpURLConnection conn){
        String key = null;
        String value = null;
        for (int i = 0; true; i++) {
            key = conn.getHeaderFieldKey(i);
            value = conn.getHeaderField(i);
            if (key != null && key.equals("Content-Type")) {
                return new ContentType(value);
            }
            if (key == null && value == null) {
                break;
            }
        }
        return null;
    }

    public static String fetchTitle(final String url) throws IOException {
        if(url == null)return "";

        URL siteUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
        conn.setInstanceFollowRedirects(true);
        conn.connect();
        int responseCode = conn.getResponseCode();
        int counter = 0;
        while (responseCode == redirectCode && counter < maxRedirects) {
            // Location is resolved against the current URL, so relative targets work; after 10
            // hops the last response is used as it is.
            siteUrl = new URL(siteUrl, conn.getHeaderField("Location"));
            conn.disconnect();
            conn = (HttpURLConnection) siteUrl.openConnection();
            conn.connect();
            responseCode = conn.getResponseCode();
            counter++;
        }
        ContentType contentType = findContentType(conn);
        // The mime type must equal "text/html" exactly; other case or trailing spaces return an
        // empty string.
        if(contentType == null || !contentType.mimeType.equals("text/html")){
            conn.disconnect();
            return "";
        }

        final Charset charset;
        if(contentType != null && contentType.charset != null && Charset.isSupported(contentType.charset)){
            charset = Charset.forName(contentType.charset);
        }else{
            charset = null;
        }
        // A header with charset=UTF-8 decodes as UTF-8; a missing or unsupported name falls back
        // to the default charset.
        Charset useCharset = charset == null ? Charset.defaultCharset() : charset;

        InputStream siteStream = conn.getInputStream();
        BufferedReader buff = new BufferedReader(new InputStreamReader(siteStream, useCharset));
        try {
            char buffer[] = new char[1024];
            int totalChars = 0;
            int chars = 0;
            // Each read is searched on its own, so the whole title tag must fall within one chunk;
            // the loop ends once 8192 characters are read, e.g. after eight full 1024-character
            // reads.
            while(totalChars < 8192 && (chars = buff.read(buffer,0,buffer.length)) != -1){
                String chunk = String.valueOf(buffer, 0, chars);
                totalChars += chars;
                final Matcher m = titlePattern.matcher(chunk);
                if(m.find()){
                    String out = "";
                    try {
                        // The greedy group spans from the first opening to the last closing title
                        // tag in the chunk. Runs of whitespace and angle brackets collapse to
                        // single spaces, e.g. "\n My  Page \n" becomes "My Page".
                        out = m.group(1).replaceAll("[\\s\\<>]+", " ").trim();
                    } catch (Exception e) {
                        out = "";
                    }
                    return out;
                }
            }
        } finally {
            // Runs on both the return and exception paths, closing the reader and then the
            // connection.
            buff.close();
            conn.disconnect();
        }
        // Null, not empty, when no title appears in the read range; callers must tell this apart
        // from the empty string for null URLs and non-HTML pages.
        return null;
    }

}
