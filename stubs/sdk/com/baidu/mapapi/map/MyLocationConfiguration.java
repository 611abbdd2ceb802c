/** Stand-in for the Baidu map SDK's MyLocationConfiguration: how the "my location" marker is shown. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;

    /** customMarker stands for the SDK's BitmapDescriptor icon; the code passes null (default marker). */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
    }
}
