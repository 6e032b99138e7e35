/*
 * Starts the app by routing to the first setup step that is not yet done, then closes itself so
 * that back never returns to it.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.BillingHelper;

/**
 * Launcher: refreshes the user type from the store, then opens the consent screen on the first
 * run, later the first setup step still missing (as PrivacyPolicyActivity does) or the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before routing, but nothing below uses its result.
        new BillingHelper(getApplicationContext()).checkAndUpdateAppUserType();
        Class<?> next;
        // The checks run in setup order (consent, then notifications, then location), and the
        // first one that fails picks the screen.
        if (!new SharedPrefs(this).isPrivacyPolicyLinkChecked()) {
            next = PrivacyPolicyActivity.class;
        } else if (!hasNotificationPermission()) {
            next = NotificationPermissionActivity.class;
        } else if (!hasPermissions(this, PERMISSIONS)) {
            next = PermissionActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing here takes the splash off the back stack.
        finish();
    }
}
