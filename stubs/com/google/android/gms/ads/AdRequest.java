// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): one ad request; it
// carries the test device ids configured when it was built.
package com.google.android.gms.ads;

import java.util.List;

public class AdRequest {
    private final List<String> testDeviceIds;

    AdRequest(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(MobileAds.getRequestConfiguration().getTestDeviceIds());
        }
    }
}
