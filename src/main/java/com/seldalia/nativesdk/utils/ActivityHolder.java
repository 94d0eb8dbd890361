/*
 * Keeps the latest activity passed to set in a weak reference, so it can still be collected, and
 * its application context in a plain field; both getters give null before any set.
 */
package com.seldalia.nativesdk.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The game's current activity, held weakly, and the application context.
 */
public final class ActivityHolder {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Context context;

    public static void set(Activity activity) {
        current = new WeakReference<>(activity);
        context = activity.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return current.get();
    }

    public static Context getContext() {
        return context;
    }
}
