/*
 * Callback with no arguments, run when an operation is complete.
 */
package com.seldalia.nativesdk.interfaces;

public interface CommonCompleteListener {
    void onComplete();
}
