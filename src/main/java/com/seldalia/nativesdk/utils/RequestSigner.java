package com.seldalia.nativesdk.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request map in place: adds "timestamp" (seconds) and "sign", the MD5 of the fields
 * sorted by name and joined as "k1=v1&k2=v2". Null values and the sign field itself are left out,
 * as they are not sent.
 */
public final class RequestSigner {

    public static void sign(Map<String, String> params) {
        params.put("timestamp", String.valueOf(Util.timestamp()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || entry.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.put("sign", Util.md5(text.toString()));
    }
}
