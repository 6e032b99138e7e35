/*
 * Checks that MainActivity fetches team messages waiting on the local chat server, stores them in
 * DatabaseHelper, and shows their count on the message badge. Opening the chat must then mark them
 * seen, so the badge is hidden when the main screen resumes. The user's ids and first message id
 * are saved in prefs before launch, so only the two later team messages count as new.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ChatMainScreenBadgeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ChatStandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatStandInServer.stop();
    }

    @Test
    public void newServerMessagesAreStoredAndCounted_openingTheChatMarksThemSeen() throws Exception {
        JSONObject user = ChatStandInServer.register("Cy", "Hi team");
        String userId = user.getString("userId"), chatId = user.getString("chatId");
        SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setChatId(chatId);
        // Setting the last-seen id to the registration message means only messages after it are
        // fetched.
        prefs.setLastSeenMsgId(user.getString("msgId"));
        ChatStandInServer.teamSays(user, "Thanks, Cy");
        String last = ChatStandInServer.teamSays(user, "Try the GPS settings").getString("msgId");

        // The main screen's rating star pulses forever: frames wait for the clock, so idling ends.
        ShadowChoreographer.setPaused(true);
        // Every media source is given a 100 ms duration, so the main screen's player can prepare
        // its sound under the test runtime.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the start sound
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = main.get().findViewById(R.id.messageCounterTv);
        // The wait ends only when the badge is visible and shows "2", one for each team message.
        ChatStandInServer.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));
        DatabaseHelper db = new DatabaseHelper(main.get());
        assertEquals(2, db.getAllMessagesOfChat(chatId).size());
        assertEquals("Try the GPS settings", db.getAllMessagesOfChat(chatId).get(1).getMsg());
        // The last-seen id has advanced to the newest team message, so those messages will not be
        // fetched again.
        assertEquals(last, prefs.getLastSeenMsgId());

        main.get().findViewById(R.id.chatlayout).performClick();
        Intent open = ChatStandInServer.idleUntil(() -> shadowOf(main.get()).getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chatId, open.getStringExtra("chatId"));
        // The main screen is paused while the chat runs and resumed afterward, so the resume step
        // has to recount and then hide the badge.
        main.pause();
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertEquals(0, db.getUnSeenMsgCount(userId));
        main.resume();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
