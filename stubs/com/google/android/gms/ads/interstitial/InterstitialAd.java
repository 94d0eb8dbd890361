// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.interstitial.InterstitialAd): a
// full-screen ad loaded from the stand-in ad service; a test plays its viewer through the shown ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private static InterstitialAd shownAd;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean used = false;

    InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** The answer arrives on the main looper: an ad for the unit, or the service's load error. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.serve(adUnitId, new AdLoadCallback<ResponseInfo>() {
            @Override
            public void onAdLoaded(ResponseInfo info) {
                callback.onAdLoaded(new InterstitialAd(adUnitId, info));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** An ad shows once; showing it again, or without an activity, fails to show. */
    public void show(Activity activity) {
        if (used || activity == null) {
            if (fullScreenContentCallback != null) {
                String message = used ? "The ad has already been shown." : "The activity is null.";
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(used ? 1 : 0, message, MobileAds.ERROR_DOMAIN));
            }
            return;
        }
        used = true;
        shownAd = this;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }

    // ---- test hooks: the test plays the viewer and the network ----

    /** The full-screen interstitial on screen now, or null. */
    public static InterstitialAd getShownAd() {
        return shownAd;
    }

    /** The viewer closes this ad while it is on screen. */
    public void close() {
        if (shownAd != this) {
            return;
        }
        shownAd = null;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** The network reports that this ad earned adValue. */
    public void reportPaidEvent(AdValue adValue) {
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(adValue);
        }
    }
}
