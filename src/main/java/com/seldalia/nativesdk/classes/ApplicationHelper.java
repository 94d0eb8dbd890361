/*
 * Points ActivityHolder at each activity as it resumes, by registering lifecycle callbacks on the
 * activity's application. Call init with any activity of the app; later calls for the same
 * application return at once, so the callbacks are added only once for it.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.seldalia.nativesdk.utils.ActivityHolder;

/**
 * Keeps ActivityHolder pointing at the activity the player sees.
 */
public final class ApplicationHelper {
    /**
     * Only the last application passed to init is remembered; an init with a different one
     * registers a new set of callbacks.
     */
    private static Application registered;

    public static void init(Activity activity) {
        Application application = activity.getApplication();
        if (application == registered) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Resumed is the last step before an activity is in front, so the holder ends up
                // with the one the player sees.
                ActivityHolder.set(a);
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
            }
        });
    }
}
