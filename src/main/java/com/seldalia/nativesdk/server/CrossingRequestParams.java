/*
 * Builds the string parameter map for a crossing video request from the given package name, a
 * fixed platform value "1" and the current AppInfo language.
 */
package com.seldalia.nativesdk.server;

import com.seldalia.nativesdk.lib.AppInfo;

import java.util.HashMap;

/** Request params for crossing video requests. */
public final class CrossingRequestParams extends HashMap<String, String> {
    public CrossingRequestParams(String packageName) {
        this.put("package_name", packageName);
        this.put("platform", "1");
        this.put("lang", AppInfo.language);
    }
}
