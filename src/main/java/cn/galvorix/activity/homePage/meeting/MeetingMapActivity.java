/*
 * Shows a Baidu map around a target point passed in the "lat" and "lng" extras, and also marks the
 * device position using coordinates held in MyApplication. Once the map has loaded, the title
 * decides the mode. One fixed title plans and draws a driving route from the device position to
 * the target. Any other title centres the map on the target and places one marker; tapping it
 * shows the "address" extra in a toast. The title-bar image button re-centres the map on the
 * device position, and onDestroy releases the route search and the map view.
 */
package cn.galvorix.activity.homePage.meeting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.view.LiOverlayManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class MeetingMapActivity extends BaseActivity{

	private MapView m_MapView = null;
	private BaiduMap m_BaiduMap = null;
	
	private String m_szTitle;
	private String m_szAddress;
	private LatLng m_latLng;
	/**
	 * Created only on the navigation path, so onDestroy null-checks it.
	 */
	private RoutePlanSearch search;
	
	private MyLocationConfiguration.LocationMode m_CurrentMode;
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_meeting_map;
	}

	@Override
	protected void initVariables()
	{
		SDKInitializer.initialize(getApplicationContext());
	}
	
	@Override
    public void action_Right1Image(View v)
	{
		// The device position counts as known only when both stored coordinates are greater than
		// zero. Otherwise a toast reports the failure and the map does not move.
		if(MyApplication.m_ulatitude > 0 && MyApplication.m_ulongitude > 0)
		{
			LatLng ll = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);
			MapStatusUpdate u = MapStatusUpdateFactory
	          .newLatLng(ll);
			m_BaiduMap.animateMapStatus(u);
		}
		else
		{
			this.toast("定位失败！");
		}
    }

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_szTitle = getIntent().getStringExtra("title");
		m_szAddress = getIntent().getStringExtra("address");
		// A missing or empty title is stored as "" and a generic title is shown. This keeps the
		// later equals check in onMapLoaded from running on null.
		if(m_szTitle == null || m_szTitle.length() == 0)
		{
			m_szTitle = "";
			setTitle("地图");
		}
		else
		{
			setTitle(m_szTitle);
		}
		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.ico_map);
		// When the caller passes no coordinates, these fixed defaults become the target.
		double lat  = getIntent().getDoubleExtra("lat", 36.67);
	    double lng  = getIntent().getDoubleExtra("lng", 117.13);
		m_latLng = new LatLng(lat, lng);
		m_MapView = (MapView)findViewById(R.id.m_mapview);
		setMap();
	}
	
	private void setMap()
	{
		//获取地图控件引用
		m_BaiduMap = m_MapView.getMap();
		m_BaiduMap.setMyLocationEnabled(true);
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
		
		m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded()
			{
					// The device marker uses the app-wide coordinates as they are when the map
					// finishes loading, with an accuracy radius of 40.
					MyLocationData locData = new MyLocationData.Builder()
					    	  .accuracy(40)
					          .latitude(MyApplication.m_ulatitude)
					          .longitude(MyApplication.m_ulongitude)
					          .build();
					m_BaiduMap.setMyLocationData(locData);
					// Only this exact title selects the driving route; every other title,
					// including the "" set for a missing title, takes the marker branch.
					if(m_szTitle.equals("导航"))
					{
						search = RoutePlanSearch.newInstance();
						
						OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener()
						{
							@Override
							public void onGetWalkingRouteResult(WalkingRouteResult result){}
							
							@Override
							public void onGetTransitRouteResult(TransitRouteResult result){}
							
							@Override
							public void onGetDrivingRouteResult(DrivingRouteResult result){
								if (result.error == SearchResult.ERRORNO.NO_ERROR)
								{
									DrivingRouteOverlay overlay = new DrivingRouteOverlay(m_BaiduMap);
									m_BaiduMap.setOnMarkerClickListener(overlay);
					                // Only the first route line in the result is drawn. The route
					                // overlay also becomes the marker-click handler.
					                overlay.setData(result.getRouteLines().get(0));
					                overlay.addToMap();
					                overlay.zoomToSpan();
								}
				                // Runs whether or not the search reported an error, so the loading
				                // state ends in both cases.
				                updateSuccessView();
					        }
						};
						LatLng ll = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);
						search.setOnGetRoutePlanResultListener(listener);
						PlanNode stNode = PlanNode.withLocation(ll);
						PlanNode enNode = PlanNode.withLocation(m_latLng);
						search.drivingSearch((new DrivingRoutePlanOption())
								.from(stNode).to(enNode));
					}
					else
					{
						MapStatusUpdate u = MapStatusUpdateFactory
						          .newLatLng(m_latLng);
						m_BaiduMap.animateMapStatus(u);
						Bitmap bmA = BitmapFactory.decodeResource(getResources(),
				          	R.mipmap.server_map_tip);
				        BitmapDescriptor bitmapA = BitmapDescriptorFactory
				                .fromBitmap(bmA);
				        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
				        Bundle bundle = new Bundle();
				        bundle.putString("address", m_szAddress);
						OverlayOptions overlayOptions = new MarkerOptions()
							.position(m_latLng)	
				            .icon(bitmapA).extraInfo(bundle);
				        list.add(overlayOptions);
				        
				        // Existing overlays are cleared before the single target marker is added.
				        // The marker's Bundle carries the address so the click listener can read
				        // it back.
				        m_BaiduMap.clear();
				        LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
				        // The local route listener exists only inside the other branch, so this
				        // name refers to the activity's ICustomListener field.
				        overlayManager.setCustomListener(listener);
				        overlayManager.setData(list);
				        m_BaiduMap.setOnMarkerClickListener(overlayManager);
				        overlayManager.addToMap();
				        overlayManager.zoomToSpan();
				        updateSuccessView();
					}
			}
		});
		// These settings run right after the load callback is registered, before the map has
		// loaded. They set normal location mode with no direction and the default icon (null), and
		// start the map at zoom level 16.
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_BaiduMap
          .setMyLocationConfigeration(new MyLocationConfiguration(
          		m_CurrentMode, false, null));
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
    	m_BaiduMap.setMapStatus(msu);
	}
	
	/**
	 * Called by LiOverlayManager for marker taps. It casts the item to Marker and shows the string
	 * stored under the same "address" key in the marker's extra Bundle.
	 */
	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int type, Object item, int position)
		{
			Marker marker = (Marker)item;
			String data = marker.getExtraInfo().getString("address");
			toast(data);
		}
	}; 
	
	@Override
	protected void loadData()
	{

	}
	
	@Override
    protected void onDestroy()
	{
        super.onDestroy();
        // Both the route search and the map view are released and set to null here, so a second
        // call does nothing.
        if (search != null)
        {
        	search.destroy();
        	search = null;
        }
        if(m_MapView != null)
        {
	        m_MapView.onDestroy();
	        m_MapView = null;
        }
   }
}
