// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.poi): the order of nearby results.
package com.baidu.mapapi.search.poi;

/**
 * The SDK also has comprehensive.
 */
public enum PoiSortType { distance_from_near_to_far }
