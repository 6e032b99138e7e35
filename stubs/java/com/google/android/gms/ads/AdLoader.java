// Stand-in for the Google Mobile Ads SDK: it serves no ad (no ad server here). See README.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads for one ad unit. With no ad server, loadAd only records the request and never
 * calls back; a test may hand an ad of its own to {@link #getNativeAdLoadedListener()}.
 */
public class AdLoader {
    /** The loader whose loadAd ran last, or null (lets a test see a request). */
    public static AdLoader lastRequested;

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
    }

    public void loadAd(AdRequest request) {
        lastRequested = this;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public NativeAd.OnNativeAdLoadedListener getNativeAdLoadedListener() {
        return nativeAdLoadedListener;
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        /**
         * The context is not kept, unlike the SDK's builder, which uses it to build a working
         * loader.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
