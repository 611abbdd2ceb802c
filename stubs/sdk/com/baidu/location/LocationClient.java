/**
 * Stand-in for the Baidu location SDK's LocationClient, i.e. the device's positioning. start()
 * hands, two seconds later (a fix takes time) and on the main thread, every registered listener a fix built from the setting
 * below, and again every scan span ms (when the option's span is >= 1000) until stop().
 *
 * Setting (public static, set by a run or a test before start()): the place the device is at.
 * Defaults: the first place of the Baidu search stand-in's places.csv (东方明珠, 上海市).
 *   failed           false     true: the fix is a server error (type 167, no data), else type 161
 *   latitude         31.245414 bd09ll
 *   longitude        121.506379
 *   radius           30        accuracy in metres
 *   city             "上海市"
 *   locationDescribe "在东方明珠广播电视塔附近"          (only when asked for)
 *   poiNames         {"东方明珠广播电视塔", "正大广场", "陆家嘴中心绿地"}  the fix's POI list (when asked for)
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static boolean failed = false;
    public static double latitude = 31.245414;
    public static double longitude = 121.506379;
    public static float radius = 30f;
    public static String city = "上海市";
    public static String locationDescribe = "在东方明珠广播电视塔附近";
    public static String[] poiNames = {"东方明珠广播电视塔", "正大广场", "陆家嘴中心绿地"};

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation();
            location.locType = failed ? BDLocation.TypeServerError : BDLocation.TypeNetWorkLocation;
            if (!failed) {
                location.latitude = latitude;
                location.longitude = longitude;
                location.radius = radius;
                if (option.isNeedAddress) {
                    location.city = city;
                }
                if (option.isNeedLocationDescribe) {
                    location.locationDescribe = locationDescribe;
                }
                if (option.isNeedLocationPoiList) {
                    location.poiList = new ArrayList<>();
                    for (String name : poiNames) {
                        location.poiList.add(new Poi(name));
                    }
                }
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(fix, 2000);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }
}
