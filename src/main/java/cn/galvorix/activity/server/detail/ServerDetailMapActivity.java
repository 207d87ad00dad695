/*
 * Shows the position of one service entry, passed as the "entity" extra, as a single marker on a
 * Baidu map. When the entry has non-zero coordinates they are used directly. Otherwise its address
 * is geocoded, and onGetGeoCodeResult either passes the returned position on or hides the map.
 * Both paths end in setData, which adds the marker, zooms to it and hides the info window on map
 * taps. The MapView's pause, resume and destroy are forwarded from the activity lifecycle.
 */
package cn.galvorix.activity.server.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.view.LiOverlayManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class ServerDetailMapActivity extends BaseActivity  implements
        OnGetGeoCoderResultListener {

    private MapView m_MapView = null;// 地图控件
    private BaiduMap m_BaiduMap = null;// 地图对象

    /**
     * The default instance is replaced by the "entity" extra in initVariables.
     */
    private ServerListEntity m_entityDetail = new ServerListEntity();

    //地理编码查询
    GeoCoder m_Search = null; // 搜索模块，也可去掉地图模块独立使用

    //地图类
    private MyLocationConfiguration.LocationMode m_CurrentMode;//地图模式
    BitmapDescriptor m_CurrentMarker;//自定义Marker


    @Override
    public int getMainLayout() {
        return R.layout.layout_server_map;
    }

    @Override
    protected void initVariables() {
        m_entityDetail = getIntent().getParcelableExtra("entity");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("地图");
        m_MapView = (MapView) findViewById(R.id.m_mapview);
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);

        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //定位图标
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_CurrentMarker = null;
        // Turns on the own-location layer in NORMAL mode with direction off; the null marker
        // leaves the SDK's default location icon.
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, m_CurrentMarker));
        //放大地图
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        // Starting zoom level; setData sets the same level again once the map has loaded.
        m_BaiduMap.setMapStatus(msu);
    }

    @Override
    protected void loadData() {
        // A coordinate of exactly 0.0 in either field counts as missing, so that entry falls
        // through to geocoding.
        if (0.0 != m_entityDetail.latitude && 0.0 != m_entityDetail.longitude) {
            setData(m_entityDetail.latitude, m_entityDetail.longitude);
        } else {
            // The city hint is the text before the first "市", else before the first "县", else
            // before the first "区", and stays empty if none of these appears. Example: "杭州市西湖区文三路"
            // gives "杭州". Because "市" is checked first, "朝阳区某某市场" gives "朝阳区某某", not "朝阳".
            String city = "";
            String address = m_entityDetail.address;
            if (address.contains("市")) {
                city = address.substring(0, address.indexOf("市"));
            } else if (address.contains("县")) {
                city = address.substring(0, address.indexOf("县"));
            } else if (address.contains("区")) {
                city = address.substring(0, address.indexOf("区"));
            }
            // 初始化搜索模块，注册事件监听
            m_Search = GeoCoder.newInstance();
            m_Search.setOnGetGeoCodeResultListener(this);
            m_Search.geocode(new GeoCodeOption().city(city).address(address));
        }
        // The success view is shown right away; the geocode answer arrives later through the
        // listener.
        updateSuccessView();
    }

    @Override
    protected void onPause() {
        // activity 暂停时同时暂停地图控件
        if (m_MapView != null)
            m_MapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // activity 恢复时同时恢复地图控件
        if (m_MapView != null)
            m_MapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // activity 销毁时同时销毁地图控件
        if (m_MapView != null){
            m_MapView.onDestroy();
            // Cleared after destroy so the null checks in onPause and onResume skip the destroyed
            // view.
            m_MapView = null;
        }
        super.onDestroy();
    }


    /**
     * 根据地址百度地图编码搜索查询经纬度
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code hides the whole map; exceptions from hiding it are
        // swallowed.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 没有找到检索结果
            try {
                m_MapView.setVisibility(View.GONE);
            } catch (Exception e) {
            }

        } else {
            setData(result.getLocation().latitude, result.getLocation().longitude);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    /**
     * 在地图上标记位置并定位
     */
    private void setData(double lat, double lng) {

        // All marker setup is wrapped here; any exception leaves the map without a marker and is
        // swallowed.
        try {
            //add overlay on the map
            Bitmap bmA = BitmapFactory.decodeResource(getResources(),R.mipmap.server_map_tip);
            BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);
            List<OverlayOptions> list = new ArrayList<OverlayOptions>();

            LatLng latLng = new LatLng(lat, lng);
            Bundle bundle = new Bundle();
            // The marker carries an empty Bundle as extra info.
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapA).extraInfo(bundle);

            list.add(overlayOptions);
            // The manager receives the one-marker list, becomes the map's marker-click listener,
            // adds the marker and zooms to its span.
            LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
            overlayManager.setCustomListener(listener);
            overlayManager.setData(list);
            m_BaiduMap.setOnMarkerClickListener(overlayManager);
            overlayManager.addToMap();
            overlayManager.zoomToSpan();
            // Once the map finishes loading, the zoom is set back to 16, whatever level zoomToSpan
            // chose.
            m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // 地图加载完成以后设置缩放级别
                    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
                    m_BaiduMap.setMapStatus(msu);
                }
            });

            m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    m_BaiduMap.hideInfoWindow();
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    m_BaiduMap.hideInfoWindow();
                    // Returning false leaves the POI tap for the map to handle as well.
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Its callback is empty, so events the overlay manager reports cause nothing in this activity.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int code, Object data, int position) {


       }

    };
}
