// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.route). There is no routing service
// here: a driving search answers one route line without steps on the main thread after the call
// returns.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.SearchCallbacks;

import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores both ends and never fails, unlike the SDK.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines = Collections.singletonList(new DrivingRouteLine());
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
