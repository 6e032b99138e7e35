/*
 * Runs as a started foreground service that takes fixes from the GPS provider and turns each one
 * into speed, maximum, average, trip distance and elapsed time, kept mostly in static fields that
 * other classes read and clearTracking resets. onCreate prepares the lists, the one-second timer
 * thread, the beep player and the foreground notification. onStartCommand registers the listener.
 * Each fix then flows through onLocationChanged, updateUI and FindDistance, and the results go out
 * as the ongoing notification text, a broadcast intent, a needle angle in the singleton, markers
 * and a route on MapActivity's map, and a speed alarm with sound when the limit is reached.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MapActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.SettingActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;
import com.telrorix.apps.digital.gps.speedometer.offline.model.TrackingLocation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class  GpsService extends Service {

    NotificationCompat.Builder speedBuilder;
    NotificationCompat.Builder alarmSpeedBuilder;
    NotificationManager speedNM;
    NotificationManager alarmSpeedNM;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;
    Singleton singleton;
    GPSTracker gpsTrackerListener;
    SharedPrefs prefs;
    boolean isGPSProviderEnabled = false;
    boolean isNetWorkProviderEnabled = false;
    protected LocationManager locationManager;
    MarkerOptions end;
    /**
     * Holds the fix's raw speed in m/s until updateUI multiplies it in place into the display
     * unit; drawRoute runs after updateUI, so it reads the scaled value.
     */
    double speed;
    /**
     * Sum of each new display-unit maximum; avgSpeed is this sum divided by counter, so the
     * "average" is the mean of successive record maxima rather than of all readings.
     */
    static double totalMaxSpeed;
    static double totalMaxSpeedWithOutMultiplier;
    /**
     * Loop condition of the timer thread; onDestroy clears it so the thread exits after its
     * current one-second sleep.
     */
    boolean isServiceRuning = true;
    /**
     * Last formatted distance; updateUI builds the notification text before FindDistance runs, so
     * the notification shows the distance as of the previous fix.
     */
    public static String coveredDistance = "0";
    /**
     * Becomes true once the alarm notification has been built; later over-limit fixes only re-post
     * that same notification.
     */
    boolean isAlaramSpeedBuilderSet = false;
    String coverdDistance = "0 M";
    /**
     * These keep their last values when speed drops to 0.8 or below, so the broadcast still
     * carries the previous maximum and average.
     */
    private String st_maxSpeed = "0";
    private String st_avgSpeed = "0";
    private String st_Speed = "";
    Intent boardCastIntent;
    LocalBroadcastManager broadcaster;
    public static float distanceInMeter;
    /**
     * Previous fix used by FindDistance; null at trip start, so the first fix is copied in and
     * contributes 0 m.
     */
    public static Location lastlocation;
    /**
     * Route points, filled only while tracking is shown; mLocationArrayList below gets an entry
     * for every fix.
     */
    public static ArrayList<LatLng> mArrayList;
    public static ArrayList<TrackingLocation> mLocationArrayList;
    public static double maxSpeed, speedWithOutMultiplier, maxSpeedWithOutMultiplier;
    public static double avgSpeed, avgSpeedWithOutMultiplier;
    /**
     * Counts how many times the raw maximum rose; it is incremented only in updateUI's raw branch
     * and also divides the display-unit average.
     */
    public static double counter;
    public static String totalTimeResult = "00:00:00";
    /**
     * Elapsed tracking time in milliseconds, advanced by 1000 on each timer tick while tracking is
     * shown.
     */
    public static long TotalTime;
    /**
     * The same id is passed to startForeground and to updateNotification, so text updates replace
     * the foreground notification in place.
     */
    int notificationId = 501;
    String channelId = "channel-01";
    String channelName = "DigitalGpsNotification";

    public GpsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(GpsService.this);
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Fresh lists on every service creation replace any left in the static fields from an
        // earlier run; clearTracking needs these to exist.
        mArrayList = new ArrayList<>();
        mLocationArrayList = new ArrayList<>();
        end = new MarkerOptions();
        singleton.setShowSpeedInNotification(prefs.isSpeedInNotification());
        singleton.setSpeedAlaramEnable(prefs.isSpeedAlarmActive());
        // The timer thread reads singleton, so singleton must be assigned before this call.
        startCounting();
        initiPlayBeep();
        showNotification();
        // Created before onStartCommand registers the listener, so UpdateBoradCastIntent always
        // finds it non-null.
        boardCastIntent = new Intent(singleton.getGPS_SPEED_BROADCAST_ACTION());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called on every start request, which rebuilds mBuilder and re-posts the foreground
        // notification.
        showNotification();
        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetWorkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSProviderEnabled) {

            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            // Each start request creates a new listener; gpsTrackerListener keeps only the latest,
            // and that is the one onDestroy removes.
            gpsTrackerListener = new GPSTracker();
            // A minimum interval of 5 ms and a minimum movement of 1 m between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 1, gpsTrackerListener);
            Utility.logCatMsg("GPS Provider.. GPS is ON");
        }

        // Not recreated by the system if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
                stopSelf();
            } catch (Exception e) {
                Utility.logCatMsg("error " + e.getMessage());
            }
            // Stops the timer thread's loop.
            isServiceRuning = false;
            prefs.setOnDestroyCounter(prefs.getOnDestroyCounter() + 1);
            Utility.logCatMsg("Service onDestroy");

            // The static player is stopped if it is playing at this moment, and released in any case.
            if (m.isPlaying()) {
                m.stop();
            }
            m.release();

            if (speedNM != null) {
                speedNM.cancelAll();
            }

            if (alarmSpeedNM != null) {
                alarmSpeedNM.cancelAll();
            }

            // The guard covers the case where GPS was off at start and no listener was registered.
            if (gpsTrackerListener != null) {
                locationManager.removeUpdates(gpsTrackerListener);
            }
        } catch (IllegalStateException e) {
            Utility.logCatMsg("Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives GPS fixes and drives all the per-fix work; the status and provider callbacks do
     * nothing.
     */
    class GPSTracker implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {


            // Once a GPS fix arrives, the network-based service is stopped, so only one location
            // service remains running.
            if (Utility.isMyServiceRunning(getApplicationContext(), NetworkBaseGpsService.class)) {
                stopService(new Intent(getApplicationContext(), NetworkBaseGpsService.class));
            }
            singleton.setSnakebarDisplay(true);
            // Seeds the previous location so FindDistance adds distanceTo(itself) = 0 for the
            // first fix.
            if (lastlocation == null) {
                lastlocation = location;
            }

            speed = location.getSpeed();

            updateUI(location);

            if (singleton.isShowTracking()) {

                LatLng latLngOrg = new LatLng(location.getLatitude(), location.getLongitude());
                mArrayList.add(latLngOrg);

                if (MapActivity.map != null) {
                    // The route is drawn only from the third tracked point on, so drawRoute's own
                    // size > 1 check always passes here.
                    if (mArrayList.size() > 2) {
                        // draw route
                        drawRoute(mArrayList);
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Runs once per fix. It updates the raw and scaled maxima and averages, drives the speed
     * alarm, and scales speed to the display unit. It then refreshes the notification, distance,
     * stored track, map marker, broadcast and needle angle.
     */
    private void updateUI(Location location) {
        // This default of 3.6 (km/h) applies if the unit string matches none of the cases below.
        float multiplier = 3.6f;
        speedWithOutMultiplier = speed;
        // Example: raw speeds of 5, 10 and 8 m/s update the maximum at 5 (sum 5, counter 1,
        // average 5) and at 10 (sum 15, counter 2, average 7.5); 8 changes nothing.
        if (speedWithOutMultiplier > maxSpeedWithOutMultiplier) {
            maxSpeedWithOutMultiplier = speedWithOutMultiplier;
            totalMaxSpeedWithOutMultiplier = totalMaxSpeedWithOutMultiplier + speedWithOutMultiplier;
            avgSpeedWithOutMultiplier = totalMaxSpeedWithOutMultiplier / ++counter;
        }

        // The multipliers convert m/s to km/h (3.6), mph (2.24) or knots (1.943856).
        switch (prefs.getSpeedUnit()) {

            case "KMPH":
                multiplier = 3.6f;
                break;

            case "MPH":
                multiplier = 2.24f;
                break;

            case "KNOT":
                multiplier = 1.943856f;
                break;
        }
        float speedLimit = prefs.getSpeedLimit();
        // The alarm compares speed in the limit's own unit, which can differ from the display
        // unit; for example, 20 m/s with a 70 KMPH limit gives 72, which is at least 70, so the
        // beep starts.
        double speedInAlarm = speed;

        if (singleton.isSpeedAlaramEnable()) {
            if (prefs.getSpeedLimitUnit().equals(singleton.KMPH)) {
                speedInAlarm = speedInAlarm * 3.6f;
            } else if (prefs.getSpeedLimitUnit().equals(singleton.MPH)) {
                speedInAlarm = speedInAlarm * 2.24f;
            } else if (prefs.getSpeedLimitUnit().equals(singleton.KNOT)) {
                speedInAlarm = speedInAlarm * 1.943856f;
            }

            if (speedInAlarm >= speedLimit) {
                if (isAlaramSpeedBuilderSet) {
                    updateAlarmSpeedNotification();
                } else {
                    showSpeedAlarmAlertNotification();
                }
                playBeep();
                singleton.setAlarmBep(true);
            } else {
                stopBeep();
                singleton.setAlarmBep(false);
            }
        } else {
            // When the alarm is disabled, a beep still playing from before is stopped and the flag
            // cleared.
            if (m != null) {
                if (m.isPlaying()) {
                    stopBeep();
                }
                singleton.setAlarmBep(false);
            }
        }
        // From here on, speed is in the display unit.
        speed = speed * multiplier;

        // The pattern "###" rounds to a whole number using DecimalFormat's default half-even
        // rounding, so 12.5 becomes "12".
        String speedFormate = new DecimalFormat("###").format(speed);
        String allRecord = speedFormate + " " + prefs.getSpeedUnit() + "  Distance " + coveredDistance + " " + prefs.getCoveredDistanceSpeedUnit();

        updateNotification(allRecord);
        try {
            // counter has already been raised for this fix by the raw branch, because a new raw
            // maximum is also a new scaled maximum while the unit stays the same.
            if (speed > maxSpeed) {
                maxSpeed = speed;
                totalMaxSpeed = totalMaxSpeed + speed;
                avgSpeed = totalMaxSpeed / counter;
            }
            // This depends on lastlocation having been seeded in onLocationChanged.
            coverdDistance = FindDistance(location);

            // Stores the raw m/s speed and the cumulative metres, not display-unit values.
            TrackingLocation mTrckingLocation = new TrackingLocation(location.getAltitude(), location.getLatitude(), location.getLongitude(), speedWithOutMultiplier, location.getTime(), distanceInMeter);
            mLocationArrayList.add(mTrckingLocation);

            if ((MapActivity.map != null)) {

                // A marker is added at every fix. The title is set on the shared options only
                // afterwards, so it appears on the marker added at the next fix.
                Marker currentMarker = MapActivity.map.addMarker(end.position(new LatLng(location.getLatitude(), location.getLongitude())));
                if (speed > 0.8) {
                    end.title(new DecimalFormat("###").format(speed) + prefs.getSpeedUnit());
                } else {

                    end.title("0" + prefs.getSpeedUnit());
                }
                currentMarker.showInfoWindow();
            }
            // Display speeds of 0.8 or below are reported as 0, and the needle is set to 0, to
            // hide jitter while standing still.
            if (speed > 0.8) {
                st_Speed = new DecimalFormat("###").format(speed);
                st_maxSpeed = new DecimalFormat("###").format(maxSpeed);
                st_avgSpeed = new DecimalFormat("###").format(avgSpeed);

                UpdateBoradCastIntent(st_Speed, st_maxSpeed, st_avgSpeed, "", coverdDistance);
                setSpeed((float) speed);
            } else {
                UpdateBoradCastIntent("0", st_maxSpeed, st_avgSpeed, "", coverdDistance);
                setSpeed(0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * speedBuilder and speedNM are set only by showSpeedOnNotification, which must run first.
     */
    private void updateSpeedNotification(String speed) {
        speedBuilder.setSmallIcon(R.drawable.digital_notification_icon);

        speedBuilder.setContentText(speed);
        speedNM.notify(0, speedBuilder.build());
    }

    /**
     * Posts notification id 1; tapping it opens SettingActivity with the extra "alarm" =
     * "clicked", and FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1.
     */
    private void showSpeedAlarmAlertNotification() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("alarm", "clicked");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmSpeedBuilder = new NotificationCompat.Builder(getApplicationContext(), MainApplication.CHANNEL_ID).setContentIntent(pending).setAutoCancel(true).setContentTitle("Speedometer Alarm Speed ");
        alarmSpeedBuilder.setSmallIcon(R.drawable.digital_notification_icon);
        alarmSpeedBuilder.setContentText("Press here to stop speed alarm");
        alarmSpeedNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmSpeedNM.notify(1, alarmSpeedBuilder.build());
        isAlaramSpeedBuilderSet = true;
    }

    /**
     * Re-posts the builder from showSpeedAlarmAlertNotification; updateUI calls it only after
     * isAlaramSpeedBuilderSet is true.
     */
    private void updateAlarmSpeedNotification() {

        alarmSpeedNM.notify(1, alarmSpeedBuilder.build());
    }

    /**
     * Clears every map overlay, including the markers updateUI added, then redraws the whole route
     * as a red polyline. It adds a rose start marker and a green end marker titled with the
     * display-unit speed, and moves the camera to the newest point.
     */
    private void drawRoute(ArrayList<LatLng> mArrayList) {

        if (mArrayList.size() > 1) {
            MapActivity.map.clear();
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.RED);
            polylineOptions.width(8);
            polylineOptions.addAll(mArrayList);

            MapActivity.map.addPolyline(polylineOptions);

            MarkerOptions startMarkerOpt = new MarkerOptions();
            startMarkerOpt.position(mArrayList.get(0));

            String speedText = new DecimalFormat("###").format(speed);
            speedText = speedText + " " + prefs.getSpeedUnit();
            end.position(mArrayList.get((mArrayList.size() - 1))).title(speedText);

            startMarkerOpt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            end.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            MapActivity.map.addMarker(startMarkerOpt);

            MapActivity.map.animateCamera(CameraUpdateFactory.newLatLng(mArrayList.get(mArrayList.size() - 1)));

            MapActivity.map.addMarker(end).showInfoWindow();
        }
    }

    /**
     * Adds the straight-line distance from the previous fix to the running total and formats it to
     * one decimal. For example, 1500 m gives "1.5" in KM; any other unit gives 1.5 × 0.6214 =
     * 0.9321, shown as "0.9".
     */
    public String FindDistance(Location location) {

        // This requires lastlocation to be non-null, which onLocationChanged guarantees before
        // calling updateUI.
        distanceInMeter += location.distanceTo(lastlocation);
        lastlocation = location;

        if (prefs.getCoveredDistanceSpeedUnit().equals(singleton.KM)) {
            coveredDistance = new DecimalFormat("###.#").format(distanceInMeter / (1000f));
        } else {

            coveredDistance = new DecimalFormat("###.#").format(distanceInMeter / (1000f) * 0.6214);
        }

        return coveredDistance;
    }

    /**
     * A background thread that ticks once a second until isServiceRuning is false; time accrues
     * only while tracking is shown.
     */
    public void startCounting() {

        /// Updating time after each second
        final Thread t = new Thread() {
            @Override
            public void run() {
                while (isServiceRuning) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }

                    if (singleton.isShowTracking()) {
                        // Formatting the duration as a UTC time of day turns 3,661,000 ms into
                        // "01:01:01". Durations of 24 h or more wrap around, so 25 h shows as
                        // "01:00:00".
                        TimeZone timeZone = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        simpleDateFormat.setTimeZone(timeZone);
                        // Formatted before the increment, so the text trails TotalTime by one
                        // second.
                        totalTimeResult = simpleDateFormat.format(new Date(TotalTime));
                        TotalTime += 1000;
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Resets all trip state, such as for a new trip; it is static, so callers need no service
     * instance. The lists must already exist from onCreate.
     */
    public static void clearTracking() {
        TotalTime = 0;
        maxSpeed = 0.0f;
        avgSpeed = 0.0f;
        mArrayList.clear();
        mLocationArrayList.clear();
        lastlocation = null;
        distanceInMeter = 0;
        counter = 0;
        // The raw maxima and the sums behind both averages too, or the next trip keeps this one's.
        maxSpeedWithOutMultiplier = avgSpeedWithOutMultiplier = totalMaxSpeedWithOutMultiplier = totalMaxSpeed = 0;
        totalTimeResult = "00:00:00";
        // Else the next trip's first notification shows this trip's distance.
        coveredDistance = "0";
    }

    /**
     * Static, so the static playBeep and stopBeep can reach it; created by initiPlayBeep and
     * released in onDestroy.
     */
    private static MediaPlayer m = null;

    private void initiPlayBeep() {
        try {

            m = new MediaPlayer();

            AssetFileDescriptor descriptor = getAssets().openFd("sound/sound.mp3");
            // setDataSource keeps what it needs, so the descriptor can be closed once it returns.
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            descriptor.close();

            // Preparing up front lets playBeep start the sound immediately.
            m.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Utility.logCatMsg("Error " + e.getMessage());
        }
    }

    /**
     * Starts the sound only if it is not already playing, so repeated over-limit fixes do not
     * restart it mid-play.
     */
    public static void playBeep() {

        try {

            if (m != null) {
                if (!m.isPlaying()) {
                    m.start();
                    Utility.logCatMsg("playBeep  if");
                } else {
                    Utility.logCatMsg("playBeep  else");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logCatMsg("Error " + e.getMessage());
        }
    }

    public static void stopBeep() {
        try {
            if (m != null) {
                m.pause();
                // Rewinding after the pause makes the next playBeep start from the beginning.
                m.seekTo(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utility.logCatMsg("Error" + e.getMessage());
        }
    }

    private void setSpeed(float speedInDisplayUnit) {
        // The angle is truncated to a whole number of degrees before being stored in the
        // singleton.
        int speedIndicatorAngle = (int) getDegreeAtSpeed(speedInDisplayUnit);
        singleton.setSpeedNeedleAngle(speedIndicatorAngle);
    }

    /**
     * Maps the display speed linearly onto a 0–280° dial whose full-scale speed depends on the
     * unit and on whether the car dial is selected. With KMPH and the car dial, 140 km/h gives
     * 140°; without it, 56 km/h gives 56 × 280 / 112 = 140°. Speeds above full scale give angles
     * beyond 280, which are not clamped.
     */
    private float getDegreeAtSpeed(float speedInDisplayUnit) {

        float angle = 0;
        int endAngle = 112;
        switch (prefs.getSpeedUnit()) {

            case "KMPH":

                if (singleton.isCarSelected()) {
                    endAngle = 280;
                } else {
                    endAngle = 112;
                }
                break;

            case "MPH":
                if (singleton.isCarSelected()) {
                    endAngle = 140;
                } else {
                    endAngle = 56;
                }
                break;

            case "KNOT":

                if (singleton.isCarSelected()) {
                    endAngle = 98;
                } else {
                    endAngle = 42;
                }
                break;
        }

        angle = map(speedInDisplayUnit, 0, endAngle, 0, 280);

        return angle;
    }

    /**
     * Linear interpolation; with x a float, the mixed long arithmetic is done in float.
     */
    private float map(float x, long in_min, long in_max, long out_min, long out_max) {

        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }



    /**
     * Overwrites the extras on the one reused intent and sends it with the Context's
     * sendBroadcast, not through the LocalBroadcastManager held in broadcaster.
     */
    private void UpdateBoradCastIntent(String Speed, String MaxSpeed, String AvgSpeed, String FirstFix, String CoveredDistance) {

        boardCastIntent.putExtra(singleton.getBI_Speed(), Speed);
        boardCastIntent.putExtra(singleton.getBI_MaxSpeed(), MaxSpeed);
        boardCastIntent.putExtra(singleton.getBI_AvgSpeed(), AvgSpeed);
        boardCastIntent.putExtra(singleton.getBI_ShadowText(), FirstFix);
        boardCastIntent.putExtra(singleton.getBI_CoveredDistance(), CoveredDistance);
        sendBroadcast(boardCastIntent);
    }

    /**
     * Builds a notification with id 0, separate from the foreground one, that opens MainActivity
     * when tapped.
     */
    private void showSpeedOnNotification(String speed) {

        Intent intent = new Intent(this, MainActivity.class);

        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
        speedBuilder = new NotificationCompat.Builder(getApplicationContext()).setContentIntent(pending).setAutoCancel(true).setContentTitle("Speedometer Speed");

        speedBuilder.setSmallIcon(R.drawable.digital_notification_icon);

        speedBuilder.setContentText(speed);
        speedNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        speedNM.notify(0, speedBuilder.build());
    }

    /**
     * Builds the ongoing, silent, low-priority notification that opens MainActivity with
     * isFromNotification set. On O and later it becomes the foreground notification; on earlier
     * versions it is only built here. updateNotification depends on the mBuilder and
     * notificationManager set here.
     */
    public void showNotification() {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isFromNotification", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent resultPendingIntent = null;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_UPDATE_CURRENT);
        }


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setOngoing(true)
                .setDefaults(0)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(getResources().getString(R.string.speedomterIsRunningClickHereToStop))
                .setContentText(getResources().getString(R.string.calculatingSpeedPleaseWait))
                .setAutoCancel(false);

        Notification noti = mBuilder.build();
        // Clears default sound, vibration and lights on the built notification as well.
        noti.defaults = 0;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                startForeground(notificationId, noti);
            }
        } catch (Exception e) {
            Utility.logCatMsg("Exception " + e.getMessage());
        }
    }

    /**
     * Rewrites only the text of the foreground notification's builder and re-posts it under the
     * same id.
     */
    private void updateNotification(String allRecord) {
        mBuilder.setContentText(allRecord)
                .setDefaults(0)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notificationManager.notify(notificationId, mBuilder.build());
    }
}
