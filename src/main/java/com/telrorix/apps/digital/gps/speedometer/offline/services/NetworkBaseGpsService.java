/*
 * Runs as a foreground service that shows its own ongoing notification and registers a
 * network-provider location listener whose callbacks are empty, so fixes it receives are not
 * processed here. GpsService stops it as soon as its first GPS fix arrives. The listener reference
 * is kept so that a later start request or onDestroy can unregister it.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

public class NetworkBaseGpsService extends Service {

    protected LocationManager locationManager;
    boolean isNetWorkProviderEnabled = false;
    /**
     * The currently registered listener; null until the first start request that finds the network
     * provider enabled.
     */
    LocationListener networkListener;

    public NetworkBaseGpsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Enters the foreground before any location work, on every start request.
        showNotification();
        Utility.logCatMsg("NetWorkBaseService onStartCommand");

        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Read at each start request, so a provider switched on later is seen only on the next
        // start.
        isNetWorkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetWorkProviderEnabled) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            // Network provider only, with a minimum of 5 ms and 1 m. Nothing is registered when
            // the provider is off. Each start request replaces the previous start's listener.
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 1, networkListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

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
            });
        }

        // Not recreated by the system if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Utility.logCatMsg("On Destroy NetWorkBae Gps Service");
        // The guard skips unregistering when no listener was ever registered, for example when the
        // provider was off at every start.
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        try {
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
               // Removes the foreground notification on O and later, where showNotification
               // started it.
               stopForeground(true);
               stopSelf();
           }
        }
        catch(Exception e){
            Utility.logCatMsg("Exception "+e.getMessage());

            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Same notification design as GpsService's, but on CHANNEL_ID_SENSOR; it reuses id 501, which
     * is also GpsService's foreground id.
     */
    public void showNotification() {
        //  clicking on it will open the MainActivity.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isFromNotification",true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = null;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT.
            resultPendingIntent = stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_IMMUTABLE);
        } else{
            resultPendingIntent = stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID_SENSOR)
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
        noti.defaults = 0;
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            // startForeground is called only on O and later; on older versions the notification is
            // built but not posted.
            startForeground(501, noti);
            }
        }catch (Exception e){
                Utility.logCatMsg("Exception "+e.getMessage());

        }
    }
}
