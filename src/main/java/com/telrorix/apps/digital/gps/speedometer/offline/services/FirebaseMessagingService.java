/*
 * Handles incoming Firebase Cloud Messaging pushes and token refreshes. onMessageReceived creates
 * the default channel, then branches on the message-type field. A promotion push goes to
 * handProNotificationWork, which may download an image and then builds an intent for another app,
 * a web page or a social page in showProNotification. Any other typed push is treated as chat: it
 * is stored in the local database, recorded as the last seen id and broadcast, and it is shown by
 * showNotification when ChatActivity isn't running. onNewToken saves the new token and, once a
 * user id exists, queues BackgroundTaskService to upload it.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ChatActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.DatabaseHelper;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ModelMsg;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * showNotification and showProNotification both post on this channel; re-creating a channel
     * that already exists only updates its name and description.
     */
    String channelId = "channel-document-reader";
    String channelName = "documentReaderAppNotification";
    /**
     * Holds the latest promotion image and is reset to null on every promotion push, so an earlier
     * picture is never attached again.
     */
    Bitmap bitmap;


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Utility.logCatMsg("onMessageReceived " + message.getData().toString());

        SharedPrefs prefs = new SharedPrefs(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so on older versions this setup is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Initialize the notification channel
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    "My Notifications",
                    NotificationManager.IMPORTANCE_HIGH
            );

            // Set the notification channel description
            channel.setDescription("Channel description");

            // Enable the notification lights for the notification channel
            channel.enableLights(true);

            // Set the notification light color
            channel.setLightColor(4);

            // Set the vibration pattern for the notification channel
            channel.setVibrationPattern(new long[]{0, 100, 100, 100, 100, 100});

            // Enable the vibration for the notification channel
            channel.enableVibration(true);

            // Create the notification channel
            notificationManager.createNotificationChannel(channel);
        }
        String msgType = message.getData().get(Const.MSG_TYPE);
        // A push with no type, such as a plain console notification, is neither kind: nothing is done.
        if (msgType == null) {
            return;
        }

        // Every type other than TYPE_PRO_APP falls through to chat handling, and that type string
        // is stored with the message.
        if (msgType.equals(Const.TYPE_PRO_APP)) {
            handProNotificationWork(message);
        } else {

            String userId = message.getData().get(Const.UserId);
            String chatId = message.getData().get(Const.chatId);
            String msgId = message.getData().get(Const.MsgId);
            String userFcmId = message.getData().get(Const.UserFcmId);
            String userName = message.getData().get(Const.UserName);
            String messageTxt = message.getData().get(Const.Message);


            DatabaseHelper databaseHelper = new DatabaseHelper(this);

            // The first argument 0 and the "0" are fixed for every received row. The sender is the
            // userId from the push, the receiver is this device's saved user id, and the timestamp
            // is the local time of receipt rather than the send time.
            ModelMsg modelMsg = new ModelMsg(0, msgId, chatId, "0", Utility.getCurrentDateTime(), messageTxt, msgType, userId, prefs.getUserId());


            databaseHelper.insertIntoTblMsg(modelMsg);

            // Records this push's message id as the newest one seen.
            prefs.setLastSeenMsgId(msgId);

            // The broadcast carries no extras, so receivers have to reload from the database,
            // which already holds the new row.
            sendBroadcast(new Intent(Const.MESSAGE_RECEIVER));


            // This static flag reports whether the chat screen is up. While it is, the broadcast
            // alone updates that screen and no notification is posted.
            if (!ChatActivity.running) {
                showNotification("New message from " + userName, messageTxt, msgType, userId, userName, userFcmId, chatId);
            }


        }
    }


    @Override
    public void onNewToken(@NonNull String token) {
        SharedPrefs prefs = new SharedPrefs(this);
        prefs.setFCMSToken(token);
        // Without a saved user id, the token is only stored locally and no upload is queued.
        if (prefs.getUserId() != null) {
            Intent intent = new Intent(FirebaseMessagingService.this, BackgroundTaskService.class);
            intent.setAction(BackgroundTaskService.ACTION_UPDATE_FCM_ID);
            BackgroundTaskService.enqueueWork(FirebaseMessagingService.this, intent);
        }

        super.onNewToken(token);
    }


    /**
     * A tap opens ChatActivity with the sender's id, name, token and chat id as extras. CLEAR_TOP
     * reuses an existing ChatActivity in the task instead of stacking a second one.
     */
    public void showNotification(String title, String message, String msgType, String receiverId, String receiverName, String receiverFcmId, String chatId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("receiverId", receiverId);
        intent.putExtra("receiverName", receiverName);
        intent.putExtra("receiverFcmId", receiverFcmId);
        intent.putExtra("chatId", chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message);

        builder.setAutoCancel(true);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent;

        // FLAG_UPDATE_CURRENT puts this sender's extras into the pending intent an earlier chat
        // notification left. FLAG_IMMUTABLE exists only from API 23, so older versions go without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Every chat notification uses the fixed id 10, so a message from another sender replaces
        // the previous notification instead of adding one.
        notificationManager.notify(10, builder.build());

    }


    /**
     * Every promotion field is read from the data map and may be null. The subtitle passed on is
     * always empty.
     */
    void handProNotificationWork(RemoteMessage message) {
        Utility.logCatMsg("onProMessageReceived " + message.getData().toString());

        String messageTitle = message.getData().get(Const.MessageTitle);
        String messageBody = message.getData().get(Const.Message);
        String NotificationTarget = message.getData().get(Const.NotificationTarget);
        String ImageUrl = message.getData().get(Const.ImageUrl);
        String OpenActivity = message.getData().get(Const.OpenActivity);
        String NotificationTargetWebUrl = message.getData().get(Const.NotificationTargetWebUrl);
        String packageName = message.getData().get(Const.PackageName);
        String fbPageName = message.getData().get(Const.FB_PAGE_NAME);
        String fbPageId = message.getData().get(Const.FB_PAGE_ID);


        bitmap = null;


        // A null URL, or one of 10 characters or fewer, is not fetched, and the notification then
        // has no picture.
        if (ImageUrl != null && ImageUrl.length() > 10) {
            // The download blocks until it finishes or fails, and only then is the notification
            // built.
            bitmap = getBitMapfromUrl(ImageUrl);
        }
        showProNotification(messageTitle, "", messageBody, bitmap, NotificationTarget, NotificationTargetWebUrl, OpenActivity, packageName, fbPageName, fbPageId);

    }

    /**
     * Returns null when the URL is malformed, the connection fails or the data is not a decodable
     * image. Every exception is caught and printed rather than thrown.
     */
    public Bitmap getBitMapfromUrl(String imageUrl) {
        /*Called to download image from url*/
        URL url = null;
        Bitmap image = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            image = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            // Log exception
            e.printStackTrace();
        } finally {
            // Once a connection object exists, it is closed on both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return image;
    }

    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one default-category activity.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);

        if (intent == null) {
            return false;
        }

        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    public void showProNotification(String title,
                                    String subtitle, String message, Bitmap image, String NotificationTarget, String NotificationTargetWebUrl, String activity,
                                    String packageName, String fbPageName, String fbPageId) {

        Intent intent = null;

        // A null NotificationTarget throws here, so promotion pushes need that field. A value
        // matching none of the three targets logs and returns without posting anything.
        if (NotificationTarget.equals(Const.NotificationTargetApp)) {
            if (isAppInstalled(this, packageName)) {
                // The installed app's launch intent carries the push's activity value as the
                // "activity" extra.
                intent = getPackageManager().getLaunchIntentForPackage(packageName);
                intent.putExtra("activity", activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
        } else if (NotificationTarget.equals(Const.NotificationTargetWebSite)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NotificationTargetWebUrl));
        } else if (NotificationTarget.equals(Const.NotificationTargetFbPage)) {
            try {
                this.getPackageManager()
                        .getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbPageId));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbPageName + "/"));
            }
        } else {
            Utility.logCatMsg("return");
            return;
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message);

        // Without an image, the notification keeps the plain title-and-text layout.
        if (image != null)
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent;


        // FLAG_UPDATE_CURRENT gives the same app's launch intent this promotion's "activity" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(pendingIntent);

        // The fixed id 101 is separate from the chat id 10, so a promotion replaces only an
        // earlier promotion and never a chat notification.
        notificationManager.notify(101, builder.build());

    }
}
