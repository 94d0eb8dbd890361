/*
 * Carries one interstitial's state across its callbacks. It records a creation time, keeps the ad
 * that InterstitialLoadCallback stores on success (null until then), and keeps a shown flag set by
 * InterstitialFullScreenCallback.
 */
package com.seldalia.nativesdk.admobext;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.seldalia.nativesdk.utils.Util;

public final class InterstitialHolder {

    public final long createdAt = Util.timestamp();
    public InterstitialAd interstitialAd = null;
    public boolean shown = false;

    public InterstitialHolder() {
        // the generated name is not kept
        Util.randomName("it_");
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("PPInterstitialAd finalize");
    }

}
