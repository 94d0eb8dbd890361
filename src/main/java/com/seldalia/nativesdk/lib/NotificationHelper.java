package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Keeps the scheduled local notifications in SharedPreferences: each notification id with the
 * request code of its alarm PendingIntent, in the order they were first stored. The same
 * preferences also hold other small SDK values, e.g. crossing_close_time.
 */
public final class NotificationHelper {

    private static final String PREFS_NAME = "nativesdk_prefs";
    private static final String KEY_IDS = "notification_ids";
    private static final String KEY_LAST_CODE = "notification_last_request_code";
    private static final String KEY_DELIVERED = "notification_delivered_ids";

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored id to request code map; empty when nothing is stored or the stored text cannot be
     * read.
     */
    public static synchronized LinkedHashMap<String, Integer> getNotificationIds(Context context) {
        LinkedHashMap<String, Integer> ids = new LinkedHashMap<>();
        String stored = getPreferences(context).getString(KEY_IDS, null);
        if (stored == null) {
            return ids;
        }
        try {
            JSONObject object = new JSONObject(stored);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ids.put(key, object.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Stores the request code for the id, replacing an earlier one. A newly scheduled id is no
     * longer delivered.
     */
    public static synchronized void save(Context context, String id, int requestCode) {
        LinkedHashMap<String, Integer> ids = getNotificationIds(context);
        ids.put(id, requestCode);
        store(context, ids, id);
    }

    public static synchronized void remove(Context context, String id) {
        LinkedHashMap<String, Integer> ids = getNotificationIds(context);
        ids.remove(id);
        store(context, ids, id);
    }

    /** Writes the map back; the id changed is no longer delivered. */
    private static void store(Context context, LinkedHashMap<String, Integer> ids, String id) {
        Set<String> delivered = getDelivered(context);
        delivered.remove(id);
        getPreferences(context).edit()
                .putString(KEY_IDS, new JSONObject(ids).toString())
                .putStringSet(KEY_DELIVERED, delivered)
                .apply();
    }

    public static synchronized void clearNotificationIds(Context context) {
        getPreferences(context).edit()
                .remove(KEY_IDS)
                .remove(KEY_DELIVERED)
                .apply();
    }

    /**
     * Hands out request codes 1, 2, 3, ... (never 0, which callers read as "no code"); the last one
     * given is stored so codes are not reused across launches.
     */
    public static synchronized int nextRequestCode(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int code = preferences.getInt(KEY_LAST_CODE, 0) + 1;
        if (code <= 0) {
            code = 1;
        }
        preferences.edit().putInt(KEY_LAST_CODE, code).apply();
        return code;
    }

    /**
     * Records that the notification for this id has been posted.
     */
    public static synchronized void markDelivered(Context context, String id) {
        Set<String> delivered = getDelivered(context);
        delivered.add(id);
        getPreferences(context).edit().putStringSet(KEY_DELIVERED, delivered).apply();
    }

    private static Set<String> getDelivered(Context context) {
        // A copy, as the set SharedPreferences returns must not be changed.
        return new HashSet<>(getPreferences(context).getStringSet(KEY_DELIVERED, new HashSet<>()));
    }
}
