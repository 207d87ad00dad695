// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.geocode). There is no geocoding service
// here: geocode() answers with the point of the first place of the setting location.places
// ("keyword:name@latitude,longitude;...", read at call time) whose name the address holds, else "no
// result" (RESULT_NOT_FOUND); reverseGeoCode() answers with the address
// parts of the location setting (system properties location.province, location.city,
// location.district, location.street, location.streetNumber, read at call time), or "no result" when
// none is set. Answers arrive on the main thread after the call returns.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.SearchCallbacks;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        for (String place : System.getProperty("location.places", "").split(";")) {
            int colon = place.indexOf(':');
            int at = place.lastIndexOf('@');
            // The city is ignored here, while the SDK uses it to scope the address.
            if (colon >= 0 && at > colon + 1 && option.address != null && option.address.contains(place.substring(colon + 1, at))) {
                String[] latLng = place.substring(at + 1).split(",");
                result.location = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
                break;
            }
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * The point is ignored, so every call gets the same address, unlike the SDK.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        ReverseGeoCodeResult.AddressComponent parts = result.getAddressDetail();
        parts.province = System.getProperty("location.province");
        parts.city = System.getProperty("location.city");
        parts.district = System.getProperty("location.district");
        parts.street = System.getProperty("location.street");
        parts.streetNumber = System.getProperty("location.streetNumber");
        if (parts.province == null && parts.city == null && parts.district == null && parts.street == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
