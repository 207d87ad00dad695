/*
 * Handles taps on the navigation layout by opening the meeting map page with the same coordinates,
 * navigation title and joined address as the map-tap handler. MeetingDetailRouteListener attaches
 * it once a driving route is on the map.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Intent;
import android.view.View;

class MeetingDetailNavClickListener implements View.OnClickListener {

    /**
     * Used only to reach the detail activity's location, meeting and navigation method.
     */
    final MeetingDetailRouteListener routeListener;

    MeetingDetailNavClickListener(MeetingDetailRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(routeListener.activity, MeetingMapActivity.class);
        intent.putExtra("lat", routeListener.activity.m_latLng.latitude);
        intent.putExtra("lng", routeListener.activity.m_latLng.longitude);
        intent.putExtra("title", "导航");
        intent.putExtra("address", routeListener.activity.m_imsMeeting.province + routeListener.activity.m_imsMeeting.city + routeListener.activity.m_imsMeeting.district + routeListener.activity.m_imsMeeting.address);
        routeListener.activity.jumpActivity(intent);
    }
}
