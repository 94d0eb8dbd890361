package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a mediation adapter class name into the short network name logged with ad events.
 */
public final class MediationNameResolver {
    private static final String[] SUFFIXES = {"MediationAdapter", "Adapter", "Mediation"};

    /**
     * The adapter's simple class name without its adapter suffix, lower-cased and joined to the ad
     * type, e.g. "com.google.ads.mediation.admob.AdMobAdapter" with "BN" gives "admob_BN". A null or
     * empty name gives "".
     */
    public static String resolve(String adapterClassName, String adType) {
        if (TextUtils.isEmpty(adapterClassName)) {
            return "";
        }
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        for (String suffix : SUFFIXES) {
            if (name.length() > suffix.length() && name.endsWith(suffix)) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        return name.toLowerCase(Locale.ROOT) + "_" + adType;
    }
}
