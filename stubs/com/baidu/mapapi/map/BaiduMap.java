// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map behind a MapView. There is no map
// engine or tile service here: it keeps the map type, centre and zoom (and drops the "my location"
// settings), the overlays (markers with their extra info, shown by the MapView as their icons), the info window
// and the listeners, and calls OnMapLoadedCallback once its MapView is attached to a window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<Overlay>();
    InfoWindow infoWindow;
    LatLng target = new LatLng(0, 0);
    float zoom = 12f;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    boolean loaded;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Does nothing in this stub, and setMyLocationData and setMyLocationConfigeration are ignored
     * too, unlike the Baidu SDK, which shows the location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * The duration is ignored and the change takes effect at once, unlike the Baidu SDK, which
     * animates the map over that time.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        apply(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.showOverlay(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            removeOverlay(overlay);
        }
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoWindow(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.hideInfoWindow(infoWindow);
            infoWindow = null;
        }
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            mapView.hideOverlay(overlay);
            overlay.map = null;
        }
    }

    void onLoaded() {
        loaded = true;
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    void onMapClick(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(toLatLng(x, y));
        }
    }

    void onMarkerClick(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    /** Screen pixels per degree at the current zoom (256-pixel world tile at zoom 0). */
    double pixelsPerDegree() {
        return pixelsPerDegree(zoom);
    }

    private static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    /**
     * Converts pixels to degrees linearly around the centre, with no Mercator projection like the
     * one the SDK's map uses.
     */
    private LatLng toLatLng(float x, float y) {
        double ppd = pixelsPerDegree();
        return new LatLng(target.latitude - (y - mapView.viewHeight() / 2f) / ppd,
                target.longitude + (x - mapView.viewWidth() / 2f) / ppd);
    }

    private void apply(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double latSpan = b.northeast.latitude - b.southwest.latitude;
            double lngSpan = b.northeast.longitude - b.southwest.longitude;
            float fit = MAX_ZOOM;
            while (fit > MIN_ZOOM && (lngSpan * pixelsPerDegree(fit) > mapView.viewWidth()
                    || latSpan * pixelsPerDegree(fit) > mapView.viewHeight())) {
                fit -= 1f;
            }
            target = b.getCenter();
            zoom = fit;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        mapView.placeOverlays();
    }
}
