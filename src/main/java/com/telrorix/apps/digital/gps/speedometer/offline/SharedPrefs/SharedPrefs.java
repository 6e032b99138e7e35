/*
 * Persists the app's settings and small account and chat values in one private SharedPreferences
 * file, behind typed getter and setter pairs. The constructor opens the file once and keeps a
 * single Editor, which every setter reuses to put one value and commit it straight away. Each
 * getter reads the same key its setter writes and falls back to a fixed default when the key has
 * never been stored. Unit defaults come from the Singleton instance, and the app user type default
 * comes from Const.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;

public class SharedPrefs {

    /**
     * Backing store for all reads; it is bound to the file opened in the constructor, so every
     * instance built from any Context sees the same data.
     */
    SharedPreferences prefs;
    /**
     * A single Editor is shared by all setters, so each put is committed by that setter's own
     * commit call.
     */
    SharedPreferences.Editor editor;
    Singleton singleton;

    public SharedPrefs(Context context) {
        // Changing this file name or mode makes every earlier stored value unreachable, because
        // all getters read only from this file.
        prefs = context.getSharedPreferences("TelroRixDigitalSpeedometer", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Kept only to supply the default unit strings in the unit getters.
        singleton = Singleton.getInstance();
    }

    public void setHistoryList(String historyList) {
        editor.putString("list", historyList);
        // commit writes synchronously on the calling thread, and its boolean result is not checked
        // here or in any other setter.
        editor.commit();
    }

    public String getHistoryList() {
        // Returns null until a list has been stored, so callers must handle the never-saved case.
        return prefs.getString("list", null);
    }

    public void setSpeedLimit(int speedLimit) {
        editor.putInt("speedLimit", speedLimit);
        editor.commit();
    }

    public int getSpeedLimit() {
        // With no stored limit, the limit reads as 100; the matching unit comes separately from
        // getSpeedLimitUnit.
        return prefs.getInt("speedLimit", 100);
    }

    public void setSpeedLimitUnit(String unit) {
        editor.putString("SpeedLimitUnit", unit);
        editor.commit();
    }

    public String getSpeedLimitUnit() {
        // Setter and getter keys are case-sensitive, so "SpeedLimitUnit" must match exactly on
        // both sides.
        return prefs.getString("SpeedLimitUnit", singleton.KMPH);
    }

    public void setSpeedUnit(String unit) {
        editor.putString("SpeedUnit", unit);
        editor.commit();
    }

    public String getSpeedUnit() {
        return prefs.getString("SpeedUnit", singleton.KMPH);
    }

    public void setCoveredDistanceSpeedUnit(String unit) {
        editor.putString("CoveredDistanceSpeedUnit", unit);
        editor.commit();
    }

    public String getCoveredDistanceSpeedUnit() {
        return prefs.getString("CoveredDistanceSpeedUnit", singleton.KM);
    }

    public void setSpeedAlarm(boolean isActive) {
        editor.putBoolean("speedAlarm", isActive);
        editor.commit();
    }

    public boolean isSpeedAlarmActive() {
        // The alarm, start sound, notification speed and live traffic message flags all read as
        // true until explicitly turned off.
        return prefs.getBoolean("speedAlarm", true);
    }

    public void setStartAppSound(boolean isOn) {
        editor.putBoolean("startAppSound", isOn);
        editor.commit();
    }

    public boolean isStartAppSound() {
        return prefs.getBoolean("startAppSound", true);
    }

    public void setSpeedInNotification(boolean isOn) {
        editor.putBoolean("notificationSpeed", isOn);
        editor.commit();
    }

    public boolean isSpeedInNotification() {
        return prefs.getBoolean("notificationSpeed", true);
    }

    public void setCount(int count) {
        editor.putInt("count", count);
        editor.commit();
    }

    public int getCount() {
        // Both counters start at 1 rather than 0 when nothing is stored.
        return prefs.getInt("count", 1);
    }
    public void setRateClickCount(int count) {
        editor.putInt("rateCount", count);
        editor.commit();
    }

    public int getRateClickCount() {
        return prefs.getInt("rateCount", 1);
    }

    public void setColor(int color) {
        editor.putInt("color", color);
        editor.commit();
    }

    public int getColor() {
        // A stored -1 cannot be told apart from a color that was never set.
        return prefs.getInt("color", -1);
    }

    public void setFont(int position) {
        editor.putInt("fontPosition", position);
        editor.commit();
    }

    public int getFont() {
        return prefs.getInt("fontPosition", 0);
    }

    public void setSideAngle(int angle) {
        editor.putInt("sideAngle", angle);
        editor.commit();
    }

    public int getSideAngle() {
        // Side and back angles share the same default of 35 but are stored under separate keys.
        return prefs.getInt("sideAngle", 35);
    }

    public void setBackAngle(int angle) {
        editor.putInt("backAngle", angle);
        editor.commit();
    }

    public int getBackAngle() {
        return prefs.getInt("backAngle", 35);
    }

    public boolean isAboutAppTip() {
        return prefs.getBoolean("aboutAppTip", false);
    }

    public void setAboutAppTip(boolean value) {
        editor.putBoolean("aboutAppTip", value);
        editor.commit();
    }

    public boolean isPrivacyPolicyLinkChecked() {
        return prefs.getBoolean("privacyPolicyLink", false);
    }

    public void setPrivacyPolicyLinkChecked(boolean value) {
        editor.putBoolean("privacyPolicyLink", value);
        editor.commit();
    }

    public void setPremiumFeature(boolean isOff) {
        // The flag is stored exactly as passed, and isPremiumFeatureUnlocked returns that same
        // value, false when never set.
        editor.putBoolean("premiumFeature", isOff);
        editor.commit();
    }

    public boolean isPremiumFeatureUnlocked() {
        return prefs.getBoolean("premiumFeature", false);
    }

    public void setOnDestroyCounter(int counter)
    {
        // The key string must stay exactly as written here and in the getter, or counters stored
        // earlier will no longer be found.
        editor.putInt("onDestroryCounter", counter);
        editor.commit();
    }


    public int getOnDestroyCounter()
    {
        return prefs.getInt("onDestroryCounter", 0);
    }

    public void setFCMSToken(String token) {
        editor.putString("fcmToken", token);
        editor.commit();
    }
    public String getFCMSToken() {
        return prefs.getString("fcmToken", null);
    }


    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }
    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public void setUserType(String userType) {
        editor.putString("userType", userType);
        editor.commit();
    }
    public String getUserType() {
        // A missing user type reads as "user", whereas user id, name, chat id and token read as
        // null.
        return prefs.getString("userType", "user");
    }

    public void setUserName(String userName) {
        editor.putString("userName", userName);
        editor.commit();
    }
    public String getUserName() {
        return prefs.getString("userName", null);
    }

    public void setChatId(String chatId) {
        editor.putString("ChatId", chatId);
        editor.commit();
    }
    public String getChatId() {
        return prefs.getString("ChatId", null);
    }

    public void setLastSeenMsgId(String msgId) {
        editor.putString("LastSeenMsgId", msgId);
        editor.commit();
    }
    public String getLastSeenMsgId() {
        // The default is the string "0", not null, so callers always get a non-null id to compare.
        return prefs.getString("LastSeenMsgId", "0");
    }

    public void setAppUserType(int id) {
        editor.putInt("appUserType", id);
        editor.commit();
    }

    public int getAppUserType() {
        // The default is Const.NewUser, so a fresh install reads as that user type until
        // setAppUserType is called.
        return prefs.getInt("appUserType", Const.NewUser);
    }

    public void setAppLocalizationCode(String code) {
        editor.putString("appLocalizationCode", code);
        editor.commit();
    }

    public String getAppLocalizationCode() {
        // With no stored code, the language code reads as "en".
        return prefs.getString("appLocalizationCode", "en");
    }

    public void setDistanceSpeedUnit(String unit) {
        editor.putString("DistanceSpeedUnit", unit);
        editor.commit();
    }

    public String getDistanceSpeedUnit() {
        // This unit default is the literal "Meter", not a value taken from the Singleton like the
        // speed unit defaults.
        return prefs.getString("DistanceSpeedUnit", "Meter");
    }

    public void setLiveTrafficMessage(boolean status) {
        editor.putBoolean("liveTrafficMessage", status);
        editor.commit();
    }

    public boolean isShowLiveTrafficMessage() {
        return prefs.getBoolean("liveTrafficMessage", true);
    }

}
