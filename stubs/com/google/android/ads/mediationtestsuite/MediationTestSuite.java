// Stand-in for the Google Mobile Ads mediation test suite
// (com.google.android.ads.mediationtestsuite.MediationTestSuite): keeps the request it is given and
// records each launch.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class MediationTestSuite {
    private static AdRequest adRequest;
    private static final List<Context> launches = new ArrayList<>();

    public static void setAdRequest(AdRequest request) {
        adRequest = request;
    }

    public static void launch(Context context) {
        launches.add(context);
    }

    // ---- test hooks ----

    public static AdRequest getAdRequest() {
        return adRequest;
    }

    /** The context of every launch, oldest first. */
    public static List<Context> getLaunches() {
        return new ArrayList<>(launches);
    }
}
