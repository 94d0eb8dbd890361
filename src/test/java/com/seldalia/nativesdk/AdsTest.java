/*
 * Robolectric tests that drive NativeManager's ad calls against a host activity and check the
 * answers given to listeners, the AdViews attached to the content view, the ready-ad counts and
 * the analytics events. Each listener here records its result as a "first:second" string in
 * answers, so a test can compare the whole sequence of callbacks. Time is advanced with idle and
 * idleFor, and the lifecycle is driven through controller; destroyHost tears the host down after
 * each test unless the test did so itself.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.manager.AdController;
import com.seldalia.nativesdk.manager.AdMobManager;
import com.seldalia.nativesdk.service.AlarmReceiver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The preloading AdController (BnAd, ItAd, RwAd) and the per-unit AdMobManager. */
public class AdsTest extends HostTestBase {
    /**
     * Gives configure the name of the running test, so settings can differ per test.
     */
    @Rule
    public TestName name = new TestName();
    private boolean destroyed;
    private final List<String> answers = new ArrayList<>();

    /**
     * Every test but adsUnavailableAnswerMinusTwoAtOnce gets an AdMob app id, so that one test
     * runs with none configured; all tests get the settings test device id that loadAdTestSuite
     * falls back to on an empty id.
     */
    @Override
    protected void configure(Map<String, String> settings) {
        if (!name.getMethodName().equals("adsUnavailableAnswerMinusTwoAtOnce")) {
            settings.put("admob_app_id", "ca-app-pub-test");
        }
        settings.put("admob_test_device_id", "device-from-settings");
    }

    @After
    public void destroyHost() {
        // Tests that destroy the host themselves set destroyed, so the teardown is not run a
        // second time.
        if (!destroyed) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Records the success flag and error code, e.g. "true:0" or "false:-8"; it reads
     * error.getCode() even on success, and the tests expect code 0 there.
     */
    private OnAdCompleteListener shown() { return (ok, error) -> answers.add(ok + ":" + error.getCode()); }

    /**
     * Records the code and id; the tests expect loads to carry a generated "ad_..." id and shows,
     * hides and closes to carry the unit id.
     */
    private AdCompleteListener coded() { return (code, id) -> answers.add(code + ":" + id); }

    private FrameLayout.LayoutParams params(AdView view) { return (FrameLayout.LayoutParams) view.getLayoutParams(); }

    /**
     * The AdView of the first entry in the controller's loadedBanners list.
     */
    private AdView firstBanner() { return AdController.getInstance().loadedBanners.get(0).adView; }

    /**
     * Scans the children of android.R.id.content for an AdView; null when no banner is attached.
     */
    private AdView attachedBanner() {
        ViewGroup content = host.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        }
        return null;
    }

    /**
     * Params of the most recent analytics event named by the adEventName string resource.
     */
    private Bundle lastAdEvent() {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.eventsNamed(host.getString(R.string.adEventName));
        return events.get(events.size() - 1).params;
    }

    /**
     * Listeners registered before init answer only after loading; once an ad is ready,
     * getRwAdAsync answers at once, without idling.
     */
    @Test
    public void loadersFillTheQueuesAndCountsAnswerOnTheNextLoad() {
        List<Integer> counts = new ArrayList<>();
        NativeManager.getItAdAsync(counts::add);
        NativeManager.getBnAdAsync(counts::add);
        NativeManager.getRwAdAsync(counts::add);
        NativeManager.initItAd("it-unit");
        NativeManager.initBnAd("bn-unit");
        NativeManager.initRwAd("rw-unit");
        assertTrue(counts.isEmpty());
        idle();
        assertEquals(Arrays.asList(1, 1, 1), counts);
        // The counts the listeners got match the synchronous getters.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(NativeManager.getItAd(), NativeManager.getBnAd(), NativeManager.getRwAd()));
        NativeManager.getRwAdAsync(counts::add);
        assertEquals(Arrays.asList(1, 1, 1, 1), counts);
        // The loaders repeat by themselves; the banner queue stops at its cap of 2.
        idleFor(80000);
        assertTrue(NativeManager.getItAd() >= 3);
        assertTrue(NativeManager.getRwAd() >= 2);
        assertEquals(2, NativeManager.getBnAd());
    }

    /**
     * Position text is "x:<place>:<offset>": a show before any banner is ready answers -8, and
     * each later show moves the same view.
     */
    @Test
    public void showBnAdAsyncAttachesTheFirstReadyBannerAtThePosition() {
        NativeManager.showBnAdAsync("x:top:50", shown());
        NativeManager.initBnAd("bn-show");
        idle();
        NativeManager.showBnAdAsync("x:top:50", shown());
        assertEquals(Arrays.asList("false:-8", "true:0"), answers);
        AdView view = firstBanner();
        assertEquals(view, attachedBanner());
        assertEquals(Gravity.TOP | Gravity.CENTER, params(view).gravity);
        assertEquals(50, params(view).topMargin);
        NativeManager.showBnAdAsync("x:bottom:-20", shown());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params(view).gravity);
        // The offset -20 ends up as a bottomMargin of 20, so its sign is dropped.
        assertEquals(20, params(view).bottomMargin);
        NativeManager.showBnAdAsync("x:center", shown());
        assertEquals(Gravity.CENTER, params(view).gravity);
        // With no position the banner goes to bottom center with no margins.
        NativeManager.showBnAdAsync(shown());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params(view).gravity);
        assertEquals(0, params(view).topMargin + params(view).bottomMargin);
    }

    /**
     * With no fill, show and close both answer the load's error code 3 instead of the -8 given
     * when nothing has loaded yet.
     */
    @Test
    public void aFailedLoadIsPassedOnInsteadOfMinusEight() {
        MobileAds.setNoFill("bn-empty", true);
        NativeManager.initBnAd("bn-empty");
        idle();
        NativeManager.showBnAdAsync("x:top:0", shown());
        NativeManager.closeBnAdAsync(shown());
        assertEquals(Arrays.asList("false:3", "false:3"), answers);
    }

    /**
     * Hide with nothing shown answers -7; hiding a shown banner detaches it but leaves it counted
     * as ready.
     */
    @Test
    public void hideBnAdAsyncDetachesTheShownBanner() {
        NativeManager.initBnAd("bn-hide");
        idle();
        NativeManager.hideBnAdAsync(shown());
        NativeManager.showBnAdAsync("x:top:10", shown());
        NativeManager.hideBnAdAsync(shown());
        assertEquals(Arrays.asList("false:-7", "true:0", "true:0"), answers);
        assertNull(attachedBanner());
        assertEquals(1, NativeManager.getBnAd());
    }

    /**
     * After 90 s the queue sits at the cap of 2; closing destroys the shown view, drops the count
     * to 1, and within 1 s it is back at 2.
     */
    @Test
    public void closeBnAdAsyncDestroysTheBannerAndRestartsTheLoader() {
        NativeManager.initBnAd("bn-close");
        idleFor(90000);
        // Two banners, and the loader has stopped at the cap.
        assertEquals(2, NativeManager.getBnAd());
        AdView view = firstBanner();
        NativeManager.showBnAdAsync("x:top:0", shown());
        NativeManager.closeBnAdAsync(shown());
        assertEquals(Arrays.asList("true:0", "true:0"), answers);
        assertTrue(view.isDestroyed());
        assertNull(attachedBanner());
        assertEquals(1, NativeManager.getBnAd());
        idleFor(1000);
        assertEquals(2, NativeManager.getBnAd());
    }

    /**
     * The interstitial show answers only once the ad closes, and afterwards the ready count is 0.
     */
    @Test
    public void showItAdAsyncCompletesWhenTheAdCloses() {
        NativeManager.showItAdAsync(shown());
        NativeManager.initItAd("it-show");
        idle();
        NativeManager.showItAdAsync(shown());
        assertEquals(Arrays.asList("false:-8"), answers);
        InterstitialAd.getShownAd().close();
        assertEquals(Arrays.asList("false:-8", "true:0"), answers);
        assertEquals(0, NativeManager.getItAd());
    }

    /**
     * Two rewarded ads are shown: the one that earned a reward answers true:0, the one closed
     * without a reward false:-1, and exactly one more rewarded-ads event is logged than before.
     */
    @Test
    public void showRwAdAsyncSucceedsOnlyWithTheReward() {
        int logged = FirebaseAnalytics.eventsNamed("pp_sdk_rewardedAds").size();
        NativeManager.initRwAd("rw-show");
        idleFor(31000);
        assertTrue(NativeManager.getRwAd() >= 2);
        NativeManager.showRwAdAsync(shown());
        RewardedAd.getShownAd().earnReward(5, "coins");
        RewardedAd.getShownAd().close();
        NativeManager.showRwAdAsync(shown());
        RewardedAd.getShownAd().close();
        assertEquals(Arrays.asList("true:0", "false:-1"), answers);
        idleFor(1000);
        assertEquals(logged + 1, FirebaseAnalytics.eventsNamed("pp_sdk_rewardedAds").size());
    }

    /**
     * Raising the static cap does not by itself restart the loader within 60 s, but pause then
     * resume does within 1 s; finally restores the cap so later tests see the old value.
     */
    @Test
    public void onResumeRestartsAStoppedLoader() {
        NativeManager.initBnAd("bn-resume");
        idleFor(90000);
        int cap = AdController.maxBannerCount;
        assertEquals(cap, NativeManager.getBnAd());
        AdController.maxBannerCount = cap + 1;
        try {
            idleFor(60000);
            assertEquals("stopped", cap, NativeManager.getBnAd());
            controller.pause().resume();
            idleFor(1000);
            assertEquals(cap + 1, NativeManager.getBnAd());
        } finally {
            AdController.maxBannerCount = cap;
        }
    }

    /**
     * Destroying clears AdController.instance and unregisters every AlarmReceiver; a later
     * NativeManager.onDestroy must not throw, and the interstitial load queued by init is never
     * requested, even after 30 s.
     */
    @Test
    public void onDestroyDropsQueuedLoadsAndTheController() {
        NativeManager.initItAd("it-destroyed");
        controller.pause().stop().destroy();
        destroyed = true;
        assertNull(AdController.instance);
        assertTrue(shadowOf(host.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() instanceof AlarmReceiver));
        // A second onDestroy, with the controller already gone, still tears down.
        NativeManager.onDestroy();
        idleFor(30000);
        assertFalse(MobileAds.getLoadRequests().contains("it-destroyed"));
    }

    /**
     * Without an app id both calls answer -2 before any idling: the banner load with a generated
     * ad_ id, the interstitial show with the unit id.
     */
    @Test
    public void adsUnavailableAnswerMinusTwoAtOnce() {
        NativeManager.getBannerAsync("unit-none", coded());
        NativeManager.showInterstitialAdAsync("unit-none", coded());
        assertTrue(answers.get(0).startsWith("-2:ad_"));
        assertEquals("-2:unit-none", answers.get(1));
    }

    /**
     * A filled load answers 0 after idling; a no-fill load stays silent for 2900 ms and answers 3
     * by 3000 ms, logging an analytics event of type "code" with code "3".
     */
    @Test
    public void getBannerAsyncAnswersZeroOrTheErrorThreeSecondsLater() {
        assertTrue(MobileAds.isInitialized());
        NativeManager.getBannerAsync("unit-bn", coded());
        idle();
        assertTrue(answers.get(0).startsWith("0:ad_"));
        MobileAds.setNoFill("unit-bn-empty", true);
        NativeManager.getBannerAsync("unit-bn-empty", coded());
        idleFor(2900);
        assertEquals(1, answers.size());
        idleFor(100);
        assertTrue(answers.get(1).startsWith("3:ad_"));
        Bundle event = lastAdEvent();
        assertEquals("code", event.getString("type"));
        assertEquals("3", event.getString("code"));
    }

    /**
     * answers.get(0) is the load; the show answers with the unit id, and "top" gives TOP |
     * CENTER_HORIZONTAL gravity.
     */
    @Test
    public void showBannerAsyncAttachesTheUnitsBanner() {
        NativeManager.getBannerAsync("unit-show", coded());
        idle();
        NativeManager.showBannerAsync("unit-show", "top", coded());
        assertEquals("0:unit-show", answers.get(1));
        AdView view = attachedBanner();
        assertEquals("unit-show", view.getAdUnitId());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(view).gravity);
    }

    /**
     * Expected after the load: hide before show -7, then show, hide, show and close each 0, and a
     * second close after destruction -5; the 3000 ms idles give the delayed answers time to
     * arrive.
     */
    @Test
    public void hideAndCloseBannerAsyncDetachAndDestroy() {
        NativeManager.getBannerAsync("unit-hide", coded());
        idle();
        NativeManager.hideBannerAsync("unit-hide", coded());
        idleFor(3000);
        NativeManager.showBannerAsync("unit-hide", "bottom", coded());
        AdView view = attachedBanner();
        NativeManager.hideBannerAsync("unit-hide", coded());
        assertNull(attachedBanner());
        NativeManager.showBannerAsync("unit-hide", "bottom", coded());
        NativeManager.closeBannerAsync("unit-hide", coded());
        assertNull(attachedBanner());
        assertTrue(view.isDestroyed());
        NativeManager.closeBannerAsync("unit-hide", coded());
        idleFor(3000);
        assertEquals(Arrays.asList("-7:unit-hide", "0:unit-hide", "0:unit-hide", "0:unit-hide", "0:unit-hide", "-5:unit-hide"),
                answers.subList(1, answers.size()));
    }

    /**
     * The show logs an opening "mediation" event with mediation "admob_it" but answers only at
     * close; a second show with no ad left answers -6 within 3000 ms.
     */
    @Test
    public void interstitialAdAsyncLoadsAndShowsUntilClosed() {
        NativeManager.getInterstitialAdAsync("unit-it", coded());
        idle();
        assertTrue(answers.get(0).startsWith("0:ad_"));
        NativeManager.showInterstitialAdAsync("unit-it", coded());
        Bundle opened = lastAdEvent();
        assertEquals("mediation", opened.getString("type"));
        assertEquals("admob_it", opened.getString("mediation"));
        assertEquals(1, answers.size());
        InterstitialAd.getShownAd().close();
        assertEquals("0:unit-it", answers.get(1));
        NativeManager.showInterstitialAdAsync("unit-it", coded());
        idleFor(3000);
        assertEquals("-6:unit-it", answers.get(2));
    }

    /**
     * Index 1 and 3 are the two show answers, with indexes 0 and 2 being the loads: 0 with a
     * reward earned, -1 when closed without one.
     */
    @Test
    public void rewardedVideoAsyncAnswersZeroOnlyWithTheReward() {
        NativeManager.getRewardedVideoAsync("unit-rw", coded());
        idle();
        NativeManager.showRewardedVideoAsync("unit-rw", coded());
        RewardedAd.getShownAd().earnReward(1, "life");
        RewardedAd.getShownAd().close();
        NativeManager.getRewardedVideoAsync("unit-rw", coded());
        idle();
        NativeManager.showRewardedVideoAsync("unit-rw", coded());
        RewardedAd.getShownAd().close();
        idleFor(3000);
        assertEquals(Arrays.asList("0:unit-rw", "-1:unit-rw"), Arrays.asList(answers.get(1), answers.get(3)));
    }

    /**
     * With a cap of 3, say, loads 0 to 3 are made and answer 3 is -9; setAdNumMax raises the cap,
     * "0" leaves it unchanged and non-numeric text throws; finally restores the static cap.
     */
    @Test
    public void setAdNumMaxSetsTheCapOfLoadedAdsPerUnit() {
        int cap = AdMobManager.adLoadNumLimit;
        try {
            for (int i = 0; i <= cap; i++) NativeManager.getInterstitialAdAsync("unit-cap", coded());
            idleFor(3000);
            assertTrue(answers.get(cap).startsWith("-9:ad_"));
            NativeManager.setAdNumMax(String.valueOf(cap + 1));
            NativeManager.setAdNumMax("0");
            assertEquals(cap + 1, AdMobManager.adLoadNumLimit);
            NativeManager.getInterstitialAdAsync("unit-cap", coded());
            idle();
            assertTrue(answers.get(cap + 1).startsWith("0:ad_"));
            try {
                NativeManager.setAdNumMax("many");
                fail("non-numeric input throws");
            } catch (NumberFormatException expected) {
            }
        } finally {
            AdMobManager.adLoadNumLimit = cap;
        }
    }

    /**
     * The given device id goes to both the MobileAds request configuration and the test suite
     * request; an empty id falls back to the settings one, and each call launches the suite on the
     * host.
     */
    @Test
    public void loadAdTestSuiteSetsTheTestDeviceAndLaunches() {
        NativeManager.loadAdTestSuite("device-1");
        assertEquals(Arrays.asList("device-1"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        assertEquals(Arrays.asList("device-1"), MediationTestSuite.getAdRequest().getTestDeviceIds());
        NativeManager.loadAdTestSuite("");
        assertEquals(Arrays.asList("device-from-settings"), MediationTestSuite.getAdRequest().getTestDeviceIds());
        List<android.content.Context> launches = MediationTestSuite.getLaunches();
        assertEquals(Arrays.asList(host, host), launches.subList(launches.size() - 2, launches.size()));
    }

    /**
     * Host pause and resume reach the unit banner, back press logs "AdMobManager onBackPressed",
     * and destroying the host destroys and detaches the banner.
     */
    @Test
    public void lifecycleReachesTheUnitBanners() {
        NativeManager.getBannerAsync("unit-life", coded());
        idle();
        NativeManager.showBannerAsync("unit-life", "bottom", coded());
        AdView view = attachedBanner();
        controller.pause();
        assertTrue(view.isPaused());
        controller.resume();
        assertFalse(view.isPaused());
        host.onBackPressed();
        assertTrue(ShadowLog.getLogsForTag("NativeSdk").stream().anyMatch(l -> l.msg.equals("AdMobManager onBackPressed")));
        controller.pause().stop().destroy();
        destroyed = true;
        assertTrue(view.isDestroyed());
        assertNull(attachedBanner());
    }
}
