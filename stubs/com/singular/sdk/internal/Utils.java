// Stand-in for the Singular SDK (com.singular.sdk.internal.Utils): the advertising-id look-ups
// and the empty check the debug log uses.
package com.singular.sdk.internal;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    /**
     * The Play Store advertising id; the host has no Google Play services advertising-id
     * provider, so there is none (null).
     */
    public static String getPlayStoreAdId(Context context) {
        return null;
    }

    /** The backup look-up asks the same absent provider, so it finds none either. */
    public static String getPlayStoreAdIdByBackupMethod(Context context) {
        return getPlayStoreAdId(context);
    }

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }
}
