// Stand-in for Google Mobile Ads' AdListener (Play services are not on the class path).
// Part of a plain ad stand-in that never shows an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
