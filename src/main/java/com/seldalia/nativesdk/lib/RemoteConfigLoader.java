package com.seldalia.nativesdk.lib;

import android.app.Activity;

import com.seldalia.nativesdk.server.FirestoreManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the remote settings, which are kept in Firestore's "settings" collection, and hands their
 * entries on the UI thread: each document id with its fields as JSON. A failed load hands on null.
 */
public final class RemoteConfigLoader {
    private final Activity activity;

    public RemoteConfigLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * callback may be null, which only loads the settings into FirestoreManager's cache.
     */
    public void load(Callback callback) {
        FirestoreManager.fetchSettings((status, map) -> {
            if (callback == null) {
                return;
            }
            Map<String, Object> entries = null;
            if (status == 0 && map != null) {
                entries = new LinkedHashMap<>();
                for (Object key : map.keySet()) {
                    entries.put(String.valueOf(key), JSONObject.wrap(map.get(key)));
                }
            }
            Map<String, Object> loaded = entries;
            activity.runOnUiThread(() -> callback.onLoaded(loaded));
        });
    }

    public interface Callback {
        void onLoaded(Map<String, Object> entries);
    }
}
