package com.seldalia.nativesdk.admobext.exts;

/**
 * What happened to an ad; each event is passed to an AdEventListener with a PPAdError.
 */
public enum AdEvent {
    ON_LOADED,
    ON_FAILED,
    ON_OPENED,
    ON_CLOSED,
    ON_HIDDEN,
    ON_REWARD
}
