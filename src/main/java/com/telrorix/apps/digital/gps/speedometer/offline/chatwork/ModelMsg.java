/*
 * One row of the local chat table as a plain value object with getters only, built by
 * DatabaseHelper from a cursor or by callers before insertion.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

/**
 * One chat message as stored in the local table. seen is "0" for a received message not yet
 * shown and "1" once seen (or for one this device sent); createdAt is epoch milliseconds as text.
 */
public class ModelMsg {

    private int id;
    private String msgId, chatId, seen, createdAt, msg, msgType, senderId, receiverId;

    /**
     * The parameter order follows the table columns, which DatabaseHelper reads as cursor columns
     * 0–8.
     */
    public ModelMsg(int id, String msgId, String chatId, String seen, String createdAt, String msg,
                    String msgType, String senderId, String receiverId) {
        // The local row id. insertIntoTblMsg ignores it and lets SQLite assign one.
        this.id = id;
        this.msgId = msgId;
        this.chatId = chatId;
        this.seen = seen;
        this.createdAt = createdAt;
        this.msg = msg;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getSeen() {
        return seen;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }
}
