// Stand-in for the Baidu Map SDK's driving route overlay (com.baidu.mapapi.overlayutil, demo code apps
// copy in). There is no route service here, so a route line carries no steps and the overlay draws
// nothing; its markers, if any, are not tapped for anything.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * The route is ignored here; the SDK overlay draws it.
     */
    public void setData(DrivingRouteLine line) {
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return new ArrayList<OverlayOptions>();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
