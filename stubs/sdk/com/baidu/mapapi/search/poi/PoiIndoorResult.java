/** Stand-in for the Baidu search SDK's PoiIndoorResult (the code never searches indoors). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
