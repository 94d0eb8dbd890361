// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdLoadCallback): the answer to one
// ad load, either the loaded ad or the load error.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(@NonNull AdT ad) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
    }
}
