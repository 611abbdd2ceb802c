/**
 * Stand-in for the Baidu search SDK's PoiSearch: searches the stand-in's place list (see Places)
 * and hands the PoiResult later, on the main thread, to the listener set at that time.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            // In this stub only the local place list is searched and the city must match exactly,
            // unlike the SDK, which sends the search to Baidu's servers.
            if (p.city.equals(option.city) && Places.matches(p, option.keyword)) {
                found.add(p);
            }
        }
        answer(Places.page(found, option.pageCapacity, option.pageNum));
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        // This stub always answers the first page, since its nearby option keeps no page number.
        answer(Places.page(Places.near(option.location, option.radius, option.keyword),
                option.pageCapacity, 0));
        return true;
    }

    private void answer(List<PoiInfo> found) {
        final PoiResult result = new PoiResult();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.pois = found;
        }
        Places.later(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
