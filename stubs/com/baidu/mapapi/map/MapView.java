// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a plain FrameLayout in place of the map
// renderer. It draws no base map; it shows each marker as its icon and the info window's view, placed
// around the centre by the map's position and zoom. Tapping a marker reports it to the
// OnMarkerClickListener, tapping elsewhere reports the point to the OnMapClickListener. When first
// attached to a window it tells the map it has loaded (OnMapLoadedCallback), as the SDK does.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean destroyed;
    private float touchX = -1;
    private float touchY = -1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, as is onPause, unlike the SDK's MapView, which resumes and pauses its
     * map rendering here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    /**
     * Both methods ignore their argument, since this stub draws no zoom buttons or scale bar,
     * unlike the SDK, which shows or hides them.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!map.loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && !map.loaded) {
                        map.onLoaded();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        map.onMapClick(touchX < 0 ? viewWidth() / 2f : touchX, touchY < 0 ? viewHeight() / 2f : touchY);
        touchX = -1;
        touchY = -1;
        return handled;
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void showOverlay(Overlay overlay) {
        if (!(overlay instanceof Marker)) {
            return;
        }
        final Marker marker = (Marker) overlay;
        ImageView icon = new ImageView(getContext());
        if (marker.icon.bitmap != null) {
            icon.setImageBitmap(marker.icon.bitmap);
        } else {
            icon.setImageResource(marker.icon.resourceId);
        }
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClick(marker);
            }
        });
        marker.view = icon;
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(icon, marker.position, 0);
    }

    void hideOverlay(Overlay overlay) {
        if (overlay instanceof Marker && ((Marker) overlay).view != null) {
            removeView(((Marker) overlay).view);
            ((Marker) overlay).view = null;
        }
    }

    void showInfoWindow(InfoWindow window) {
        if (window.view == null) {
            return;
        }
        if (window.view.getParent() != null) {
            ((FrameLayout) window.view.getParent()).removeView(window.view);
        }
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(window.view, window.position, window.yOffset);
    }

    void hideInfoWindow(InfoWindow window) {
        if (window.view != null && window.view.getParent() == this) {
            removeView(window.view);
        }
    }

    /** Moves the markers and the info window to their points after the centre or zoom changed. */
    void placeOverlays() {
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).view != null) {
                place(((Marker) overlay).view, ((Marker) overlay).position, 0);
            }
        }
        if (map.infoWindow != null && map.infoWindow.view != null) {
            place(map.infoWindow.view, map.infoWindow.position, map.infoWindow.yOffset);
        }
    }

    private void place(View view, LatLng position, int yOffset) {
        if (position == null) {
            return;
        }
        double ppd = map.pixelsPerDegree();
        view.setTranslationX((float) ((position.longitude - map.target.longitude) * ppd));
        view.setTranslationY((float) ((map.target.latitude - position.latitude) * ppd) + yOffset);
    }
}
