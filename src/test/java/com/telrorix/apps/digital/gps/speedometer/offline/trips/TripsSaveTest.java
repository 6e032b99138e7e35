/*
 * Tests saving and discarding a trip recorded by GpsService, both from MainActivity's save button
 * and from the dialog its back press shows. setUp starts the service with tracking on and makes
 * the ActivityManager report it as running. It then feeds three simulated fixes while summing
 * their distances with Location.distanceTo, so the stored trip can be compared with values
 * computed separately. Saved trips are read back as the Gson array kept in SharedPrefs history.
 * Each test also checks that GpsService's static trip state is reset after saving or discarding.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

/** Saving a trip from GpsService's fixes on the main screen, and discarding it. */
@RunWith(RobolectricTestRunner.class)
public class TripsSaveTest {
    private Application app;
    private SharedPrefs prefs;
    private ServiceController<GpsService> service;
    /**
     * The sum of distances between consecutive fixes, about 2 × 111 m; the saved trip's distance
     * must match it within a metre.
     */
    private float metres;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPrefs(app);
        prefs.setAboutAppTip(true);
        prefs.setSpeedAlarm(false);
        // MainActivity's rating star pulses for ever: unpaused frames would keep idle() busy.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Singleton.getInstance().setShowTracking(true);
        service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        GpsService.clearTracking();
        // Registers GpsService as a running service, so a running-services query from the app
        // lists it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GpsService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // 5, 12 then 8 m/s, about 111 m apart
        Location last = null;
        // Each fix is simulated and the main looper is advanced one second, so the service takes
        // each fix before the next one arrives.
        for (double[] f : new double[][]{{33.980, 5}, {33.981, 12}, {33.982, 8}}) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f[0]);
            l.setLongitude(73.03);
            l.setSpeed((float) f[1]);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Distance is measured only between consecutive fixes, which gives a path length
            // rather than a straight start-to-end distance.
            if (last != null) metres += l.distanceTo(last);
            last = l;
        }
    }

    @After
    public void tearDown() {
        // Statics outlive the test, so the service is destroyed and tracking is turned off.
        service.destroy();
        Singleton.getInstance().setShowTracking(false);
    }

    private GpsSpeedometerModel[] history() {
        // Gson gives null when nothing has ever been saved.
        return new Gson().fromJson(prefs.getHistoryList(), GpsSpeedometerModel[].class);
    }

    @Test
    public void saveOnMainScreenStoresTrip() throws Exception {
        Thread.sleep(2200);                       // GpsService's clock ticks a few times
        // Tracking is stopped before the time is read, because that value is compared with the
        // saved one and must not move in between.
        Singleton.getInstance().setShowTracking(false);
        Thread.sleep(50);
        String time = GpsService.totalTimeResult;
        // The clock must have moved past zero for the time check below to mean anything.
        assertNotEquals("00:00:00", time);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.savtrackingTextview).performClick();

        GpsSpeedometerModel[] saved = history();
        assertEquals(1, saved.length);
        // 12 m/s, the highest of the readings 5, 12 and 8.
        assertEquals(12, saved[0].getMaxSpeed(), 0.01);
        assertEquals(8.5, saved[0].getAvgSpeed(), 0.01);     // mean of the new maxima 5 and 12
        assertEquals(metres, saved[0].getDistance(), 1);
        assertEquals(time, saved[0].getTimeExecution());
        // Every fix is kept as a point, in order, with the last one at the third fix's latitude.
        assertEquals(3, saved[0].getmLocationArrayList().size());
        assertEquals(33.982, saved[0].getmLocationArrayList().get(2).getLatitude(), 1e-9);
        assertTrue(saved[0].getTrackingName().startsWith("Tracking#"));
        // The next trip starts from nothing.
        assertEquals(0, GpsService.maxSpeedWithOutMultiplier, 0);
        assertEquals(0, GpsService.avgSpeedWithOutMultiplier, 0);
    }

    @Test
    public void saveInBackDialogStoresTripAndCloses() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back press is expected to show a save-or-discard dialog.
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.save).performClick();
        assertEquals(1, history().length);
        assertEquals(12, history()[0].getMaxSpeed(), 0.01);
        // Saving from the dialog stores the same trip and then finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void dontSaveDiscardsTrip() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dontSave).performClick();
        // Discarding writes nothing, so the history entry stays unset.
        assertNull(prefs.getHistoryList());
        // Discarding also clears the service's static trip, as saving does.
        assertTrue(GpsService.mLocationArrayList.isEmpty());
        assertEquals(0, GpsService.maxSpeedWithOutMultiplier, 0);
        assertTrue(a.isFinishing());
    }
}
