/*
 * Shows one address on a Baidu map. The activity reads an address and a city from its launching
 * intent and sets the map to zoom level 16. It then asks the geocoder to turn that text into
 * coordinates. The geocoder answers asynchronously through onGetGeoCodeResult. On success, that
 * method passes the latitude and longitude to setData, which places a single marker and sets up
 * map click handling. The map view's pause, resume and destroy calls are forwarded from the
 * matching activity lifecycle methods.
 */
package cn.galvorix.activity.homePage.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.view.LiOverlayManager;

import com.baidu.mapapi.SDKInitializer;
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

/**
 * 地址详情
 *
 */

public class MapDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {

  GeoCoder m_Search = null;

  BitmapDescriptor m_CurrentMarker;

  private MapView m_MapView = null;

  private BaiduMap m_BaiduMap = null;

  //定位相关
  private MyLocationConfiguration.LocationMode m_CurrentMode;

  private String m_Address = "";
  private String m_City = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The Baidu SDK is initialized with the application context before super.onCreate, so it is
    // ready before any of the base class's setup runs.
    SDKInitializer.initialize(getApplicationContext());
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initVariables() {
    // getStringExtra returns null when an extra is absent, so either field can end up null and
    // then be used as is in the geocode query.
    m_Address = getIntent().getStringExtra("address");// 地址
    m_City = getIntent().getStringExtra("city");// 城市
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setTitle("地点");
    m_MapView = (MapView) findViewById(R.id.m_mapview);

    m_BaiduMap = m_MapView.getMap();
    m_BaiduMap.setMyLocationEnabled(true);
    m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

    // Normal location mode with no custom marker icon and direction display turned off.
    m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;// 设置地图显示的模式
    m_CurrentMarker = null;// 底标设置为空

    m_BaiduMap.setMyLocationConfigeration(
        new MyLocationConfiguration(m_CurrentMode, false, null));

    // This zoom applies before the coordinates are known; setData sets the same level again once
    // the map has loaded.
    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);// 设置地图缩放级别
    m_BaiduMap.setMapStatus(msu);

    //初始化搜索模块，注册事件监听
    m_Search = GeoCoder.newInstance();
    // The listener is registered before the geocode request is sent, so the asynchronous answer
    // reaches onGetGeoCodeResult.
    m_Search.setOnGetGeoCodeResultListener(this);

    m_Search.geocode(new GeoCodeOption()
        .city(m_City)
        .address(m_Address));
  }

  @Override
  protected void loadData() {
    updateSuccessView();
  }

  @Override
  public int getMainLayout() {
    return R.layout.activity_server_map_detail;
  }


  @Override
  protected void onPause() {
    //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
    if (m_MapView != null) {
      m_MapView.onPause();
    }
    super.onPause();
  }

  /**
   * 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
   */
  @Override
  protected void onResume() {
    if (m_MapView != null) {
      m_MapView.onResume();
    }
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    if (m_MapView != null) {
      m_MapView.onDestroy();
      m_MapView = null;
    }
    super.onDestroy();
  }

  /**
   * 地址:地址转定位
   *
   * @param geoCodeResult
   */
  @Override
  public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    // A null result or any error code only shows a toast, and no marker is placed.
    if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
      toast("抱歉，未能定位到位置");
    } else {

      setData(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
    }
  }

  /**
   * 经纬度转地址
   *
   * @param reverseGeoCodeResult
   */
  @Override
  public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
  }

  /**
   * Decodes the tip icon and wraps it in a single marker at the given point with an empty extras
   * bundle. It hands the marker to LiOverlayManager, which adds it to the map and also becomes the
   * marker click listener. Any exception is caught and ignored, so a failure leaves the map
   * without a marker.
   */
  private void setData(final double lat, final double lng) {
    try {
      Bitmap bmA = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
      BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);

      List<OverlayOptions> list = new ArrayList<OverlayOptions>();

      LatLng latLng = new LatLng(lat, lng);

      Bundle bundle = new Bundle();

      OverlayOptions overlayOptions = new MarkerOptions()
          .position(latLng)
          .icon(bitmapA)
          .extraInfo(bundle);

      list.add(overlayOptions);

      LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
      overlayManager.setCustomListener(listener);
      overlayManager.setData(list);
      m_BaiduMap.setOnMarkerClickListener(overlayManager);
      overlayManager.addToMap();

      overlayManager.zoomToSpan();

      // Once the map has loaded, the zoom is set back to 16, replacing whatever level zoomToSpan
      // chose for the single point.
      m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
          MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);// 缩放级别
          m_BaiduMap.setMapStatus(msu);
        }
      });

      // A tap on empty map or on a POI hides any open info window. Returning false from
      // onMapPoiClick does not mark the POI tap as consumed.
      m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

        public void onMapClick(LatLng point) {
          m_BaiduMap.hideInfoWindow();
        }

        public boolean onMapPoiClick(MapPoi poi) {
          m_BaiduMap.hideInfoWindow();
          return false;
        }
      });

    } catch (Exception e) {
    }
  }

  /**
   * Passed to the overlay manager as its custom listener; its callback does nothing.
   */
  private ICustomListener listener = new ICustomListener() {

    @Override
    public void onCustomListener(int id, Object obj, int position) {
    }
  };
}
