/*
 * Wraps two app-level fetches, the version setting from Firestore and a signed GET of the config,
 * so that the caller's activity is registered with ActivityTracker only while each request is in
 * flight. Each fetch tracks the activity and starts the async call. It then hands the result to a
 * public on... method, which untracks the activity and passes the code or success flag and the
 * data unchanged to the caller's listener.
 */
package com.seldalia.nativesdk.server.api;

import android.app.Activity;

import com.seldalia.nativesdk.classes.ActivityTracker;
import com.seldalia.nativesdk.interfaces.CommonDictCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.HttpUtil;
import com.seldalia.nativesdk.server.ApiEndpoints;
import com.seldalia.nativesdk.server.FirestoreManager;
import com.seldalia.nativesdk.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AppApi {

    public static void fetchVersionSetting(Activity activity, CommonDictCompleteListener listener) {
        // Paired with the untrack in onVersionSettingFetched, which runs once per
        // fetchAppVersionSetting result.
        ActivityTracker.getInstance().track(activity);

        FirestoreManager.fetchAppVersionSetting((code, extraData) ->
                onVersionSettingFetched(activity, listener, code, extraData));
    }

    public static void onVersionSettingFetched(Activity activity,
                                               CommonDictCompleteListener listener,
                                               int code,
                                               Map extraData) {
        // The untrack comes before the listener call, so the activity is released even if the
        // listener throws.
        ActivityTracker.getInstance().untrack(activity);
        listener.onComplete(code, extraData);
    }

    public static void fetchConfig(Activity activity, HttpUtil.ResponseCallback callback) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("package_name", AppInfo.packageName);
                put("platform", "Android");
            }
        };

        // Runs after both entries are put, so sign sees the full parameter set; a key added later
        // would not be covered.
        RequestSigner.sign(params);

        HashMap<String, Object> opt = new HashMap<>();
        opt.put("connectTimeout", 10);

        // Tracked only once the request is ready to send; onConfigResponse does the matching
        // untrack.
        ActivityTracker.getInstance().track(activity);

        HttpUtil.get(ApiEndpoints.versionUrl, params, opt,
                (success, result) -> onConfigResponse(activity, callback, success, result));
    }

    public static void onConfigResponse(Activity activity,
                                        HttpUtil.ResponseCallback callback,
                                        boolean success,
                                        JSONObject result) {
        ActivityTracker.getInstance().untrack(activity);
        callback.onResponse(success, result);
    }
}
