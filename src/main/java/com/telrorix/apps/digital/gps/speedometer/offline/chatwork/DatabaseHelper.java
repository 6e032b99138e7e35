/*
 * Stores chat messages in one SQLite table, tblMsg. Rows go in through insertIntoTblMsg and come
 * back per chat, in insertion order, as ModelMsg objects. The seen column, held as the text "0" or
 * "1", drives both updateMsgSeen and the unread count.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the chat. A message counts as unseen while it is addressed to the user, comes
 * from someone else and has seen "0".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chat.db";
    private static final String TBL_MSG = "tblMsg";

    public DatabaseHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops the table and every stored
        // message with it.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllMessagesOfChat reads columns by index 0–8, so this column order must match
        // ModelMsg's constructor order.
        db.execSQL("CREATE TABLE " + TBL_MSG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, chatId TEXT,"
                + " seen TEXT, createdAt TEXT, msg TEXT, msgType TEXT, senderId TEXT, receiverId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_MSG);
        onCreate(db);
    }

    public long insertIntoTblMsg(ModelMsg m) {
        ContentValues values = new ContentValues();
        values.put("msgId", m.getMsgId());
        values.put("chatId", m.getChatId());
        values.put("seen", m.getSeen());
        values.put("createdAt", m.getCreatedAt());
        values.put("msg", m.getMsg());
        values.put("msgType", m.getMsgType());
        values.put("senderId", m.getSenderId());
        values.put("receiverId", m.getReceiverId());
        // The id column is not set here; SQLite assigns it. insert returns the new row id, or -1
        // if the insert failed.
        return getWritableDatabase().insert(TBL_MSG, null, values);
    }

    /** The chat's messages in the order they were stored. */
    public List<ModelMsg> getAllMessagesOfChat(String chatId) {
        List<ModelMsg> list = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id gives insertion order, not createdAt order. Prefixing
        // with "" turns a null chatId into the text "null".
        Cursor c = getReadableDatabase().query(TBL_MSG, null, "chatId = ?", new String[]{"" + chatId},
                null, null, "id");
        while (c.moveToNext()) {
            list.add(new ModelMsg(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8)));
        }
        // The cursor is closed only after the loop has finished.
        c.close();
        return list;
    }

    public int clearChat(String chatId) {
        // Returns how many rows were deleted, 0 for an unknown chat.
        return getWritableDatabase().delete(TBL_MSG, "chatId = ?", new String[]{"" + chatId});
    }

    /** Marks every message addressed to userId as seen. */
    public void updateMsgSeen(String userId) {
        ContentValues values = new ContentValues();
        values.put("seen", "1");
        // Only rows still at '0' change. Both values are compared as text, matching the TEXT
        // column.
        getWritableDatabase().update(TBL_MSG, values, "receiverId = ? AND seen = '0'", new String[]{"" + userId});
    }

    public int getUnSeenMsgCount(String userId) {
        // Excludes messages the user sent, so messages from a user to themselves never count. The
        // long count is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TBL_MSG,
                "receiverId = ? AND senderId <> ? AND seen = '0'", new String[]{"" + userId, "" + userId});
    }
}
