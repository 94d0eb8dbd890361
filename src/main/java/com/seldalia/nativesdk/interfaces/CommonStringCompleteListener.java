/*
 * Callback given a result code and a single string value.
 */
package com.seldalia.nativesdk.interfaces;

public interface CommonStringCompleteListener {
    void onComplete(int code, String value);
}
