/*
 * Shared constants for the app: the numeric user types stored in preferences, the subscription
 * product ids checked by BillingHelper, and string keys and values for messages, notifications,
 * topics and user fields.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

public class Const {

    /**
     * BillingHelper stores FreeUser or PaidUser through setAppUserType, and NewUser is the
     * remaining value, 0.
     */
    public static int NewUser = 0, FreeUser = 1, PaidUser = 2;

    public static String Message = "message";
    public static String MessageTitle = "messageTitle";
    public static String MessageSubject = "messageSubject";


    public static String NotificationID = "notificationID";
    public static String NotificationTarget = "notificationTarget";
    public static String NotificationTargetApp = "targetApp";
    public static String NotificationTargetFbPage = "targetFBPage";
    public static String NotificationTargetWebUrl = "targetWebsiteUrl";
    public static String NotificationTargetWebSite = "targetWebsite";
    
    public static String FB_PAGE_ID = "pageId";
    public static String FB_PAGE_NAME = "pageName";

    public static String TYPE_PRO_APP = "AppPromotion";
    public static String TYPE_TXT = "txt";
    public static String TYPE_INVITE_STORE = "invite_store";

    public static String TYPE_REQUEST_SPEEDOMETER_APP = "requestSpeedometerApp";
    public static String TYPE_REQUEST_DOCUMENT_READER_APP = "requestDocumentReaderApp";

    /**
     * Matched exactly against a purchase's "productId". A SUBS purchase with either id in the
     * PURCHASED state makes the user PaidUser.
     */
    public static String Item_SKU_PerMonth_Product_SB = "speedometer_sp_per_month";
    public static String Item_SKU_PerYear_Product_SB = "speedometer_sp_per_year";

    public static String AppUser = "appUser";

    public static String SPEEDOMETER = "Speedometer";
    public static String DOCUMENT_READER = "DocumentReader";
    /**
     * These are topic name strings and are used only as literal values.
     */
    public static String TOPIC_SPEEDOMETER_USER = "speedometerUser1";
    public static String TOPIC_SPEEDO_ADMIN = "admin1";
    public static String MESSAGE_RECEIVER = "MessageReceiver";
    public static String MSG_TYPE = "msgType";
    public static String MsgId = "msgId";
    public static String ImageUrl = "imageUrl";
    public static String PackageName = "pacakgeName";
    public static String OpenActivity = "openActivity";

    public static String UserName = "userName";
    public static String UserId = "userId";
    public static String UserFcmId = "userFcmId";
    public static String UserRole = "userRole";
    public static String chatId = "chatId";
    public static String admin = "admin";
}
