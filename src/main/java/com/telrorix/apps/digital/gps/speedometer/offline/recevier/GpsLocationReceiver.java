/*
 * Posts or cancels a custom-layout notification that reopens MainActivity whenever location
 * providers change. onReceive checks whether the GPS provider is on and asks the Singleton whether
 * the app is open. It posts the notification only when GPS is on and the app is closed; any other
 * combination cancels it. Posting and cancelling use the same id from the Singleton, so the cancel
 * targets the notification that startAppNotification posted.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

public class GpsLocationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the providers-changed action is handled; any other action leaves the current
        // notification as it is.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED"))
        {
            boolean isGPSEnable = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
            // Case by case: GPS on with the app closed posts; GPS on with the app open cancels;
            // GPS off cancels.
            if (isGPSEnable && !Singleton.getInstance().isAppOpen())
            {
                startAppNotification(context);
            } else
            {
                RemoveNotification(context);
            }
        }
    }

    /**
     * The builder sets only the small icon and channel. The layout that shows the app icon bitmap
     * is then set directly as contentView on the built Notification.
     */
    public void startAppNotification(Context context)
    {
        NotificationManager mnotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MainApplication.CHANNEL_ID).setSmallIcon(R.drawable.notification_icon);
        Notification notification = builder.build();
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.appnotification);
        row.setImageViewBitmap(R.id.notifiation_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));

        PendingIntent pendingIntent = null;
        Intent yesIntent = new Intent(context, MainActivity.class);
        yesIntent.putExtra("pkgname", "");
        // FLAG_ONE_SHOT lets this pending intent be sent once. FLAG_IMMUTABLE stops whoever sends
        // it from filling in or changing the intent's extras.
        pendingIntent = PendingIntent.getActivity(context, 1, yesIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentView = row;
        notification.contentIntent = pendingIntent;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mnotificationManager.notify(Singleton.getInstance().getAppNotificationID(), notification);
    }

    /**
     * This is static so callers can cancel without a receiver instance; it fetches the
     * NotificationManager through the application context.
     */
    public static void RemoveNotification(Context context)
    {
        NotificationManager mnotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mnotificationManager.cancel(Singleton.getInstance().getAppNotificationID());
    }

}
