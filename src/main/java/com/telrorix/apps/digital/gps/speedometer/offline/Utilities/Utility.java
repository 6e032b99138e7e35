/*
 * Static helpers shared across the app: debug logging under one tag, short toasts, hiding the
 * keyboard, date and time stamps, a running-service check, fetching the push token into
 * SharedPrefs, and a spherical area. None of them keep state, so any screen can call them without
 * setup.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.maps.android.SphericalUtil;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    private static final String TAG = "GpsSpeedometer";

    public static void logCatMsg(String msg) {
        // Concatenating with the empty string logs a null message as the text "null".
        Log.d(TAG, "" + msg);
    }

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void HideKeyBoard(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Today as yyyy-MM-dd; stored dates start with it, so it also serves as a day prefix. */
    public static String getCurrentDate() {
        // A new SimpleDateFormat is built per call because instances are not thread-safe.
        // Locale.US keeps Western digits whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now in epoch milliseconds, as text (the chat stores and parses it so). */
    public static String getCurrentDateTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // On newer Android releases this lists only the caller's own services, which is all this
        // check needs. Services are matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Asks Firebase for this device's token and stores it; without a working Firebase nothing is stored. */
    public static void generateFCMKey(Context context) {
        // Uses the application context, because the listener can run after the calling screen is
        // gone.
        final SharedPrefs prefs = new SharedPrefs(context.getApplicationContext());
        // The try only covers failures at call time. Later failures arrive in the listener as an
        // unsuccessful task.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        prefs.setFCMSToken(task.getResult());
                    } else {
                        logCatMsg("FCM token not available " + task.getException());
                    }
                }
            });
        } catch (Exception e) {
            logCatMsg("FCM token not available " + e.getMessage());
        }
    }

    /** Area enclosed by the points on the Earth's surface, in square metres. */
    public static double getArea(List<LatLng> points) {
        // The points are taken in order as a closed polygon, with the last point joined back to
        // the first. Fewer than three points give 0.
        return SphericalUtil.computeArea(points);
    }
}
