/*
 * Shows only the live speed in big digits, with its unit, both in the font and colour saved in
 * Settings, and keeps the screen on. The speed receiver is registered in onResume, after tracking
 * is started, and unregistered in onPause, so the view changes only while this screen is in front.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;

/**
 * Large meter: only the live speed from GpsService's broadcast, big, in the font and colour
 * chosen in Settings.
 */
public class SpeedTextOnlyActivity extends BaseActivity {

    Singleton singleton;
    SharedPrefs prefs;
    TextView speedTextView, speedUnitTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(this);
        setContentView(R.layout.activity_speed_text_only);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The action bar comes from BaseActivity's theme here, since this layout installs no
        // toolbar of its own.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        speedTextView = findViewById(R.id.speedTextView);
        speedUnitTextView = findViewById(R.id.speedUnitTextView);
        setFontsList();
        // fontsList is filled by setFontsList from BaseActivity, and the stored font is an index
        // into it.
        speedTextView.setTypeface(fontsList.get(prefs.getFont()));
        speedTextView.setTextColor(prefs.getColor());
        speedUnitTextView.setTextColor(prefs.getColor());
        speedUnitTextView.setText(prefs.getSpeedUnit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissionPlusGPS_AndStartService();
        // Registered on every resume and matched by the single unregister in onPause.
        registerSpeedReceiver(speedBroadcastReceiver, singleton.getGPS_SPEED_BROADCAST_ACTION());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(speedBroadcastReceiver);
    }

    private final BroadcastReceiver speedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            speedTextView.setText(intent.getStringExtra(singleton.getBI_Speed()));
            // The unit is read again on each fix, so a unit changed in Settings shows without
            // recreating the screen.
            speedUnitTextView.setText(prefs.getSpeedUnit());
        }
    };
}
