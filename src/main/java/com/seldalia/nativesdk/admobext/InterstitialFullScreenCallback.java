/*
 * Forwards the full-screen display events of an interstitial to an AdEventListener and keeps the
 * shared InterstitialHolder in step. Showing the ad marks the holder as shown. Dismissal or a
 * failure to show reports the event and then clears the holder's ad, so that ad object cannot be
 * shown again from the same holder.
 */
package com.seldalia.nativesdk.admobext;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
    public final InterstitialHolder owner;
    public final AdEventListener callback;

    public InterstitialFullScreenCallback(InterstitialHolder owner, AdEventListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        callback.onEvent(AdEvent.ON_CLOSED, PPAdError.noError());
        // The ad is cleared only after the listener returns, so the listener still finds it in the
        // holder while it handles ON_CLOSED.
        this.owner.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        callback.onEvent(AdEvent.ON_FAILED, PPAdError.init(adError));
        this.owner.interstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        owner.shown = true;
        callback.onEvent(AdEvent.ON_OPENED, PPAdError.noError());
    }
}
