/*
 * Callback given a result code and a JSON object of data.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONObject;

public interface CommonJsonCompleteListener {
    void onComplete(int code, JSONObject data);
}
