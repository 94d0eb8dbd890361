// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.ThinkingAnalyticsSDK): one
// instance per config that keeps every event and user call it gets (read back from calls), the
// ids, the super properties and the user profile those calls build.
package cn.thinkingdata.android;

import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END
    }

    /**
     * One call as it was given: method is the call's kind ("track", "track_first", "track_update",
     * "track_overwrite", "time_event", "user_set", "user_setOnce", "user_add", "user_append",
     * "user_uniqAppend", "user_unset", "user_delete"); name is the event name (the property name
     * for user_unset); properties is a copy of the JSON given (null when none); eventId is the id
     * of updatable and overwritable events.
     */
    public static final class Call {
        public final String method;
        public final String name;
        public final JSONObject properties;
        public final String eventId;

        Call(String method, String name, JSONObject properties, String eventId) {
            this.method = method;
            this.name = name;
            this.properties = properties;
            this.eventId = eventId;
        }
    }

    private static final Map<TDConfig, ThinkingAnalyticsSDK> instances = new HashMap<>();

    /** Whether the track log was switched on. */
    public static volatile boolean trackLogEnabled;
    /** The last server time given to calibrateTime, or 0 when never calibrated. */
    public static volatile long calibratedTime;

    public final TDConfig config;
    /** Every event and user call, oldest first. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    /** The auto-tracked event types switched on. */
    public final List<AutoTrackEventType> autoTrackTypes = Collections.synchronizedList(new ArrayList<>());
    /** The account id given to login, or null. */
    public volatile String accountId;
    /** The user profile that the user_* calls build. */
    public final JSONObject userProfile = new JSONObject();

    private final String deviceId;
    private volatile String distinctId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        String androidId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId != null && !androidId.isEmpty() ? androidId : UUID.randomUUID().toString();
        // Until identify is called the distinct id is a random one made for this install.
        distinctId = UUID.randomUUID().toString();
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config, sdk);
        }
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLogEnabled = enable;
    }

    public static void calibrateTime(long timestamp) {
        calibratedTime = timestamp;
    }

    public void identify(String id) {
        distinctId = id;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void login(String id) {
        accountId = id;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        for (AutoTrackEventType type : types) {
            if (!autoTrackTypes.contains(type)) {
                autoTrackTypes.add(type);
            }
        }
    }

    /** Tracks an event; a timer started by timeEvent for the name adds "#duration" in seconds. */
    public void track(String eventName, JSONObject properties) {
        JSONObject copy = copy(properties);
        Long start;
        synchronized (timedEvents) {
            start = timedEvents.remove(eventName);
        }
        if (start != null) {
            if (copy == null) {
                copy = new JSONObject();
            }
            try {
                copy.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        calls.add(new Call("track", eventName, copy, null));
    }

    public void track(TDFirstEvent event) {
        calls.add(new Call("track_first", event.eventName, copy(event.properties), null));
    }

    public void track(TDUpdatableEvent event) {
        calls.add(new Call("track_update", event.eventName, copy(event.properties), event.eventId));
    }

    public void track(TDOverWritableEvent event) {
        calls.add(new Call("track_overwrite", event.eventName, copy(event.properties), event.eventId));
    }

    public void timeEvent(String eventName) {
        synchronized (timedEvents) {
            timedEvents.put(eventName, System.currentTimeMillis());
        }
        calls.add(new Call("time_event", eventName, null, null));
    }

    public void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            merge(superProperties, properties);
        }
    }

    public JSONObject getSuperProperties() {
        synchronized (superProperties) {
            return copy(superProperties);
        }
    }

    public void user_set(JSONObject properties) {
        calls.add(new Call("user_set", null, copy(properties), null));
        synchronized (userProfile) {
            merge(userProfile, properties);
        }
    }

    /** Sets only the properties the profile does not have yet. */
    public void user_setOnce(JSONObject properties) {
        calls.add(new Call("user_setOnce", null, copy(properties), null));
        synchronized (userProfile) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!userProfile.has(key)) {
                    put(userProfile, key, properties.opt(key));
                }
            }
        }
    }

    /** Adds each numeric value to the profile's number (0 when absent). */
    public void user_add(JSONObject properties) {
        calls.add(new Call("user_add", null, copy(properties), null));
        synchronized (userProfile) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = properties.opt(key);
                if (value instanceof Number) {
                    put(userProfile, key, userProfile.optDouble(key, 0) + ((Number) value).doubleValue());
                }
            }
        }
    }

    /** Appends each given array's items to the profile's list. */
    public void user_append(JSONObject properties) {
        calls.add(new Call("user_append", null, copy(properties), null));
        appendItems(properties, false);
    }

    /** Appends each given array's items that the profile's list does not hold yet. */
    public void user_uniqAppend(JSONObject properties) {
        calls.add(new Call("user_uniqAppend", null, copy(properties), null));
        appendItems(properties, true);
    }

    public void user_unset(String... properties) {
        for (String property : properties) {
            calls.add(new Call("user_unset", property, null, null));
            synchronized (userProfile) {
                userProfile.remove(property);
            }
        }
    }

    /** Deletes the user: the whole profile is cleared. */
    public void user_delete() {
        calls.add(new Call("user_delete", null, null, null));
        synchronized (userProfile) {
            List<String> keys = new ArrayList<>();
            Iterator<String> it = userProfile.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            for (String key : keys) {
                userProfile.remove(key);
            }
        }
    }

    /** The calls of the given kind, oldest first. */
    public List<Call> callsOf(String method) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.method.equals(method)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private void appendItems(JSONObject properties, boolean unique) {
        synchronized (userProfile) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray items = properties.optJSONArray(key);
                if (items == null) {
                    continue;
                }
                JSONArray list = userProfile.optJSONArray(key);
                if (list == null) {
                    list = new JSONArray();
                    put(userProfile, key, list);
                }
                for (int i = 0; i < items.length(); i++) {
                    Object item = items.opt(i);
                    if (!unique || !contains(list, item)) {
                        list.put(item);
                    }
                }
            }
        }
    }

    private static boolean contains(JSONArray list, Object item) {
        for (int i = 0; i < list.length(); i++) {
            Object held = list.opt(i);
            if (held == null ? item == null : held.equals(item)) {
                return true;
            }
        }
        return false;
    }

    private static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject copy(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
