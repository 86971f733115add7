// Stand-in for Google Mobile Ads' AdRequest (Play services are not on the class path).
// Part of a plain ad stand-in that never shows an ad.
package com.google.android.gms.ads;

public class AdRequest {

    /** The load failed because no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
