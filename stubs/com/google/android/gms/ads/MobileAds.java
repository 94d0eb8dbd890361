// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds): a plain ad service.
// Every load fills, on the main looper, unless a test marked that ad unit as having no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MobileAds {
    /**
     * The adapter that answers a fill when a test named no other network for the unit: the service's
     * own network.
     */
    public static final String DEFAULT_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> noFillUnits = new HashSet<>();
    private static final Map<String, String> adapters = new HashMap<>();
    private static final List<String> loadRequests = new ArrayList<>();
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = context != null;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * Answers one ad request for adUnitId on the main looper: an empty id is an invalid request
     * (code 1), a unit marked as having no fill gets code 3, any other unit fills.
     */
    public static void serve(String adUnitId, AdLoadCallback<ResponseInfo> answer) {
        synchronized (MobileAds.class) {
            loadRequests.add(adUnitId);
        }
        handler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                answer.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty.", ERROR_DOMAIN, null));
                return;
            }
            boolean noFill;
            String adapter;
            synchronized (MobileAds.class) {
                noFill = noFillUnits.contains(adUnitId);
                adapter = adapters.containsKey(adUnitId) ? adapters.get(adUnitId) : DEFAULT_ADAPTER;
            }
            if (noFill) {
                answer.onAdFailedToLoad(new LoadAdError(3, "No fill.", ERROR_DOMAIN, null));
                return;
            }
            String source = adapter.substring(adapter.lastIndexOf('.') + 1);
            AdapterResponseInfo loaded = new AdapterResponseInfo(adapter, source, source, adUnitId, adUnitId);
            answer.onAdLoaded(new ResponseInfo(UUID.randomUUID().toString(), adapter, loaded, new Bundle()));
        });
    }

    // ---- test hooks: the test plays the ad network ----

    /** A unit marked here answers its loads with no fill (code 3) until it is unmarked. */
    public static synchronized void setNoFill(String adUnitId, boolean noFill) {
        if (noFill) {
            noFillUnits.add(adUnitId);
        } else {
            noFillUnits.remove(adUnitId);
        }
    }

    /** The mediation adapter class whose ad fills the unit from now on. */
    public static synchronized void setMediationAdapter(String adUnitId, String adapterClassName) {
        adapters.put(adUnitId, adapterClassName);
    }

    /** Every ad unit id a load was requested for, oldest first. */
    public static synchronized List<String> getLoadRequests() {
        return new ArrayList<>(loadRequests);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
