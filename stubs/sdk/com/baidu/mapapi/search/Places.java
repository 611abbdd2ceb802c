/**
 * Part of the Baidu search stand-in (no SDK counterpart): the place list places.csv shipped next
 * to this class (uid,name,address,city,latitude,longitude), the matching and distance rules the
 * searches share, and delivery of answers later on the main thread, as the SDK's server replies.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    private static List<PoiInfo> places;

    private Places() {
    }

    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.csv"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split(",");
                    if (line.startsWith("#") || f.length < 6) {
                        continue;
                    }
                    PoiInfo p = new PoiInfo();
                    p.uid = f[0];
                    p.name = f[1];
                    p.address = f[2];
                    p.city = f[3];
                    p.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                    places.add(p);
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.csv unreadable", e);
            }
        }
        return places;
    }

    /** A place matches when its name or address contains the keyword (an empty one matches all). */
    public static boolean matches(PoiInfo p, String keyword) {
        return keyword == null || p.name.contains(keyword) || p.address.contains(keyword);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double r = Math.PI / 180;
        double h = Math.pow(Math.sin((b.latitude - a.latitude) * r / 2), 2)
                + Math.cos(a.latitude * r) * Math.cos(b.latitude * r)
                * Math.pow(Math.sin((b.longitude - a.longitude) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Places matching the keyword within radius metres of the point, nearest first. */
    public static List<PoiInfo> near(final LatLng point, int radius, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : all()) {
            if (matches(p, keyword) && distance(point, p.location) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return found;
    }

    /** Page pageNum (from 0) of pageCapacity entries. */
    public static List<PoiInfo> page(List<PoiInfo> list, int pageCapacity, int pageNum) {
        int from = Math.min(list.size(), pageCapacity * pageNum);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageCapacity)));
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
