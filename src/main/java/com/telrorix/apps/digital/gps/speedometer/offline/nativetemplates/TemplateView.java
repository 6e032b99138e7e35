/*
 * Shows a loaded native ad by copying its parts into four child views, which are found once when
 * the view is built. setNativeAd can be called again with another ad; every part is rewritten, so
 * nothing from the previous ad is left showing.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;

/**
 * Lays out a native ad: icon, headline, body and call-to-action button. A part the ad does not
 * have is hidden.
 */
public class TemplateView extends FrameLayout {
    private final TextView headlineView;
    private final TextView bodyView;
    private final ImageView iconView;
    private final Button callToActionView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true the inflated views become children of this layout, which
        // is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.native_template, this, true);
        headlineView = findViewById(R.id.native_ad_headline);
        bodyView = findViewById(R.id.native_ad_body);
        iconView = findViewById(R.id.native_ad_icon);
        callToActionView = findViewById(R.id.native_ad_call_to_action);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // The headline is never hidden, even when it is empty or null, unlike the body and the
        // call to action.
        headlineView.setText(nativeAd.getHeadline());
        showText(bodyView, nativeAd.getBody());
        showText(callToActionView, nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null && icon.getDrawable() != null) {
            iconView.setImageDrawable(icon.getDrawable());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * The text is set before the visibility is chosen, so a hidden view also drops the previous
     * ad's text; null and "" both hide the view.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
