/*
 * Banner listener that reports load success or failure to an AdEventListener, which the caller
 * assigns to the public callback field after construction. The AdView, also assigned by the
 * caller, is read only on success to log its mediation adapter. Open and close events are ignored.
 */
package com.seldalia.nativesdk.admobext;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdEventListener;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.utils.Util;

public final class PPBannerAdListener extends AdListener {
    public final long createdAt = Util.timestamp();
    public AdView adView;

    /**
     * Must be assigned before the first load event arrives, because both load handlers call it
     * without a null check.
     */
    public AdEventListener callback;

    public PPBannerAdListener() {
        // the generated name is not kept
        Util.randomName("bn_");
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        callback.onEvent(AdEvent.ON_FAILED, PPAdError.init(adError));
    }


    @Override
    public void onAdLoaded() {
        // Both the view and its response info are checked, so an unassigned adView logs null
        // instead of throwing.
        String mediation = adView != null && adView.getResponseInfo() != null ? adView.getResponseInfo().getMediationAdapterClassName() : null;
        Util.log(StringBuilderFactory.newBuilder("PPInterstitialAd load mediation: ").append(mediation).toString());
        callback.onEvent(AdEvent.ON_LOADED, PPAdError.noError());
    }

    @Override
    public void onAdClosed() {

    }


    @Override
    public void onAdOpened() {
    }

}
