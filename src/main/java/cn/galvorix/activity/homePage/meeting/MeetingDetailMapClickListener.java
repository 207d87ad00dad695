/*
 * Opens the meeting map page from any tap on the route map. It passes the meeting coordinates, a
 * navigation title and the full address, which is province, city, district and street address
 * joined with no separators. MeetingDetailRouteListener installs it only after it has drawn a
 * driving route.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

class MeetingDetailMapClickListener implements BaiduMap.OnMapClickListener {

    final MeetingDetailRouteListener routeListener;

    MeetingDetailMapClickListener(MeetingDetailRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Intent intent = new Intent(routeListener.activity, MeetingMapActivity.class);
        intent.putExtra("lat", routeListener.activity.m_latLng.latitude);
        intent.putExtra("lng", routeListener.activity.m_latLng.longitude);
        intent.putExtra("title", "导航");
        intent.putExtra("address", routeListener.activity.m_imsMeeting.province + routeListener.activity.m_imsMeeting.city + routeListener.activity.m_imsMeeting.district + routeListener.activity.m_imsMeeting.address);
        routeListener.activity.jumpActivity(intent);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }
}
