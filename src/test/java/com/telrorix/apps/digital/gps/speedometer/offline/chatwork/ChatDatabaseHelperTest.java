/*
 * Checks DatabaseHelper's message queries on five rows spread over two chats. The unseen count for
 * a user takes rows addressed to that user, not yet seen, and from a different sender. For u2 that
 * is the auto reply and the reply, giving 2, while u2's message to itself is left out.
 * updateMsgSeen changes only that user's rows, the chat list keeps insertion order, and clearChat
 * removes only the named chat.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseHelperTest {

    @Test
    public void unseenCountsOnlyOthersMessagesToTheUserUntilSeen_andClearTakesOneChat() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertIntoTblMsg(new ModelMsg(0, "1", "c1", "1", "100", "mine", "txt", "u2", "u1"));
        db.insertIntoTblMsg(new ModelMsg(0, "1", "c1", "0", "101", "auto", "txt", "00", "u2"));
        db.insertIntoTblMsg(new ModelMsg(0, "3", "c1", "0", "102", "reply", "txt", "u1", "u2"));
        db.insertIntoTblMsg(new ModelMsg(0, "4", "c1", "0", "103", "own, unseen", "txt", "u2", "u2"));
        // A row in another chat, addressed to u7, shows that counts, seen updates and clearing
        // each stay within their own user or chat.
        db.insertIntoTblMsg(new ModelMsg(0, "5", "c9", "0", "104", "for another", "txt", "u1", "u7"));

        assertEquals(2, db.getUnSeenMsgCount("u2"));
        assertEquals(1, db.getUnSeenMsgCount("u7"));
        db.updateMsgSeen("u2");
        assertEquals(0, db.getUnSeenMsgCount("u2"));
        assertEquals(1, db.getUnSeenMsgCount("u7"));

        List<ModelMsg> chat = db.getAllMessagesOfChat("c1");
        assertEquals(4, chat.size());
        assertEquals("mine", chat.get(0).getMsg());
        assertEquals("auto", chat.get(1).getMsg());
        assertEquals("00", chat.get(1).getSenderId());
        // The reply was inserted with seen "0", so "1" here shows that updateMsgSeen rewrote it.
        assertEquals("1", chat.get(2).getSeen());
        assertEquals("102", chat.get(2).getCreatedAt());

        db.clearChat("c1");
        assertEquals(0, db.getAllMessagesOfChat("c1").size());
        assertEquals(1, db.getAllMessagesOfChat("c9").size());
    }
}
