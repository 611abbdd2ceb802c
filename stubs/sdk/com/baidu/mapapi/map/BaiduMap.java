/**
 * Stand-in for the Baidu map SDK's BaiduMap, the controller of a MapView: keeps the status and
 * "my location" data the code sets, answers the projection from them, reports "loaded" once the
 * view has been handed its loaded callback, and moves the centre when the view is dragged.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    final MapView view;
    private LatLng target;
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapTouchListener touchListener;
    private float lastX;
    private float lastY;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (update.status.zoom > 0) {
            zoom = update.status.zoom;
        }
    }

    /** A plain view has nothing to animate: the status is taken at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
        }
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** Null until the map has a centre. */
    public Projection getProjection() {
        return target == null ? null : new Projection(this);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!view.destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** The map point dx, dy pixels from the centre. */
    LatLng shifted(double dx, double dy) {
        double degrees = Math.pow(2, 18 - zoom) / 111320; // per pixel, northward
        return new LatLng(target.latitude - dy * degrees,
                target.longitude + dx * degrees / Math.cos(Math.toRadians(target.latitude)));
    }

    /** A drag moves the map with the finger; the touch listener sees every event. */
    void touch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && target != null) {
            target = shifted(lastX - event.getX(), lastY - event.getY());
        }
        lastX = event.getX();
        lastY = event.getY();
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }
}
