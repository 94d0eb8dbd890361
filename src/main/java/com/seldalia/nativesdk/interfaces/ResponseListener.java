/*
 * Callback given success and the response body text.
 */
package com.seldalia.nativesdk.interfaces;

public interface ResponseListener {
    void onResponse(Boolean success, String body);
}
