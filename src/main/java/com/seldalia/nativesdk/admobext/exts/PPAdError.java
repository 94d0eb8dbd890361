/*
 * Pairs an integer code with a message for reporting ad outcomes. Negative codes come from this
 * SDK's own checks, positive constants name codes passed through from a library AdError, and 0
 * means success. Factories build an instance from an AdError, from a bare code, or as the success
 * value. The first two look up localized text through errorMessageIds and the current Context.
 */
package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.utils.ActivityHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PPAdError {



    public final static int NO_ERROR = 0;
    public final static String NO_ERROR_MSG = "OK";

    public final static int NO_CB_NAME = -20;

    public final static int ERROR_AD_NOT_FINISH = -1;
    public final static int ERROR_AD_NOT_INIT = -2;
    public final static int ERROR_AD_ID_EMPTY = -4;
    public final static int ERROR_AD_NOT_EXISTS = -5;
    public final static int ERROR_AD_NOT_LOAD = -6;
    public final static int ERROR_AD_NOT_SHOW = -7;

    public final static int ERROR_AD_LOADING = -8;
    public final static int ERROR_AD_LIMIT = -9;
    public final static int ERROR_AD_SERVER = -10;

    public final static int ERROR_AD_SPEED = -11;


    /**
     * These match codes that init carries through unchanged from a library AdError.
     */
    public final static int ERROR_AD_INVALID_REQUEST = 1;
    public final static int ERROR_AD_NETWORK_ERROR = 2;
    public final static int ERROR_AD_NO_FILL = 3;
    public final static int ERROR_AD_APP_ID_MISSING = 8;
    public final static int ERROR_AD_MEDIATION_NO_FILL = 9;

    /**
     * Maps each error code except NO_ERROR, NO_CB_NAME and ERROR_AD_SPEED to a Constants entry,
     * which resolveMessage passes to Context.getString.
     */
    public final static HashMap<Integer, Integer> errorMessageIds = new HashMap<Integer, Integer>() {
        {
            put(ERROR_AD_NOT_FINISH, Constants.error_ad_not_finish);
            put(ERROR_AD_NOT_INIT, Constants.error_ad_not_init);
            put(ERROR_AD_ID_EMPTY, Constants.error_ad_id_empty);
            put(ERROR_AD_NOT_EXISTS, Constants.error_ad_not_exists);
            put(ERROR_AD_NOT_LOAD, Constants.error_ad_not_load);
            put(ERROR_AD_NOT_SHOW, Constants.error_ad_not_show);

            put(ERROR_AD_LOADING, Constants.error_ad_loading);
            put(ERROR_AD_LIMIT, Constants.error_ad_limit);
            put(ERROR_AD_SERVER, Constants.error_ad_server);
            put(ERROR_AD_INVALID_REQUEST, Constants.error_ad_invalid_request);
            put(ERROR_AD_NETWORK_ERROR, Constants.error_ad_network_error);
            put(ERROR_AD_NO_FILL, Constants.error_ad_no_fill);
            put(ERROR_AD_APP_ID_MISSING, Constants.error_ad_app_id_missing);
            put(ERROR_AD_MEDIATION_NO_FILL, Constants.error_ad_mediation_no_fill);
        }
    };

    /**
     * Returns the localized text for a code. It returns def when the code has no mapping, when no
     * Context is available, or when the lookup yields an empty string. Example: code -11 has no
     * entry, so def comes back unchanged.
     */
    public static String resolveMessage(int code, String def) {
        Integer resId = errorMessageIds.get(code);

        Context context = ActivityHolder.getContext();
        String message = resId != null && context != null ? context.getString(resId) : "";

        return TextUtils.isEmpty(message) ? def : message;
    }

    @NonNull
    public static PPAdError noError() {
        return new PPAdError(NO_ERROR, NO_ERROR_MSG);
    }

    @NonNull
    public static PPAdError init(AdError error) {
        int code = error.getCode();
        // code 0 is reported as a server error
        if (code == 0) {
            code = ERROR_AD_SERVER;
        }
        // Example: a library error with code 0 becomes -10 and gets the server-error text. The
        // library's own message is kept only when that text cannot be resolved.
        String msg = resolveMessage(code, error.getMessage());
        return new PPAdError(code, msg);
    }

    @NonNull
    public static PPAdError init(int code, String msg) {
        return new PPAdError(code, msg);
    }

    @NonNull
    public static PPAdError error(int code) {
        // The default text names the code. For example, code -11 yields "Unknown ad error -11"
        // because it has no mapped text.
        String message = resolveMessage(code, "Unknown ad error " + code);
        return new PPAdError(code, message);
    }

    public final int code;
    public final String message;

    public PPAdError(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJSONObject() {
        JSONObject error = new JSONObject();

        try {
            // The code is written as a string, so readers of this JSON see "-6" rather than the
            // number -6.
            error.put("code", String.valueOf(code));
            error.put("message", message);
        } catch (JSONException e) {
            // A JSONException only prints a stack trace here. The object is still returned and may
            // lack fields.
            e.printStackTrace();
        }

        return error;
    }
}
