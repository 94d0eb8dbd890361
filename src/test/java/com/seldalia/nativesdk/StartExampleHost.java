/*
 * Waits for host init to settle, then prints what it configured, read from NativeManager,
 * SdkManager, PayManager and ThirdPartyAnalytics, along with the server's settings. Nothing is
 * asserted, so the run only fails if the wait or a read throws.
 */
package com.seldalia.nativesdk;

import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.manager.SdkManager;
import com.seldalia.nativesdk.manager.ThirdPartyAnalytics;

import org.junit.Test;

/**
 * Starts the example host with the stand-in server and prints what init set up. Not part of the
 * test suite: run it with `mvn -B test -Dtest=StartExampleHost`.
 */
public class StartExampleHost extends HostTestBase {
    @Test
    public void start() {
        // Holds until PayManager.notInitCode leaves 68601; billing is reported ready only when it
        // is 0.
        waitFor(() -> PayManager.notInitCode != 68601);
        SdkManager manager = NativeManager.instance;
        System.out.println("stand-in server: " + server.settings());
        System.out.println("package:         " + AppInfo.packageName);
        System.out.println("version:         " + NativeManager.getVersion() + " (" + NativeManager.getVersionCode() + ")");
        System.out.println("device id:       " + NativeManager.getDeviceId());
        System.out.println("language:        " + NativeManager.getLanguageCode() + " (" + NativeManager.getLocale() + ")");
        // Each SDK line prints true when its handle is non-null or its flag is set.
        System.out.println("firebase:        " + (manager.analyticsManager.firebaseAnalytics != null));
        System.out.println("facebook:        " + (manager.analyticsManager.appEventsLogger != null));
        System.out.println("thinkingdata:    " + (ThirdPartyAnalytics.thinkingAnalytics != null));
        System.out.println("singular:        " + ThirdPartyAnalytics.singularInitialized);
        System.out.println("gameanalytics:   " + manager.analyticsManager.gameAnalyticsInitialized);
        System.out.println("admob manager:   " + (manager.adManager != null));
        System.out.println("billing ready:   " + (PayManager.notInitCode == 0));
    }
}
