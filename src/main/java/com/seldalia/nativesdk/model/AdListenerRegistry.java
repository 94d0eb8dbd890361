/*
 * Keeps a process-wide, synchronized map from generated callback ids to ad completion listeners,
 * so the id returned by registration can later be used to find the listener.
 */
package com.seldalia.nativesdk.model;

import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.utils.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告侦听器注册表
 */
public final class AdListenerRegistry {
    public static final Map<String, AdCompleteListener> listeners = Collections.synchronizedMap(new HashMap<>());

    /**
     * 注册广告事件侦听器，返回生成的回调 id
     */
    public static String registerListener(AdCompleteListener listener) {
        String cbId = Util.randomName("ad_");
        listeners.put(cbId, listener);
        return cbId;
    }
}
