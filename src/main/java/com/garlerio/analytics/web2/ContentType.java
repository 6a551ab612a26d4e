/*
 * Splits a Content-Type header value into a mime type and an optional charset parameter.
 */
package com.garlerio.analytics.web2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parses Content-Type Header.
 */
final class ContentType {
    /**
     * Captures the value after charset= made of letters, digits, hyphens or underscores, ignoring
     * letter case.
     */
    private static final Pattern charsetPattern = Pattern.compile("charset=([-_a-zA-Z0-9]+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /** mime type, i.e. text/html */
    String mimeType;

    /** the character encoding used, i.e. US-ASCII or UTF-8 */
    String charset;

    ContentType(final String headerValue){
        if(headerValue == null){
            throw new IllegalArgumentException("ContentType must be constructed with a not-null headerValue");
        }
        // Without a semicolon the whole value becomes the mime type and charset stays null;
        // "text/html; charset=UTF-8" gives mime "text/html" and charset "UTF-8".
        final int indexOfSemicolon = headerValue.indexOf(";");
        if(indexOfSemicolon != -1){
            mimeType = headerValue.substring(0, indexOfSemicolon);
            Matcher m = charsetPattern.matcher(headerValue);
            // The break keeps only the first charset match.
            while(m.find()){
                charset = m.group(1);
                break;
            }
        }else {
            mimeType = headerValue;
        }
    }
}
