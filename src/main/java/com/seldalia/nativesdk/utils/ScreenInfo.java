package com.seldalia.nativesdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels and its density, read from the activity's display metrics.
 */
public final class ScreenInfo {
    public final int width;
    public final int height;
    private final float density;

    private ScreenInfo(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }

    public static ScreenInfo get(Activity activity) {
        return new ScreenInfo(activity.getResources().getDisplayMetrics());
    }

    public float getDensity() {
        return density;
    }
}
