// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads;

/** Why a load ended without an ad; the stand-in's loads end with AdRequest.ERROR_CODE_NO_FILL. */
public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
