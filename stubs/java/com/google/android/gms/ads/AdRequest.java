// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads;

/** A request for an ad. It carries nothing: the stand-in never sends it anywhere. */
public final class AdRequest {
    /** The error code the stand-in's loads end with: the request was valid, but no ad was served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
