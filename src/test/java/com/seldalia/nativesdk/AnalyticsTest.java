/*
 * Robolectric tests that drive the SDK's analytics calls through NativeManager and check what
 * reaches ThinkingData, Firebase, the Facebook app events logger, Singular and GameAnalytics, by
 * reading the calls recorded in static fields of those library classes. Before each test,
 * configure picks the settings by the running test's name: most tests get keys for every backend,
 * the steps test gets Singular event level 1, and one test gets no keys at all. The recorded calls
 * are static and build up across tests, so the lookup helpers return the newest match and some
 * tests clear or reset the state they depend on first.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import cn.thinkingdata.android.ThinkingAnalyticsSDK.AutoTrackEventType;
import cn.thinkingdata.android.ThinkingAnalyticsSDK.Call;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.admobext.PPBannerAdListener;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.manager.AdController;
import com.seldalia.nativesdk.manager.ThirdPartyAnalytics;
import com.seldalia.nativesdk.model.UserData;
import com.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends HostTestBase {

    /**
     * Gives configure the running test's name, which it uses to choose that test's settings.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void configure(Map<String, String> settings) {
        // The saved user's first field is the value that initStartsEachConfiguredBackend later
        // expects as the ThinkingData account id.
        UserStore.saveUser(RuntimeEnvironment.getApplication(), new UserData("player-7", "Ann", "", "1"));
        // The no-settings test returns before any key is put, so every optional backend stays
        // unconfigured.
        if (name.getMethodName().equals("backendsStayOffWithoutTheirSettings")) {
            // As in a fresh process: nothing started by an earlier test of this class.
            ThirdPartyAnalytics.thinkingAnalytics = null;
            // Without these resets, a ThinkingData instance, the Singular flag or config, or
            // Firebase events left by an earlier test would make the null and false checks fail.
            ThirdPartyAnalytics.singularInitialized = false;
            Singular.config = null;
            FirebaseAnalytics.events.clear();
            return;
        }
        if (name.getMethodName().equals("initStartsEachConfiguredBackend")) {
            // Zeroing the clock offset makes the wait in that test prove that a calibration ran
            // during this start, not one left from an earlier test.
            ThinkingAnalyticsSDK.calibratedTime = 0;
        }
        settings.put("thinkingAppId", "te-app");
        // ThinkingData is pointed at the local test server, so its time calibration and uploads
        // stay in process.
        settings.put("thinkingServerUrl", server.baseUrl());
        settings.put("facebook_app_id", "fb-app");
        settings.put("SINGULAR_API_KEY", "sg-key");
        settings.put("SINGULAR_SECRET", "sg-secret");
        settings.put("SINGULAR_PASSTHROUGH_PREFIX", "share:");
        settings.put("gameAnalyticsGameKey", "ga-game");
        settings.put("gameAnalyticsSecretKey", "ga-secret");
        // For example, "stepsArrive..." gets "1" and every other test gets "2". At level 1 a plain
        // logEvent is expected not to reach Singular, while sdk_step events still do.
        settings.put("singularEventLevel", name.getMethodName().startsWith("steps") ? "1" : "2");
    }

    /**
     * Returns the newest Firebase event with this name, or null when there is none, because the
     * static list also holds events from earlier calls.
     */
    private static FirebaseAnalytics.Event lastFirebase(String event) {
        List<FirebaseAnalytics.Event> found = FirebaseAnalytics.eventsNamed(event);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * A full scan that keeps overwriting the match leaves the newest Singular event with this
     * name, or null.
     */
    private static Singular.Event lastSingular(String event) {
        Singular.Event last = null;
        for (Singular.Event e : Singular.events) if (e.name.equals(event)) last = e;
        return last;
    }

    /**
     * Needs ThinkingData to be started, because calling this on a null instance throws. Returns
     * the newest call of the given method, or null.
     */
    private static Call lastTe(String method) {
        List<Call> calls = ThirdPartyAnalytics.thinkingAnalytics.callsOf(method);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Events without params are skipped, so only sdk_step events that carry a matching "type"
     * count.
     */
    private static boolean hasStep(String type) {
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.eventsNamed("sdk_step")) {
            if (e.params != null && type.equals(e.params.getString("type"))) return true;
        }
        return false;
    }

    @Test
    public void initStartsEachConfiguredBackend() {
        // The device id is the expected identity for ThinkingData's distinct id, the Firebase user
        // id and Singular's custom user id alike.
        String deviceId = NativeManager.getDeviceId();
        ThinkingAnalyticsSDK te = ThirdPartyAnalytics.thinkingAnalytics;
        assertEquals("te-app", te.config.appId);
        assertEquals(server.baseUrl(), te.config.serverUrl);
        assertEquals(deviceId, te.getDistinctId());
        assertEquals(Arrays.asList(AutoTrackEventType.APP_INSTALL, AutoTrackEventType.APP_START,
                AutoTrackEventType.APP_END), te.autoTrackTypes);
        assertEquals("player-7", te.accountId);
        // Calibration happens asynchronously, so the test polls until the clock offset turns
        // positive.
        waitFor(() -> ThinkingAnalyticsSDK.calibratedTime > 0);

        assertEquals(deviceId, FirebaseAnalytics.userId);
        assertNotNull(NativeManager.instance.analyticsManager.appEventsLogger);
        assertTrue(ThirdPartyAnalytics.singularInitialized);
        assertEquals("sg-key", Singular.config.apiKey);
        assertEquals(deviceId, Singular.config.customUserId);
        assertTrue(NativeManager.instance.analyticsManager.gameAnalyticsInitialized);
        assertEquals("ga-game", GameAnalytics.gameKey);
        assertTrue(hasStep("sdk_init"));
    }

    @Test
    public void backendsStayOffWithoutTheirSettings() {
        // With no settings, every optional backend must stay null or false.
        assertNull(ThirdPartyAnalytics.thinkingAnalytics);
        assertNull(NativeManager.instance.analyticsManager.appEventsLogger);
        assertFalse(ThirdPartyAnalytics.singularInitialized);
        assertNull(Singular.config);
        assertFalse(NativeManager.instance.analyticsManager.gameAnalyticsInitialized);
        // Firebase always starts, so the step still arrives there.
        assertTrue(hasStep("sdk_init"));
        // The ThinkingData calls do nothing (and do not fail) while it is off.
        NativeManager.teEvent("track", "off_event", "{}", null);
        NativeManager.teUser("user_set", "{\"a\":1}");
        NativeManager.teGlobal("{\"a\":1}");
    }

    @Test
    public void logEventReachesEveryBackend() {
        // The second argument arrives as "value" in every backend. The JSON number 3 arrives as
        // the string "3", and the empty string arrives as "empty".
        NativeManager.logEvent("level_up", "5", "{\"lvl\":3,\"tag\":\"\"}");
        Bundle fb = lastFirebase("level_up").params;
        assertEquals("3", fb.getString("lvl"));
        assertEquals("empty", fb.getString("tag"));
        assertEquals("5", fb.getString("value"));
        AppEventsLogger.Event app = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("5", app.params.getString("value"));
        assertEquals("3", lastSingular("level_up").args.optString("lvl"));
        GameAnalytics.DesignEvent ga = GameAnalytics.designEvents.get(GameAnalytics.designEvents.size() - 1);
        assertEquals("5", ga.fields.get("value"));

        // The one-argument overload sends no parameters, which shows up as a null Firebase bundle
        // and null Singular args. The two-argument overload treats its second argument as the
        // JSON.
        NativeManager.logEvent("opened_shop");
        assertNull(lastFirebase("opened_shop").params);
        assertNull(lastSingular("opened_shop").args);
        NativeManager.logEvent("bought", "{\"item\":\"sword\"}");
        assertEquals("sword", lastFirebase("bought").params.getString("item"));
    }

    @Test
    public void badJsonDropsOnlyTheParametersAndAnEmptyNameLogsNothing() {
        // Unparseable JSON drops only the parameters, and the event is still logged. With a value,
        // the bundle holds just "value", so its size is 1.
        NativeManager.logEvent("broken", "{not json");
        assertNull(lastFirebase("broken").params);
        NativeManager.logEvent("broken_value", "9", "{not json");
        Bundle params = lastFirebase("broken_value").params;
        assertEquals(1, params.size());
        assertEquals("9", params.getString("value"));

        // The count is taken first, so an empty event name can be shown to add no Firebase event
        // at all.
        int before = FirebaseAnalytics.events.size();
        NativeManager.logEvent("", "{\"a\":1}");
        assertEquals(before, FirebaseAnalytics.events.size());
    }

    @Test
    public void stepsArriveWithTheirJsonAndSingularGetsOnlyEventsWithinItsLevel() {
        // Clearing the Singular events makes the null check below depend only on this test's
        // calls.
        Singular.events.clear();
        NativeManager.logEvent("game_event");
        assertNotNull(lastFirebase("game_event"));
        assertNull(lastSingular("game_event"));
        // Steps are level 1, so they still reach Singular.
        NativeManager.checkVersion((code, data) -> { });
        assertTrue(hasStep("check_version_start"));
        assertEquals("check_version_start", lastSingular("sdk_step").args.optString("type"));
    }

    @Test
    public void setUserPropertySetsClearsAndIgnoresAnEmptyKey() {
        NativeManager.setUserProperty("tier", "gold");
        assertEquals("gold", FirebaseAnalytics.userProperties.get("tier"));
        // The string "null" removes the property instead of storing it, and an empty key is never
        // stored.
        NativeManager.setUserProperty("tier", "null");
        assertFalse(FirebaseAnalytics.userProperties.containsKey("tier"));
        NativeManager.setUserProperty("", "x");
        assertFalse(FirebaseAnalytics.userProperties.containsKey(""));
    }

    @Test
    public void teEventTracksEachType() throws Exception {
        // The type is matched ignoring case, for example "TRACK_UPDATE" is recorded as
        // "track_update". "track_time" is recorded as "time_event". Bad property JSON still tracks
        // the event, with null properties.
        NativeManager.teEvent("track", "battle", "{\"round\":2}", null);
        assertEquals(2, lastTe("track").properties.getInt("round"));
        NativeManager.teEvent("TRACK_UPDATE", "order", "{\"s\":1}", "o-1");
        assertEquals("o-1", lastTe("track_update").eventId);
        NativeManager.teEvent("track_overwrite", "order", "{\"s\":2}", "o-2");
        assertEquals("o-2", lastTe("track_overwrite").eventId);
        NativeManager.teEvent("track_first", "first_pay", "{}", null);
        assertEquals("first_pay", lastTe("track_first").name);
        NativeManager.teEvent("track_time", "stage", "{}", null);
        assertEquals("stage", lastTe("time_event").name);
        NativeManager.teEvent("track", "bad_props", "{oops", null);
        assertEquals("bad_props", lastTe("track").name);
        assertNull(lastTe("track").properties);

        // An unknown type such as "track_later" must record no ThinkingData call, which the
        // unchanged call count shows.
        int count = ThirdPartyAnalytics.thinkingAnalytics.calls.size();
        NativeManager.teEvent("track_later", "x", "{}", null);
        assertEquals(count, ThirdPartyAnalytics.thinkingAnalytics.calls.size());
    }

    @Test
    public void teUserAppliesEachOperation() throws Exception {
        ThinkingAnalyticsSDK te = ThirdPartyAnalytics.thinkingAnalytics;
        // Deleting first starts from an empty profile. "lvl" is set to 1 and user_add makes it 1 +
        // 2 = 3. setOnce keeps the name already set. uniqAppend of [b,c] onto [a,b] adds only "c".
        // After user_unset, "since" is gone.
        NativeManager.teUser("user_delete", "{}");
        NativeManager.teUser("user_set", "{\"name\":\"Ann\",\"lvl\":1}");
        NativeManager.teUser("user_setOnce", "{\"name\":\"Bob\",\"since\":\"2024\"}");
        NativeManager.teUser("user_add", "{\"lvl\":2}");
        NativeManager.teUser("user_append", "{\"tags\":[\"a\",\"b\"]}");
        NativeManager.teUser("user_uniqAppend", "{\"tags\":[\"b\",\"c\"]}");
        NativeManager.teUser("user_unset", "{\"since\":1,\"lvl\":1}");
        // The same profile object is read again after the later delete, and its length drops to 0.
        JSONObject profile = te.userProfile;
        assertEquals("Ann", profile.getString("name"));
        assertEquals(3, profile.getInt("lvl"));
        assertEquals("[\"a\",\"b\",\"c\"]", profile.getJSONArray("tags").toString());
        assertFalse(profile.has("since"));

        int count = te.calls.size();
        // Broken JSON makes no ThinkingData call at all, so nothing reaches the profile.
        NativeManager.teUser("user_set", "{broken");
        assertEquals(count, te.calls.size());
        NativeManager.teUser("user_delete", "{}");
        assertEquals(0, profile.length());
    }

    @Test
    public void teGlobalSetsTheSuperProperties() throws Exception {
        NativeManager.teGlobal("{\"server\":\"eu-1\"}");
        // A broken payload leaves the earlier super properties in place.
        NativeManager.teGlobal("{broken");
        assertEquals("eu-1", ThirdPartyAnalytics.thinkingAnalytics.getSuperProperties().getString("server"));
    }

    @Test
    public void paidAdReportsRevenueToSingularAndThinkingData() throws Exception {
        // The banner loads asynchronously, so the test waits until it is listed and its "ad_event"
        // has been logged with type "BN".
        NativeManager.initBnAd("banner-unit");
        AdController ads = AdController.getInstance();
        // The load itself arrives as an ad event with its JSON.
        waitFor(() -> !ads.loadedBanners.isEmpty() && lastFirebase("ad_event") != null);
        assertEquals("BN", lastFirebase("ad_event").params.getString("type"));

        PPBannerAdListener banner = ads.loadedBanners.get(0);
        // An AdValue of 1250000 micros becomes 1250000 / 1000000 = 1.25 in Singular. ThinkingData
        // gets the raw micros together with the ad unit id.
        banner.adView.reportPaidEvent(new AdValue(1, "USD", 1250000));
        assertEquals(1.25, Singular.adRevenues.get(Singular.adRevenues.size() - 1).revenue, 1e-9);
        Call te = lastTe("track");
        assertEquals("admob_ad_revenue", te.name);
        assertEquals(1250000, te.properties.getLong("value_micros"));
        assertEquals("banner-unit", te.properties.getString("ad_unit_id"));
    }

    @Test
    public void purchaseReportsRevenueToEveryBackend() throws Exception {
        // The price is given in micros, 4990000 for 4.99 USD, and payNextFlow makes the following
        // purchase flow end as paid.
        BillingClient.addProduct("gems_100", "100 gems", "A bag of gems", 4990000, "USD");
        BillingClient.payNextFlow();
        NativeManager.purchaseAsync("gems_100", (code, list) -> { });
        // The revenue reports follow the paid flow 800 ms later.
        waitFor(() -> {
            // Each poll advances the clock by 1000 ms, which is enough to pass the 800 ms delay
            // before the reports.
            idleFor(1000);
            return !Singular.revenues.isEmpty();
        });
        assertEquals("USD", Singular.revenues.get(0).currency);
        // The same micros are converted per backend: Singular gets 4990000 / 1000000 = 4.99,
        // GameAnalytics gets 4990000 / 10000 = 499 cents, and ThinkingData gets the raw 4990000.
        assertEquals(4.99, Singular.revenues.get(0).amount, 1e-9);
        GameAnalytics.BusinessEvent ga = GameAnalytics.businessEvents.get(0);
        assertEquals(499, ga.amount);
        Call te = lastTe("track");
        assertEquals("iap_revenue", te.name);
        assertEquals(4990000, te.properties.getLong("price_micros"));
    }

    @Test
    public void singularLinkWithThePrefixDeliversTheShareToken() {
        // A one-element array lets the listener lambda store the token it receives.
        String[] token = new String[1];
        NativeManager.getShareDataAsync((code, data) -> token[0] = data);
        // The link's passthrough must start with the configured "share:" prefix. The first link
        // has another prefix and delivers nothing. The second delivers its Base64 remainder,
        // decoded.
        Singular.deliverLink("https://example.test/x", "other:" + encode("nope"));
        // idle runs the posted main-thread work, so any callback has fired before the check.
        idle();
        assertNull(token[0]);
        Singular.deliverLink("https://example.test/x", "share:" + encode("invite-42"));
        idle();
        assertEquals("invite-42", token[0]);
    }

    /**
     * The text is encoded as UTF-8 bytes in Base64 without line breaks, the form the share link
     * carries after its prefix.
     */
    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
