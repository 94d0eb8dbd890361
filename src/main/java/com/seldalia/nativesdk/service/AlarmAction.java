/*
 * Builds the timer broadcast action by suffixing the app package name.
 */
package com.seldalia.nativesdk.service;

import com.seldalia.nativesdk.lib.AppInfo;

public final class AlarmAction {

    public static String getAction() {
        return AppInfo.packageName + ".TIMER_ACTION";
    }
}
