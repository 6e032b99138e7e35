/*
 * Shows the live trip from GpsService in large digits with max, average, distance and elapsed
 * time, and keeps the screen on while this screen is showing. onCreate fills the views from
 * GpsService's static fields so that an open trip appears at once. onResume starts tracking,
 * registers the speed receiver and starts a one-second timer, and with the inclinometer flag it
 * also starts ServiceSensor and registers its receiver. onPause stops the timer and unregisters
 * the receivers, while ServiceSensor keeps running until onDestroy. Each broadcast goes through
 * showSpeed, which reads the units from SharedPrefs at that moment, so a unit change shows on the
 * next fix.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.ServiceSensor;

import java.text.DecimalFormat;

/**
 * Digital meter: starts tracking and shows GpsService's broadcast live. With the Singleton
 * inclinometer flag set it also runs ServiceSensor and shows its side and back angles.
 */
public class DigitalSpeedActivity extends BaseActivity {

    Singleton singleton;
    SharedPrefs prefs;
    TextView speedTextView, speedUnitTextView, maxSpeedTv, avgSpeedTv, distanceTv, durationTv;
    TextView sideAngleTv, backAngleTv;
    /** Read once: MainActivity may change the flag while this screen waits in the back stack. */
    boolean inclinometer;
    /**
     * Bound to the main looper, so timeTicker runs on the UI thread and can touch the views.
     */
    final Handler timeHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows GpsService's elapsed time once a second while the screen is in front.
     */
    final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            durationTv.setText(GpsService.totalTimeResult);
            // Reposts itself, so one run() call starts a chain that only removeCallbacks in
            // onPause ends.
            timeHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(this);
        setContentView(R.layout.activity_digital_speed);
        // The flag holds only while this window is visible, so the screen may turn off once the
        // user leaves.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        speedTextView = findViewById(R.id.speedTextView);
        speedUnitTextView = findViewById(R.id.speedUnitTextView);
        maxSpeedTv = findViewById(R.id.maxSpeedTextView);
        avgSpeedTv = findViewById(R.id.avgSpeedTextView);
        distanceTv = findViewById(R.id.distanceTextView);
        durationTv = findViewById(R.id.durationTextView);
        sideAngleTv = findViewById(R.id.sideAngleTextView);
        backAngleTv = findViewById(R.id.backAngleTextView);

        // The font and colour chosen in Settings.
        setFontsList();
        // The font preference is an index into fontsList, the same position FontsTextAdapter
        // showed when it was chosen.
        speedTextView.setTypeface(fontsList.get(prefs.getFont()));
        speedTextView.setTextColor(prefs.getColor());

        // An open trip shows its values at once; the broadcast replaces them on the next fix.
        DecimalFormat df = new DecimalFormat("###");
        // "###" rounds to a whole number with no decimals, so a maxSpeed of 57.6 shows as "58".
        // The distance shows only once a speed above zero has been recorded, and "0" is shown
        // before that.
        showSpeed("0", df.format(GpsService.maxSpeed), df.format(GpsService.avgSpeed),
                GpsService.maxSpeed > 0 ? GpsService.coveredDistance : "0");

        singleton.setShowTracking(true);
        inclinometer = singleton.isInclinometer();
        if (inclinometer) {
            findViewById(R.id.inclinometerLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissionPlusGPS_AndStartService();
        registerSpeedReceiver(speedBroadcastReceiver, singleton.getGPS_SPEED_BROADCAST_ACTION());
        if (inclinometer) {
            // ServiceSensor runs as a location foreground service, which needs location granted.
            if (hasPermissions(this, PERMISSIONS)) {
                ContextCompat.startForegroundService(this, new Intent(this, ServiceSensor.class));
            }
            registerSpeedReceiver(sensorBroadcastReceiver, singleton.getGPS_SENSOR_BROADCAST_ACTION());
        }
        // Calling run() directly shows the time at once instead of after the first second has
        // passed.
        timeTicker.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, every resume would start another ticker chain that kept running.
        timeHandler.removeCallbacks(timeTicker);
        // Each unregister here must match a register in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(speedBroadcastReceiver);
        // Checks the same field as onResume, which onCreate set only once, so the register and
        // unregister calls stay paired.
        if (inclinometer) {
            unregisterReceiver(sensorBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        if (inclinometer) {
            // ServiceSensor is started again on every resume but stopped only here, so it keeps
            // running while the screen is paused.
            stopService(new Intent(this, ServiceSensor.class));
        }
        super.onDestroy();
    }

    /**
     * The values arrive already converted and formatted by GpsService in the chosen units.
     */
    private void showSpeed(String speed, String maxSpeed, String avgSpeed, String coveredDistance) {
        String unit = prefs.getSpeedUnit();
        speedTextView.setText(speed);
        speedUnitTextView.setText(unit);
        maxSpeedTv.setText(maxSpeed + " " + unit);
        avgSpeedTv.setText(avgSpeed + " " + unit);
        distanceTv.setText(coveredDistance + " " + prefs.getCoveredDistanceSpeedUnit());
        // The time is refreshed with every fix as well as by the one-second ticker.
        durationTv.setText(GpsService.totalTimeResult);
    }

    private final BroadcastReceiver speedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is read under the key that Singleton supplies, which must be the key
            // GpsService used when it sent the broadcast.
            showSpeed(intent.getStringExtra(singleton.getBI_Speed()),
                    intent.getStringExtra(singleton.getBI_MaxSpeed()),
                    intent.getStringExtra(singleton.getBI_AvgSpeed()),
                    intent.getStringExtra(singleton.getBI_CoveredDistance()));
        }
    };

    /**
     * An angle past its limit in SharedPrefs (ServiceSensor sets the flag) shows in red.
     */
    private final BroadcastReceiver sensorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives an angle of 0 and a limit flag of false, so the view shows 0°
            // in white.
            showAngle(sideAngleTv, intent.getFloatExtra(singleton.getBI_Sensor_AngleX(), 0),
                    intent.getBooleanExtra(singleton.getBI_Sensor_StopAngleX(), false));
            showAngle(backAngleTv, intent.getFloatExtra(singleton.getBI_Sensor_AngleY(), 0),
                    intent.getBooleanExtra(singleton.getBI_Sensor_StopAngleY(), false));
        }
    };

    private void showAngle(TextView angleTv, float angle, boolean pastLimit) {
        // Math.round on a float rounds half up, so 12.5 shows as 13° and -12.5 shows as -12°.
        angleTv.setText(Math.round(angle) + "°");
        angleTv.setTextColor(pastLimit ? Color.RED : Color.WHITE);
    }
}
