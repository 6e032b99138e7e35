// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads.rewarded;

/** A full-screen ad that rewards the user; the app only declares a field of this type. */
public abstract class RewardedAd {
}
