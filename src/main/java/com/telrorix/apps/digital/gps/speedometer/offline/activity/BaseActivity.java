/*
 * Base class that gives every screen the stored app language, location and notification permission
 * checks, a GPS-on check with a settings prompt, and starting the tracking service. The language
 * is applied in attachBaseContext, before any resource loads.
 * checkPermissionPlusGPS_AndStartService and onRequestPermissionsResult form a loop: a missing
 * permission triggers one request, and a grant re-enters the method to check GPS and start the
 * service. Outbound links go through openUrl, which falls back from a store intent to a web
 * address when no app handles it.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.NetworkBaseGpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.ServiceSensor;
import com.telrorix.apps.digital.gps.speedometer.offline.recevier.GpsLocationReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared by the app's screens: the stored app language, permission and GPS checks, starting the
 * tracking service, the about dialog, store/share links and the speed text fonts.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Both permissions must be granted, because hasPermissions fails on the first one that is
     * missing.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Request code matched in onRequestPermissionsResult; answers with any other code do not
     * restart the check.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 36;
    /**
     * A per-instance field, so a recreated screen (for example after rotation) may ask again. It
     * is set before asking, so each resume after a denial does not reopen the prompt.
     */
    private boolean locationPermissionAsked = false;

    /** The speed text fonts, in the order SharedPrefs.getFont() indexes: the default font, then assets/fonts/. */
    public List<Typeface> fontsList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here makes every resource lookup of the screen use the stored
        // language. Text loaded before a later change would stay in the old language.
        super.attachBaseContext(applyAppLanguage(newBase));
    }

    /** The context with the app's language (SharedPrefs appLocalizationCode) for its resources. */
    public static Context applyAppLanguage(Context base) {
        Locale locale = new Locale(new SharedPrefs(base).getAppLocalizationCode());
        // The current configuration is copied so that only the locale changes and the base
        // resources are left as they were.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /** False at the first permission not granted; true below Android 6. */
    public boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null permission list, or any release below Android 6 (where
        // permissions are granted at install) all count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Android 13 and later ask for POST_NOTIFICATIONS; older releases always have it. */
    public boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** True when GPS is on; otherwise offers the location settings and returns false. */
    public boolean checkGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        // The dialog needs a live window, so it is skipped while the screen is finishing. The
        // method still returns false.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.gpsIsOff))
                    .setPositiveButton(getResources().getString(R.string.turnOnGps), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No web address is given here, so if no settings screen exists the
                            // tap is only logged.
                            openUrl(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), null);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.Cancel), null)
                    .show();
        }
        return false;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        return Utility.isMyServiceRunning(this, serviceClass);
    }

    public boolean isConnectingToInternet() {
        return ConnectionDetector.isConnectingToInternet(this);
    }

    /**
     * Starts GpsService once location is granted and GPS is on. Location is asked for once per
     * screen (this runs on every resume of the map), and the answer comes back here.
     */
    public void checkPermissionPlusGPS_AndStartService() {
        // Only the request is made here. The service starts when the grant comes back through
        // onRequestPermissionsResult.
        if (!hasPermissions(this, PERMISSIONS)) {
            if (!locationPermissionAsked) {
                locationPermissionAsked = true;
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
            }
            return;
        }
        // An already running GpsService is left alone. On Android 8 and later,
        // startForegroundService requires the service to move to the foreground soon after it
        // starts.
        if (checkGps() && !isServiceRunning(GpsService.class)) {
            ContextCompat.startForegroundService(this, new Intent(this, GpsService.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial does nothing, and locationPermissionAsked stays set, so the prompt is not
        // repeated on this screen.
        if (requestCode == REQUEST_LOCATION_PERMISSIONS && hasPermissions(this, PERMISSIONS)) {
            checkPermissionPlusGPS_AndStartService();
        }
    }

    /**
     * With an interstitial, shows it (its callback opens the screen when it closes). Without,
     * opens the screen once location is granted and GPS is on, asking for what is missing.
     */
    public void checkAndLunchActivity(Intent intent, InterstitialAd interstitialAd) {
        // Permission and GPS are not checked on this path.
        if (interstitialAd != null) {
            interstitialAd.show(this);
            return;
        }
        if (!hasPermissions(this, PERMISSIONS)) {
            // This path asks every time it runs. The grant returns to onRequestPermissionsResult,
            // which starts the service but does not open the intent, so the user has to tap again.
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
        } else if (checkGps()) {
            startActivity(intent);
        }
    }

    /** The about / how-to-use dialog when title and message are empty, else the given text. */
    public void infoDialog(String title, String message) {
        // Both arguments must be non-null. The built-in text is used only when both are empty; if
        // just one is empty, they are shown as given.
        if (title.isEmpty() && message.isEmpty()) {
            title = getResources().getString(R.string.howToUse);
            message = getResources().getString(R.string.aboutAppMessage);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.GotIt), null)
                .show();
        // Seen once: MainActivity no longer opens it on launch.
        new SharedPrefs(this).setAboutAppTip(true);
    }

    public void rateUsClick() {
        // The market scheme opens the store app. If none is installed, openUrl retries with the
        // web page.
        openUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())),
                "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    public void moreAppsClick() {
        // The publisher name comes from resources and feeds both the store search and the web
        // page.
        String publisher = getResources().getString(R.string.moreAppsLink);
        openUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher)),
                "https://play.google.com/store/apps/developer?id=" + publisher);
    }

    public void privacyPolicyClick() {
        openUrl(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacyPolicyLink))), null);
    }

    public void shareAppClick() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // A chooser wraps the send intent, so the user picks the target app every time.
        openUrl(Intent.createChooser(share, getResources().getString(R.string.shareApp)), null);
    }

    /** Starts the intent; when no app takes it, opens the web address instead (if any). */
    private void openUrl(Intent intent, String webUrl) {
        try {
            // Only ActivityNotFoundException is caught. Other failures from startActivity
            // propagate to the caller.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (webUrl != null) {
                // The retry passes no fallback, so the recursion stops after one level.
                openUrl(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), null);
            } else {
                Utility.logCatMsg("No app for " + intent);
            }
        }
    }

    /** Stops the helper services (not GpsService, which may track in the background) and removes the GPS-on notification. */
    public void stopServicesAndRemoveNotification() {
        stopService(new Intent(this, NetworkBaseGpsService.class));
        stopService(new Intent(this, ServiceSensor.class));
        GpsLocationReceiver.RemoveNotification(this);
    }

    public void setFontsList() {
        // Cleared first so a second call does not duplicate entries. Index 0 is always the default
        // font.
        fontsList.clear();
        fontsList.add(Typeface.DEFAULT);
        try {
            String[] files = getAssets().list("fonts");
            // Sorted so a stored font index keeps pointing to the same file, whatever order the
            // asset list comes back in.
            Arrays.sort(files);
            for (String file : files) {
                fontsList.add(Typeface.createFromAsset(getAssets(), "fonts/" + file));
            }
        } catch (IOException | RuntimeException e) {
            // A missing folder, a null list or a bad font file stops loading at that point. Fonts
            // added before it are kept.
            Utility.logCatMsg("Fonts not loaded " + e.getMessage());
        }
    }

    /** For the speed and sensor broadcasts, which come from this app's own services only. */
    protected void registerSpeedReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED delivers only broadcasts sent by this app. Older releases have
            // no such flag and use the plain overload.
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /** The toolbar's up arrow closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
