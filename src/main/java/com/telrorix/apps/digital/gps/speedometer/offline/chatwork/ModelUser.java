/*
 * Holds a user's five values, which are set once in the constructor and never changed by this
 * class.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

/**
 * A chat participant as a message or push names it: server user id, name, FCM token and the app
 * the user writes from.
 */
public class ModelUser {

    private int id;
    private String userId, name, fcmId, appUser;

    public ModelUser(int id, String userId, String name, String fcmId, String appUser) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.fcmId = fcmId;
        this.appUser = appUser;
    }
}
