/*
 * Caches the TemplateView from the ad row layout, so RecyclerViewAdapter can bind a NativeAd to a
 * recycled ad row without looking the view up again.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.nativeAdInRecyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.nativetemplates.TemplateView;

public class SmallNativeAdViewHolder extends RecyclerView.ViewHolder {
    private TemplateView adView;

    public TemplateView getAdView() {
        return adView;
    }

    SmallNativeAdViewHolder(View view) {
        super(view);
        adView =view.findViewById(R.id.my_template);
    }
}
