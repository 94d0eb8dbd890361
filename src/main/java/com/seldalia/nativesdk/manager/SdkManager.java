/*
 * Connects one host activity to device services and third-party SDKs. The constructor sets up app
 * info, the alarm receiver, ads, analytics, delayed remote config, push messaging and billing in a
 * fixed order. Public methods then serve ads, logins, purchases, local notifications, dialogs,
 * sharing and support pages. Many features report progress through logAnalyticsEvent, which sends
 * one event to whichever analytics backends initAnalytics managed to start. Ad requests park their
 * listener in AdListenerRegistry, and notifyAdCallback removes and fires it when AdMobManager
 * reports back. View work is posted to the UI thread or the main handler, and some steps run on
 * timers.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.AnimIds;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.classes.ActivityTracker;
import com.seldalia.nativesdk.classes.ApplicationHelper;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.CrossingVideoPlayer;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.LinkShortener;
import com.seldalia.nativesdk.lib.RemoteConfigLoader;
import com.seldalia.nativesdk.lib.MediationNameResolver;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.lib.ShareHelper;
import com.seldalia.nativesdk.lib.UrlEncoder;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.model.AdListenerRegistry;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.server.ApiEndpoints;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.server.FirestoreManager;
import com.seldalia.nativesdk.server.UpgradeHelper;
import com.seldalia.nativesdk.server.api.OrderApi;
import com.seldalia.nativesdk.service.AlarmAction;
import com.seldalia.nativesdk.service.AlarmReceiver;
import com.seldalia.nativesdk.service.FCMService;
import com.seldalia.nativesdk.service.UserAcceptApi;
import com.seldalia.nativesdk.utils.ActivityHolder;
import com.seldalia.nativesdk.utils.LanguageUtil;
import com.seldalia.nativesdk.utils.ProductUtil;
import com.seldalia.nativesdk.utils.Util;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single activity that most methods act on; the instance fields are filled during
 * construction or by later calls, while cachedToken and tokenCallback are static and therefore
 * shared by every instance.
 */
public final class SdkManager {
    /**
     * Last push token handed to deliverToken; null means none has arrived yet. After the
     * one-minute wait in requestToken runs out it becomes an empty string, so later requests are
     * answered at once with that empty token.
     */
    public static String cachedToken;
    /**
     * At most one requester waits for the token: a second requestToken call before delivery
     * replaces the first, and deliverToken clears it after calling it once.
     */
    public static CommonStringCompleteListener tokenCallback;

    /**
     * Replaced by each guestLogin or startGoogleLogin call; logout uses whichever instance was
     * created last.
     */
    public GoogleLoginManager googleSignInHelper;
    /**
     * Stays null when no AdMob app id is configured, which makes isAdUnavailable true for every
     * load and show request below.
     */
    public AdMobManager adManager;
    /**
     * Set by initAnalytics during construction; logAnalyticsEvent does nothing while it is null.
     */
    public ThirdPartyAnalytics analyticsManager;
    /**
     * Optional receiver of purchase details; onPurchased calls it with code 0 and a JSON summary
     * whenever it is set.
     */
    public CommonJsonCompleteListener purchaseListener;
    /**
     * Null until the delayed initRemoteConfigLoader task runs on the main thread.
     */
    public RemoteConfigLoader remoteConfigLoader;
    /**
     * Set by showTos and cleared by the first onTosAccepted that finds a user id, so an acceptance
     * is submitted once per showing of the dialog.
     */
    public boolean tosPending = false;

    /**
     * Last non-empty id given to setUserId; onTosAccepted does nothing while this is empty.
     */
    public String userId = "";
    public final Activity activity;
    /**
     * Intent that launched the activity, captured once here; nothing in this class changes it
     * afterwards.
     */
    public Intent launchIntent;
    /**
     * Receiver created by registerReceiver; keeping the reference is what lets it be unregistered
     * later.
     */
    public AlarmReceiver alarmReceiver;

    /**
     * initAnalytics reads AppInfo.deviceId and UserStore.currentUser, so the AppInfo and UserStore setup
     * stays ahead of it. initAnalytics runs before initFcm because setFcmToken checks
     * analyticsManager. Remote config loading is deferred 1 s by scheduleRemoteConfigLoader.
     */
    public SdkManager(Activity activity) {
        this.activity = activity;
        launchIntent = activity.getIntent();
        ApplicationHelper.init(activity);
        AppInfo.init(activity);
        LanguageUtil.init(activity);
        ApiEndpoints.initEndpoints(activity);
        AppInfo.initIds(activity);
        UserStore.init(activity);
        ActivityHolder.set(activity);
        FirestoreManager.loadEnabledFlag(activity);
        registerReceiver();
        initAds();
        // May leave adManager null; initAdMobSdk below configures the separate AdController
        // singleton, which the hideBnAd and showAd family use either way.
        initAdMob();
        initAdMobSdk();
        initAnalytics();
        scheduleRemoteConfigLoader();
        initFcm();
        initBilling();
        OrderApi.fetchOrderCount();
        showVersionToast();
    }

    @Override
    public void finalize() {
        Util.log("Sprout Manager finalize!");
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm that broadcasts the id, title, body and this activity's
     * class name after delay seconds. It then records id to request code in NotificationHelper so
     * cancelNotification can rebuild a matching PendingIntent. The listener always gets an empty
     * JSON object, with code 0 when the alarm was set or -1 when no AlarmManager was available. An
     * add event is logged only for 0.
     */
    public void scheduleNotification(String id, String title, String content, String delay, CommonJsonCompleteListener listener) {
        // delay is whole seconds as text; non-numeric text throws NumberFormatException before
        // anything is scheduled. Example: "90" fires 90 000 ms after the current wall-clock time.
        int delayTime = Integer.parseInt(delay);
        Activity context = activity;
        String className = context.getLocalClassName();
        CommonJsonCompleteListener callbackWrapper = (code, data) -> onNotificationAdded(id, listener, code, data);
        Intent intent = new Intent();
        intent.setAction(AlarmAction.getAction());
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", content);
        intent.putExtra("class_name", className);
        // Stored request codes keyed by notification id. An id that is absent or maps to null ends
        // up as 0, which means no code yet.
        LinkedHashMap<String, Integer> scheduled = NotificationHelper.getNotificationIds(context);
        boolean containsKey = scheduled.containsKey(id);
        int result = 0;
        Integer stored;
        int requestCode;
        if (containsKey && (stored = scheduled.get(id)) != null) {
            requestCode = stored;
        } else {
            requestCode = 0;
        }

        // Reuse the request code of an earlier notification with the same id
        if (requestCode == 0) {
            requestCode = NotificationHelper.nextRequestCode(context);
        }

        // Intent matching ignores extras. With a reused code and the same action, this
        // PendingIntent therefore matches the one made for the earlier notification, and
        // AlarmManager.set replaces an alarm already set for a matching PendingIntent.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, Util.getPendingIntentFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The 1000L factor makes the product a long, so large delays cannot overflow int
            // arithmetic; 3 000 000 s is 3e9 ms, beyond the int range.
            alarmManager.set(AlarmManager.RTC_WAKEUP, delayTime * 1000L + System.currentTimeMillis(), broadcast);
            // Saved only after the alarm is set, so a failed schedule records no new code.
            NotificationHelper.save(context, id, requestCode);
        } else {
            result = -1;
        }

        callbackWrapper.onComplete(result, new JSONObject());
    }

    /**
     * Looks up the request code stored for id and cancels the matching alarm. The codes are -2 for
     * an unknown id, where no alarm is touched and nothing is logged, -1 when AlarmManager is
     * unavailable, and 0 when the alarm is cancelled and the id removed from storage. Only 0 logs
     * a remove event.
     */
    public void cancelNotification(String id, CommonJsonCompleteListener listener) {
        Context context = activity;
        CommonJsonCompleteListener callbackWrapper = (code, data) -> onNotificationRemoved(id, listener, code, data);
        LinkedHashMap<String, Integer> scheduled = NotificationHelper.getNotificationIds(context);
        boolean containsKey = scheduled.containsKey(id);
        int result = 0;
        Integer stored;
        int requestCode;
        if (containsKey && (stored = scheduled.get(id)) != null) {
            requestCode = stored;
        } else {
            requestCode = 0;
        }

        if (requestCode == 0) {
            callbackWrapper.onComplete(-2, new JSONObject());
        } else {
            // The intent carries only the action. PendingIntent matching compares the request code
            // and the intent's action but not its extras, so this rebuilt intent still identifies
            // the alarm armed by scheduleNotification.
            Intent intent = new Intent();
            intent.setAction(AlarmAction.getAction());
            PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, Util.getPendingIntentFlag());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(broadcast);
                NotificationHelper.remove(context, id);
            } else {
                result = -1;
            }

            callbackWrapper.onComplete(result, new JSONObject());
        }
    }

    /**
     * Reached through the wrapper lambda in scheduleNotification; the caller's listener is called
     * for every code, after the event log on success.
     */
    private void onNotificationAdded(String id, CommonJsonCompleteListener listener, int result, JSONObject object) {
        if (result == 0) {
            logNotificationEvent(id, "add");
        }

        listener.onComplete(result, object);
    }

    /**
     * Counterpart of onNotificationAdded for cancellation; codes -1 and -2 skip the log but still
     * reach the listener.
     */
    private void onNotificationRemoved(String id, CommonJsonCompleteListener listener, int result, JSONObject object) {
        if (result == 0) {
            logNotificationEvent(id, "remove");
        }

        listener.onComplete(result, object);
    }

    /**
     * Writes to the debug log only; no analytics event is sent.
     */
    public void logNotificationEvent(String id, String type) {
        Util.log("notification event: " + id + " type: " + type);
    }

    /**
     * Listens for the repeating timer action under the package name and for the action that
     * scheduled notifications use. AppInfo.packageName must already be set. Each call registers a
     * new receiver, kept in alarmReceiver until NativeManager.onDestroy unregisters it.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppInfo.packageName + ".TIMER_ACTION_REPEATING");
        filter.addAction(AlarmAction.getAction());
        alarmReceiver = new AlarmReceiver();
        activity.registerReceiver(alarmReceiver, filter);
    }

    /**
     * Pass path of checkUpgradeUi: moves to the UI thread, logs the pass step and then calls the
     * listener on that thread.
     */
    private void onUiChecked(CommonJsonCompleteListener listener, int result, JSONObject object) {
        activity.runOnUiThread(() -> {
            logStep("check_version_ui_pass");
            listener.onComplete(result, object);
        });
    }

    /**
     * Turns a progress marker into one analytics event whose name comes from a string resource.
     * Example: logStep("login_start") sends that event with {"type":"login_start"} at level 1, so
     * Singular receives it whenever its configured level is 1 or higher.
     */
    public void logStep(String step) {
        String eventName = activity.getString(Constants.stepEventName);
        JSONObject object = new JSONObject();
        try {
            object.put("type", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logAnalyticsEvent(eventName, null, object.toString(), 1);
    }

    /**
     * Gives UpgradeHelper two callbacks. The first logs the update step and opens the store
     * listing while copying the player code; it never reaches the caller. The caller's listener is
     * reached only through the second callback, on the UI thread.
     */
    public void checkUpgradeVersion(CommonJsonCompleteListener listener) {
        logStep("check_version_start");
        UpgradeHelper.checkUpgradeWithFallback(activity, this::onVersionUpdateCheck, (result, object) -> runListenerOnUi(listener, result, object));
    }

    private void onVersionUpdateCheck(int result, JSONObject object) {
        logStep("check_version_update");
        activity.runOnUiThread(this::openStoreForRate);
    }

    /**
     * The step is logged even when there is no listener; a null listener just skips the call.
     */
    private void onVersionPassed(CommonJsonCompleteListener listener, int result, JSONObject object) {
        logStep("check_version_pass");
        if (listener == null) {
            return;
        }
        listener.onComplete(result, object);
    }

    private void runListenerOnUi(CommonJsonCompleteListener listener, int result, JSONObject object) {
        activity.runOnUiThread(() -> onVersionPassed(listener, result, object));
    }

    /**
     * UI twin of checkUpgradeVersion with its own step names; the update path calls
     * openStoreForUpdate and the pass path calls onUiChecked.
     */
    public void checkUpgradeUi(CommonJsonCompleteListener listener) {
        logStep("check_version_ui_start");
        UpgradeHelper.checkUpgradeWithFallback(activity, this::onUiUpdateChecked, (result, object) -> onUiChecked(listener, result, object));
    }

    private void onUiUpdateChecked(int result, JSONObject object) {
        logStep("check_version_ui_update");
        activity.runOnUiThread(this::openStoreForUpdate);
    }

    /**
     * Installs onPurchased as PayManager's shared purchase callback on every call, replacing
     * whatever was there, before the flow starts; the list listener goes straight to PayManager.
     */
    public void purchase(String productId, String accountId, CommonListCompleteListener listener) {
        PayManager.getInstance().purchaseCallback = this::onPurchased;
        PayManager.getInstance().purchase(activity, productId, accountId, listener);
    }

    /**
     * Reports revenue to each analytics backend that is ready, but only when both details and
     * purchase are present, then hands the purchase to purchaseListener. Prices arrive in micros,
     * millionths of a currency unit, and each backend scales them in its own way. For 1 990 000
     * micros, Singular and ThinkingAnalytics get 1.99 and GameAnalytics gets 199.
     */
    public void onPurchased(ProductDetails details, Purchase purchase) {
        ThirdPartyAnalytics manager = analyticsManager;
        if (manager != null && details != null && purchase != null) {
            if (ThirdPartyAnalytics.singularInitialized) {
                String currency = ProductUtil.getCurrencyCode(details);
                long price = ProductUtil.getPriceAmountMicros(details);
                // Singular revenue is skipped when the currency code is empty.
                if (!TextUtils.isEmpty(currency)) {
                    Singular.revenue(currency, price / 1E06, purchase);
                }
            }

            if (manager.gameAnalyticsInitialized) {
                String currency = ProductUtil.getCurrencyCode(details);
                long price = ProductUtil.getPriceAmountMicros(details);
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                if (!TextUtils.isEmpty(currency)) {
                    // GameAnalytics expects the amount in cents
                    GameAnalytics.addBusinessEvent(currency, (int) (price / 10000L), details.getProductType(),
                            details.getProductId(), "", originalJson, "google_play", signature);
                }
            }

            // ThinkingAnalytics gets the fullest record: the price scaled and in raw micros, the
            // product's identity and title, the order id, and the raw purchase JSON with its
            // signature.
            if (ThirdPartyAnalytics.thinkingAnalytics != null) {
                try {
                    String currency = ProductUtil.getCurrencyCode(details);
                    long price = ProductUtil.getPriceAmountMicros(details);
                    JSONObject json = new JSONObject();
                    json.put("store", "google_play");
                    json.put("price", price / 1E06);
                    json.put("price_micros", price);
                    json.put("currency_code", currency);
                    json.put("product_type", details.getProductType());
                    json.put("product_id", details.getProductId());
                    json.put("product_title", details.getTitle());
                    json.put("purchase_order_id", purchase.getOrderId());
                    json.put("purchase_origin_json", purchase.getOriginalJson());
                    json.put("purchase_signature", purchase.getSignature());
                    ThirdPartyAnalytics.thinkingAnalytics.track("iap_revenue", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (purchaseListener != null) {
            JSONObject json = new JSONObject();
            try {
                String currency = ProductUtil.getCurrencyCode(details);
                long price = ProductUtil.getPriceAmountMicros(details);
                json.put("Store", "GooglePlay");
                json.put("TransactionID", purchase.getOrderId());
                json.put("CurrencyCode", currency);
                // Dividing micros by 100 keeps four decimal places as an integer: 1 990 000 micros
                // becomes 19900, the unit amount times 10000. The int cast drops any remainder.
                json.put("Price", (int) (price / 100L));
                json.put("OriginalJson", purchase.getOriginalJson());
                json.put("Signature", purchase.getSignature());
                json.put("PurchaseToken", purchase.getPurchaseToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Code is always 0 here; if building the JSON fails part way, the listener still gets
            // the fields added before the failure.
            purchaseListener.onComplete(0, json);
        }
    }

    /**
     * pattern is one duration in milliseconds as text, not a waveform. Empty or "0" falls back to
     * 150 ms, and non-numeric text throws NumberFormatException. API 26 and later use a one-shot
     * VibrationEffect with an explicit amplitude; older releases use the plain millisecond
     * overload.
     */
    public void vibrate(String pattern) {
        int duration;
        if (TextUtils.isEmpty(pattern)) {
            duration = 0;
        } else {
            duration = Integer.parseInt(pattern);
        }

        if (duration == 0) {
            duration = 150;
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, 10));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Logged at level 2, so it reaches Singular only when the configured level is 2 or more. The
     * crossing video event also shows the crossing video.
     */
    public void logGameEvent(String eventName, String extra, String params) {
        logAnalyticsEvent(eventName, extra, params, 2);
        if (!TextUtils.isEmpty(eventName)) {
            if (eventName.equals(activity.getString(Constants.crossingVideoEvent))) {
                showCrossingVideo();
            }
        }
    }

    /**
     * Turns a JSON parameter string into flat string pairs and sends the event to each backend
     * that is set up. Firebase and Facebook get it whenever present, Singular only for levels at
     * or below its configured threshold, and GameAnalytics once it is initialized. Nothing is
     * logged while analyticsManager is null, and an empty event name only logs an error.
     */
    public void logAnalyticsEvent(String eventName, String extra, String params, int level) {
        ThirdPartyAnalytics manager = analyticsManager;
        if (manager == null) {
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            Util.error("eventName is empty!");
            return;
        }

        Bundle bundle = null;
        HashMap<String, String> map;
        // An empty string, or the literal text "null" in any letter case, counts as no parameters.
        if (!TextUtils.isEmpty(params) && !params.equalsIgnoreCase("null")) {
            map = new HashMap<>();
            try {
                JSONObject object = new JSONObject(params);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString renders numbers and booleans as text, and empty values become
                    // "empty". Example: {"a":"","b":3} yields a=empty and b=3.
                    String value = object.getString(key);
                    if (TextUtils.isEmpty(value)) {
                        value = "empty";
                    }
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON discards every parsed pair, but a non-empty extra below still
                // produces a one-entry map.
                map = null;
            }
        } else {
            map = null;
        }

        // extra is stored under a key read from resources, overwriting any parsed parameter with
        // the same key.
        if (!TextUtils.isEmpty(extra)) {
            String key = manager.activity.getString(Constants.valueParamKey);
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(key, extra);
        }

        // The same map feeds the Bundle for Firebase and Facebook and the JSON or map for Singular
        // and GameAnalytics, so every backend sees the same parameters; a null map sends the bare
        // event name.
        if (map != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            Util.log("real parameters: " + map);
        }

        FirebaseAnalytics firebaseAnalytics = manager.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }

        AppEventsLogger logger = manager.appEventsLogger;
        if (logger != null) {
            logger.logEvent(eventName, 0.0, bundle);
        }

        // Only events up to the configured level are forwarded to Singular
        if (ThirdPartyAnalytics.singularInitialized && level <= Integer.parseInt(manager.activity.getString(Constants.singularEventLevel))) {
            if (map != null) {
                Singular.eventJSON(eventName, new JSONObject(map));
            } else {
                Singular.event(eventName);
            }
        }

        if (manager.gameAnalyticsInitialized) {
            if (map != null) {
                // GameAnalytics takes a Map<String, Object>, so the string map is copied into that
                // type.
                GameAnalytics.addDesignEvent(eventName, new HashMap<String, Object>(map));
            } else {
                GameAnalytics.addDesignEvent(eventName);
            }
        }
    }

    /**
     * hideBnAd, closeBnAd, showRewardedVideo, showInterstitial and showAd drive the AdController
     * singleton on the UI thread, whatever the state of adManager and isAdUnavailable.
     */
    public void hideBnAd(OnAdCompleteListener listener) {
        activity.runOnUiThread(() -> AdController.getInstance().hideBanner(listener));
    }

    public void closeBnAd(OnAdCompleteListener listener) {
        activity.runOnUiThread(() -> AdController.getInstance().closeBanner(listener));
    }

    public void showRewardedVideo(OnAdCompleteListener listener) {
        activity.runOnUiThread(() -> showRwAd(listener));
    }

    private void showRwAd(OnAdCompleteListener listener) {
        AdController.getInstance().showRewarded(activity, listener);
    }

    public void showInterstitial(OnAdCompleteListener listener) {
        activity.runOnUiThread(() -> showItAd(listener));
    }

    private void showItAd(OnAdCompleteListener listener) {
        AdController.getInstance().showInterstitial(activity, listener);
    }

    /**
     * positions is passed unchanged to AdController.showBanner, which decides its format.
     */
    public void showAd(String positions, OnAdCompleteListener listener) {
        activity.runOnUiThread(() -> presentAd(positions, listener));
    }

    private void presentAd(String positions, OnAdCompleteListener listener) {
        AdController.getInstance().showBanner(activity, positions, listener);
    }

    /**
     * True when AdMob was not set up, because no app id is configured, or when Util.isLive reports
     * false. Every *OnUi ad method below then answers ERROR_AD_NOT_INIT at once on the calling
     * thread.
     */
    public boolean isAdUnavailable() {
        return adManager == null || !Util.isLive(activity);
    }

    /**
     * Each load gets a fresh id from AdListenerRegistry, so overlapping loads keep separate
     * listeners. The id goes to AdMobManager and comes back in onLoaded or onError, which finds
     * the listener with it.
     */
    public void loadBannerOnUi(AdCompleteListener listener, String unitId) {
        String requestId = AdListenerRegistry.registerListener(listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, requestId);
        } else {
            activity.runOnUiThread(() -> loadBanner(requestId, unitId));
        }
    }

    private void loadBanner(String requestId, String unitId) {
        adManager.loadBannerAd(requestId, unitId);
    }

    /**
     * Show, hide and close reuse a caller key rather than a fresh id: the unit id. Putting a
     * listener replaces any pending one under that key, and the replaced listener is never called.
     */
    public void showBannerOnUi(AdCompleteListener listener, String unitId, String position) {
        AdListenerRegistry.listeners.put(unitId, listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, unitId);
        } else {
            activity.runOnUiThread(() -> showBanner(unitId, position));
        }
    }

    private void showBanner(String unitId, String position) {
        adManager.showBannerAd(unitId, position);
    }

    public void hideBannerOnUi(AdCompleteListener listener, String unitId) {
        AdListenerRegistry.listeners.put(unitId, listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, unitId);
        } else {
            activity.runOnUiThread(() -> hideBanner(unitId));
        }
    }

    private void hideBanner(String unitId) {
        adManager.hideBannerAd(unitId);
    }

    public void closeBannerOnUi(AdCompleteListener listener, String unitId) {
        AdListenerRegistry.listeners.put(unitId, listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, unitId);
        } else {
            activity.runOnUiThread(() -> closeBanner(unitId));
        }
    }

    private void closeBanner(String unitId) {
        adManager.closeBannerAd(unitId);
    }

    /**
     * Removes the listener before calling it, so each registered listener fires at most once and a
     * later report for the same id is ignored; an unknown id does nothing. Code 0 means success,
     * and errors carry a non-zero code.
     */
    public void notifyAdCallback(int code, String requestId) {
        Map<String, AdCompleteListener> listeners = AdListenerRegistry.listeners;
        AdCompleteListener listener = listeners.get(requestId);
        if (listener != null) {
            listeners.remove(requestId);
        }

        if (listener == null) {
            return;
        }
        listener.onComplete(code, requestId);
    }

    /**
     * Same id scheme as banners: a fresh registry id for each load and the unit id for show.
     */
    public void loadRewardedVideoOnUi(AdCompleteListener listener, String unitId) {
        String requestId = AdListenerRegistry.registerListener(listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, requestId);
        } else {
            activity.runOnUiThread(() -> loadRewardedVideo(requestId, unitId));
        }
    }

    private void loadRewardedVideo(String requestId, String unitId) {
        adManager.loadRewardedVideoAd(requestId, unitId);
    }

    public void showRewardedVideoOnUi(AdCompleteListener listener, String unitId) {
        AdListenerRegistry.listeners.put(unitId, listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, unitId);
        } else {
            activity.runOnUiThread(() -> showRewardedVideo(unitId));
        }
    }

    private void showRewardedVideo(String unitId) {
        adManager.showRewardedVideoAd(unitId);
    }

    public void loadInterstitialAdOnUi(AdCompleteListener listener, String unitId) {
        String requestId = AdListenerRegistry.registerListener(listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, requestId);
        } else {
            activity.runOnUiThread(() -> loadInterstitial(requestId, unitId));
        }
    }

    private void loadInterstitial(String requestId, String unitId) {
        adManager.loadInterstitialAd(requestId, unitId);
    }

    public void showInterstitialAdOnUi(AdCompleteListener listener, String unitId) {
        AdListenerRegistry.listeners.put(unitId, listener);
        if (isAdUnavailable()) {
            notifyAdCallback(PPAdError.ERROR_AD_NOT_INIT, unitId);
        } else {
            activity.runOnUiThread(() -> showInterstitial(unitId));
        }
    }

    private void showInterstitial(String unitId) {
        adManager.showInterstitialAd(unitId);
    }

    /**
     * Passes its second argument as the JSON params string, not as extra; AdController's event
     * listener feeds it.
     */
    private void logEvent(String eventName, String extra) {
        logAnalyticsEvent(eventName, null, extra, 1);
    }

    /**
     * PayManager is the purchases listener and is handed to BillingStateListener for connection
     * events. The client is stored on PayManager before the connection starts.
     */
    public void initBilling() {
        PayManager payManager = PayManager.getInstance();
        Activity context = activity;
        BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(payManager).build();
        payManager.billingClient = client;
        if (client != null) {
            client.startConnection(new BillingStateListener(payManager));
        }
    }

    /**
     * Answers at once from cachedToken, otherwise parks the listener for deliverToken. Example: if
     * no token has come after 60 s, the timer calls deliverToken(""), which caches the empty
     * string and posts it to the listener with code 0.
     */
    public void requestToken(CommonStringCompleteListener listener) {
        String token = cachedToken;
        if (token != null) {
            listener.onComplete(0, token);
        } else {
            tokenCallback = listener;
            // Give up waiting after one minute and deliver an empty token, unless a token has arrived
            Util.getMainHandler().postDelayed(() -> { if (cachedToken == null) deliverToken(""); }, 60000);
        }
    }

    /**
     * Single-callback variant: UpgradeHelper.checkUpgrade reports one result, which is logged and
     * passed to the listener on the UI thread without any store redirect.
     */
    public void checkVersionV2(CommonJsonCompleteListener listener) {
        logStep("check_version_v2_start");
        UpgradeHelper.checkUpgrade(activity, (result, data) -> {
            logStep("check_version_v2_end");
            activity.runOnUiThread(() -> listener.onComplete(result, data));
        });
    }

    public void initAds() {
        AdMobManager.initMobileAds(activity);
    }

    /**
     * Builds adManager from the config string in resources and routes its callbacks into
     * notifyAdCallback and analytics. It returns early, leaving adManager null, when no app id is
     * configured.
     */
    public void initAdMob() {
        if (TextUtils.isEmpty(activity.getString(Constants.adMobAppId))) {
            Util.log("AdMobAppId empty, AdMobManager not init");
            return;
        }

        String config = activity.getString(Constants.adMobConfig);
        adManager = new AdMobManager(activity, config) {
            @Override
            public void onLoaded(String requestId) {
                notifyAdCallback(0, requestId);
                // Every successful load also reports an ad event with type code, mediation none
                // and code 0.
                reportAdEvent(SdkManager.this, "code", "none", 0);
            }

            @Override
            public void onClosed(String requestId) {
                notifyAdCallback(0, requestId);
            }

            // Maps the placement type to a short tag for MediationNameResolver: BN, rw or it. An
            // unknown type gives an empty name, and no event is reported.
            @Override
            public void onOpened(String requestId, String type, String mediation) {
                String mediationName;
                switch (type) {
                    case "banner":
                        mediationName = MediationNameResolver.resolve(mediation, "BN");
                        break;
                    case "rewarded_video":
                        mediationName = MediationNameResolver.resolve(mediation, "rw");
                        break;
                    case "interstitial":
                        mediationName = MediationNameResolver.resolve(mediation, "it");
                        break;
                    default:
                        mediationName = "";
                        break;
                }

                if (!TextUtils.isEmpty(mediationName)) {
                    reportAdEvent(SdkManager.this, "mediation", mediationName, 0);
                }
            }

            @Override
            public void onError(String requestId, int errorCode) {
                // Listeners would read 0 as success, so a zero error code is replaced by
                // ERROR_AD_SERVER.
                if (errorCode == 0) {
                    errorCode = PPAdError.ERROR_AD_SERVER;
                }

                int code = errorCode;
                // The listener is told after 3 s on the main thread, while the analytics event
                // goes out at once. The copy into code is needed because a lambda can only capture
                // effectively final locals, and errorCode may be reassigned above.
                Util.getMainHandler().postDelayed(() -> notifyAdCallback(code, requestId), 3000);
                reportAdEvent(SdkManager.this, "code", "none", errorCode);
            }

            @Override
            public void onLogEvent(String eventName) {
                // Ad-side events are logged one second later on the main thread, at level 1 with
                // no parameters.
                Util.getMainHandler().postDelayed(() -> logAdEvent(eventName), 1000);
            }

            // These helpers forward to the outer instance; SdkManager.this is required because the
            // anonymous class's own notifyAdCallback would otherwise shadow the outer method.
            private void notifyAdCallback(int code, String requestId) {
                SdkManager.this.notifyAdCallback(code, requestId);
            }

            private void logAdEvent(String eventName) {
                SdkManager.this.logAnalyticsEvent(eventName, null, null, 1);
            }
        };
    }

    /**
     * Builds {type, mediation, code} with the code as text and logs it under the ad event name at
     * level 1. Example: an error 3 from onError yields
     * {"type":"code","mediation":"none","code":"3"}.
     */
    public static void reportAdEvent(SdkManager self, String type, String mediation, int error) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("mediation", mediation);
            object.put("code", String.valueOf(error));
        } catch (Exception e) {
            e.printStackTrace();
        }

        self.logAnalyticsEvent(self.activity.getString(Constants.adEventName), null, object.toString(), 1);
    }

    /**
     * Runs on the UI thread so the toasts work from any caller. Empty text shows only the
     * empty-copy toast, and a missing clipboard service shows the failure toast. Otherwise the
     * text is copied and shown with a success message.
     */
    public static void copyText(Activity context, String text) {
        context.runOnUiThread(() -> {
            if (TextUtils.isEmpty(text)) {
                Util.toast(context, context.getString(Constants.copyEmptyText));
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", text);
                try {
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Util.toast(context, text + "\n" + context.getString(Constants.copySuccess));
                return;
            }

            Util.toast(context, context.getString(Constants.copyFailed));
        });
    }

    /**
     * Creates analyticsManager first, then starts each backend only if its keys are configured.
     * ThinkingAnalytics needs an app id and a server url, Firebase is always set up, Facebook
     * needs an app id, Singular goes through initSingular, and GameAnalytics needs a game key and
     * a secret key. The closing sdk_init step goes to whichever backends came up.
     */
    public void initAnalytics() {
        ThirdPartyAnalytics analytics = new ThirdPartyAnalytics(activity);
        analyticsManager = analytics;
        Context context = activity;
        String appId = context.getString(Constants.thinkingAppId);
        String url = context.getString(Constants.thinkingServerUrl);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)) {
            analytics.calibrateServerTime();
            // Comma-separated with no trimming: "a,b" gives [a, b], while "a, b" keeps the leading
            // space in " b".
            String assignStr = context.getString(Constants.thinkingAssignEvents);
            if (!TextUtils.isEmpty(assignStr)) {
                analytics.assignEvents = new ArrayList<>(Arrays.asList(assignStr.split(",")));
            }

            TDConfig config = TDConfig.getInstance(context, appId, url);
            // Debug builds turn on SDK logging and force NORMAL mode for ThinkingAnalytics.
            if (Util.isDebug(context)) {
                ThinkingAnalyticsSDK.enableTrackLog(true);
                config.setMode(TDConfig.ModeEnum.NORMAL);
            }

            ThirdPartyAnalytics.thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(config);
            // The device id becomes the distinct id, so ThinkingAnalytics and Firebase below share
            // one user id when it is known.
            if (!TextUtils.isEmpty(AppInfo.deviceId)) {
                ThirdPartyAnalytics.thinkingAnalytics.identify(AppInfo.deviceId);
                Util.log("getDistinctId: " + ThirdPartyAnalytics.thinkingAnalytics.getDistinctId());
            }

            ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType> tracks = new ArrayList<>();
            tracks.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            tracks.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            tracks.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            ThirdPartyAnalytics.thinkingAnalytics.enableAutoTrack(tracks);
            // A user stored by an earlier login is attached right away, before any new login.
            UserData data = UserStore.currentUser;
            if (data != null) {
                analytics.loginAnalytics(data);
            }

            Util.log(StringBuilderFactory.newBuilder("ThinkingAnalytics init, Assign Events: ").append(analytics.assignEvents).toString());
            Util.log("ThinkingAnalytics device id: " + ThirdPartyAnalytics.thinkingAnalytics.getDeviceId());
        }

        analytics.firebaseAnalytics = FirebaseAnalytics.getInstance(analytics.activity);
        // Without a device id, Firebase falls back to ThinkingAnalytics' distinct id, and gets no
        // user id if ThinkingAnalytics was not configured.
        if (!TextUtils.isEmpty(AppInfo.deviceId)) {
            analytics.firebaseAnalytics.setUserId(AppInfo.deviceId);
        } else {
            ThinkingAnalyticsSDK thinkingAnalytics = ThirdPartyAnalytics.thinkingAnalytics;
            if (thinkingAnalytics != null) {
                analytics.firebaseAnalytics.setUserId(thinkingAnalytics.getDistinctId());
            }
        }

        Util.log("FireBaseAnalytics init");
        if (!TextUtils.isEmpty(analytics.activity.getString(Constants.facebookAppId))) {
            FacebookSdk.sdkInitialize(analytics.activity);
            analytics.appEventsLogger = AppEventsLogger.newLogger(analytics.activity);
            Util.log("FacebookAnalytics init");
        }

        analyticsManager.initSingular();
        String gameKey = analytics.activity.getString(Constants.gameAnalyticsGameKey);
        String secretKey = analytics.activity.getString(Constants.gameAnalyticsSecretKey);
        if (!TextUtils.isEmpty(gameKey) && !TextUtils.isEmpty(secretKey)) {
            if (Util.isDebug(analytics.activity)) {
                GameAnalytics.setEnabledInfoLog(true);
                GameAnalytics.setEnabledVerboseLog(true);
            }

            // The configure calls come before GameAnalytics.initialize. gameAnalyticsInitialized is
            // set here only after initialize, so logAnalyticsEvent skips GameAnalytics until then.
            GameAnalytics.configureAutoDetectAppVersion(true);
            String deviceId = AppInfo.deviceId;
            if (!TextUtils.isEmpty(deviceId)) {
                GameAnalytics.configureUserId(deviceId);
            }

            GameAnalytics.initialize(analytics.activity, gameKey, secretKey);
            analytics.gameAnalyticsInitialized = true;
            Util.log("GameAnalytics init");
        }

        logStep("sdk_init");
    }

    /**
     * Logs in through the shared FacebookLoginManager. When the login yields a user with an id, it
     * fetches friends and answers code 0 with uid, name, avatar and the friends array. A missing
     * user or an empty id returns the login's own code with null data, and no friends request is
     * made.
     */
    public void getFacebookFriends(CommonJsonCompleteListener listener) {
        FacebookLoginManager.getInstance(activity).login((result, data) -> {
            if (data != null) {
                String id = data.getId();
                if (!TextUtils.isEmpty(id)) {
                    FacebookLoginManager.getInstance(activity).fetchFriends(array -> {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("uid", id);
                            object.put("name", data.getName());
                            object.put("avatar", data.getAvatar());
                            object.put("friends", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listener.onComplete(0, object);
                    });
                    return;
                }
            }

            listener.onComplete(result, null);
        });
    }

    /**
     * Empty ids are ignored and keep the previous userId. A new id is stored and sent with an
     * empty acceptance value, and the reply decides between the terms dialog and the crossing
     * video.
     */
    public void setUserId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        userId = id;
        UserAcceptApi.submitUserAccept(activity, id, "", this::onTosResponse);
    }

    /**
     * The defaults, code 1 and show 0, make a failed parse fall into the else branch, which shows
     * the crossing video after 10 s. Nothing happens when success is false.
     */
    private void onTosResponse(Boolean success, String body) {
        if (success) {
            int code = 1;
            int show = 0;
            try {
                JSONObject object = new JSONObject(body);
                code = object.getInt("code");
                JSONObject data = object.getJSONObject("data");
                show = data.getInt("is_show");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (code == 0 && show > 0) {
                activity.runOnUiThread(this::showTos);
            } else {
                Util.getMainHandler().postDelayed(this::showCrossingVideo, 10000);
            }
        }
    }

    /**
     * tosPending is set before the dialog opens, so its accept handler finds the flag and submits
     * the acceptance.
     */
    private void showTos() {
        tosPending = true;
        showTosDialog();
        logTosState("tos", "show");
    }

    /**
     * Sends {type, state} under the terms event name at level 1.
     */
    public void logTosState(String type, String state) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logAnalyticsEvent(activity.getString(Constants.tosEventName), null, object.toString(), 1);
    }

    /**
     * Builds a UserData from the device id and passes it to unionLogin on a new
     * GoogleLoginManager; the result goes through onLoginResult.
     */
    public void guestLogin(LoginCompleteListener listener) {
        UserData userData = new UserData(AppInfo.deviceId, AppInfo.deviceId, "", "0");
        googleSignInHelper = new GoogleLoginManager(activity, (result, data) -> onLoginResult(listener, result, data));
        googleSignInHelper.unionLogin(userData);
    }

    /**
     * When data is present, the user is saved, attached to analytics and passed to setUserId,
     * which starts the terms check. The listener is called even when data is null.
     */
    private void onLoginResult(LoginCompleteListener listener, int result, UserData data) {
        if (data != null) {
            UserStore.saveUser(activity, data);
            analyticsManager.loginAnalytics(data);
            setUserId(data.getId());
        }

        if (listener != null) {
            listener.onComplete(result, data);
        }
    }

    /**
     * Skips the version check when Util.DISABLE_UPGRADE_CHECK is set. Otherwise login starts from
     * the check's pass callback, and onUpgradeCheckDone ignores that result.
     */
    public void checkVersionAndLogin(LoginCompleteListener listener) {
        if (Util.DISABLE_UPGRADE_CHECK) {
            logStep("check_version_skip");
            startGoogleLogin(listener);
        } else {
            checkUpgradeVersion((result, data) -> onUpgradeCheckDone(listener, result, data));
        }
    }

    private void onUpgradeCheckDone(LoginCompleteListener listener, int result, JSONObject object) {
        startGoogleLogin(listener);
    }

    /**
     * Launches the Google sign-in screen with request code 100, so its outcome comes back through
     * the activity's onActivityResult under that code. GoogleLoginManager reports login results to
     * onLoginComplete and error codes to reportErrorCode.
     */
    public void startGoogleLogin(LoginCompleteListener listener) {
        logStep("login_start");

        googleSignInHelper = new GoogleLoginManager(activity, (result, data) -> onLoginComplete(listener, result, data));
        googleSignInHelper.unionCallback = (type, code) -> reportErrorCode(type, code);
        // No server client id is configured, so no ID token is requested
        String selectedClientId = "";
        GoogleSignInOptions signInOptions;
        if (TextUtils.isEmpty(selectedClientId)) {
            signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        } else {
            signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(selectedClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient client = googleSignInHelper.googleClient = GoogleSignIn.getClient(googleSignInHelper.activity, signInOptions);
        googleSignInHelper.activity.startActivityForResult(client.getSignInIntent(), 100);
        ActivityTracker.getInstance().register(googleSignInHelper.activity);
    }

    /**
     * Positive codes become a login error event carrying the code as text. Zero or negative codes
     * log the message as a step instead, when it is non-empty.
     */
    private void reportErrorCode(String message, int code) {
        if (code > 0) {
            String eventName = activity.getString(Constants.loginErrorEventName);
            String errorCode = String.valueOf(code);
            JSONObject object = new JSONObject();
            try {
                object.put("code", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logAnalyticsEvent(eventName, null, object.toString(), 1);
        } else {
            if (!TextUtils.isEmpty(message)) {
                logStep(message);
            }
        }
    }

    /**
     * Same as onLoginResult plus a closing login_callback step, logged after the listener returns.
     */
    private void onLoginComplete(LoginCompleteListener listener, int result, UserData data) {
        if (data != null) {
            UserStore.saveUser(activity, data);
            analyticsManager.loginAnalytics(data);
            setUserId(data.getId());
        }

        if (listener != null) {
            listener.onComplete(result, data);
        }

        logStep("login_callback");
    }

    /**
     * googleSignInHelper is null until guestLogin or startGoogleLogin has run.
     */
    public void logout(LoginCompleteListener listener) {
        googleSignInHelper.logout((result, data) -> {
            if (listener != null) {
                listener.onComplete(result, data);
            }
        });
    }

    /**
     * Answers -1 until the loader exists, which is 1 s after construction.
     */
    public void getRemoteConfig(CommonJsonCompleteListener listener) {
        RemoteConfigLoader loader = remoteConfigLoader;
        if (loader == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
        } else {
            // The listener always gets code 0 here: an empty object when entries are null, and a
            // partial one if a put fails part way.
            loader.load(entries -> {
                JSONObject object = new JSONObject();
                if (entries != null) {
                    try {
                        for (Map.Entry<String, Object> entry : entries.entrySet()) {
                            object.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onComplete(0, object);
                }
            });
        }
    }

    private void initRemoteConfigLoader() {
        remoteConfigLoader = new RemoteConfigLoader(activity);
        // The first load passes no callback, so its result is not delivered to anyone here.
        remoteConfigLoader.load(null);
    }

    public void scheduleRemoteConfigLoader() {
        // Posted to the main handler, so the loader is created on the main thread one second after
        // construction.
        Util.getMainHandler().postDelayed(this::initRemoteConfigLoader, 1000);
    }

    public void initFcm() {
        Util.log("FCM init.");
        FirebaseApp.initializeApp(activity);
        // The token goes to setFcmToken, which forwards it only to Singular; it does not fill
        // cachedToken.
        FCMService.fetchToken(this::setFcmToken);
        // Live builds subscribe to a topic named after the lower-cased country of the current
        // locale, so a US locale gives "us"; otherwise the topic is null.
        String topic = !Util.isLive(activity) ? null : Util.getLocale(activity).getCountry().toLowerCase();
        FCMService.subscribeTopic(topic);
    }

    /**
     * Forwards AdController events into logEvent and lets limits from resources override the
     * controller's static caps. Only positive values replace a cap: "0" or "-1" keeps the current
     * value and "5" sets it to 5. Non-numeric text throws NumberFormatException during
     * construction.
     */
    public void initAdMobSdk() {
        Util.log("Admob V2 init.");

        AdController controller = AdController.getInstance();
        Context context = activity;
        controller.eventListener = (event, params) -> logEvent(event, params);
        int count = Integer.parseInt(context.getString(Constants.interstitialLimit));
        AdController.maxInterstitialCount = count > 0 ? count : AdController.maxInterstitialCount;
        int rewarded = Integer.parseInt(context.getString(Constants.rewardedLimit));
        AdController.maxRewardedCount = rewarded > 0 ? rewarded : AdController.maxRewardedCount;
        int banner = Integer.parseInt(context.getString(Constants.bannerLimit));
        AdController.maxBannerCount = banner > 0 ? banner : AdController.maxBannerCount;
        controller.adTag = context.getString(Constants.adEventName);
    }

    /**
     * A login without user data is reported as -1, whatever code it came with.
     */
    public void facebookLogin(LoginCompleteListener listener) {
        FacebookLoginManager.getInstance(activity).login((result, data) -> {
            if (data == null) {
                result = -1;
            }

            if (listener != null) {
                listener.onComplete(result, data);
            }
        });
    }

    /**
     * The positive button opens this app's store listing. The negative one shows the contact
     * dialog for address.
     */
    public void showRatingDialog(final String address) {
        String title = activity.getString(Constants.upgradeDialogTitle);
        String message = activity.getString(Constants.upgradeDialogMessage);
        String rate = activity.getString(Constants.upgradeDialogPositive);
        String cancel = activity.getString(Constants.upgradeDialogNegative);
        DialogManager.getInstance().show(activity, title, message, rate, cancel, true, this::openStoreListing, () -> showSupportMail(address));
    }

    private void openStoreListing() {
        openStoreListingFor(AppInfo.packageName);
    }

    private void showSupportMail(String address) {
        showContactV2(address);
    }

    /**
     * Puts the given or default address into #MAIL# in the message. The positive button opens the
     * player support page, and the negative one copies the address.
     */
    public void showContactV2(String mail) {
        String title = activity.getString(Constants.contactDialogTitle);
        if (TextUtils.isEmpty(mail)) {
            mail = activity.getString(Constants.contactDefaultMail);
        }

        String text = activity.getString(Constants.contactDialogMessage);
        if (text.contains("#MAIL#")) {
            text = text.replace("#MAIL#", mail);
        }

        String mailButton = activity.getString(Constants.supportButton);
        // Hide the mail button when there is no usable address
        if (TextUtils.isEmpty(mail) || !mail.contains("@")) {
            mailButton = "gone";
        }

        String close = activity.getString(Constants.contactDialogNegative);
        String finalMail = mail;
        DialogManager.getInstance().show(activity, title, text, mailButton, close, false, this::openPlayerSupportPage, () -> copyTextIfNotEmpty(finalMail));
    }

    /**
     * Passes the player code as the page title and UserStore's player info as the value that
     * openSupportPage splits into id and level.
     */
    public void openPlayerSupportPage() {
        openSupportPage(AppInfo.playerCode, UserStore.getPlayerInfo());
    }

    /**
     * Declining the terms ends the app through quitApp; accepting runs onTosAccepted.
     */
    public void showTosDialog() {
        String title = activity.getString(Constants.tosDialogTitle);
        String message = activity.getString(Constants.tosDialogMessage);
        String accept = activity.getString(Constants.tosDialogPositive);
        String cancel = activity.getString(Constants.tosDialogNegative);
        DialogManager.getInstance().show(activity, title, message, accept, cancel, false, this::onTosAccepted, this::quitApp);
    }

    /**
     * Needs both a user id and a pending dialog. The flag is cleared before the request is sent,
     * so repeated taps submit once.
     */
    public void onTosAccepted() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (tosPending) {
            tosPending = false;
            UserAcceptApi.submitUserAccept(activity, userId, "yes", null);
            logTosState("tos", "accepted");
        }
    }

    private void quitApp() {
        Util.finishAndQuit(activity);
    }

    public void showCrossingVideo() {
        CrossingVideoManager.getInstance().showCrossingVideo(new CrossingVideoPlayer(activity) {
        });
    }

    /**
     * Opens SupportActivity with no extras, unlike openSupportPage, using the support enter
     * animation and no exit animation.
     */
    public void openSupport() {
        Intent intent = new Intent(activity, SupportActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(AnimIds.support_enter, 0);
    }

    private void applyLanguage(String language) {
        LanguageUtil.setLanguage(activity, language);

        Util.toast(activity, activity.getString(Constants.languageChangedToast));
    }

    /**
     * Only the confirm button changes the language; the negative action is null, so cancelling
     * just closes the dialog.
     */
    public void confirmLanguageChange(String language) {
        String title = activity.getString(Constants.languageDialogTitle);
        String message = activity.getString(Constants.languageDialogMessage);
        String confirm = activity.getString(Constants.languageDialogPositive);
        String cancel = activity.getString(Constants.languageDialogNegative);
        DialogManager.getInstance().show(activity, title, message, confirm, cancel, false, () -> applyLanguage(language), null);
    }

    /**
     * Like showContactV2, but the address is never checked for '@', so the button label is never
     * replaced with "gone". It falls back to a different default-mail resource.
     */
    public void showSupportDialog(String fromMail) {
        String title = activity.getString(Constants.supportDialogTitle);
        String mail = TextUtils.isEmpty(fromMail) ? activity.getString(Constants.supportDefaultMail) : fromMail;
        String text = activity.getString(Constants.supportDialogMessage);
        if (text.contains("#MAIL#")) {
            text = text.replace("#MAIL#", mail);
        }

        String support = activity.getString(Constants.supportButton);
        String cancel = activity.getString(Constants.supportDialogNegative);
        String finalMail = mail;
        DialogManager.getInstance().show(activity, title, text, support, cancel, true, this::openPlayerSupportPage, () -> copyTextIfNotEmpty(finalMail));
    }

    private void copyTextIfNotEmpty(String text) {
        if (!TextUtils.isEmpty(text)) {
            copyText(activity, text);
        }
    }

    /**
     * Builds the SupportActivity extras: the url-encoded title, and url-encoded JSON metadata with
     * user id, platform, version, level and total purchase. Example: value "p42:17" gives userId
     * p42 and level 17, "p42" gives level None, and a null total gives purchase "$0".
     */
    public void openSupportPage(String title, String value) {
        Intent intent = new Intent(activity, SupportActivity.class);
        String playerId, gameLevel;
        // The value is either "playerId" or "playerId:level"
        if (value.contains(":")) {
            String[] items = value.split(":");
            playerId = items[0];
            gameLevel = items[1];
        } else {
            playerId = value;
            gameLevel = "None";
        }

        JSONObject object = new JSONObject();
        String rawMetadata;
        try {
            title = UrlEncoder.encode(title);
            object.put("userId", playerId);
            object.put("platform", "Android");
            object.put("version", AppInfo.versionName);
            object.put("level", gameLevel);
            String revenue = UserStore.totalPurchase;
            object.put("purchase", "$" + (revenue == null ? "0" : revenue));
            rawMetadata = UrlEncoder.encode(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON cannot be built, the page still opens, with empty metadata.
            rawMetadata = "";
        }

        intent.putExtra("name", title);
        intent.putExtra("metadata", rawMetadata);
        activity.startActivity(intent);
        activity.overridePendingTransition(AnimIds.support_enter, 0);
    }

    private void shareText(String title, String type, String text) {
        String finalText = (TextUtils.isEmpty(title) ? "" : title + "\n") + text;
        ShareHelper.share(activity, type, finalText);
    }

    /**
     * buildMessage combines the title with the link value returned by fetchShortLink.
     */
    private void shareWithTitle(String title, String type, int status, String value) {
        String message = ShareHelper.buildMessage(title, value);
        ShareHelper.share(activity, type, message);
    }

    /**
     * With a short link domain configured, the link comes from fetchShortLink. Otherwise a Play
     * Store URL with a referrer is built, and it goes through LinkShortener when shortLinkKey is
     * set.
     */
    public void shareLink(String type, String title, String code) {
        if (!TextUtils.isEmpty(activity.getString(Constants.shareLinkDomain))) {
            ShareHelper.fetchShortLink(activity, code, (status, value) -> {
                shareWithTitle(title, type, status, value);
            });
            return;
        }

        String campaign = activity.getString(Constants.shareCampaign);
        // A builder with only query parameters prints as "?utm_source=...&utm_medium=share&...".
        // substring(1) drops the '?', so the bare query becomes the referrer value, which
        // appendQueryParameter then encodes again.
        Uri.Builder params = new Uri.Builder();
        params.appendQueryParameter("utm_source", "sprout.example");
        params.appendQueryParameter("utm_medium", "share");
        params.appendQueryParameter("utm_term", "share");
        params.appendQueryParameter("utm_content", code);
        params.appendQueryParameter("utm_campaign", campaign);
        Uri.Builder fullUrlBuilder = new Uri.Builder();
        // encodedPath holds the whole base URL. With no scheme or authority set, toString emits it
        // verbatim followed by ?id=<package>&referrer=<encoded query>.
        fullUrlBuilder.encodedPath("https://play.google.com/store/apps/details");
        fullUrlBuilder.appendQueryParameter("id", AppInfo.packageName);
        fullUrlBuilder.appendQueryParameter("referrer", params.toString().substring(1));
        String finalUrl = fullUrlBuilder.toString();
        // With a key, LinkShortener shortens the URL asynchronously and shareText adds the title.
        // Without one, the long URL is shared directly with the same title prefix.
        String shortLinkKey = activity.getString(Constants.shortLinkKey);
        if (!TextUtils.isEmpty(shortLinkKey)) {
            new LinkShortener(activity, shortLinkKey, text -> {
                shareText(title, type, text);
            }).shorten(finalUrl);
        } else {
            String finalText = (TextUtils.isEmpty(title) ? "" : title + "\n") + finalUrl;
            ShareHelper.share(activity, type, finalText);
        }
    }

    /**
     * Both store helpers open this app's listing and copy the player code; they differ only in
     * which check path calls them.
     */
    private void openStoreForUpdate() {
        openStoreListingFor(AppInfo.packageName);
        copyText(activity, AppInfo.playerCode);
    }

    private void openStoreForRate() {
        openStoreListingFor(AppInfo.packageName);
        copyText(activity, AppInfo.playerCode);
    }

    /**
     * Tries the market: scheme first, then the web listing, and shows the storeNotFound toast when
     * neither intent resolves, so startActivity is only called once a handler is found.
     */
    public void openStoreListingFor(String appId) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        if (store.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(store);
            return;
        }

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        if (web.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(web);
            return;
        }

        Util.toast(activity, activity.getString(Constants.storeNotFound));
    }

    /**
     * Example: with versionName 1.2.0 and versionCode 45, the toast reads "<label>: 1.2.0 (45)",
     * where the label comes from resources.
     */
    public void showVersionToast() {
        boolean showToast = Util.isEnable(activity, Constants.versionToastEnabled);
        if (!showToast) {
            return;
        }

        String version = String.format("%s: %s (%s)", activity.getString(Constants.versionLabel), AppInfo.versionName, AppInfo.versionCode);
        Util.toast(activity, version);
    }

    private void setFcmToken(String token) {
        if (analyticsManager != null && ThirdPartyAnalytics.singularInitialized) {
            Singular.setFCMDeviceToken(token);
        }
    }

    /**
     * Caches the token at once, then calls the waiting listener on the main thread and clears it.
     * With no listener, the token waits in cachedToken for the next requestToken. The posted task
     * reads cachedToken when it runs, so a newer token delivered in between is the one passed.
     */
    public static void deliverToken(String token) {
        cachedToken = token;
        if (tokenCallback == null) {
            return;
        }

        Util.getMainHandler().post(() -> {
            tokenCallback.onComplete(0, cachedToken);
            tokenCallback = null;
        });
    }
}
