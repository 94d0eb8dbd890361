/*
 * Callback given a result code and an id when work ends.
 */
package com.seldalia.nativesdk.interfaces;

public interface AdCompleteListener {
    void onComplete(int code, String id);
}
