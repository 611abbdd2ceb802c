/** Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the places nearest the point (an ArrayList). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    List<PoiInfo> pois;

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
