/*
 * Asks for the notification permission on Android 13 and later. It then moves on to the location
 * permission screen, or straight to MainActivity when the inherited PERMISSIONS are already
 * granted. The same routing runs from onResume when the permission is already held, from the
 * button when it is held, and from the permission result when it is granted; each finishes this
 * screen after starting the next one. Below Android 13 the button and onResume do nothing, and
 * only the decline button leaves.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

public class NotificationPermissionActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSIONS = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        findViewById(R.id.btnPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNotificationPermissionAndLunchActivity();
            }
        });
        findViewById(R.id.noThank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            return;
        }

        String[] NOTIFICATION_PERMISSIONS = {
                Manifest.permission.POST_NOTIFICATIONS
        };//13

        // Checked again on every resume, so a grant made in the dialog or in system settings moves
        // the user on when they return.
        if (hasPermissions(this, NOTIFICATION_PERMISSIONS)) {
            if (!hasPermissions(this, PERMISSIONS)) {
                startActivity(new Intent(getBaseContext(),PermissionActivity.class));
            }else {
                startActivity(new Intent(getBaseContext(),MainActivity.class));
            }

            finish();
        }

    }

    protected void checkNotificationPermissionAndLunchActivity(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            return;
        }

        String[] NOTIFICATION_PERMISSIONS = {
                Manifest.permission.POST_NOTIFICATIONS
        };//13

        if (!hasPermissions(this, NOTIFICATION_PERMISSIONS)) {
            // The answer arrives in onRequestPermissionsResult under request code 35.
            requestPermissions(NOTIFICATION_PERMISSIONS, REQUEST_NOTIFICATION_PERMISSIONS);
        }else {
            if (!hasPermissions(this, PERMISSIONS)) {
                startActivity(new Intent(getBaseContext(),PermissionActivity.class));
            }else {
                startActivity(new Intent(getBaseContext(),MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSIONS) {
            // An empty result array means the request was cancelled, and it is treated as a
            // denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (!hasPermissions(this, PERMISSIONS)) {
                    startActivity(new Intent(getBaseContext(),PermissionActivity.class));
                }else {
                    startActivity(new Intent(getBaseContext(),MainActivity.class));
                }
                finish();

            } else {
                // On denial the user stays on this screen and can tap the button again.
                Utility.Toast(this,getResources().getString(R.string.withoutNotificationPermissionSpeedometerWillNotWork));

            }
        }
    }
}
