/*
 * Static helpers for logging under one tag, posting to the main thread, time and ids, locale,
 * manifest flags, parsing and hashing. The only state is the main-thread handler, built on first
 * use and reused by toast, and the public DISABLE_UPGRADE_CHECK flag. Failing parses, digests and
 * decodes return a fallback value instead of throwing.
 */
package com.seldalia.nativesdk.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Shared helpers: logging, toasts, the main handler, time, ids, locale and settings.
 */
public final class Util {
    public static final String TAG = "NativeSdk";
    /** When set, startLogin goes straight to sign-in without the version check. */
    public static boolean DISABLE_UPGRADE_CHECK = false;
    private static Handler mainHandler;

    public static void log(String message) {
        // String.valueOf makes a null message print as the text "null" instead of failing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Shown on the UI thread; empty text shows nothing. */
    public static void toast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Posting moves the Toast call onto the main looper whatever thread calls toast; the
        // lambda holds the given context until it runs.
        getMainHandler().post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /** A context counts as live unless it is an activity that is finishing or destroyed. */
    public static boolean isLive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Synchronized so two threads asking at the same time cannot each build a handler; every later
     * call returns the same instance.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Now in whole seconds. */
    public static long timestamp() {
        // Integer division drops the milliseconds, e.g. 12999 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    /** The prefix followed by a random, unique part, e.g. "ad_3f2a...". */
    public static String randomName(String prefix) {
        // A UUID's text without its four hyphens is 32 hex digits, so the result is the prefix
        // plus 32 characters.
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    public static int getPendingIntentFlag() {
        // FLAG_IMMUTABLE exists from API 23 (M), so only there is the pending intent marked
        // immutable; older versions get FLAG_UPDATE_CURRENT alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static Locale getLocale(Context context) {
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; before that the single locale field is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getLangCode(Context context) {
        // Only the language part, e.g. "zh" for zh-TW; the country is dropped.
        return getLocale(context).getLanguage();
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Reads a boolean meta-data flag of the manifest; a missing flag is off. */
    public static boolean isEnable(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // getBoolean with a false default also gives false when the key holds a value that is
            // not a boolean.
            return metaData != null && metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    public static int safeInt(String value, int defaultValue) {
        try {
            // parseInt throws NumberFormatException for null, blank, padded, decimal or
            // out-of-range text, and each of those gives the default; e.g. "12" gives 12, " 12" or
            // "1.5" the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String md5(String text) {
        try {
            // The text is hashed as UTF-8, so non-ASCII input gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero of small bytes and prints a negative byte as its
                // unsigned two digits, e.g. -1 as "ff", so a digest becomes 32 lowercase
                // characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, gives an empty string.
            return "";
        }
    }

    public static String base64Decode(String text) {
        try {
            // Malformed Base64 throws IllegalArgumentException and gives ""; the decoded bytes are
            // read as UTF-8.
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** "Class.method:line" of the caller depth frames above the one that asks. */
    public static String codeLine(int depth) {
        // Frame 0 of a fresh Throwable is codeLine itself, so depth 0 names its direct caller and
        // depth 1 the caller's caller.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Clamped to the last frame, so a depth deeper than the stack names the outermost frame
        // instead of throwing; e.g. depth 5 on a 4-frame trace reads index 3.
        int index = Math.min(depth + 1, trace.length - 1);
        StackTraceElement element = trace[index];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    public static void finishAndQuit(Activity activity) {
        if (activity != null) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            activity.finishAffinity();
        }
    }
}
