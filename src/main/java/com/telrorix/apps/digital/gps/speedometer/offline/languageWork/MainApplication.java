/*
 * Sets up process-wide resources before any activity or service starts: the shared
 * LanguageSwitcher, the two silent notification channels and, where Google Play services is
 * present, Firebase built from string resources. The Volley queue is created only when
 * getRequestQueue is first called, and every caller then gets that same queue.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.languageWork;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

public class MainApplication extends Application {

    /** GpsService's ongoing speed notification. */
    public static final String CHANNEL_ID = "speedometerChannel";
    /** ServiceSensor's and NetworkBaseGpsService's notifications. */
    public static final String CHANNEL_ID_SENSOR = "speedometerSensorChannel";

    /**
     * Set in onCreate, which runs before any activity, so screens can use it without a null check.
     */
    public static LanguageSwitcher languageSwitcher;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        languageSwitcher = new LanguageSwitcher();
        // Channels must exist before a service posts a notification on one, and
        // Application.onCreate runs before any service.
        createNotificationChannels();
        initFirebase();
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26) on; older versions post
        // without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Low importance: the ongoing notifications update often and must stay silent.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.channelSpeedometer), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_SENSOR,
                getString(R.string.channelSensor), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Firebase from the resource values, where Google Play services (which push messages need) is
     * there; the app runs on without it, and then asks no Firebase server for a token.
     */
    private void initFirebase() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
                    && FirebaseApp.getApps(this).isEmpty()) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(getString(R.string.google_app_id))
                        .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                        .setProjectId(getString(R.string.project_id))
                        .setApiKey(getString(R.string.google_api_key))
                        .build();
                FirebaseApp.initializeApp(this, options);
            }
        } catch (Exception e) {
            // Any failure is only logged, and startup carries on without Firebase.
            Utility.logCatMsg("Firebase not started " + e.getMessage());
        }
    }

    /** The one request queue of the app, so that no screen or service starts threads of its own per request. */
    public RequestQueue getRequestQueue() {
        // Created on first use against the application context, so the queue outlives every
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
