/*
 * Lets the user pick a nearby place on a Baidu map to fine-tune a sign-in location, and hands the
 * choice back to the caller. On start the map is locked against scrolling and rotation, and a
 * marker is drawn at the application's stored latitude and longitude. Nearby POI searches then run
 * one keyword at a time around that point, and each result is appended to the list under the map.
 * Tapping a list entry moves the marker to that POI, starts a reverse geocode whose result
 * overwrites the province, city and district held on the application object, and remembers the
 * POI. The right title button then returns the remembered POI's name and coordinates with result
 * code 100.
 */
package cn.galvorix.activity.mine.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.LocNearAddressAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.view.LiOverlayManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.ArrayList;
import java.util.List;

public class MySignLocationMapActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    private BaiduMap m_BaiduMap = null;
    private PoiSearch m_PoiSearch = null;
    private MapView m_mapView;
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    private ListView m_listView;
    /**
     * POIs from every keyword search collect here in arrival order and the list is not cleared
     * anywhere in this class. With pages of five and seven keywords it holds up to 35 entries.
     */
    private List<PoiInfo> m_nearList = new ArrayList<PoiInfo>();
    private LocNearAddressAdapter m_adapter;
    private Context m_context;
    /**
     * POI last tapped in the list; it stays null until the first tap, and then the confirm button
     * closes the screen without a result.
     */
    private PoiInfo m_PoiInfo = null;
    private MyApplication m_application;
    /**
     * Search radius; while it is 0 the nearby search uses 1000 instead.
     */
    private int m_radius;
    /**
     * Index of the next keyword in m_key. It starts at 1 because initViews searches m_key[0]
     * directly, and onGetPoiResult increments it after each result.
     */
    private int m_nWhat = 1;
    /**
     * Keywords searched in this order; their count sets where the search chain ends.
     */
    private String[] m_key;
    private GeoCoder mSearch = null;
    /**
     * Bound to the looper of the thread that builds the activity, so list updates happen there.
     * msg.what is the index of the next keyword: the first result carries 1 and starts m_key[1],
     * and the seventh carries 7, which equals m_key.length, so no further search starts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_adapter.notifyDataSetChanged();
            // Every keyword's result sends a message, with or without POIs, so the chain goes on
            // to the later keywords.
            if (msg.what < m_key.length)
                searchNeayBy(m_key[msg.what]);
        }
    };

    // region override method
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_sign_location;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // 创建 PoiSearch 实例
        m_PoiSearch = PoiSearch.newInstance();
        // The activity receives both the POI and the geocoder callbacks, so results of these two
        // searches come back to onGetPoiResult and onGetReverseGeoCodeResult.
        m_PoiSearch.setOnGetPoiSearchResultListener(this);
        m_context = this;
        m_key = new String[]{"村庄", "写字楼", "美食", "银行", "超市", "酒店", "公司"};
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("位置微调");
        setShowRight1(true);
        setTvRight1("确定");

        m_mapView = getViewById(R.id.mapview);
        m_listView = getViewById(R.id.list_location);
        m_adapter = new LocNearAddressAdapter(m_context, m_nearList);
        m_listView.setAdapter(m_adapter);

        // setMap must run before UpdateMap because UpdateMap uses m_BaiduMap. The single search
        // started here uses m_key[0], and its result starts the chain through the rest of the
        // keywords.
        setMap();
        UpdateMap(m_application.m_ulatitude, m_application.m_ulongitude);
        searchNeayBy(m_key[0]);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the current marker before UpdateMap builds a new overlay manager at the
                // tapped POI, so only one marker is shown.
                overlayManager.removeFromMap();
                PoiInfo info = m_nearList.get(position);
                UpdateMap(info.location.latitude, info.location.longitude);

                // The reverse geocode runs asynchronously; its result arrives in
                // onGetReverseGeoCodeResult after this handler has already stored the POI.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(info.location));
                m_PoiInfo = info;
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        // If no POI has been tapped, no result is set and the caller receives Android's default
        // canceled result.
        if (m_PoiInfo != null) {
            Intent intent = new Intent();
            // The caller reads the keys name, lat and lot together with result code 100.
            intent.putExtra("name", m_PoiInfo.name);
            intent.putExtra("lat", m_PoiInfo.location.latitude);
            intent.putExtra("lot", m_PoiInfo.location.longitude);
            setResult(100, intent);
        }
        finish();
    }

    @Override
    protected void loadData() {
        // No request is made here, so the view is marked loaded at once; POI results arrive later
        // through the search callbacks.
        updateSuccessView();
    }
    //endregion override method

    private void setMap() {
        // 初始化地图
        m_BaiduMap = m_mapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Hides the map view's second child only when it is an image or a zoom control; a child of
        // any other type stays visible.
        View child = m_mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        m_mapView.showScaleControl(false);
        m_mapView.showZoomControls(false);

        UiSettings settings = m_BaiduMap.getUiSettings();
        // Scrolling, rotating and tilting are turned off so the view stays on the marker; zoom
        // gestures are not disabled here.
        settings.setScrollGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setOverlookingGesturesEnabled(false);
    }

    /**
     * Replaced on each UpdateMap call; the list click handler removes the current one from the map
     * first.
     */
    private LiOverlayManager overlayManager;
    /**
     * Marker-click callback handed to every overlay manager; it does nothing.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nType, Object object, int position) {
        }
    };

    private void UpdateMap(double lat, double lot) {
        // 更新地图
        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Normal location mode, with no direction arrow and no custom icon.
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, null));
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        m_BaiduMap.setMapStatus(msu);

        // The marker bitmap is decoded again on every call.
        Bitmap bmA = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
        BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        LatLng m_latLng = new LatLng(lat, lot);
        Bundle bundle = new Bundle();
        OverlayOptions overlayOptions = new MarkerOptions().position(m_latLng)
                .icon(bitmapA).extraInfo(bundle);
        list.add(overlayOptions);
        // A fresh manager holds only this one marker. It is also registered as the map's
        // marker-click listener, so marker taps go through it.
        overlayManager = new LiOverlayManager(m_BaiduMap);
        overlayManager.setCustomListener(listener);
        overlayManager.setData(list);
        m_BaiduMap.setOnMarkerClickListener(overlayManager);
        overlayManager.addToMap();
        // zoomToSpan can change the zoom set above, so the callback below sets level 16 again once
        // the map has loaded.
        overlayManager.zoomToSpan();
        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
                m_BaiduMap.setMapStatus(msu);
            }
        });
    }


    /**
     * Starts one asynchronous nearby search for a keyword. It is centred on the application's
     * stored location, not on a tapped POI, sorted nearest first and asks for a page of five. The
     * result arrives in onGetPoiResult.
     */
    private void searchNeayBy(String key) {
        // Poi 附近检索
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.keyword(key);
        option.sortType(PoiSortType.distance_from_near_to_far);
        option.location(new LatLng(m_application.m_ulatitude, m_application.m_ulongitude));
        if (m_radius != 0) {
            option.radius(m_radius);
        } else {
            option.radius(1000);
        }
        option.pageCapacity(5);
        m_PoiSearch.searchNearby(option);
    }

    // region BaiduMap Interface

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult == null) return;
        // Only a non-empty POI list is appended; an empty result still sends the message below.
        if (poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
            m_nearList.addAll(poiResult.getAllPoi());
        }
        // msg.what carries m_nWhat before the increment, which is the index of the next keyword.
        // Each search starts only after the previous result arrives, so results come back in
        // keyword order.
        Message msg = new Message();
        msg.what = m_nWhat;
        handler.sendMessage(msg);
        m_nWhat++;
    }

    /**
     * 以下是生命周期
     */
    @Override
    protected void onPause() {
        // The MapView is paused and resumed together with the activity.
        m_mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        m_mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Turns off the location layer before destroying the MapView, then drops the view
        // reference.
        if (m_BaiduMap != null) {
            m_BaiduMap.setMyLocationEnabled(false);
            m_mapView.onDestroy();
            m_mapView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed search, such as a network error, carries no address detail and keeps the stored
        // location.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // These are application-wide fields, shared beyond this screen; they change only after a
        // successful reverse geocode of a tapped POI.
        m_application.m_szLocationProvince = reverseGeoCodeResult.getAddressDetail().province;
        m_application.m_szLocationCity = reverseGeoCodeResult.getAddressDetail().city;
        m_application.m_szLocationDistrict = reverseGeoCodeResult.getAddressDetail().district;
    }

    // endregion BaiduMap Interface
}
