/*
 * Holds one fix in six fields that only the constructor sets. Latitude, longitude, speed and
 * covered distance have getters; altitude and time have none and are written out by Gson, which
 * reads fields directly.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.model;

/**
 * One GPS fix of a trip: speed in metres per second, time in epoch milliseconds and the distance
 * covered since the start in metres. Saved with the trip history by Gson.
 */
public class TrackingLocation {
    double altitude;
    double latitude;
    double longitude;
    double speed;
    long time;
    double coveredDistance;

    /**
     * Altitude comes first, before latitude and longitude, so a caller passing a position pair
     * must not shift the arguments by one.
     */
    public TrackingLocation(double altitude, double latitude, double longitude, double speed, long time, double coveredDistance) {
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.time = time;
        this.coveredDistance = coveredDistance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getCoveredDistance() {
        return coveredDistance;
    }
}
