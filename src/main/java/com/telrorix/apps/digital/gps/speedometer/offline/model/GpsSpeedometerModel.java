/*
 * Plain data holder for one recorded tracking session. It keeps the path points, the duration
 * text, the maximum and average speed, the unit, the date, the name and the distance, and it has
 * no logic beyond getters and setters. The fields have no initializers, so the list and strings
 * stay null until they are set.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.model;

import java.util.ArrayList;

public class GpsSpeedometerModel {
    /**
     * The getter returns this same list reference and the setter stores the caller's list without
     * copying it.
     */
    ArrayList<TrackingLocation> mLocationArrayList;
    String timeExecution;
    /**
     * RecyclerViewAdapter converts these values for display with the speed unit read from
     * SharedPrefs, not with currentSpeedUnit.
     */
    double maxSpeed;
    double avgSpeed;
    String currentSpeedUnit;
    String date;
    String trackingName;
    /**
     * RecyclerViewAdapter formats this value through Singleton.getSelectedUnitSpeedDistance with
     * the covered-distance unit from SharedPrefs.
     */
    float distance;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public ArrayList<TrackingLocation> getmLocationArrayList() {
        return mLocationArrayList;
    }

    public void setmLocationArrayList(ArrayList<TrackingLocation> mLocationArrayList) {
        this.mLocationArrayList = mLocationArrayList;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getTimeExecution() {
        return timeExecution;
    }

    public void setTimeExecution(String timeExecution) {
        this.timeExecution = timeExecution;
    }

    public String getCurrentSpeedUnit() {
        return currentSpeedUnit;
    }

    public void setCurrentSpeedUnit(String currentSpeedUnit) {
        this.currentSpeedUnit = currentSpeedUnit;
    }
}
