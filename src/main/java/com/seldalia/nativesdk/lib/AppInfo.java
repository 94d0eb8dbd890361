/*
 * Holds app and device facts in public static strings that stay empty until filled. init reads the
 * package, version, signing certificate hash and app label, then calls refresh for language and
 * country; initIds loads or creates the device id independently of init. refresh can be called
 * again later to pick up a locale change, but only after init has saved a context.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.seldalia.nativesdk.utils.Util;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the app and this device, read once by init and initIds.
 */
public final class AppInfo {
    public static String packageName = "";
    public static String appId = "";
    public static String appName = "";
    public static String versionName = "";
    public static String versionCode = "";
    public static String deviceId = "";
    public static String guestId = "";
    public static String playerCode = "";
    public static String sha1Sign = "";
    public static String language = "";
    public static String countryCode = "";

    /**
     * The application context is kept rather than the caller's, so refresh can run later without
     * holding an activity.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
        appId = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = Util.safeString(info.versionName);
            versionCode = String.valueOf(info.versionCode);
            // Only the first signature is hashed; with none the hash stays empty.
            sha1Sign = info.signatures != null && info.signatures.length > 0 ? sha1(info.signatures[0]) : "";
            appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException e) {
            // The version, hash and name keep their previous values, but refresh still runs below.
            e.printStackTrace();
        }
        refresh();
    }

    /**
     * The device id is made once and kept in the app's preferences, so it stays the same across
     * restarts. The player code is a short form of it that a player can read out to support.
     */
    public static void initIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        guestId = deviceId;
        // Upper-cased with Locale.ROOT so the code reads the same on any device language.
        playerCode = Util.md5(deviceId).substring(0, 8).toUpperCase(Locale.ROOT);
    }

    /** Reads the current language and country again. */
    public static void refresh() {
        // Before init there is no context, so the language and country stay as they were.
        if (appContext == null) {
            return;
        }
        Locale locale = Util.getLocale(appContext);
        language = locale.getLanguage();
        countryCode = locale.getCountry();
    }

    public static long getTotalSpace() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static long getFreeSpace() {
        return Environment.getDataDirectory().getFreeSpace();
    }

    private static String sha1(Signature signature) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Each byte gives two upper-case hex digits, negative bytes included; byte -1
                // gives FF, so the 20-byte digest becomes 59 characters.
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure gives an empty hash rather than stopping init.
            return "";
        }
    }
}
