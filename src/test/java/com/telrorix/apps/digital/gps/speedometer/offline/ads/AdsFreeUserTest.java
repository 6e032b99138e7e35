/*
 * Checks the app's ad paths for each user type stored in SharedPrefs: free users' screens request
 * a native ad, interstitials and banners, and paid users' screens request none. Requests are read
 * from fields that AdLoader and InterstitialAd record. Ads are delivered by calling the recorded
 * listeners with objects built here: ad() makes a NativeAd from four values, and TestInterstitial
 * counts shows and closes at once. setUp makes every test start as a free user with location
 * granted, so a test switches to paid before building the screens it checks.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.*;
import com.telrorix.apps.digital.gps.speedometer.offline.nativetemplates.TemplateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Ad requests for free users, none for paid ones; ads handed over by the test itself. */
@RunWith(RobolectricTestRunner.class)
public class AdsFreeUserTest {
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] MAP_SCREENS = new Class[]{MapActivity.class, DistanceFinderActivity.class,
            AreaCalculatorActivity.class, HistoryMapActivity.class};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefs prefs = new SharedPrefs(app);

    @Before
    public void setUp() {
        prefs.setAppUserType(Const.FreeUser);
        ShadowChoreographer.setPaused(true); // the main screen's rating star pulses for ever
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the start sound
        // Clearing the recorded request and load callback lets a test tell that nothing was
        // requested since it began.
        AdLoader.lastRequested = null;
        InterstitialAd.lastLoadCallback = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void mainScreenRequestsNativeAdAndShowsOneHandedOver() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request uses the native ad unit id from the app's resources.
        assertEquals(main.getString(R.string.admob_native_advance_id), AdLoader.lastRequested.getAdUnitId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adLayout).getVisibility());
        TemplateView template = main.findViewById(R.id.my_template);
        // The ad area is visible from the start, but the template stays GONE until an ad arrives
        // through the loaded listener.
        assertEquals(View.GONE, template.getVisibility());
        AdLoader.lastRequested.getNativeAdLoadedListener().onNativeAdLoaded(ad("Car wash", "Open now", "Visit", new ColorDrawable()));
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals("Car wash", text(template, R.id.native_ad_headline));
    }

    /**
     * Each tap first gets a loaded ad, so the only reason for an ad not showing is the app's tap
     * count.
     */
    @Test
    public void interstitialIsShownOnEveryThirdTapThenTheScreenOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull("requested on start", InterstitialAd.lastLoadCallback);
        TestInterstitial interstitial = new TestInterstitial();
        View tile = main.findViewById(R.id.digimeterLayoutOne);
        // Taps are numbered 2 to 7, and a show is expected where the number divides by 3, on taps
        // 3 and 6; this gives the two shows asserted after the loop.
        for (int tap = 2; tap <= 7; tap++) {
            shadowOf(Looper.getMainLooper()).idle(); // the stand-in's load ends with "no fill"
            InterstitialAd.lastLoadCallback.onAdLoaded(interstitial); // the test's ad arrives instead
            int shownBefore = interstitial.shown;
            tile.performClick();
            assertEquals("tap " + tap, tap % 3 == 0 ? shownBefore + 1 : shownBefore, interstitial.shown);
            // The screen opens on every tap. When an ad shows, TestInterstitial's immediate
            // dismissal happens inside the click, so the started screen is already recorded here.
            assertEquals(DigitalSpeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(2, interstitial.shown);
    }

    @Test
    public void mapScreensRequestBanners() {
        for (Class<? extends Activity> screen : MAP_SCREENS) {
            // Each map screen is built on its own and must have sent a banner request during
            // setup.
            Activity a = Robolectric.buildActivity(screen).setup().get();
            AdView banner = a.findViewById(R.id.adView);
            assertNotNull(screen.getSimpleName(), banner.getLastRequest());
            assertEquals(View.VISIBLE, a.findViewById(R.id.adlayout).getVisibility());
            // Once the queued load has finished with no fill, the banner is hidden.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("no fill: banner stays hidden", View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void paidUsersMakeNoAdRequest() {
        prefs.setAppUserType(Const.PaidUser);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three taps would include an interstitial step for a free user, yet no request is
        // recorded.
        for (int tap = 0; tap < 3; tap++) main.findViewById(R.id.digimeterLayoutOne).performClick();
        assertNull(AdLoader.lastRequested);
        assertNull(InterstitialAd.lastLoadCallback);
        assertEquals(View.GONE, main.findViewById(R.id.adLayout).getVisibility());
        for (Class<? extends Activity> screen : MAP_SCREENS) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertNull(screen.getSimpleName(), ((AdView) a.findViewById(R.id.adView)).getLastRequest());
        }
    }

    @Test
    public void lockedTextColourOpensSubscriptionForFreeUsersOnly() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A free user tapping the locked text colour is sent to the subscription screen.
        settings.findViewById(R.id.fontTextColor).performClick();
        assertEquals(RemoveAdBySubscriptionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        prefs.setAppUserType(Const.PaidUser);
        // A new screen is built after the switch, and for a paid user the same tap starts no
        // screen.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.fontTextColor).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void templateViewShowsTheAdsPartsAndHidesMissingOnes() {
        TemplateView template = new TemplateView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Drawable icon = new ColorDrawable();
        // The first ad has every part, so the body, the call to action and the exact icon drawable
        // are shown.
        template.setNativeAd(ad("Car wash", "Open now", "Visit", icon));
        assertEquals("Open now", text(template, R.id.native_ad_body));
        assertEquals("Visit", text(template, R.id.native_ad_call_to_action));
        assertSame(icon, ((android.widget.ImageView) template.findViewById(R.id.native_ad_icon)).getDrawable());
        // The second ad, set on the same view, lacks a body and an icon: both are hidden and the
        // headline is replaced.
        template.setNativeAd(ad("Tyres", null, "Buy", null));
        assertEquals("Tyres", text(template, R.id.native_ad_headline));
        assertEquals(View.GONE, template.findViewById(R.id.native_ad_body).getVisibility());
        assertEquals(View.GONE, template.findViewById(R.id.native_ad_icon).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static NativeAd ad(String headline, String body, String callToAction, Drawable icon) {
        // Each getter returns the captured value. A null icon makes getIcon return null rather
        // than an Image without a drawable; TemplateView treats both cases the same way.
        return new NativeAd() {
            @Override public String getHeadline() { return headline; }
            @Override public String getBody() { return body; }
            @Override public String getCallToAction() { return callToAction; }
            @Override public Image getIcon() {
                return icon == null ? null : new Image() {
                    @Override public Drawable getDrawable() { return icon; }
                };
            }
        };
    }

    /** An interstitial of the test's own: shown, then closed by the user at once. */
    static class TestInterstitial extends InterstitialAd {
        FullScreenContentCallback callback;
        int shown;

        /**
         * The app's callback must be set before show, because show calls it directly.
         */
        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
        @Override public void show(Activity activity) {
            // The count goes up, then shown and dismissed are reported at once, so the test sees
            // both the show and the app's reaction to a closed ad within the same tap.
            shown++;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
