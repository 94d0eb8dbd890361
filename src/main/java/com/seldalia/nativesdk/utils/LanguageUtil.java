package com.seldalia.nativesdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The game's chosen language: saved in the preferences and applied to the resources.
 */
public final class LanguageUtil {

    /** Applies the language saved by an earlier setLanguage, if any. */
    public static void init(Context context) {
        String lang = context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", "");
        if (!TextUtils.isEmpty(lang)) {
            apply(context, lang);
        }
    }

    public static void setLanguage(Context context, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        context.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("lang", lang).apply();
        apply(context, lang);
    }

    /** lang is a language tag such as "fr", "zh-TW" or "pt_BR". */
    private static void apply(Context context, String lang) {
        Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
