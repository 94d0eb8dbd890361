package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Counts the server calls running for each activity and shows the loading indicator while any is
 * running: track adds one, untrack takes one away and hides the indicator at zero. hideLoading
 * clears the count at once, e.g. when a login answer ends everything started for it; it may be
 * called from a network thread. A registered activity is forgotten, and its indicator removed,
 * when it is destroyed.
 */
public final class ActivityTracker {
    private static ActivityTracker instance;

    private final Map<Activity, Integer> counts = new WeakHashMap<>();
    private final Map<Application, Boolean> registered = new WeakHashMap<>();

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public static void showLoading(Activity activity) {
        getInstance().track(activity);
    }

    public void track(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            Integer count = counts.get(activity);
            counts.put(activity, count == null ? 1 : count + 1);
        }
        ProgressHelper.show(activity);
    }

    public void untrack(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean idle;
        synchronized (this) {
            Integer count = counts.get(activity);
            int left = count == null ? 0 : count - 1;
            idle = left <= 0;
            if (idle) {
                counts.remove(activity);
            } else {
                counts.put(activity, left);
            }
        }
        if (idle) {
            ProgressHelper.getInstance(activity).dismiss(activity);
        }
    }

    public void hideLoading(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            counts.remove(activity);
        }
        ProgressHelper.getInstance(activity).dismiss(activity);
    }

    /**
     * Watches the activity's lifecycle, e.g. while it waits for the sign-in screen's result.
     */
    public void register(Activity activity) {
        if (activity == null) {
            return;
        }
        Application application = activity.getApplication();
        synchronized (this) {
            if (application == null || registered.containsKey(application)) {
                return;
            }
            registered.put(application, Boolean.TRUE);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                hideLoading(a);
            }
        });
    }
}
