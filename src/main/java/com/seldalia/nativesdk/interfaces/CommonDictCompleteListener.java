/*
 * Callback given a result code and a Map of results.
 */
package com.seldalia.nativesdk.interfaces;

import java.util.Map;

public interface CommonDictCompleteListener {
    void onComplete(int code, Map map);
}
