package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;

/**
 * Pairs a Context with a name; both are stored as given, without checks.
 */
public final class AdContext {
    public final Context context;
    public final String name;

    public AdContext(Context context, String name) {
        this.context = context;
        this.name = name;
    }
}
