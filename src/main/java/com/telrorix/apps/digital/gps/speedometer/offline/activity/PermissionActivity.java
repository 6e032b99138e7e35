/*
 * Asks for location permission and opens MainActivity once at least approximate location is held.
 * It extends AppCompatActivity directly but still applies the app language through BaseActivity in
 * attachBaseContext. The button requests the fine and coarse pair, and onResume notices the grant
 * when the system dialog closes. When the system will no longer prompt after a denial, the user is
 * sent to the app's settings page.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

public class PermissionActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else uses it, so resources here resolve in the
        // chosen app language.
        super.attachBaseContext(BaseActivity.applyAppLanguage(newBase));
    }

    /**
     * Both permissions are requested together, so the user can pick precise or approximate
     * location in one dialog.
     */
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

    };
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.btnPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6 location is granted at install, and the button then does
                // nothing; it also does nothing once both permissions are held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(PermissionActivity.this, PERMISSIONS)) {
                        ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                        // Request permission.
                        requestPermissions(PERMISSIONS,REQUEST_PERMISSIONS_REQUEST_CODE);

                    }
                }



            }
        });
        findViewById(R.id.noThank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Returns false at the first permission not granted. It returns true below Android 6, for a
     * null context or array, and for an empty list.
     */
    protected boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * After a second denial Android answers a request at once with no dialog, and no rationale is
     * due: location can then be granted only in the app's settings, which open instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Settings open only when all four hold: this request code, a non-empty result, coarse
        // location still denied, and no rationale due.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && !hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing the system dialog resumes this screen, and this check moves on once location is
        // granted, approximate (coarse) alone included, as the user may choose.
        if (hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    /**
     * Handles a result delivered under request code 34: OK goes on to MainActivity, cancel shows a
     * toast and keeps this screen, and any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Utility.logCatMsg("User agreed to make required location settings changes.");
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
                case Activity.RESULT_CANCELED:
                    Utility.logCatMsg("User chose not to make required location settings changes.");
                    Utility.Toast(this,getResources().getString(R.string.someFeaturenotWorkingMsg));
                    break;
            }
        }
    }
}
