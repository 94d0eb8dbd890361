/*
 * Holds one rewarded ad from load through display and turns its callbacks into AdEvent reports.
 * RewardedLoadCallback fills rewardedAd. show then installs a full-screen callback and shows the
 * ad with a reward listener that sets rewarded. On dismissal that flag decides between ON_CLOSED
 * and an ERROR_AD_NOT_FINISH failure. Dismissal or a show failure clears the ad, so the holder
 * must be loaded again before the next show.
 */
package com.seldalia.nativesdk.admobext;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.utils.Util;

public final class RewardedHolder {
    public final long createdAt = Util.timestamp();

    public RewardedAd rewardedAd = null;
    /**
     * Set by the reward listener in show and read on dismissal to tell a completed view from an
     * early close.
     */
    public boolean rewarded = false;

    public RewardedHolder() {
        // the generated name is not kept
        Util.randomName("rw_");
    }

    /**
     * Returns null when no ad is loaded.
     */
    public String getMediationAdapterName() {
        return rewardedAd != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : null;
    }

    public void show(final Activity activity, final AdEventListener callback) {
        if (rewardedAd == null) {
            // Reached when no ad was loaded, or when a dismissal or show failure has cleared it.
            // The listener gets ON_FAILED with the ERROR_AD_NOT_LOAD text.
            callback.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
        } else {
            // Installed before show is called, so no display event can arrive without a handler.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Util.log(StringBuilderFactory.newBuilder("onAdDismissedFullScreenContent ").append(rewarded ? "yes" : "no").toString());
                    // Example: the user closes the ad before the reward listener fires. rewarded
                    // is still false, so the listener gets ON_FAILED with ERROR_AD_NOT_FINISH
                    // instead of ON_CLOSED.
                    if (rewarded) {
                        callback.onEvent(AdEvent.ON_CLOSED, PPAdError.noError());
                    } else {
                        callback.onEvent(AdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                    }
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Util.log(StringBuilderFactory.newBuilder("onAdFailedToShowFullScreenContent ").append(adError.getMessage()).toString());
                    callback.onEvent(AdEvent.ON_FAILED, PPAdError.init(adError));
                    rewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Util.log(StringBuilderFactory.newBuilder("RewardedAd show mediation: ").append(getMediationAdapterName()).toString());
                    callback.onEvent(AdEvent.ON_OPENED, PPAdError.noError());
                }
            });

            rewardedAd.show(activity, rewardItem -> {
                Util.log(StringBuilderFactory.newBuilder("onReward: ").append(rewardItem.getAmount()).append(" Type: ").append(rewardItem.getType()).toString());
                // Set before ON_REWARD is reported, so any dismissal handled after this point
                // counts as completed.
                rewarded = true;
                callback.onEvent(AdEvent.ON_REWARD, PPAdError.noError());
            });
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log(StringBuilderFactory.newBuilder("PPRewardedAd finalize hash: ").append(this.hashCode()).toString());
    }
}
