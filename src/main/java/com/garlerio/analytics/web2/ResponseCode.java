package com.garlerio.analytics.web2;

import android.content.Context;
import android.content.res.Resources;

import com.garlerio.analytics.R;
import com.garlerio.analytics.util.Logger;

/**
 * ResponseCode helper Enum.
 */
public enum ResponseCode {
    /**
     * OK.
     */
    OK(200),

    /**
     * No Content.
     */
    NO_CONTENT(204),

    /**
     * Bad Request.
     */
    BAD_REQUEST(400),

    /**
     * Unauthorized.
     */
    UNAUTHORIZED(401),

    /**
     * Forbidden.
     */
    FORBIDDEN(403),

    /**
     * Not Found.
     */
    NOT_FOUND(404),

    /**
     * Not Acceptable.
     */
    NOT_ACCEPTABLE(406),

    /**
     * Gone.
     */
    UPDATE_APP(410),

    /**
     * Internal Server Error.
     */
    INTERNAL_SERVER_ERROR(500),

    /**
     * Service Not Available.
     */
    SERVICE_NOT_AVAILABLE(503),

    /**
     * Invalid Token.
     */
    INVALID_TOKEN(1),

    /**
     * No response from server.
     */
    NO_RESPONSE(2),

    /**
     * Unknown Error.
     */
    UNKNOWN_ERROR(999);

    /**
     * Code.
     */
    private int code;

    /**
     * Default Constructor.
     *
     * @param code Code
     */
    ResponseCode(int code) {
        this.code = code;
    }

    /**
     * Creates ResponseCode Enum from integer code.
     *
     * @param code HTTP error code
     * @return The matching ResponseCode
     */
    public static ResponseCode fromCode(int code) {
        // Linear search over all constants. HTTP codes and the internal codes 1, 2 and 999 share
        // one value space, so fromCode(2) gives NO_RESPONSE.
        for (ResponseCode result : ResponseCode.values()) {
            if (code == result.getCode()) {
                return result;
            }
        }

        // Unlisted codes such as 201 or 302 map to UNKNOWN_ERROR rather than null, so they count
        // as failures in isSuccess.
        Logger.warn();
        return ResponseCode.UNKNOWN_ERROR;
    }

    /**
     * Generates a translated error message corresponding to the given ResponseCode.
     *
     * @param ctx  A context to resolve the id and get the matching text
     * @param code The ResponseCode to generated the text for
     * @return A nice, translated text for showing in an alert popup
     */
    public static String getErrorMessage(Context ctx, ResponseCode code) {
        String result;
        Resources res = ctx.getResources();

        // OK, NO_CONTENT and INTERNAL_SERVER_ERROR have no text of their own and fall to default,
        // which gives the UNKNOWN_ERROR text. A null code throws NullPointerException at the
        // switch.
        switch (code) {
            case BAD_REQUEST:
                result = res.getString(R.string.err_400);
                break;
            case UNAUTHORIZED:
                result = res.getString(R.string.err_401);
                break;
            case FORBIDDEN:
                result = res.getString(R.string.err_403);
                break;
            case NOT_FOUND:
                result = res.getString(R.string.err_404);
                break;
            case NOT_ACCEPTABLE:
                result = res.getString(R.string.err_406);
                break;
            case UPDATE_APP:
                result = res.getString(R.string.err_410);
                break;
            case SERVICE_NOT_AVAILABLE:
                result = res.getString(R.string.err_503_content);
                break;
            case INVALID_TOKEN:
                result = res.getString(R.string.err_1);
                break;
            case NO_RESPONSE:
                result = res.getString(R.string.err_2);
                break;
            case UNKNOWN_ERROR:
                result = res.getString(R.string.err_999);
                break;
            default:
                result = res.getString(R.string.err_999);
                break;
        }

        return result;
    }

    /**
     * Generates a translated error title corresponding to the given ResponseCode.
     *
     * @param ctx  A context to resolve the id and get the matching text
     * @param code The ResponseCode to generated the text for
     * @return A nice, translated text for the title of the alert popup
     */
    public static String getErrorTitle(Context ctx, ResponseCode code) {
        String result;
        Resources res = ctx.getResources();

        // Only 410 and 503 get a specific title. Every other code, success codes included, gets
        // the login failure title.
        switch (code) {
            case UPDATE_APP:
                result = res.getString(R.string.err_410_title);
                break;
            case SERVICE_NOT_AVAILABLE:
                result = res.getString(R.string.err_503_title);
                break;
            default:
                result = res.getString(R.string.login_failed_title);
                break;
        }

        return result;
    }

    /**
     * Returns the ReponseCode's error code.
     *
     * @return Code
     */
    public final int getCode() {
        return this.code;
    }

    /**
     * Returns true if the ReponseCode is a success code, i.e. in 200 range.
     *
     * @return true if Success
     */
    public final boolean isSuccess() {
        // Only OK and NO_CONTENT pass. The internal codes 1, 2 and 999 lie outside 200..299, so
        // they always count as failures.
        return (this.code >= 200 && this.code < 300);
    }
}
