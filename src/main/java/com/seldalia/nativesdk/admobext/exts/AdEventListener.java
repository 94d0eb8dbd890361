/*
 * Receives an ad event paired with its PPAdError; success reports carry code 0.
 */
package com.seldalia.nativesdk.admobext.exts;

public interface AdEventListener {
    void onEvent(AdEvent evt, PPAdError error);
}
