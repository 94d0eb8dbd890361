/*
 * Receives the result of a rewarded ad load. On success the ad is stored in the RewardedHolder,
 * its adapter name is logged through the holder, and ON_LOADED is reported. On failure the
 * callback reports ON_FAILED with an error built by PPAdError.init and leaves the holder as it
 * was.
 */
package com.seldalia.nativesdk.admobext;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.utils.Util;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final RewardedHolder owner;
    public final AdEventListener callback;

    public RewardedLoadCallback(RewardedHolder owner, AdEventListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        callback.onEvent(AdEvent.ON_FAILED, PPAdError.init(adError));
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        // Stored first so that the adapter lookup, and any show triggered by ON_LOADED, finds the
        // ad.
        owner.rewardedAd = rewardedAd;
        Util.log(StringBuilderFactory.newBuilder("RewardedAd load mediation: ").append(owner.getMediationAdapterName()).toString());
        callback.onEvent(AdEvent.ON_LOADED, PPAdError.noError());
    }
}
