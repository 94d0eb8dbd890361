/*
 * Relays one AdView's load, failure and open events to an AdMobManager, and tags each report with
 * the ad unit id given at construction. On failure the manager first gets the numeric error code
 * and then a banner failure notice. On load it gets a generic loaded report followed by the banner
 * and its view. Close events are ignored.
 */
package com.seldalia.nativesdk.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.manager.AdMobManager;
import com.seldalia.nativesdk.utils.Util;

public final class BannerAdListener extends AdListener {
    public final AdMobManager manager;
    public final String adUnitId;

    public final AdView adView;

    public BannerAdListener(AdMobManager manager, String adUnitId, AdView adView) {
        super();
        this.manager = manager;
        this.adUnitId = adUnitId;
        this.adView = adView;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log(StringBuilderFactory.newBuilder("IBannerAdCallback finalize ").append(adUnitId).toString());
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        this.manager.onError(this.adUnitId, adError.getCode());
        this.manager.onBannerAdFail(this.adUnitId);
    }

    @Override
    public void onAdLoaded() {
        this.manager.onLoaded(this.adUnitId);
        this.manager.onBannerAdLoaded(this.adUnitId, this.adView);
    }

    @Override
    public void onAdOpened() {
        // Falls back to "unknown" when the view has no response info, so the adapter lookup is
        // never made on a null response.
        String mediation = "unknown";
        if (this.adView.getResponseInfo() != null) {
            mediation = this.adView.getResponseInfo().getMediationAdapterClassName();
        }
        this.manager.onOpened(this.adUnitId, "banner", mediation);
    }

    @Override
    public void onAdClosed() {}
}
