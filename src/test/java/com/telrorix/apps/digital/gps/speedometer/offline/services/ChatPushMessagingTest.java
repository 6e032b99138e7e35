/*
 * Feeds RemoteMessage payloads straight into the app's FirebaseMessagingService and checks what it
 * stores, broadcasts and posts as notifications, and what their tap intents open. One chat server
 * process serves the whole class; the token test registers a user on it and waits until the
 * server's data file shows the new token. ChatActivity.running is static, so tests that depend on
 * it set it themselves.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ChatActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ChatStandInServer;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.DatabaseHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatPushMessagingTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs once per class; a second start() while the process is still up would throw because the
     * port is taken.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ChatStandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatStandInServer.stop();
    }

    /**
     * The data map the service reads: a text message from user "1" in chat "5" with the given
     * message id and text.
     */
    private static RemoteMessage chatPush(String msgId, String text) {
        return new RemoteMessage.Builder("x").addData(Const.MSG_TYPE, Const.TYPE_TXT).addData(Const.UserId, "1")
                .addData(Const.chatId, "5").addData(Const.MsgId, msgId).addData(Const.UserFcmId, "")
                .addData(Const.UserName, "App Team").addData(Const.Message, text).addData(Const.AppUser, "Admin").build();
    }

    /**
     * Each call builds and creates a new service instance without starting it, so
     * onMessageReceived runs on fresh fields.
     */
    private FirebaseMessagingService service() {
        return Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @Test
    public void chatPush_withChatClosed_isStoredBroadcastAndNotified() {
        new SharedPrefs(ctx).setUserId("2");
        ChatActivity.running = false;
        // With the chat marked closed, one push is expected to be saved, kept as last seen,
        // broadcast and shown as notification 10.
        service().onMessageReceived(chatPush("7", "We fixed it"));

        assertEquals("We fixed it", new DatabaseHelper(ctx).getAllMessagesOfChat("5").get(0).getMsg());
        assertEquals("7", new SharedPrefs(ctx).getLastSeenMsgId());
        assertTrue(shadowOf((android.app.Application) ctx).getBroadcastIntents().stream()
                .anyMatch(i -> Const.MESSAGE_RECEIVER.equals(i.getAction())));
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals("New message from App Team", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntents gives the intent the PendingIntent was built from; its chatId extra is
        // what tapping opens.
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("chatId"));
    }

    @Test
    public void secondChatPush_fromAnotherSender_opensThatSendersChat() {
        ChatActivity.running = false;
        service().onMessageReceived(chatPush("7", "We fixed it"));
        // The second push reuses notification id 10, so the notification read afterwards is the
        // newest, and its intent must point at chat "6" and receiver "3".
        service().onMessageReceived(new RemoteMessage.Builder("x").addData(Const.MSG_TYPE, Const.TYPE_TXT).addData(Const.UserId, "3")
                .addData(Const.chatId, "6").addData(Const.MsgId, "9").addData(Const.UserName, "Ann").addData(Const.Message, "Hi").build());
        Intent open = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntents()[0];
        assertEquals("6", open.getStringExtra("chatId"));
        assertEquals("3", open.getStringExtra("receiverId"));
    }

    @Test
    public void pushWithoutType_isLeftAlone() {
        // A payload with no MSG_TYPE posts no notification at all.
        service().onMessageReceived(new RemoteMessage.Builder("x").build());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void chatPush_withChatOpen_showsInTheChatWithoutNotification() {
        new SharedPrefs(ctx).setUserId("2");
        Intent intent = new Intent().putExtra("receiverId", "1").putExtra("chatId", "5");
        // The chat screen is opened on the same receiver and chat the push comes from.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        assertEquals(0, list.getAdapter().getItemCount());

        service().onMessageReceived(chatPush("8", "Are you there?"));
        // The count is read after idle() so anything the push posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(shadowOf(nm).getNotification(10));
    }

    @Test
    public void promotionalPush_opensTheAppStorePageWebPageOrFacebookPageItNames() {
        // Each case pairs a NotificationTarget value with the view URL it should open: the web
        // target uses NotificationTargetWebUrl, the app target builds a market URI from
        // PackageName, and the page target builds its URL from FB_PAGE_NAME.
        String[][] cases = {{Const.NotificationTargetWebSite, "https://example.org/"},
                {Const.NotificationTargetApp, "market://details?id=org.example.absent"},
                {Const.NotificationTargetFbPage, "https://www.facebook.com/page/"}};
        for (String[] c : cases) {
            service().onMessageReceived(new RemoteMessage.Builder("x").addData(Const.MSG_TYPE, Const.TYPE_PRO_APP)
                    .addData(Const.MessageTitle, "New app").addData(Const.NotificationTarget, c[0])
                    .addData(Const.NotificationTargetWebUrl, "https://example.org/").addData(Const.PackageName, "org.example.absent")
                    .addData(Const.FB_PAGE_NAME, "page").build());
            // Every case reuses id 101, so each round reads the notification its own push just
            // posted.
            Notification n = shadowOf(nm).getNotification(101);
            assertEquals("New app", n.extras.getString(Notification.EXTRA_TITLE));
            Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
            assertEquals(Intent.ACTION_VIEW + " " + c[1], open.getAction() + " " + open.getDataString());
        }
    }

    @Test
    public void newToken_isStored_andForARegisteredUserSentWithUpdateFcm() throws Exception {
        JobScheduler jobs = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With no stored user id the token is only saved and no job is scheduled.
        service().onNewToken("token-1");
        assertEquals("token-1", new SharedPrefs(ctx).getFCMSToken());
        assertNull(jobs.getPendingJob(BackgroundTaskService.JOB_ID));

        JSONObject user = ChatStandInServer.register("Di", "Hello");
        new SharedPrefs(ctx).setUserId(user.getString("userId"));
        // Once a user id is stored, a new token schedules the BackgroundTaskService job.
        service().onNewToken("token-2");
        assertNotNull(jobs.getPendingJob(BackgroundTaskService.JOB_ID));

        BackgroundTaskService work = Robolectric.buildService(BackgroundTaskService.class).create().get();
        // The job is run by hand through onHandleWork; its request completes asynchronously, so
        // idleUntil pumps the main looper until the server's user record carries fcmId "token-2".
        work.onHandleWork(new Intent(ctx, BackgroundTaskService.class).setAction(BackgroundTaskService.ACTION_UPDATE_FCM_ID));
        ChatStandInServer.idleUntil(() -> "token-2".equals(ChatStandInServer.find("users", user.getString("userId")).getString("fcmId")));
    }
}
