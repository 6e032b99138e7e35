// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads;

/** Told when a full-screen ad appears and when it is closed. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
