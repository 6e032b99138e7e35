/*
 * Keeps one lazily created, process-wide object that screens and services read and write: on/off
 * flags, the needle angle and the trip model. It also hands out fixed broadcast action names,
 * intent extra keys and unit conversions, so senders and receivers use the same strings. Nothing
 * here is saved. After the process restarts, every flag is false, the angle is 0 and the model is
 * null until something sets them again.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;

import java.text.DecimalFormat;

/**
 * State shared by the screens and services of one process: unit labels, broadcast names, flags and
 * the trip being replayed. Speeds are given in metres per second and distances in metres.
 */
public class Singleton {

    // Unit labels: stored in prefs, offered by SettingActivity and matched by GpsService's switch.
    public static final String KMPH = "KMPH";
    public static final String MPH = "MPH";
    public static final String KNOT = "KNOT";
    /**
     * KM and Miles are distance units, read by getSelectedUnitSpeedDistance. The three labels
     * above them are speed units.
     */
    public static final String KM = "KM";
    public static final String Miles = "Miles";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Singleton instance;

    private boolean showTracking, speedAlaramEnable, showSpeedInNotification, appOpen, inclinometer,
            carSelected, snakebarDisplay, alarmBep;
    private int speedNeedleAngle;
    private GpsSpeedometerModel gpsSpeedometerModel;

    private Singleton() {
    }

    /**
     * Synchronized so two threads calling first at the same moment still get the same object.
     * Later calls only return the field.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    /**
     * Broadcast action strings. The sender and any registerSpeedReceiver caller must pass the same
     * value, or the broadcast is not delivered.
     */
    public String getGPS_SPEED_BROADCAST_ACTION() {
        return "com.telrorix.apps.digital.gps.speedometer.odometer.GPS_SPEED";
    }

    public String getGPS_SENSOR_BROADCAST_ACTION() {
        return "com.telrorix.apps.digital.gps.speedometer.odometer.GPS_SENSOR";
    }

    /**
     * Extra keys for the speed broadcast's values. The sensor broadcast uses the angle keys
     * further down.
     */
    public String getBI_Speed() {
        return "speed";
    }

    public String getBI_MaxSpeed() {
        return "maxSpeed";
    }

    public String getBI_AvgSpeed() {
        return "avgSpeed";
    }

    public String getBI_ShadowText() {
        return "shadowText";
    }

    public String getBI_CoveredDistance() {
        return "coveredDistance";
    }

    public String getBI_Sensor_AngleX() {
        return "angleX";
    }

    public String getBI_Sensor_AngleY() {
        return "angleY";
    }

    public String getBI_Sensor_StopAngleX() {
        return "stopAngleX";
    }

    public String getBI_Sensor_StopAngleY() {
        return "stopAngleY";
    }

    /** Id of GpsLocationReceiver's "GPS turned on" notification. */
    public int getAppNotificationID() {
        return 7001;
    }

    /** Metres per second in the given unit; an unknown unit counts as KMPH, as in GpsService. */
    public double getSelectedSpeedUnitSpeed(String unit, double metresPerSecond) {
        // Worked example: 10 m/s gives 22.4 in MPH, about 19.44 in KNOT and 36 otherwise. The unit
        // comparison is case-sensitive, so "mph" falls through to the km/h factor.
        if (MPH.equals(unit)) {
            return metresPerSecond * 2.24;
        } else if (KNOT.equals(unit)) {
            return metresPerSecond * 1.943856;
        }
        return metresPerSecond * 3.6;
    }

    /** The speed as the trip list shows it, a whole number in the unit (the unit label is added by the caller). */
    public String getSelectedUnitSpeed(String unit, double metresPerSecond) {
        // DecimalFormat rounds half-even with no fraction digits, so 12.6 m/s (45.36 km/h) prints
        // as 45. Digits follow the default locale.
        return new DecimalFormat("###").format(getSelectedSpeedUnitSpeed(unit, metresPerSecond));
    }

    /** Metres as km or miles with one decimal and the unit label, as GpsService.FindDistance counts. */
    public String getSelectedUnitSpeedDistance(String unit, double metres) {
        // Any unit other than exactly KM, including null, is shown in miles.
        if (KM.equals(unit)) {
            return new DecimalFormat("###.#").format(metres / 1000) + " " + KM;
        }
        // Worked example: 5000 m gives "5 KM", because the optional decimal is dropped when it is
        // zero. In miles it is 3.107, printed as "3.1 Miles".
        return new DecimalFormat("###.#").format(metres / 1000 * 0.6214) + " " + Miles;
    }

    public GpsSpeedometerModel getGpsSpeedometerModel() {
        return gpsSpeedometerModel;
    }

    /**
     * The reference is stored as given, so every reader sees the same model object.
     */
    public void setGpsSpeedometerModel(GpsSpeedometerModel gpsSpeedometerModel) {
        this.gpsSpeedometerModel = gpsSpeedometerModel;
    }

    public boolean isShowTracking() {
        return showTracking;
    }

    public void setShowTracking(boolean showTracking) {
        this.showTracking = showTracking;
    }

    public boolean isSpeedAlaramEnable() {
        return speedAlaramEnable;
    }

    public void setSpeedAlaramEnable(boolean speedAlaramEnable) {
        this.speedAlaramEnable = speedAlaramEnable;
    }

    public boolean isShowSpeedInNotification() {
        return showSpeedInNotification;
    }

    public void setShowSpeedInNotification(boolean showSpeedInNotification) {
        this.showSpeedInNotification = showSpeedInNotification;
    }

    public boolean isAppOpen() {
        return appOpen;
    }

    public void setAppOpen(boolean appOpen) {
        this.appOpen = appOpen;
    }

    public boolean isInclinometer() {
        return inclinometer;
    }

    public void setInclinometer(boolean inclinometer) {
        this.inclinometer = inclinometer;
    }

    public boolean isCarSelected() {
        return carSelected;
    }

    public void setCarSelected(boolean carSelected) {
        this.carSelected = carSelected;
    }

    public boolean isSnakebarDisplay() {
        return snakebarDisplay;
    }

    public void setSnakebarDisplay(boolean snakebarDisplay) {
        this.snakebarDisplay = snakebarDisplay;
    }

    public boolean isAlarmBep() {
        return alarmBep;
    }

    public void setAlarmBep(boolean alarmBep) {
        this.alarmBep = alarmBep;
    }

    public int getSpeedNeedleAngle() {
        return speedNeedleAngle;
    }

    public void setSpeedNeedleAngle(int speedNeedleAngle) {
        this.speedNeedleAngle = speedNeedleAngle;
    }
}
