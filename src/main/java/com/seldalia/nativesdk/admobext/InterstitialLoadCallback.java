/*
 * Receives the result of an interstitial load. On success the ad is stored in the
 * InterstitialHolder before its mediation adapter is logged and ON_LOADED is reported, so
 * listeners that react to that event find the ad already in place. On failure the callback reports
 * ON_FAILED with an error converted by PPAdError.init and leaves the holder untouched.
 */
package com.seldalia.nativesdk.admobext;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.utils.Util;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialHolder owner;
    public final AdEventListener callback;

    public InterstitialLoadCallback(InterstitialHolder owner, AdEventListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        callback.onEvent(AdEvent.ON_FAILED, PPAdError.init(adError));
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        owner.interstitialAd = interstitialAd;
        // The ternary gives null only when the holder's field is null. A null value is logged as
        // the text null.
        String mediation = owner.interstitialAd != null ? owner.interstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
        Util.log(StringBuilderFactory.newBuilder("PPInterstitialAd load mediation: ").append(mediation).toString());
        callback.onEvent(AdEvent.ON_LOADED, PPAdError.noError());
    }
}
