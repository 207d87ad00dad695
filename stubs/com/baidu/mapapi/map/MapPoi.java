// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a labelled place tapped on the map. This
// stand-in draws no base map, so it never reports one.
package com.baidu.mapapi.map;

public class MapPoi {
}
