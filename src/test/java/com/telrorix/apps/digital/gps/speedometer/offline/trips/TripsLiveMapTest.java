/*
 * Runs GpsService and MapActivity together under Robolectric, feeding simulated GPS fixes through
 * the shadow LocationManager and checking the stats the activity shows once the service has
 * handled them. The Google map is a GoogleMap built over a proxy delegate that records method
 * names and collects marker positions. The test then resets through the reload menu item. It
 * checks that both the screen and GpsService's static trip state are cleared, and that the next
 * fix starts a fresh trip. Static state shared by the service, the activity and the Singleton is
 * restored in the finally block so later tests aren't affected.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MapActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The live map screen: GpsService's broadcast fills its stats, and reset clears the trip. */
@RunWith(RobolectricTestRunner.class)
public class TripsLiveMapTest {

    private static String text(MapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Simulates one fix at the given latitude on a fixed longitude, with 5 m accuracy and current
     * timestamps. It then advances the main looper by one second, so the work the fix queues on
     * the main thread, up to the screen update, runs before the caller checks anything.
     */
    private static void fix(LocationManager lm, double lat, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(73.03);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsLiveStatsFromBroadcastAndResets() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs prefs = new SharedPrefs(app);
        prefs.setSpeedAlarm(false);
        // Any MediaPlayer data source reports a 100 ms duration with no preparation delay, so a
        // player prepared during the run gets media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Tracking is switched on before the service starts, because the stats checked below
        // depend on fixes being recorded.
        Singleton.getInstance().setShowTracking(true);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        // GpsService keeps its trip in static fields, so anything left by an earlier test is
        // cleared first.
        GpsService.clearTracking();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = controller.get();
        // Reload must still clear the trip and show the toast while MapActivity.map has not been
        // set.
        shadowOf(a).clickMenuItem(R.id.reload);   // before the map is ready
        assertEquals(a.getString(R.string.trackingCleared), ShadowToast.getTextOfLatestToast());
        // No map renders here: the ready map is one whose delegate records the calls and, as
        // Google's renderer does, refuses a marker with no position.
        List<String> mapCalls = new ArrayList<>();
        List<LatLng> markers = new ArrayList<>();
        // Delegate methods that return boolean get false, because a null there could not be
        // unboxed. addMarker gets a proxy back, so its caller receives a non-null result.
        InvocationHandler recorder = (proxy, method, args) -> {
            mapCalls.add(method.getName());
            if (method.getName().equals("addMarker")) {
                LatLng at = ((MarkerOptions) args[0]).getPosition();
                if (at == null) throw new IllegalArgumentException("no position in marker options");
                markers.add(at);
                return Proxy.newProxyInstance(zzx.class.getClassLoader(), new Class<?>[]{zzx.class}, (p, m, x) -> null);
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        };
        // Set directly as the static map the activity draws on.
        MapActivity.map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, recorder));
        try {
            fix(lm, 33.980, 10);                   // 36 km/h
            // 10 m/s × 3.6 = 36 km/h. After one fix, max and average both equal that reading, and
            // no distance has been covered yet.
            assertEquals("36\nKMPH", text(a, R.id.speedTextView));
            assertEquals("36 KMPH", text(a, R.id.maxSpeedTextView));
            assertEquals("36 KMPH", text(a, R.id.avgSpeedTextView));
            assertEquals("Distance 0 KM", text(a, R.id.distanceTextView));
            // The first fix places exactly one marker, at its own position.
            assertEquals(Collections.singletonList(new LatLng(33.980, 73.03)), markers);
            fix(lm, 33.990, 20);                   // 72 km/h, 1.1 km further
            assertEquals("72\nKMPH", text(a, R.id.speedTextView));
            assertEquals("72 KMPH", text(a, R.id.maxSpeedTextView));
            // The average of the two readings: (36 + 72) / 2 = 54.
            assertEquals("54 KMPH", text(a, R.id.avgSpeedTextView));
            // 0.01° of latitude is about 1.11 km, which is shown to one decimal.
            assertEquals("Distance 1.1 KM", text(a, R.id.distanceTextView));

            shadowOf(a).clickMenuItem(R.id.nightMode);
            shadowOf(a).clickMenuItem(R.id.reload);
            // Night mode must reach the map as a style change, and reload must reach it as a
            // clear.
            assertTrue(mapCalls.contains("setMapStyle") && mapCalls.contains("clear"));
            assertEquals("0 KMPH", text(a, R.id.maxSpeedTextView));
            assertEquals("0 KM", text(a, R.id.distanceTextView));
            // Reset empties GpsService's static point list as well as the screen.
            assertTrue(GpsService.mLocationArrayList.isEmpty());
            assertEquals(a.getString(R.string.trackingCleared), ShadowToast.getTextOfLatestToast());
            // Reset leaves tracking switched on, so fixes keep being recorded.
            assertTrue(Singleton.getInstance().isShowTracking());

            // The next fix starts a new trip: its max and average are its own.
            fix(lm, 33.991, 5);                    // 18 km/h
            // 5 m/s × 3.6 = 18. If the old 72 maximum or the earlier readings had survived the
            // reset, these values would differ.
            assertEquals("18 KMPH", text(a, R.id.maxSpeedTextView));
            assertEquals("18 KMPH", text(a, R.id.avgSpeedTextView));
        } finally {
            // Statics outlive the test, so the map, the activity, the service and the tracking
            // flag are all undone even when an assertion fails.
            MapActivity.map = null;
            controller.pause().stop().destroy();
            service.destroy();
            Singleton.getInstance().setShowTracking(false);
        }
    }
}
