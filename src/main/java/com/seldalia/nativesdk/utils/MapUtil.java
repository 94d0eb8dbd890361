package com.seldalia.nativesdk.utils;

import java.util.Map;

/** Typed reads from loosely typed maps, such as Firestore documents. */
public final class MapUtil {

    /** A number, or a string holding one, as an int; anything else gives the default. */
    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Util.safeInt(((String) value).trim(), defaultValue);
        }
        return defaultValue;
    }

    /** The "name" entry as text; "" when it is missing. */
    public static String getName(Map<String, Object> map) {
        Object value = map == null ? null : map.get("name");
        return value == null ? "" : value.toString();
    }
}
