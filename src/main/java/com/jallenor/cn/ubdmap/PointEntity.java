/*
 * Holds a searched place as plain mutable fields that the caller sets one by one: an id, a name,
 * an address and a latitude and longitude pair. Nothing is validated, and the coordinates stay 0.0
 * until their setters run.
 */
package com.jallenor.cn.ubdmap;

/**
 * A place found by a search: its id, name, address and coordinates.
 */
public class PointEntity {

    private String pointCuid;
    private String pointName;
    private String pointAddress;
    /**
     * Latitude and longitude are separate doubles, so a point with only one of them set reads 0.0
     * for the other.
     */
    private double pointLatitude;
    private double pointLongitude;

    public void setPointCuid(String pointCuid) {
        this.pointCuid = pointCuid;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointAddress() {
        return pointAddress;
    }

    public void setPointAddress(String pointAddress) {
        this.pointAddress = pointAddress;
    }

    public double getPointLatitude() {
        return pointLatitude;
    }

    public void setPointLatitude(double pointLatitude) {
        this.pointLatitude = pointLatitude;
    }

    public double getPointLongitude() {
        return pointLongitude;
    }

    public void setPointLongitude(double pointLongitude) {
        this.pointLongitude = pointLongitude;
    }
}
