/*
 * Connects an activity to third-party analytics. It initialises Singular attribution with the
 * device id and deep-link handling, forwards AdMob paid events as ad revenue to Singular and
 * ThinkingData, logs the user into ThinkingData, and calibrates ThinkingData's clock from server
 * time. The state the revenue path needs is static: singularInitialized, launchIntent,
 * thinkingAnalytics and adRevenueDisabled, so the static registerAdRevenue and reportAdRevenue
 * work without an instance. adRevenueDisabled is read in the constructor, so an instance must
 * exist before registration reflects the config. Singular revenue is sent only after initSingular
 * succeeds, and ThinkingData events only once thinkingAnalytics is assigned.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.server.ServerTimeFetcher;
import com.seldalia.nativesdk.utils.Util;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkParams;
import com.singular.sdk.internal.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThirdPartyAnalytics {
    public FirebaseAnalytics firebaseAnalytics;
    public final Activity activity;
    public boolean gameAnalyticsInitialized = false;
    public AppEventsLogger appEventsLogger;
    public static boolean singularInitialized;
    /**
     * Static and captured only once, so a later initSingular from another activity reuses the
     * first activity's launch intent.
     */
    public static Intent launchIntent;
    /**
     * Not assigned in this class. Revenue tracking skips ThinkingData while it is null, and so do
     * loginAnalytics and its user lookup.
     */
    public static ThinkingAnalyticsSDK thinkingAnalytics;
    public static boolean adRevenueDisabled;

    public ThirdPartyAnalytics(Activity activity) {
        this.activity = activity;
        // Rewritten on each construction, so the latest instance's config governs every later
        // static revenue registration.
        adRevenueDisabled = Util.isEnable(activity, Constants.DISABLE_AD_REVENUE);
        this.assignEvents = null;
    }

    public ArrayList assignEvents;

    /**
     * Runs only when both the key and secret resources are non-empty. Otherwise Singular stays
     * uninitialised and no Singular revenue is sent. The device id becomes the custom user id only
     * when it is non-empty.
     */
    public final void initSingular() {
        String singularKey = activity.getString(Constants.SINGULAR_API_KEY);
        String singularSecret = activity.getString(Constants.SINGULAR_SECRET);
        String userId = AppInfo.deviceId;
        if (!TextUtils.isEmpty(singularKey) && !TextUtils.isEmpty(singularSecret)) {
            SingularConfig config = new SingularConfig(singularKey, singularSecret);
            config.withOAIDCollection();
            if (!TextUtils.isEmpty(userId)) {
                config.withCustomUserId(userId);
            }
            if (launchIntent == null) {
                launchIntent = activity.getIntent();
            }
            // Deep-link parameters from Singular are handed to handleSingularLink.
            config.withSingularLink(launchIntent, params -> {
                handleSingularLink(params);
            }, 60L);

            if (Util.isDebug(activity)) {
                enableSingularDebug(config);
            }
            Singular.init(activity, config);
            // Set only after Singular.init, so reportAdRevenue never sends Singular revenue before
            // initialisation.
            singularInitialized = true;
            Util.log("SingularAnalytics init");
        }
    }

    /**
     * Called only when Util.isDebug is true. The advertising-id lookup runs on a new thread
     * because Play Services forbids that lookup on the main thread.
     */
    public final void enableSingularDebug(SingularConfig config) {
        config.withLoggingEnabled().withLogLevel(0);
        new Thread(() -> logPlayStoreAdId()).start();
    }

    private void logPlayStoreAdId() {
        String adId = Utils.getPlayStoreAdId(activity);
        // When the primary lookup returns empty or null, the backup method is tried before
        // logging.
        if (Utils.isEmptyOrNull(adId)) {
            adId = Utils.getPlayStoreAdIdByBackupMethod(activity);
        }
        LogHelper.logConcat("Singular PlayStoreAdId: ", adId);
    }

    /**
     * Only a passthrough that starts with the prefix resource is acted on. The first match of the
     * prefix is removed and the remainder is base64-decoded for SdkManager.deliverToken. For
     * example, prefix "cb_" with passthrough "cb_QUJD" passes "QUJD" to base64Decode. The link is
     * logged either way.
     */
    private void handleSingularLink(SingularLinkParams params)
    {
        String deeplink = params.getDeeplink();
        String passthrough = params.getPassthrough();
        String callbackPrefix = activity.getString(Constants.SINGULAR_PASSTHROUGH_PREFIX);
        if(!TextUtils.isEmpty(passthrough) && passthrough.startsWith(callbackPrefix))
        {
            SdkManager.deliverToken(Util.base64Decode(passthrough.replaceFirst(callbackPrefix, "")));
        }
        Util.log("Singular link: " + deeplink + " p: " + passthrough);
    }

    /**
     * Generic, so any ad object can be passed. Only AdMob InterstitialAd, RewardedAd and AdView
     * get a paid-event listener, and null or other types are ignored. The disabled flag is checked
     * at registration, so ads registered earlier keep reporting.
     */
    public static <T> void registerAdRevenue(T ad) {
        if (ad == null) return;
        if (adRevenueDisabled) {
            Util.log("PP SDK Ad Revenue not enable");
            return;
        }
        if (ad instanceof InterstitialAd) {
            InterstitialAd admobAd = (InterstitialAd) ad;
            // The listener captures the ad, so the unit id and response info are read when the
            // paid event fires, not at registration.
            admobAd.setOnPaidEventListener(adValue -> {
                reportAdRevenue(adValue, admobAd.getAdUnitId(), admobAd.getResponseInfo());
            });
        } else if (ad instanceof RewardedAd) {
            RewardedAd admobAd = (RewardedAd) ad;
            admobAd.setOnPaidEventListener(adValue -> {
                reportAdRevenue(adValue, admobAd.getAdUnitId(), admobAd.getResponseInfo());
            });
        } else if (ad instanceof AdView) {
            AdView admobAd = (AdView) ad;
            admobAd.setOnPaidEventListener(adValue -> {
                reportAdRevenue(adValue, admobAd.getAdUnitId(), admobAd.getResponseInfo());
            });
        }
    }

    public static void reportAdRevenue(AdValue adValue, String adUnitId, ResponseInfo info) {
        // The network name is the mediation adapter class name, or "" when there is no response
        // info or no name.
        String network = info != null ? info.getMediationAdapterClassName() : null;
        if (network == null) {
            network = "";
        }
        if (singularInitialized) {
            // Micros are converted to currency units. For example, 1,500,000 micros becomes 1.5.
            double revenue = (double) adValue.getValueMicros() / 1000000;
            SingularAdData adData = new SingularAdData("AdMob", adValue.getCurrencyCode(), revenue);
            adData.withAdUnitId(adUnitId)
                    .withNetworkName(network);
            Singular.adRevenue(adData);
        }
        if (thinkingAnalytics != null) {
            long valueMicros = adValue.getValueMicros();
            double valueInUnits = (double) valueMicros / 1000000;
            String currencyCode = adValue.getCurrencyCode();
            int precisionType = adValue.getPrecisionType();
            String mediationGroupName = "";
            String mediationAbtestName = "";
            String mediationAbtestVariant = "";
            String adSourceName = "";
            String adSourceInstanceId = "";
            String adSourceInstanceName = "";
            String adSourceId = "";

            // Without response info, every ad-source and mediation field stays "".
            if (info != null) {
                AdapterResponseInfo adapterResponseInfo = info.getLoadedAdapterResponseInfo();
                if (adapterResponseInfo != null) {
                    adSourceName = adapterResponseInfo.getAdSourceName();
                    adSourceId = adapterResponseInfo.getAdSourceId();
                    adSourceInstanceName = adapterResponseInfo.getAdSourceInstanceName();
                    adSourceInstanceId = adapterResponseInfo.getAdSourceInstanceId();
                }
                Bundle extras = info.getResponseExtras();
                // Bundle.getString returns null for a missing key. Those nulls are replaced by ""
                // when the JSON is built below.
                mediationGroupName = extras.getString("mediation_group_name");
                mediationAbtestName = extras.getString("mediation_ab_test_name");
                mediationAbtestVariant = extras.getString("mediation_ab_test_variant");
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("value", valueInUnits);
                jsonObject.put("value_micros", valueMicros);
                jsonObject.put("currency_code", currencyCode);
                jsonObject.put("precision", precisionType);
                jsonObject.put("ad_unit_id", adUnitId);
                jsonObject.put("ad_source_name", adSourceName);
                jsonObject.put("ad_source_id", adSourceId);
                jsonObject.put("ad_source_instance_name", adSourceInstanceName);
                jsonObject.put("ad_source_instance_id", adSourceInstanceId);
                jsonObject.put("mediation_group_name", mediationGroupName != null ? mediationGroupName : "");
                jsonObject.put("mediation_abtest_name", mediationAbtestName != null ? mediationAbtestName : "");
                jsonObject.put("mediation_abtest_variant", mediationAbtestVariant != null ? mediationAbtestVariant : "");
                // One "admob_ad_revenue" event is sent per paid callback, carrying both the unit
                // value and the raw micros.
                thinkingAnalytics.track("admob_ad_revenue", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logged on every paid event, whether or not either sink received it.
        Util.log("Singular Ad Revenue: " + adUnitId + " from " + network);
    }


    public final void loginAnalytics(UserData user) {
        // The user must be non-null whenever ThinkingData is set, because its id is read without a
        // check.
        if (thinkingAnalytics != null) {
            String accountId = user.getId();
            thinkingAnalytics.login(accountId);
        }
    }

    public final void calibrateServerTime() {
        // The status code is ignored. A time that fails to parse leaves ts at 0, and only a
        // positive value is used for calibration. For example, "12345" calibrates, while "abc" or
        // "-1" does nothing.
        ServerTimeFetcher.fetchServerTime((code, time) -> {
            long ts = 0;
            try {
                ts = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(ts > 0)
            {
                ThinkingAnalyticsSDK.calibrateTime(ts);
                Util.log("ThinkingAnalytics calibrateTime: " + ts);
            }
        });
    }
}
