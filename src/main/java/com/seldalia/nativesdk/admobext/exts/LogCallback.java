/*
 * Callback that takes a tag and a message for each log line.
 */
package com.seldalia.nativesdk.admobext.exts;

public interface LogCallback {
    void onLog(String tag, String message);
}
