/*
 * Callback given a result code and a JSON array list.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONArray;

public interface CommonListCompleteListener {
    void onComplete(int code, JSONArray list);
}
