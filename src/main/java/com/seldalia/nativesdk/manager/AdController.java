/*
 * Keeps self-refilling pools of interstitial, rewarded and banner ads and shows them on demand,
 * reporting outcomes to an optional log callback. Each ad type follows the same path: its init
 * method stores an AdContext and posts the first autoLoad call; autoLoad drops stale in-flight
 * loads, stops when there is no context or the ready list is full, and otherwise starts one load
 * and reposts itself after a random delay. The load callback moves the holder from the pending map
 * into the ready list, wakes count listeners and reports the result. The show methods take the
 * first ready ad, wire a listener that maps ad events to OnAdCompleteListener results, and use
 * scheduleIfDue to restart a stopped load loop. Each type's retryTime field links its loop to
 * scheduleIfDue: -1 means the loop stopped, a timestamp means the time of its last load start.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.nativesdk.admobext.InterstitialHolder;
import com.seldalia.nativesdk.admobext.PPBannerAdListener;
import com.seldalia.nativesdk.admobext.RewardedHolder;
import com.seldalia.nativesdk.admobext.InterstitialFullScreenCallback;
import com.seldalia.nativesdk.admobext.InterstitialLoadCallback;
import com.seldalia.nativesdk.admobext.RewardedLoadCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.AdContext;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.LogCallback;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.MediationNameResolver;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdController {
    /**
     * Tag passed to eventListener by reportMediation and reportError.
     */
    public String adTag = "pp_sdk_ad";
    /**
     * Shared main-looper handler; every autoLoad loop and each restart from scheduleIfDue is
     * posted here, so loads start on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean interstitialInit = false;
    public PPAdError interstitialError = null;
    /**
     * Loads in flight, keyed by holder.hashCode(); an entry leaves when its load callback fires or
     * when autoLoadInterstitial finds it older than 180 timestamp units.
     */
    public final ConcurrentHashMap<Integer, InterstitialHolder> pendingInterstitials = new ConcurrentHashMap<>();  //loading
    /**
     * Ready ads in arrival order; showInterstitial takes index 0, so the oldest loaded ad is shown
     * first.
     */
    public final ArrayList<InterstitialHolder> loadedInterstitials = new ArrayList<>();  //ready
    /**
     * One-shot listeners: on the next successful load each receives the new ready count, then the
     * list is cleared.
     */
    public final ArrayList<OnAdNumCompleteListener> interstitialCountListeners = new ArrayList<>();
    public AdContext interstitialContext = null;
    /**
     * 0 before any load, the timestamp of the latest load start while the loop runs, -1 once the
     * loop has stopped; scheduleIfDue decides from this value whether to restart it.
     */
    public long interstitialRetryTime = 0;
    /**
     * autoLoadInterstitial stops its loop once loadedInterstitials holds this many ads.
     */
    public static int maxInterstitialCount = 5;
    /**
     * Holder of the interstitial most recently handed to show; onInterstitialShown reads its ad
     * and shown flag, so a second show before the first closes replaces it.
     */
    public InterstitialHolder currentInterstitial = null;

    /**
     * Same roles as the interstitial fields above, applied to rewarded ads, with a ready limit of
     * maxRewardedCount.
     */
    public boolean rewardedInit = false;
    public PPAdError rewardedError = null;
    public final ConcurrentHashMap<Integer, RewardedHolder> pendingRewarded = new ConcurrentHashMap<>();
    public final ArrayList<RewardedHolder> loadedRewarded = new ArrayList<>();
    public final ArrayList<OnAdNumCompleteListener> rewardedCountListeners = new ArrayList<>();
    public AdContext rewardedContext = null;
    public long rewardedRetryTime = 0;
    public static int maxRewardedCount = 3;
    public RewardedHolder currentRewarded = null;

    /**
     * Banner fields follow the same pattern; the pending map and ready list hold
     * PPBannerAdListener objects, each owning its AdView.
     */
    public boolean bannerInit = false;
    public PPAdError bannerError = null;
    public final ConcurrentHashMap<Integer, PPBannerAdListener> pendingBanners = new ConcurrentHashMap<>();
    public final ArrayList<PPBannerAdListener> loadedBanners = new ArrayList<>();
    public final ArrayList<OnAdNumCompleteListener> bannerCountListeners = new ArrayList<>();
    public AdContext bannerContext;
    public long bannerRetryTime = 0;
    public static int maxBannerCount = 2;

    /**
     * Optional sink for analytics; while null, reportMediation, reportError and
     * scheduleEventReport send nothing.
     */
    public LogCallback eventListener;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * controller to other threads.
     */
    public volatile static AdController instance = null;

    /**
     * Lazy singleton: the outer null check skips the lock once created, and the inner check stops
     * two threads that both saw null from each building a controller.
     */
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null) {
                    instance = new AdController();
                }
            }
        }
        return instance;
    }

    /**
     * Restarts a load loop one second later when it has stopped (-1) or its last start is more
     * than 60 timestamp units old; 0, a loop never started, schedules nothing. Example: retryTime
     * 1000 and now 1061 gives 61 > 60, so the task is posted; now 1050 gives 50 and nothing
     * happens.
     */
    public final void scheduleIfDue(long retryTime, Runnable task){
        boolean shouldSchedule = retryTime == -1
                || (retryTime > 0
                && (Util.timestamp() - retryTime > 60));
        if (shouldSchedule){
            mainHandler.postDelayed(task, 1000L);
        }
    }

    public final void autoLoadInterstitial() {
        // Removing entries while iterating is allowed here because ConcurrentHashMap iterators are
        // weakly consistent and do not throw ConcurrentModificationException.
        if (!pendingInterstitials.isEmpty()) {
            for (Map.Entry<Integer, InterstitialHolder> entry : pendingInterstitials.entrySet()) {
                InterstitialHolder holder = entry.getValue();
                boolean shouldRemove = holder.createdAt < (Util.timestamp() - 180);

                if (shouldRemove) {
                    pendingInterstitials.remove(entry.getKey());
                }
            }
        }
        // A missing context or a full ready list ends the loop without reposting and marks it -1
        // so scheduleIfDue can restart it later.
        if (interstitialContext == null) {
            Util.log("InterstitialAdContext is null, may be not init.");
            interstitialRetryTime = -1;
            return;
        }
        if (loadedInterstitials.size() >= maxInterstitialCount) {
            Util.log("InterstitialAdList size is reach limit: " + maxInterstitialCount);
            interstitialRetryTime = -1;
            return;
        }
        // Recording the start time tells scheduleIfDue the loop is alive.
        interstitialRetryTime = Util.timestamp();

        InterstitialHolder holder = new InterstitialHolder();
        // Keyed by hashCode() so onInterstitialLoaded can remove the same entry with the same key.
        pendingInterstitials.put(holder.hashCode(), holder);

        Context context = interstitialContext.context;
        String adId = interstitialContext.adId;
        // The lambda captures this holder, so each callback resolves its own holder even when
        // several loads overlap.
        AdEventListener listener = (event, error) -> onInterstitialLoaded(holder, event, error);

        InterstitialAd.load(context, adId, AdMobManager.getAdRequest(),
                new InterstitialLoadCallback(holder, listener));

        // The next attempt is posted whether or not this load has finished, so several loads can
        // be pending at once; randomDelay(12) yields 12000 to 24000 ms.
        int delay = randomDelay(12);
        Util.log("autoLoadInterstitialAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadInterstitial, delay);
    }

    /**
     * Both message and code are read from error on every event, so the load callback has to pass a
     * non-null PPAdError even on success. A success adds the holder to the ready list and hands
     * the new count to waiting listeners; reportError runs for every outcome with whatever code
     * error carries.
     */
    private void onInterstitialLoaded(InterstitialHolder holder, AdEvent event, PPAdError error) {
        Util.log("InterstitialAd load: " + event + " error:" + error.getMessage());
        switch (event) {
            case ON_LOADED:
                interstitialError = null;
                loadedInterstitials.add(holder);
                if (interstitialCountListeners.size()>0){
                    for (OnAdNumCompleteListener listener: interstitialCountListeners) {
                        listener.onComplete(loadedInterstitials.size());
                    }
                    interstitialCountListeners.clear();
                }
                ThirdPartyAnalytics.registerAdRevenue(holder.interstitialAd);
                break;
            case ON_FAILED:
                interstitialError = error;
                break;
            default:
                break;
        }
        int code = error.getCode();
        reportError(code, "it");
        // Integer.valueOf gives the same boxed key used in put, so the in-flight entry is dropped
        // whatever the outcome.
        pendingInterstitials.remove(Integer.valueOf(holder.hashCode()));
    }

    /**
     * Restarts a stalled load loop before anything else. With an empty pool the listener gets the
     * last load error, or ERROR_AD_LOADING if none has been recorded since the last success.
     */
    public final void showInterstitial(Activity activity, OnAdCompleteListener onAdCompleteListener) {
        if (interstitialInit){
            scheduleIfDue(interstitialRetryTime, this::autoLoadInterstitial);
        }
        if (loadedInterstitials.size() == 0) {
            onAdCompleteListener.onComplete(false, interstitialError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : interstitialError);
        } else {
            // Removed before showing, so each holder is shown at most once and a failed show does
            // not leave it in the pool.
            InterstitialHolder holder = loadedInterstitials.remove(0);
            currentInterstitial = holder;
            AdEventListener listener = (event, error) -> onInterstitialShown(onAdCompleteListener, event, error);

            // A holder without an ad fails synchronously through the same listener path as a real
            // show failure.
            if (holder.interstitialAd == null) {
                listener.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            } else {
                holder.interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(holder, listener));
                holder.interstitialAd.show(activity);
            }
        }
    }

    /**
     * ON_OPENED reports the mediation adapter used; ON_CLOSED counts as success only when the
     * holder's shown flag is true, otherwise ERROR_AD_NOT_FINISH. A success also schedules the
     * delayed pp_sdk_interstitialAds event.
     */
    private void onInterstitialShown(OnAdCompleteListener listener, AdEvent event, PPAdError error) {
        switch (event) {
            case ON_OPENED:
                InterstitialAd interstitialAd = currentInterstitial.interstitialAd;
                String name = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName():null;
                reportMediation(name, "it");
                break;

            case ON_FAILED:
                listener.onComplete(false, error);
                break;

            case ON_CLOSED:
                if (currentInterstitial.shown) {
                    listener.onComplete(true, error);
                    scheduleEventReport("pp_sdk_interstitialAds");
                } else {
                    listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                }
                break;

            default:
                break;
        }
    }

    /**
     * One-time setup: repeat calls, a null context or an empty adId return early, and
     * interstitialInit stays false on the last two so a later valid call still works. The first
     * load is posted rather than run inline, so it runs on the main thread after the current
     * message.
     */
    public final void initInterstitial(Context context, String adId) {
        if (interstitialInit) {
            Util.log("it ad has init");
            return;
        }
        if (context == null) {
            Util.log("it ad context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("it adId is empty");
            return;
        }
        interstitialContext = new AdContext(context, adId);
        mainHandler.post(this::autoLoadInterstitial);
        interstitialInit = true;
    }

    /**
     * Same flow as autoLoadInterstitial, with stale-entry logging and a 15 to 30 s repost delay.
     */
    public final void autoLoadRewarded() {
        if (!pendingRewarded.isEmpty()) {
            for (Map.Entry<Integer, RewardedHolder> entry : pendingRewarded.entrySet()) {
                RewardedHolder holder = entry.getValue();
                boolean shouldRemove = holder.createdAt < (Util.timestamp() - 180);

                if (shouldRemove) {
                    pendingRewarded.remove(entry.getKey());
                    Util.log("load remove " + entry.getKey());
                }
            }
        }
        if (rewardedContext == null) {
            Util.log("RewardedAdContext is null");
            rewardedRetryTime = -1;
            return;
        }
        if (loadedRewarded.size() >= maxRewardedCount) {
            Util.log("RewardedAdList size is reach limit: " + maxRewardedCount);
            rewardedRetryTime = -1;
            return;
        }
        rewardedRetryTime = Util.timestamp();

        RewardedHolder holder = new RewardedHolder();
        Util.log("load " + holder.hashCode());
        pendingRewarded.put(holder.hashCode(), holder);

        Context context = rewardedContext.context;
        String adId = rewardedContext.adId;
        AdEventListener listener = (event, error) -> onRewardedLoaded(holder, event, error);

        RewardedAd.load(context, adId, AdMobManager.getAdRequest(),
                new RewardedLoadCallback(holder, listener));
        int delay = randomDelay(15);
        Util.log("autoLoadRewardedAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadRewarded, delay);
    }

    /**
     * Mirrors onInterstitialLoaded for rewarded ads, including the need for a non-null error on
     * every event.
     */
    private void onRewardedLoaded(RewardedHolder holder, AdEvent event, PPAdError error) {
        Util.log("RewardedAd load: " + event + " error:" + error.getMessage());
        switch (event) {
            case ON_LOADED:
                rewardedError = null;
                loadedRewarded.add(holder);
                if (rewardedCountListeners.size()>0){
                    for (OnAdNumCompleteListener listener: rewardedCountListeners) {
                        listener.onComplete(loadedRewarded.size());
                    }
                    rewardedCountListeners.clear();
                }
                ThirdPartyAnalytics.registerAdRevenue(holder.rewardedAd);
                break;
            case ON_FAILED:
                rewardedError = error;
                break;

            default:
                break;
        }

        int code = error.getCode();
        reportError(code, "rw");
        pendingRewarded.remove(Integer.valueOf(holder.hashCode()));

        Util.log("load remove " + holder.hashCode());
    }

    /**
     * Same pool rules as showInterstitial; the null-ad check and callback wiring are left to
     * holder.show.
     */
    public final void showRewarded(Activity activity, OnAdCompleteListener listener) {
        if (rewardedInit){
            scheduleIfDue(rewardedRetryTime, this::autoLoadRewarded);
        }
        if (loadedRewarded.size() == 0) {
            listener.onComplete(false, rewardedError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : rewardedError);
        } else {
            RewardedHolder holder = loadedRewarded.remove(0);
            currentRewarded = holder;

            Util.log("PPRewardedAd show hash: " + holder.hashCode());

            AdEventListener adEventListener = (event, error) -> onRewardedEvent(listener, event, error);
            holder.show(activity, adEventListener);
        }
    }

    /**
     * ON_CLOSED is a success only when currentRewarded.rewarded is true; otherwise the listener
     * gets ERROR_AD_NOT_FINISH.
     */
    private void onRewardedEvent(OnAdCompleteListener listener, AdEvent event, PPAdError error) {
        switch (event) {
            case ON_OPENED:
                reportMediation(currentRewarded.getMediationAdapterName(), "rw");
                break;
            case ON_FAILED:
                listener.onComplete(false, error);
                break;
            case ON_CLOSED:
                if (currentRewarded.rewarded) {
                    listener.onComplete(true, error);
                    scheduleEventReport("pp_sdk_rewardedAds");
                } else {
                    listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same guards as initInterstitial, but a repeat call returns without logging.
     */
    public final void initRewarded(Context context, String adId) {
        if (rewardedInit) {
            return;
        }
        if (context == null) {
            Util.log("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("adId is empty");
            return;
        }
        rewardedContext = new AdContext(context, adId);
        mainHandler.post(this::autoLoadRewarded);
        rewardedInit = true;
    }

    /**
     * Same flow as the other loops, except stale pending banners are also destroyed because each
     * owns an AdView; the repost delay is 20 to 40 s.
     */
    public final void autoLoadBanner() {
        if (!pendingBanners.isEmpty()) {
            for (Map.Entry<Integer, PPBannerAdListener> entry : pendingBanners.entrySet()) {
                PPBannerAdListener holder = entry.getValue();
                boolean shouldRemove = holder.createdAt < (Util.timestamp() - 180);

                if (shouldRemove) {
                    pendingBanners.remove(entry.getKey());
                    holder.adView.destroy();
                }
            }
        }
        if (bannerContext == null) {
            Util.log("BannerAdContext is null");
            bannerRetryTime = -1;
            return;
        }
        if (loadedBanners.size() >= maxBannerCount) {
            Util.log("BannerAdList size is reach limit: " + maxBannerCount);
            bannerRetryTime = -1;
            return;
        }
        bannerRetryTime = Util.timestamp();

        PPBannerAdListener bannerListener = new PPBannerAdListener();
        pendingBanners.put(bannerListener.hashCode(), bannerListener);

        Context context = bannerContext.context;
        String adId = bannerContext.adId;
        AdEventListener listener = (event, error) -> onBannerLoaded(bannerListener, event, error);

        // The callback is set before loadAd so events the AdListener forwards can reach
        // onBannerLoaded.
        bannerListener.callback = listener;

        AdView adView = new AdView(context);
        bannerListener.adView = adView;

        // An Activity context gets the size from AdMobManager.getAdSize; any other context falls
        // back to the fixed AdSize.BANNER.
        if (context instanceof Activity) {
            AdSize adSize = AdMobManager.getAdSize((Activity) context);
            adView.setAdSize(adSize);
        }else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId(adId);
        adView.setAdListener(bannerListener);
        adView.loadAd(AdMobManager.getAdRequest());

        int delay = randomDelay(20);
        Util.log("autoLoadBannerAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadBanner, delay);
    }

    /**
     * Failed banners are destroyed at once since they never enter the ready list; successes join
     * loadedBanners and wake count listeners.
     */
    private void onBannerLoaded(PPBannerAdListener holder, AdEvent event, PPAdError error) {
        Util.log("BannerAd load: " + event + " error:" + error.getMessage());
        switch (event) {
            case ON_LOADED:
                bannerError = null;
                loadedBanners.add(holder);
                if (bannerCountListeners.size()>0){
                    for (OnAdNumCompleteListener listener: bannerCountListeners) {
                        listener.onComplete(loadedBanners.size());
                    }
                    bannerCountListeners.clear();
                }
                ThirdPartyAnalytics.registerAdRevenue(holder.adView);
                break;
            case ON_FAILED:
                bannerError = error;
                holder.adView.destroy();
                break;

            default:
                break;
        }

        int code = error.getCode();
        reportError(code, "BN");
        pendingBanners.remove(Integer.valueOf(holder.hashCode()));
    }

    /**
     * Banners stay in the pool after showing (get, not remove), so hideBanner and closeBanner
     * later act on the same view. positions splits on ':'; field 0 is ignored, field 1 picks "top"
     * or "center" (anything else stays bottom-center), field 2 is a margin. Example: "x:top:40"
     * gives top-center with topMargin 40; "x:bottom:-30" gives bottom-center with bottomMargin 30.
     */
    public final void showBanner(Activity activity, String positions, OnAdCompleteListener listener) {
        if (loadedBanners.size() == 0) {
            listener.onComplete(false, bannerError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : bannerError);
        } else {
            PPBannerAdListener holder = loadedBanners.get(0);
            AdEventListener adEventListener = (event, error) -> onBannerShown(listener, holder, event, error);
            if (holder.adView == null) {
                adEventListener.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            } else if (!Util.isLive(activity)) {
                adEventListener.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // TextUtils.isEmpty also covers null, so split never runs on a null string.
                String positionStr = TextUtils.isEmpty(positions) ? "" : positions;
                String[] fields = positionStr.split(":");
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                if (fields.length > 1) {
                    if (fields[1].equals("top")) {
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                    } else if (fields[1].equals("center")) {
                        layoutParams.gravity = Gravity.CENTER;
                    }
                }
                int offset = 0;
                // An unparsable offset leaves 0, and 0 sets no margin.
                if (fields.length > 2) {
                    try {
                        offset = Integer.parseInt(fields[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (offset > 0) {
                        layoutParams.topMargin = offset;
                    } else if (offset < 0) {
                        layoutParams.bottomMargin = -offset;
                    }
                }
                // A view can have only one parent, so it is detached first; addContentView would
                // otherwise throw IllegalStateException on a repeat show.
                if (holder.adView.getParent() != null) {
                    ((ViewGroup) holder.adView.getParent()).removeView(holder.adView);
                }
                activity.addContentView(holder.adView, layoutParams);

                adEventListener.onEvent(AdEvent.ON_OPENED, PPAdError.noError());
            }
        }
    }

    /**
     * ON_OPENED comes straight from showBanner once the view is attached; success is reported
     * first, then the adapter name and the delayed pp_sdk_bannerAds event.
     */
    private void onBannerShown(OnAdCompleteListener listener, PPBannerAdListener holder,
                               AdEvent event, PPAdError error) {
        switch (event) {
            case ON_OPENED:
                listener.onComplete(true, error);
                BaseAdView adView = holder.adView;
                String name = adView != null && adView.getResponseInfo() != null ?
                        holder.adView.getResponseInfo().getMediationAdapterClassName():null;
                reportMediation(name, "BN");
                scheduleEventReport("pp_sdk_bannerAds");
                break;
            case ON_FAILED:
                listener.onComplete(false, error);
                break;

            default:
                break;
        }
    }

    /**
     * Same guards as initRewarded, for banners.
     */
    public final void initBanner(Context context, String adId) {
        if (bannerInit) {
            return;
        }
        if (context == null) {
            Util.log("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("adId is empty");
            return;
        }
        bannerContext = new AdContext(context, adId);
        mainHandler.post(this::autoLoadBanner);
        bannerInit = true;
    }

    /**
     * Detaches the first banner but keeps it loaded and pooled, so showBanner can attach it again.
     * An empty pool reports bannerError, or ERROR_AD_NOT_SHOW if none.
     */
    public final void hideBanner(OnAdCompleteListener listener) {
        if (loadedBanners.size() == 0) {
            listener.onComplete(false, bannerError == null ? PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW) : bannerError);
        } else {
            PPBannerAdListener holder = loadedBanners.get(0);
            AdEventListener adEventListener = (event, error) -> {
                switch (event) {
                    case ON_HIDDEN:
                        listener.onComplete(true, error);
                        break;
                    case ON_FAILED:
                        listener.onComplete(false, error);
                        break;

                    default:
                        break;
                }
            };

            if (holder.adView == null) {
                adEventListener.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            } else if (holder.adView.getParent() == null) {
                adEventListener.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            } else {
                ((ViewGroup) holder.adView.getParent()).removeView(holder.adView);
                adEventListener.onEvent(AdEvent.ON_HIDDEN, PPAdError.noError());
            }
        }
    }

    /**
     * Unlike hideBanner, this removes the first banner from the pool and destroys it, freeing a
     * slot; the stalled load loop is restarted before the removal.
     */
    public final void closeBanner(OnAdCompleteListener listener) {
        if (bannerInit){
            scheduleIfDue(bannerRetryTime, this::autoLoadBanner);
        }
        if (loadedBanners.size() == 0) {
            listener.onComplete(false, bannerError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : bannerError);
        } else {
            PPBannerAdListener holder = loadedBanners.remove(0);
            AdEventListener callback = (event, error) -> {
                switch (event) {
                    case ON_CLOSED:
                        listener.onComplete(true, error);
                        break;
                    case ON_FAILED:
                        listener.onComplete(false, error);
                        break;

                    default:
                        break;
                }
            };

            if (holder.adView == null) {
                callback.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            } else {
                if (holder.adView.getParent() != null) {
                    ((ViewGroup) holder.adView.getParent()).removeView(holder.adView);
                }
                holder.adView.removeAllViews();
                holder.adView.destroy();
                callback.onEvent(AdEvent.ON_CLOSED, PPAdError.noError());
            }
        }
    }

    /**
     * Returns a whole number of seconds between baseSeconds and twice that, inclusive, in
     * milliseconds. Example: base 12 gives nextInt(13) in 0..12, so 12000 to 24000.
     */
    public static int randomDelay(int baseSeconds) {
        Random random = new Random();
        return (baseSeconds + random.nextInt(baseSeconds + 1)) * 1000;
    }

    /**
     * Restarts every initialized loop that has stopped or gone stale, using the same rules as
     * scheduleIfDue.
     */
    public final void scheduleAutoLoads(){
        if (interstitialInit){
            scheduleIfDue(interstitialRetryTime, this::autoLoadInterstitial);
        }
        if (rewardedInit){
            scheduleIfDue(rewardedRetryTime, this::autoLoadRewarded);
        }
        if (bannerInit){
            scheduleIfDue(bannerRetryTime, this::autoLoadBanner);
        }
    }

    /**
     * Passes the adapter class name through MediationNameResolver and logs it as type "mediation"
     * with code 0.
     */
    public final void reportMediation(String name, String adType){
        if (eventListener != null){
            String adapterClassName = MediationNameResolver.resolve(name, adType);
            eventListener.onLog(adTag, buildEventJson("mediation", adapterClassName, 0));
        }
    }

    public final void reportError(int code, String adType){
        // Reading eventListener once into a local keeps the null check and the call on the same
        // reference.
        LogCallback logCallback = eventListener;
        if (logCallback != null){
            String eventJson = buildEventJson(adType, "none", code);
            logCallback.onLog(adTag, eventJson);
        }
    }
    /**
     * Code is stored as a string; example: ("rw", "none", 3) gives
     * {"type":"rw","mediation":"none","code":"3"}. If put throws, the fields set so far are
     * returned.
     */
    public final String buildEventJson(String type, String mediation, int code){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("mediation", mediation);
            jsonObject.put("code", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * eventListener is checked only when scheduling; trackEvent reads it again one second later on
     * Util's main handler.
     */
    public final void scheduleEventReport(String event){
        if (eventListener != null){
            Util.getMainHandler().postDelayed(()->{
                trackEvent(event);
            }, 1000);
        }
    }

    /**
     * The event name goes in the tag slot with a null payload.
     */
    private void trackEvent(String event){
        eventListener.onLog(event, null);
    }
}
