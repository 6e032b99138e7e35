/*
 * Feeds GPS fixes through the shadow LocationManager and sensor readings through the shadow
 * SensorManager, then reads the speed screens' views, notifications, preferences and the static
 * state of GpsService and Singleton. setUp grants location permission, enables the GPS provider
 * and clears the inclinometer flag before each test; startGps() builds GpsService and clears its
 * trip totals, and fix() sends a location two seconds after the previous one and runs the main
 * looper. Trip totals and Singleton flags are static, so each test sets the ones it depends on
 * instead of trusting what an earlier test left.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.speed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.DigitalSpeedActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.SettingActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.SpeedTextOnlyActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.NetworkBaseGpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.ServiceSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** GPS fixes and sensor readings driven through Robolectric's LocationManager and SensorManager. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTrackingTest {

    private Application app;
    private SharedPrefs prefs;
    private LocationManager locationManager;
    private NotificationManager notifications;
    /**
     * Set by startGps() and destroyed in tearDown, so a test that starts GpsService leaves no live
     * instance behind.
     */
    private ServiceController<GpsService> gps;
    /**
     * Milliseconds of the last fix; each fix() adds 2000, so consecutive fixes are always 2 s
     * apart.
     */
    private long fixTime = 1_000_000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPrefs(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        notifications = app.getSystemService(NotificationManager.class);
        // Robolectric's player only needs to be told how long the asset plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The inclinometer flag lives in the Singleton, so it is cleared here and in tearDown
        // rather than left as the previous test set it.
        Singleton.getInstance().setInclinometer(false);
    }

    @After
    public void tearDown() {
        Singleton.getInstance().setInclinometer(false);
        // gps stays null in tests that never call startGps().
        if (gps != null) {
            gps.destroy();
        }
    }

    /** GpsService started as the screens start it, without the previous test's trip. */
    private void startGps() {
        gps = Robolectric.buildService(GpsService.class).create();
        // Cleared after create() and before the first start command so the previous test's maximum
        // and average do not carry over.
        GpsService.clearTracking();
        gps.startCommand(0, 1);
    }

    /** A GPS fix on the meridian, `north` degrees from the equator, moving at metres per second. */
    private void fix(double north, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(north);
        location.setLongitude(0);
        location.setSpeed(metresPerSecond);
        // Pre-increment: the first fix gets 1,002,000 ms; elapsed realtime is the same instant in
        // nanoseconds.
        location.setTime(fixTime += 2000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        // The shadow hands the fix to the registered listeners; idle() then runs what they posted
        // to the main looper.
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /** Lets a frame pass too: the main screen's layout holds back other messages until one does. */
    private static void idle() {
        // Moves the looper clock 100 ms forward and runs everything due by then, not only what is
        // due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Pops every started-service intent Robolectric has recorded, so each call returns only
        // the starts since the previous call; a call whose result is ignored just empties the
        // record.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static MediaPlayer beep() {
        // Reads GpsService's static MediaPlayer field m by reflection, so the alarm test can ask
        // whether it is playing.
        return ReflectionHelpers.getStaticField(GpsService.class, "m");
    }

    @Test
    public void digitalMeterShowsFixesInChosenUnits() throws Exception {
        prefs.setSpeedUnit(Singleton.MPH);
        prefs.setCoveredDistanceSpeedUnit(Singleton.Miles);
        DigitalSpeedActivity screen = Robolectric.buildActivity(DigitalSpeedActivity.class).setup().get();
        // Opening the screen only records a start of GpsService; startGps() builds the service
        // itself, since Robolectric does not run started services.
        assertTrue(startedServices().contains(GpsService.class.getName()));
        assertTrue(Singleton.getInstance().isShowTracking());
        startGps();

        fix(0, 10f);
        // 0.03 degree of latitude is about 3.34 km, 3.34 / 1.609 ≈ 2.07, shown as 2.1 Miles; 20
        // m/s is 72 km/h or about 44.7 mph, shown as 45.
        fix(0.03, 20f);   // 3.3 km further north

        assertEquals("45", text(screen, R.id.speedTextView));   // 20 m/s
        assertEquals("MPH", text(screen, R.id.speedUnitTextView));
        assertEquals("45 MPH", text(screen, R.id.maxSpeedTextView));
        assertEquals("34 MPH", text(screen, R.id.avgSpeedTextView));   // mean of the maxima 22.4 and 44.8
        assertEquals("2.1 Miles", text(screen, R.id.distanceTextView));
        // GpsService's clock ticks in real time; the screen shows it every second.
        Thread.sleep(2100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("00:00:00", text(screen, R.id.durationTextView));
        // The screen shows the same string GpsService keeps in totalTimeResult.
        assertEquals(GpsService.totalTimeResult, text(screen, R.id.durationTextView));
    }

    @Test
    public void largeMeterShowsLiveSpeedInChosenFontAndColour() {
        prefs.setFont(2);
        prefs.setColor(Color.YELLOW);
        SpeedTextOnlyActivity screen = Robolectric.buildActivity(SpeedTextOnlyActivity.class).setup().get();
        startGps();

        // 25 m/s × 3.6 = 90 km/h, shown in the default KMPH unit.
        fix(0, 25f);

        TextView speed = screen.findViewById(R.id.speedTextView);
        assertEquals("90", speed.getText().toString());
        assertEquals("KMPH", text(screen, R.id.speedUnitTextView));
        assertEquals(Color.YELLOW, speed.getCurrentTextColor());
        // assertSame: the speed view uses the very Typeface object at index 2 of the screen's font
        // list.
        assertSame(screen.fontsList.get(2), speed.getTypeface());
    }

    @Test
    public void inclinometerShowsTiltAnglesFlaggedPastTheirLimits() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before the screen and the sensor service are built, so they
        // already exist when those start.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Singleton.getInstance().setInclinometer(true);
        ActivityController<DigitalSpeedActivity> controller = Robolectric.buildActivity(DigitalSpeedActivity.class).setup();
        DigitalSpeedActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inclinometerLayout).getVisibility());
        assertTrue(startedServices().contains(ServiceSensor.class.getName()));
        // Robolectric only records the start the screen asked for, so the service is created here
        // and sensor listeners exist when the readings are sent.
        ServiceController<ServiceSensor> sensorService = Robolectric.buildService(ServiceSensor.class).create();

        // An upright phone rolled 40 degrees to the side and leaned 10 degrees back; both limits are 35.
        double side = Math.toRadians(40), back = Math.toRadians(10), g = 9.81;
        // With g = 9.81 the vector is about (-6.21, 7.40, -1.70) m/s²: the roll moves gravity from
        // y into -x and the lean back adds a -z part.
        float[] gravity = {(float) (-g * Math.sin(side) * Math.cos(back)),
                (float) (g * Math.cos(side) * Math.cos(back)), (float) (-g * Math.sin(back))};
        for (int i = 0; i < 45; i++) {   // enough readings to fill the service's smoothing filter
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 5, -40}).build());
        }
        // Runs anything posted to the main looper before the angle views are read.
        shadowOf(getMainLooper()).idle();

        TextView sideAngle = screen.findViewById(R.id.sideAngleTextView);
        TextView backAngle = screen.findViewById(R.id.backAngleTextView);
        assertEquals("40°", sideAngle.getText().toString());
        // 40 is past its 35 limit and shows red; 10 is within it and stays white.
        assertEquals(Color.RED, sideAngle.getCurrentTextColor());
        assertEquals("10°", backAngle.getText().toString());
        assertEquals(Color.WHITE, backAngle.getCurrentTextColor());

        controller.pause().stop().destroy();
        // Destroying the screen records a stop of ServiceSensor; the service built above is then
        // destroyed by hand.
        assertEquals(ServiceSensor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sensorService.destroy();
    }

    @Test
    public void speedAlarmBeepsOverTheLimitInItsOwnUnit() {
        prefs.setSpeedAlarm(true);
        prefs.setSpeedLimit(60);
        prefs.setSpeedLimitUnit(Singleton.MPH);
        startGps();

        fix(0, 25f);   // 90 km/h on screen but 56 mph: under the limit
        assertFalse(beep().isPlaying());
        assertNull(shadowOf(notifications).getNotification(1));

        fix(0.001, 30f);   // 67 mph
        assertTrue(beep().isPlaying());
        // Crossing the limit posts notification 1, whose tap intent opens SettingActivity.
        Notification alarm = shadowOf(notifications).getNotification(1);
        Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());

        fix(0.002, 10f);   // 22 mph
        assertFalse(beep().isPlaying());

        // Launching SettingActivity with the tap intent brings up the turn-off question at once.
        Robolectric.buildActivity(SettingActivity.class, tap).setup();
        AlertDialog turnOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.doYouWantToTurnOffSpeedAlarm), shadowOf(turnOff).getMessage().toString());
        // Settings already open: the tap reaches it as a new intent
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SettingActivity.class).setup().newIntent(tap);
        turnOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.doYouWantToTurnOffSpeedAlarm), shadowOf(turnOff).getMessage().toString());
        // Accepting turns the alarm off both in the stored preference and in the Singleton flag.
        turnOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs.isSpeedAlarmActive());
        assertFalse(Singleton.getInstance().isSpeedAlaramEnable());
    }

    @Test
    public void trackingNotificationShowsSpeedAndDistance() {
        prefs.setSpeedAlarm(false);
        prefs.setSpeedInNotification(false);
        Singleton.getInstance().setShowSpeedInNotification(false);   // as the app holds it once switched off
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drains the starts recorded while the screen opened, so the later check sees only the
        // toggle's own start.
        startedServices();
        // The toggle starts off here; one click turns it on, stores it and starts GpsService
        // exactly once.
        settings.findViewById(R.id.notificationToggle).performClick();
        assertTrue(prefs.isSpeedInNotification());
        assertEquals(Collections.singletonList(GpsService.class.getName()), startedServices());

        startGps();
        Notification running = shadowOf(notifications).getNotification(501);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        fix(0, 10f);
        fix(0.03, 10f);
        fix(0.06, 10f);   // the text carries the distance up to the fix before
        Notification updated = shadowOf(notifications).getNotification(501);
        // Each 0.03 degree step is about 3.34 km and 10 m/s is 36 km/h; after three fixes the text
        // shows one step, 3.3 KM, with two spaces before Distance.
        assertEquals("36 KMPH  Distance 3.3 KM", updated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void refusedLocationKeepsNotificationAndAlarmSwitchesOff() {
        // With location permission refused, switching either toggle on must not stick.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs.setSpeedInNotification(false);
        prefs.setSpeedAlarm(false);
        Singleton.getInstance().setShowSpeedInNotification(false);
        Singleton.getInstance().setSpeedAlaramEnable(false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.notificationToggle).performClick();
        settings.findViewById(R.id.speedAlaramToggle).performClick();
        // Pass 0 checks the screen that was clicked; pass 1 builds a new one, so the off state
        // must also be what was stored.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                settings = Robolectric.buildActivity(SettingActivity.class).setup().get();   // reopened
            }
            assertFalse(((Checkable) settings.findViewById(R.id.notificationToggle)).isChecked());
            assertFalse(((Checkable) settings.findViewById(R.id.speedAlaramToggle)).isChecked());
            assertFalse(prefs.isSpeedInNotification());
            assertFalse(prefs.isSpeedAlarmActive());
            assertFalse(Singleton.getInstance().isShowSpeedInNotification());
            assertFalse(Singleton.getInstance().isSpeedAlaramEnable());
        }
        // No service start was recorded at all while permission was refused.
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void networkServiceRunsUntilTheFirstGpsFix() {
        ShadowChoreographer.setPaused(true);   // the main screen's rating star pulses for ever
        startGps();
        // startGps() ran first so GpsService exists; startedServices() then drops the starts the
        // main screen recorded.
        Robolectric.buildActivity(MainActivity.class).setup();
        startedServices();

        // A connectivity broadcast leads to a recorded start of NetworkBaseGpsService.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(startedServices().contains(NetworkBaseGpsService.class.getName()));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NetworkBaseGpsService.class);
        // The ActivityManager shadow now lists NetworkBaseGpsService as running; the first GPS fix
        // then leads to a recorded stop of it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        fix(0, 5f);
        assertEquals(NetworkBaseGpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void networkServiceLeavesNoListenerOnceStopped() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<NetworkBaseGpsService> network = Robolectric.buildService(NetworkBaseGpsService.class).create();
        // Two start commands on one instance leave a single network listener, and destroy removes
        // it.
        network.startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        network.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void clearedTripStartsItsMaximumAndAverageAfresh() {
        startGps();
        fix(0, 30f);
        GpsService.clearTracking();   // as the screens' reset does
        fix(0.001, 10f);
        // The 30 m/s fix (108 km/h) is forgotten; only the 10 m/s fix counts, 10 × 3.6 = 36 km/h
        // for both maximum and average.
        assertEquals(36, GpsService.maxSpeed, 0.01);
        assertEquals(36, GpsService.avgSpeed, 0.01);
    }

    @Test
    public void gpsTurnedOnWhileAppClosedPostsNotificationUntilAppOpens() {
        // Settings.Secure.isLocationProviderEnabled asks the system location service, which the host
        // lacks: this one answers from the shadow LocationManager.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
                (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(), new Class<?>[]{ILocationManager.class},
                        (proxy, method, args) -> method.getName().equals("isProviderEnabledForUser")
                                ? locationManager.isProviderEnabled((String) args[0]) : null));
        // With the app marked closed, switching GPS on posts a notification under the id the
        // Singleton hands out; switching it off posts nothing.
        Singleton.getInstance().setAppOpen(false);
        int id = Singleton.getInstance().getAppNotificationID();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Runs whatever the provider change posted to the main looper before the notification is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(id));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(getMainLooper()).idle();
        Notification gpsOn = shadowOf(notifications).getNotification(id);
        assertNotNull(gpsOn);
        assertEquals(MainActivity.class.getName(), shadowOf(gpsOn.contentIntent).getSavedIntent().getComponent().getClassName());

        ShadowChoreographer.setPaused(true);
        // Only create() runs here; creating MainActivity is enough to remove the notification.
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        prefs.setAppUserType(Const.PaidUser);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[]{R.id.notificationToggle, R.id.speedAlaramToggle, R.id.startSoundToggle}) {
            settings.findViewById(id).performClick();   // all three start on
        }
        // speed_spinner sets the speed limit unit and speed_unit_spinner the displayed speed unit,
        // as the asserts below show; the ids do not follow the preference names.
        selectItem(settings, R.id.speed_spinner, Singleton.MPH);
        selectItem(settings, R.id.speed_unit_spinner, Singleton.KNOT);
        selectItem(settings, R.id.coveredDistanceSpeedSnitSpinner, Singleton.Miles);
        selectItem(settings, R.id.speed_limit_spinner, "80");
        assertFalse(prefs.isSpeedInNotification());
        assertFalse(prefs.isSpeedAlarmActive());
        assertFalse(prefs.isStartAppSound());
        assertEquals(Singleton.MPH, prefs.getSpeedLimitUnit());
        assertEquals(Singleton.KNOT, prefs.getSpeedUnit());
        assertEquals(Singleton.Miles, prefs.getCoveredDistanceSpeedUnit());
        assertEquals(80, prefs.getSpeedLimit());

        // A newly built screen reads the stored values back, so the toggles show off and the
        // spinners show KNOT and 80.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Checkable) reopened.findViewById(R.id.notificationToggle)).isChecked());
        assertFalse(((Checkable) reopened.findViewById(R.id.speedAlaramToggle)).isChecked());
        assertFalse(((Checkable) reopened.findViewById(R.id.startSoundToggle)).isChecked());
        assertEquals(Singleton.KNOT, ((Spinner) reopened.findViewById(R.id.speed_unit_spinner)).getSelectedItem().toString());
        assertEquals("80", ((Spinner) reopened.findViewById(R.id.speed_limit_spinner)).getSelectedItem().toString());

        reopened.findViewById(R.id.textFont).performClick();
        GridView fonts = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view);
        // Picking grid position 2 stores font index 2; the colour grid below stores the colour at
        // its position 1.
        fonts.performItemClick(fonts.getAdapter().getView(2, null, fonts), 2, 2);
        assertEquals(2, prefs.getFont());

        reopened.findViewById(R.id.fontTextColor).performClick();
        // This dialog's content view is the swatch grid itself, reached through the shadow rather
        // than by id.
        GridView swatches = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        swatches.performItemClick(swatches.getAdapter().getView(1, null, swatches), 1, 1);
        assertEquals(Color.parseColor("#F44336"), prefs.getColor());
    }

    /**
     * Selects by comparing each item's toString; with duplicates the last match wins, and with no
     * match nothing changes and nothing fails. idle() then runs anything the selection posted to
     * the main looper, so the preference is written before the caller checks it.
     */
    private static void selectItem(SettingActivity settings, int spinnerId, String item) {
        Spinner spinner = settings.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
