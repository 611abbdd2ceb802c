/** Stand-in for the Baidu search SDK's PoiSortType: the stand-in's nearby results are always nearest first. */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
