/*
 * Shows one sign-in location as a marker on a Baidu map that cannot be scrolled, rotated or
 * tilted. Tapping the marker opens an info window with the record's image, address, time and
 * remark. initViews takes the coordinates from a parcelable "signmodel" extra, or else from the
 * string extras "longitude" and "latitude". setMap then prepares m_BaiduMap, and UpdateMap places
 * the marker and wires the click listeners. A tap on the blank map or on a POI closes the window,
 * and the MapView follows the activity through pause, resume and destroy.
 */
package cn.galvorix.activity.mine.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.LiOverlayManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SignLocationMapActivity extends BaseActivity{
	private MapView m_mapView;
	private MyLocationConfiguration.LocationMode m_CurrentMode;
	private BaiduMap m_BaiduMap = null;

	private LiOverlayManager overlayManager;
	/**
	 * Each marker tap inflates a new layout into viewCache and popupInfo, so these fields hold the
	 * views of the most recent info window.
	 */
	private View viewCache = null;
	private View popupInfo = null;
	private SignModel m_model;
	
	private ICustomListener listener=new ICustomListener() {
		
		@Override
		public void onCustomListener(int type, Object object, int position) {
			// The Object argument is cast to Marker, so whatever calls this listener must pass the
			// tapped Marker; its position anchors the info window.
			final Marker marker = (Marker) object;
			
			// m_model is set only when a "signmodel" extra was given; when the screen opened with
			// bare longitude and latitude it is null and there is nothing to show.
			if (m_model == null) {
				return;
			}
			
			viewCache = getLayoutInflater().inflate(R.layout.location_text_view, null);
			
			popupInfo = viewCache.findViewById(R.id.popinfo);
			ImageView m_image=(ImageView)viewCache.findViewById(R.id.m_image);
			TextView m_textAddress=(TextView)viewCache.findViewById(R.id.text_address);
			TextView m_textTime=(TextView)viewCache.findViewById(R.id.text_time);
			TextView m_textRemark=(TextView)viewCache.findViewById(R.id.text_remark);
			
			ImageLoaderUtil.defaultImage(m_image, m_model.m_szImage);
			
			m_textAddress.setText(m_model.m_szAddress);
			m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_model.m_szCreateTime)/1000));
			m_textRemark.setText(StringUtils.isEmpty(m_model.m_szRemark)?"无":m_model.m_szRemark);
			// The window uses the freshly inflated view and sits at the marker's position with a y
			// offset of -47.
			m_BaiduMap.showInfoWindow(new InfoWindow(viewCache, marker.getPosition(), -47));
		}
	};
	
	private BaiduMap.OnMapClickListener m_MapClick=new BaiduMap.OnMapClickListener() {
		
		@Override
		public void onMapClick(LatLng point) {
			// Any tap on the map away from a marker, or on a point of interest, dismisses the info
			// window.
			m_BaiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			m_BaiduMap.hideInfoWindow();
			return false;
		}
	};
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_sign_location;
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("位置信息");
		setShowRight1(true);
		setTvRight1("确定");
		
		double dLog = 0;
		double dLat = 0;
		
		// m_mapView must be looked up before setMap reads its map. setMap must run before
		// UpdateMap, because it is the only place that assigns m_BaiduMap.
		m_mapView = (MapView) getViewById(R.id.mapview);
		//--Set map
		setMap();
		
		//--Update map, add marker
		if (getIntent().getParcelableExtra("signmodel")==null) {
			// Without a signmodel, both string extras are required: Double.parseDouble throws
			// NullPointerException when an extra is missing and NumberFormatException when it is
			// not a number. m_model also stays null, so marker taps show nothing.
			String szLog = getIntent().getStringExtra("longitude");
			String szLat = getIntent().getStringExtra("latitude");	
			dLog = Double.parseDouble(szLog);
			dLat = Double.parseDouble(szLat);
		}
		else {
			m_model = (SignModel)getIntent().getParcelableExtra("signmodel");
			dLog = Double.parseDouble(m_model.longitude);
			dLat = Double.parseDouble(m_model.latitude);
		}
		
		//Location
		UpdateMap(dLat, dLog);
	}

	@Override
	public void action_Right1(View v) {
		// The confirm button only closes the screen; it sets no result for the caller.
		finish();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	//--Set map
	private void setMap(){
		m_BaiduMap = m_mapView.getMap();
		m_BaiduMap.setMyLocationEnabled(true);
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        
		//--Hide baidu map logo
        View child = m_mapView.getChildAt(1);
        // Only the child at index 1 is hidden, and only when it is an ImageView or ZoomControls.
        // INVISIBLE keeps its space in the layout.
        if(child != null && (child instanceof ImageView || child instanceof ZoomControls)){
        	child.setVisibility(View.INVISIBLE);
        }
        //--
        m_mapView.showScaleControl(false);
        m_mapView.showZoomControls(false);       
        UiSettings uiSetting  = m_BaiduMap.getUiSettings();
        // Scrolling, rotation and tilt are switched off; pinch zoom is left at the SDK default.
        uiSetting.setScrollGesturesEnabled(false);
        uiSetting.setRotateGesturesEnabled(false);
        uiSetting.setOverlookingGesturesEnabled(false);
	}
	
	private void UpdateMap(double dLat, double dLog)
	{
		//定位图标
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				m_CurrentMode, false, null));
		
		// Zoom level 16 is applied here and again once the map has loaded, because zoomToSpan
		// below can change the zoom to fit the overlay.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);	
		m_BaiduMap.setMapStatus(msu);	
		
		//标签图标
		Bitmap bmA = BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip);
		BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);
	
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();   
		
		LatLng m_latLng = new LatLng(dLat, dLog);
		
		Bundle bundle = new Bundle();
		OverlayOptions overlayOptions = new MarkerOptions().position(m_latLng).icon(bitmapA).extraInfo(bundle);
		list.add(overlayOptions);
	
		// The overlay manager receives listener and is also registered as the map's marker click
		// listener.
		overlayManager = new LiOverlayManager(m_BaiduMap);
		overlayManager.setCustomListener(listener);
		overlayManager.setData(list);
		m_BaiduMap.setOnMarkerClickListener(overlayManager);
	
		//-----------add to map
		overlayManager.addToMap();
		overlayManager.zoomToSpan();
		
		m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Runs after the map finishes loading and sets the zoom back to 16, whatever level
				// zoomToSpan chose for the single marker.
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
				m_BaiduMap.setMapStatus(msu);
			}
		});
		
    	m_BaiduMap.setOnMapClickListener(m_MapClick);
	}

    @Override
    protected void onPause() {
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
    	// The null check skips cleanup when setMap never assigned the map; m_mapView is set to
    	// null after its onDestroy.
    	if(m_BaiduMap != null)
    	{
			// 关闭定位
	    	m_BaiduMap.setMyLocationEnabled(false);
			m_mapView.onDestroy();
			m_mapView=null;
    	}
        super.onDestroy();
    }
}
