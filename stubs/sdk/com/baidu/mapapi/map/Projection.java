/**
 * Stand-in for the Baidu map SDK's Projection: turns a point on the screen into a map point from
 * the map's centre (shown at the MapView's middle) and zoom, at 2^(18 - zoom) metres a pixel.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        int[] at = new int[2];
        map.view.getLocationOnScreen(at);
        return map.shifted(point.x - at[0] - map.view.getWidth() / 2.0,
                point.y - at[1] - map.view.getHeight() / 2.0);
    }
}
