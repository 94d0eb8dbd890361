package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.nativesdk.admob.BannerAdListener;
import com.seldalia.nativesdk.admobext.InterstitialFullScreenCallback;
import com.seldalia.nativesdk.admobext.InterstitialHolder;
import com.seldalia.nativesdk.admobext.InterstitialLoadCallback;
import com.seldalia.nativesdk.admobext.RewardedHolder;
import com.seldalia.nativesdk.admobext.RewardedLoadCallback;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows ads per ad unit on the game's own calls. Load results are reported under the
 * request id the caller registered; show, hide and close results under the unit the game passes.
 * The hooks (onLoaded, onClosed, onOpened, onError, onLogEvent) only log here: SdkManager
 * overrides them to answer the game's listeners and log the ad events. Runs on the UI thread.
 */
public class AdMobManager {
    /**
     * How many interstitial or rewarded ads of one unit are kept, loading ones included. A load
     * past it reports ERROR_AD_LIMIT. NativeManager.setAdNumMax raises it.
     */
    public static int adLoadNumLimit = 1;

    public final Activity activity;
    /**
     * The config maps a unit name to its ad unit id, e.g. {"main_banner":"ca-app-pub-..."}. A name
     * it lacks is used as the ad unit id itself; an empty or invalid config maps nothing.
     */
    public final JSONObject unitIds;

    /** Banner loads in flight: request id to unit. */
    private final HashMap<String, String> bannerRequests = new HashMap<>();
    private final HashMap<String, AdView> loadingBanners = new HashMap<>();
    /** Loaded banners by unit, attached or not. */
    private final HashMap<String, AdView> banners = new HashMap<>();
    /** Interstitial and rewarded holders by unit; a holder without an ad is still loading. */
    private final HashMap<String, ArrayList<InterstitialHolder>> interstitials = new HashMap<>();
    private final HashMap<String, ArrayList<RewardedHolder>> rewardedAds = new HashMap<>();

    public AdMobManager(Activity activity, String config) {
        this.activity = activity;
        JSONObject ids = new JSONObject();
        if (!TextUtils.isEmpty(config)) {
            try {
                ids = new JSONObject(config);
            } catch (JSONException e) {
                Util.error("AdMob config is not a JSON object: " + config);
            }
        }
        this.unitIds = ids;
    }

    public static void initMobileAds(Activity activity) {
        MobileAds.initialize(activity);
        Util.log("MobileAds init");
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * An anchored adaptive banner as wide as the screen, in dp.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
    }

    public void onLoaded(String requestId) {
        Util.log("AdMob loaded " + requestId);
    }

    public void onClosed(String requestId) {
        Util.log("AdMob closed " + requestId);
    }

    public void onOpened(String requestId, String type, String mediation) {
        Util.log("AdMob opened " + requestId + " " + type + " " + mediation);
    }

    public void onError(String requestId, int errorCode) {
        Util.log("AdMob error " + requestId + " code: " + errorCode);
    }

    public void onLogEvent(String eventName) {
        Util.log("AdMob event " + eventName);
    }

    private String getAdUnitId(String unit) {
        return unitIds.optString(unit, unit);
    }

    public void loadBannerAd(String requestId, String unit) {
        String adUnitId = getAdUnitId(unit);
        if (TextUtils.isEmpty(adUnitId)) {
            onError(requestId, PPAdError.ERROR_AD_ID_EMPTY);
            return;
        }
        // A unit keeps one banner: a loaded one answers at once, a second load in flight is refused.
        if (banners.containsKey(unit)) {
            onLoaded(requestId);
            return;
        }
        if (loadingBanners.containsKey(unit)) {
            onError(requestId, PPAdError.ERROR_AD_LOADING);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));
        adView.setAdUnitId(adUnitId);
        // The listener is tagged with the request id, so its load result reaches that request.
        adView.setAdListener(new BannerAdListener(this, requestId, adView));
        bannerRequests.put(requestId, unit);
        loadingBanners.put(unit, adView);
        adView.loadAd(getAdRequest());
    }

    public void onBannerAdLoaded(String requestId, AdView adView) {
        // A banner refreshing later loads again under a request id that is already done.
        String unit = bannerRequests.remove(requestId);
        if (unit == null) {
            return;
        }
        loadingBanners.remove(unit);
        banners.put(unit, adView);
        ThirdPartyAnalytics.registerAdRevenue(adView);
    }

    public void onBannerAdFail(String requestId) {
        String unit = bannerRequests.remove(requestId);
        if (unit == null) {
            return;
        }
        AdView adView = loadingBanners.remove(unit);
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * position "top" or "center" places the banner there, anything else at the bottom; it is
     * centred horizontally.
     */
    public void showBannerAd(String unit, String position) {
        AdView adView = banners.get(unit);
        if (adView == null) {
            onError(unit, loadingBanners.containsKey(unit) ? PPAdError.ERROR_AD_LOADING : PPAdError.ERROR_AD_NOT_LOAD);
            return;
        }
        if (!Util.isLive(activity)) {
            onError(unit, PPAdError.ERROR_AD_NOT_SHOW);
            return;
        }
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if ("top".equals(position)) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("center".equals(position)) {
            gravity = Gravity.CENTER;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        activity.addContentView(adView, layoutParams);
        // onClosed is the hook that answers 0 without logging a load.
        onClosed(unit);
        onLogEvent("pp_sdk_bannerAds");
    }

    public void hideBannerAd(String unit) {
        AdView adView = banners.get(unit);
        if (adView == null) {
            onError(unit, PPAdError.ERROR_AD_NOT_EXISTS);
        } else if (adView.getParent() == null) {
            onError(unit, PPAdError.ERROR_AD_NOT_SHOW);
        } else {
            ((ViewGroup) adView.getParent()).removeView(adView);
            onClosed(unit);
        }
    }

    public void closeBannerAd(String unit) {
        AdView adView = banners.remove(unit);
        if (adView == null) {
            onError(unit, PPAdError.ERROR_AD_NOT_EXISTS);
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.destroy();
        onClosed(unit);
    }

    public void loadInterstitialAd(String requestId, String unit) {
        ArrayList<InterstitialHolder> holders = reserve(interstitials, requestId, unit);
        if (holders == null) {
            return;
        }
        InterstitialHolder holder = new InterstitialHolder();
        holders.add(holder);
        InterstitialAd.load(activity, getAdUnitId(unit), getAdRequest(), new InterstitialLoadCallback(holder, (event, error) -> {
            if (event == AdEvent.ON_LOADED) {
                ThirdPartyAnalytics.registerAdRevenue(holder.interstitialAd);
                onLoaded(requestId);
            } else {
                holders.remove(holder);
                onError(requestId, error.getCode());
            }
        }));
    }

    /**
     * The unit's holders when one more load fits under adLoadNumLimit; null, after reporting the
     * error, when the ad unit id is empty or the unit is full.
     */
    private <T> ArrayList<T> reserve(HashMap<String, ArrayList<T>> byUnit, String requestId, String unit) {
        if (TextUtils.isEmpty(getAdUnitId(unit))) {
            onError(requestId, PPAdError.ERROR_AD_ID_EMPTY);
            return null;
        }
        ArrayList<T> holders = byUnit.get(unit);
        if (holders == null) {
            holders = new ArrayList<>();
            byUnit.put(unit, holders);
        }
        if (holders.size() >= adLoadNumLimit) {
            onError(requestId, PPAdError.ERROR_AD_LIMIT);
            return null;
        }
        return holders;
    }

    public void showInterstitialAd(String unit) {
        ArrayList<InterstitialHolder> holders = interstitials.get(unit);
        InterstitialHolder holder = null;
        if (holders != null) {
            for (InterstitialHolder candidate : holders) {
                if (candidate.interstitialAd != null) {
                    holder = candidate;
                    break;
                }
            }
        }
        if (holder == null) {
            onError(unit, holders != null && !holders.isEmpty() ? PPAdError.ERROR_AD_LOADING : PPAdError.ERROR_AD_NOT_LOAD);
            return;
        }
        // Taken off the unit's list, so each ad shows once and frees its slot.
        holders.remove(holder);
        InterstitialAd interstitialAd = holder.interstitialAd;
        String mediation = interstitialAd.getResponseInfo() != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
        interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(holder,
                showListener(unit, "interstitial", mediation, "pp_sdk_interstitialAds")));
        interstitialAd.show(activity);
    }

    /**
     * Answers the events of a shown full-screen ad under its unit: the open is reported with its
     * mediation network, the close answers 0 and logs eventName, a failure answers its code.
     */
    private AdEventListener showListener(String unit, String type, String mediation, String eventName) {
        return (event, error) -> {
            switch (event) {
                case ON_OPENED:
                    onOpened(unit, type, mediation);
                    break;
                case ON_CLOSED:
                    onClosed(unit);
                    onLogEvent(eventName);
                    break;
                case ON_FAILED:
                    onError(unit, error.getCode());
                    break;
                default:
                    break;
            }
        };
    }

    public void loadRewardedVideoAd(String requestId, String unit) {
        ArrayList<RewardedHolder> holders = reserve(rewardedAds, requestId, unit);
        if (holders == null) {
            return;
        }
        RewardedHolder holder = new RewardedHolder();
        holders.add(holder);
        RewardedAd.load(activity, getAdUnitId(unit), getAdRequest(), new RewardedLoadCallback(holder, (event, error) -> {
            if (event == AdEvent.ON_LOADED) {
                ThirdPartyAnalytics.registerAdRevenue(holder.rewardedAd);
                onLoaded(requestId);
            } else {
                holders.remove(holder);
                onError(requestId, error.getCode());
            }
        }));
    }

    public void showRewardedVideoAd(String unit) {
        ArrayList<RewardedHolder> holders = rewardedAds.get(unit);
        RewardedHolder holder = null;
        if (holders != null) {
            for (RewardedHolder candidate : holders) {
                if (candidate.rewardedAd != null) {
                    holder = candidate;
                    break;
                }
            }
        }
        if (holder == null) {
            onError(unit, holders != null && !holders.isEmpty() ? PPAdError.ERROR_AD_LOADING : PPAdError.ERROR_AD_NOT_LOAD);
            return;
        }
        holders.remove(holder);
        // A close without the reward arrives as ON_FAILED with ERROR_AD_NOT_FINISH.
        holder.show(activity, showListener(unit, "rewarded_video", holder.getMediationAdapterName(), "pp_sdk_rewardedAds"));
    }

    public void onResume() {
        for (AdView adView : banners.values()) {
            adView.resume();
        }
    }

    public void onPause() {
        for (AdView adView : banners.values()) {
            adView.pause();
        }
    }

    /**
     * Destroys every banner, so a banner load in flight is not answered, and drops every kept ad.
     */
    public void onDestroy() {
        for (AdView adView : loadingBanners.values()) {
            adView.destroy();
        }
        for (AdView adView : banners.values()) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
        }
        bannerRequests.clear();
        loadingBanners.clear();
        banners.clear();
        interstitials.clear();
        rewardedAds.clear();
    }

    /**
     * A shown full-screen ad handles back itself, and banners stay as they are.
     */
    public void onBackPressed() {
        Util.log("AdMobManager onBackPressed");
    }
}
