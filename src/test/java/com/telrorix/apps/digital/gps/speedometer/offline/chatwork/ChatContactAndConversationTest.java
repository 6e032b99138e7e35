/*
 * Drives the contact form and the chat screen end to end against a local chat server started once
 * for the class and stopped after it. Submitting the form registers a user and a first message on
 * the server, stores that message and an automatic reply in DatabaseHelper, saves the ids in
 * SharedPrefs, and starts ChatActivity. Other tests register on the server directly, seed the
 * database, and open ChatActivity with receiverId and chatId extras. Requests complete
 * asynchronously, so tests wait with ChatStandInServer.idleUntil for a condition or a value
 * instead of idling the looper once.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatContactAndConversationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class, so each test registers its own user and reads
        // ids from the answers instead of assuming fixed values.
        ChatStandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatStandInServer.stop();
    }

    @Test
    public void contactForm_registersUser_storesMessageAndAutoReply_opensChatWithTeam() throws Exception {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name_text)).setText("Ann");
        ((EditText) a.findViewById(R.id.user_message_text)).setText("The speed reads high");
        a.findViewById(R.id.sendMsgBtn).performClick();

        // idleUntil returns the started intent once one is queued. Peeking leaves that intent in
        // the queue for later checks.
        Intent chat = ChatStandInServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity());
        SharedPrefs prefs = new SharedPrefs(a);
        // The server records are looked up by the ids saved in prefs: the user id for the user
        // record, and the last-seen message id for the first message.
        assertEquals("Ann", ChatStandInServer.find("users", prefs.getUserId()).getString("name"));
        assertEquals("The speed reads high", ChatStandInServer.find("messages", prefs.getLastSeenMsgId()).getString("message"));

        // Two local rows are expected: the user's own message first, then the reply with sender
        // "00", whose greeting uses the entered name.
        List<ModelMsg> stored = new DatabaseHelper(a).getAllMessagesOfChat(prefs.getChatId());
        assertEquals(2, stored.size());
        assertEquals("The speed reads high", stored.get(0).getMsg());
        assertEquals(prefs.getUserId(), stored.get(0).getSenderId());
        assertEquals("00", stored.get(1).getSenderId());
        assertTrue(stored.get(1).getMsg().startsWith("Hi Ann,"));

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens toward receiver "1" with the chat id from prefs, and the form finishes
        // itself.
        assertEquals("1", chat.getStringExtra("receiverId"));
        assertEquals(prefs.getChatId(), chat.getStringExtra("chatId"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactForm_waitDialogStaysUpUntilTheChatOpens() throws Exception {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name_text)).setText("Cy");
        ((EditText) a.findViewById(R.id.user_message_text)).setText("Hello");
        // A one-element array lets the lambda record a value, since a plain local cannot be
        // changed from inside it.
        boolean[] closedEarly = {false};
        // Using |= means a single dismissal before finishing stays recorded even if later
        // dismissals happen after it.
        a.progressDialog.setOnDismissListener(d -> closedEarly[0] |= !a.isFinishing());
        a.findViewById(R.id.sendMsgBtn).performClick();
        ChatStandInServer.idleUntil(a::isFinishing);
        // A final idle after finishing lets any dismissal queued at that point also reach the
        // listener.
        shadowOf(getMainLooper()).idle();
        assertFalse(closedEarly[0]);
    }

    @Test
    public void contactForm_emptyField_showsToastAndSendsNothing() {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name_text)).setText("Ann");
        // The message field is left empty, so a toast appears and no user id is ever stored,
        // meaning no registration took place.
        a.findViewById(R.id.sendMsgBtn).performClick();
        assertEquals(a.getString(R.string.faileCannotBeEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(new SharedPrefs(a).getUserId());
    }

    @Test
    public void chat_receivedOnLeft_sentStoredOnRightAndFieldCleared_clearAfterConfirm() throws Exception {
        JSONObject user = ChatStandInServer.register("Bo", "Hello");
        String userId = user.getString("userId"), chatId = user.getString("chatId");
        SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserId(userId);
        prefs.setChatId(chatId);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Arguments run as id, message id, chat id, seen flag, time, text, type, sender, receiver.
        // This row comes from "1" to the user and is unseen, so it must appear on the left and be
        // marked seen when the chat opens.
        db.insertIntoTblMsg(new ModelMsg(0, "9", chatId, "0", "" + System.currentTimeMillis(), "How can we help?", "txt", "1", userId));

        Intent intent = new Intent().putExtra("receiverId", "1").putExtra("chatId", chatId);
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.chat_recycler);
        assertEquals("How can we help?", ((TextView) row(list, 0).findViewById(R.id.message_text_left)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.message_relative_right).getVisibility());
        // Opening the chat marks the seeded message seen, leaving no unseen messages for the user.
        assertEquals(0, db.getUnSeenMsgCount(userId));

        EditText field = a.findViewById(R.id.chat_message);
        field.setText("My speed is off");
        a.findViewById(R.id.chat_send).performClick();
        // An emptied input field is the sign that the send has finished.
        ChatStandInServer.idleUntil(() -> field.getText().length() == 0);

        // The sent message is the second local row. The server stored it under the same message
        // id, which ties the local and remote copies together.
        ModelMsg sent = db.getAllMessagesOfChat(chatId).get(1);
        assertEquals(userId, sent.getSenderId());
        assertEquals("1", sent.getReceiverId());
        assertEquals("My speed is off", ChatStandInServer.find("messages", sent.getMsgId()).getString("message"));
        View right = row(list, 1);
        assertEquals(View.GONE, right.findViewById(R.id.message_relative_left).getVisibility());
        assertEquals("My speed is off", ((TextView) right.findViewById(R.id.message_text_right)).getText().toString());

        // The clear menu item only opens a confirmation. The rows survive until the positive
        // button, after which both the database and the adapter are empty.
        shadowOf(a).clickMenuItem(R.id.action_clear);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, db.getAllMessagesOfChat(chatId).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, db.getAllMessagesOfChat(chatId).size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void chat_longList_bottomStripOnlyUnderTheLastMessage() throws Exception {
        new SharedPrefs(RuntimeEnvironment.getApplication()).setUserId("5");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Thirty rows in chat "7", all already seen, sent by "1" to user "5", at positions 0 to
        // 29.
        for (int i = 0; i < 30; i++) db.insertIntoTblMsg(new ModelMsg(0, "" + i, "7", "1", "" + System.currentTimeMillis(), "m" + i, "txt", "1", "5"));
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatId", "7")).setup().get();
        RecyclerView list = a.findViewById(R.id.chat_recycler);
        // A 400-pixel-tall list holds only some of the 30 rows, so views are bound and reused as
        // the list moves.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // Scrolling changes which rows are attached, so the check covers views rebound after
        // movement and not only the first layout.
        list.scrollBy(0, -1500);
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean last = list.getChildAdapterPosition(list.getChildAt(i)) == 29;
            // Among the attached rows, only adapter position 29, the last message, may show the
            // bottom strip.
            assertEquals(last ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.message_relative_bottom).getVisibility());
        }
    }

    @Test
    public void chat_sendsShareOneRequestQueue() throws Exception {
        JSONObject user = ChatStandInServer.register("Di", "Hello");
        new SharedPrefs(RuntimeEnvironment.getApplication()).setUserId(user.getString("userId"));
        Intent intent = new Intent().putExtra("receiverId", "1").putExtra("chatId", user.getString("chatId"));
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        EditText field = a.findViewById(R.id.chat_message);
        long[] queues = new long[2];
        for (int i = 0; i < 2; i++) {
            field.setText("Message " + i);
            a.findViewById(R.id.chat_send).performClick();
            ChatStandInServer.idleUntil(() -> field.getText().length() == 0);
            // Each started Volley request queue runs one CacheDispatcher thread, so equal counts
            // after two sends show that the second send started no new queue.
            queues[i] = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
        }
        assertEquals(queues[0], queues[1]);
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured with unspecified size and then laid out 2000 pixels tall, so the
        // wanted row has a bound holder. findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
