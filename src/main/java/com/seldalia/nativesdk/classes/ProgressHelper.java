package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading indicator: a progress spinner over a dimmed layer laid on top of the activity's content. The
 * layer takes the touches, so the game cannot be used while it is up. One helper per activity;
 * showing twice keeps one layer. Works from any thread, the view work runs on the UI thread.
 */
public final class ProgressHelper {
    private static final Map<Activity, ProgressHelper> helpers = new WeakHashMap<>();

    private FrameLayout layer;

    public static synchronized ProgressHelper getInstance(Activity activity) {
        ProgressHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new ProgressHelper();
            helpers.put(activity, helper);
        }
        return helper;
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressHelper helper = getInstance(activity);
        activity.runOnUiThread(() -> {
            if (helper.layer != null && helper.layer.getParent() != null) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            FrameLayout layer = new FrameLayout(activity);
            layer.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
            layer.setClickable(true);
            layer.setFocusable(true);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    activity.getResources().getDisplayMetrics());
            layer.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            helper.layer = layer;
        });
    }

    public void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            FrameLayout shown = layer;
            layer = null;
            if (shown != null && shown.getParent() instanceof ViewGroup) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
        });
    }
}
