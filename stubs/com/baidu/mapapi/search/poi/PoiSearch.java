// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.poi). There is no place-search service
// here: a nearby search answers, on the main thread after the call returns, with the places of the
// setting location.places ("keyword:name@latitude,longitude;...", read at call time) whose keyword is
// the search's and that lie within its radius, nearest first, at most its page capacity; else "no
// result" (RESULT_NOT_FOUND, no places).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.SearchCallbacks;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String place : System.getProperty("location.places", "").split(";")) {
            int colon = place.indexOf(':');
            int at = place.lastIndexOf('@');
            if (colon > 0 && at > colon && place.substring(0, colon).equals(option.keyword)) {
                String[] latLng = place.substring(at + 1).split(",");
                PoiInfo info = new PoiInfo();
                info.name = place.substring(colon + 1, at);
                info.location = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
                if (option.location == null || option.radius <= 0
                        || DistanceUtil.getDistance(option.location, info.location) <= option.radius) {
                    found.add(info);
                }
            }
        }
        // Orders by distance whatever the sort type, unlike the SDK's default ranking.
        if (option.location != null) {
            Collections.sort(found, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(DistanceUtil.getDistance(option.location, a.location),
                            DistanceUtil.getDistance(option.location, b.location));
                }
            });
        }
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // Gives only a first page; the SDK can also page by page number.
            result.allPoi = new ArrayList<PoiInfo>(found.subList(0, Math.min(found.size(), Math.max(1, option.pageCapacity))));
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
