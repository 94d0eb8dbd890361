package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading indicator: a spinner over a dimmed layer laid on top of the activity's content. The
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
            layer.addView(new Spinner(activity), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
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

    /** A white arc turning once a second, redrawn every frame while it is on screen. */
    private static final class Spinner extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box = new RectF();

        Spinner(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            box.set(inset, inset, getWidth() - inset, getHeight() - inset);
            float start = (SystemClock.uptimeMillis() % 1000L) * 0.36f;
            canvas.drawArc(box, start, 270f, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
