// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): how the "my location" layer is shown, which
// the stand-in map does not draw.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
