package com.seldalia.nativesdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Error objects handed to listeners; the text is under "message". */
public final class ErrorUtil {

    /** The error text plus the code line it was raised at, e.g. "OrderApi.onOrderSynced:140". */
    public static JSONObject create(String error, String codeLine) {
        JSONObject object = createError(error);
        try {
            object.put("line", codeLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject createError(String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
