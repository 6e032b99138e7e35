// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A native ad's parts, which the app lays out itself (TemplateView). The stand-in never makes
 * one; a test may subclass it.
 */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract Image getIcon();

    public abstract String getCallToAction();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
