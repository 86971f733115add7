// Stand-in for Google Mobile Ads' MobileAds (Play services are not on the class path).
// Part of a plain ad stand-in that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: no ad is ever served. */
    public static void initialize(Context context, String applicationCode) {
    }
}
