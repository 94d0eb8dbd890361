package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;

/**
 * Pairs a Context with an ad unit id; both are stored as given, without checks.
 */
public final class AdContext {
    public final Context context;
    public final String adId;

    public AdContext(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }
}
