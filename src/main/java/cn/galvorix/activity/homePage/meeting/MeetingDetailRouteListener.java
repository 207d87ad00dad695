/*
 * Receives route-plan results for the meeting detail page and acts only on driving routes; walking
 * and transit results are ignored. A usable driving result is drawn on the detail activity's map.
 * After that, the navigation layout is shown and both map taps and navigation taps open the
 * meeting map page.
 */
package cn.galvorix.activity.homePage.meeting;

import android.view.View;

import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

class MeetingDetailRouteListener implements OnGetRoutePlanResultListener {

    final MeetingDetailActivity activity;

    MeetingDetailRouteListener(MeetingDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Returns without drawing for a null or failed result, or when the activity's map view is
        // null.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || activity.m_MapView == null) {
            return;
        }

        DrivingRouteOverlay overlay = new DrivingRouteOverlay(activity.m_BaiduMap);
        // The overlay becomes the marker click listener even when the result holds no route lines.
        activity.m_BaiduMap.setOnMarkerClickListener(overlay);
        if (result.getRouteLines().size() != 0) {
            // Only the first route line is drawn, and the map is zoomed to fit it. An exception is
            // logged, and any steps after the failing one, including showing the navigation layout
            // and setting the tap handlers, do not run.
            try {
                DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
                overlay.setData(drivingRouteLine);
                overlay.addToMap();
                overlay.zoomToSpan();
                activity.m_layoutNavigation.setVisibility(View.VISIBLE);
                activity.m_BaiduMap.setOnMapClickListener(new MeetingDetailMapClickListener(this));
                activity.m_layoutNavigation.setOnClickListener(new MeetingDetailNavClickListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
