/*
 * Shows one service's details. initVariables reads the ids and flags from the launching intent,
 * loadData fetches the full record, and setData fills the text, rating bars, a WebView holding the
 * HTML description, and a map marker. The marker uses the stored coordinates, or else an
 * asynchronous geocode of the address whose callback places it or hides the map. The footer
 * actions (order, company, reviews, favorite, contact) all read m_entityDetail, which stays null
 * until the fetch succeeds. m_bIsCollection is shared by setData, the favorite callbacks and
 * updateFavorite, and is handed back to the caller on cancel.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.activity.server.detail.ServerDetailMapActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.LiOverlayManager;
import cn.galvorix.viewModel.UtilModel;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 服务详情
 */
public class ServerDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	/**
	 * List item passed as the "item" extra; its base_Id is used only when there is no "serverid"
	 * extra and the screen was not opened from favorites.
	 */
	private ServerListEntity m_entity;

	/**
	 * Service id from the "id" extra, used only when m_isCollect is true.
	 */
	private String m_id = "";

	private boolean m_isCollect;

	private MyApplication m_application;

	private ImsUserInfo m_imsUserInfo;

	/**
	 * Full record returned by FetchFwtserviceId; it is null until that request succeeds, and every
	 * click handler reads it.
	 */
	private ServerListEntity m_entityDetail;

	private ImageView m_image;

	private TextView m_textName;

	private TextView m_textPrice;

	private TextView m_textGood;

	private TextView m_textCount;

	private TextView m_textOrg;

	private TextView m_textComment;

	private LinearLayout m_layoutOrder;

	private LinearLayout m_layoutComment;

	private LinearLayout m_layoutOrg;

	private LinearLayout m_layoutMap;

	private LinearLayout m_layoutFoot;

	private LinearLayout m_layoutMsg;

	private LinearLayout m_layoutEnter;

	private WebView m_textDetail;

	private ImageView m_imageMsg;

	private MapView m_MapView;



	private MyLocationConfiguration.LocationMode m_CurrentMode;

	BitmapDescriptor m_CurrentMarker;

	private BaiduMap m_BaiduMap = null;

	private TextView m_textGoodTip;

	private TextView m_textAddr;

	/**
	 * When true, the footer with the order, favorite and contact actions is hidden.
	 */
	private boolean m_inVis = false;

	private LinearLayout layoutAllComment;

	private RatingBar m_mRetingbar1;

	private RatingBar m_mRetingbar2;

	/**
	 * Service id from the "serverid" extra; when non-empty it overrides both m_id and m_entity.
	 */
	private String m_strServerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK must be initialized before any MapView is created, so this runs ahead of
		// super.onCreate and any view setup the base class does there.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder created in setData, if a geocode was started.
		if (m_Search != null) {
			m_Search.destroy();
			m_Search = null;
		}

		if (m_MapView != null) {

			// MapView must receive the activity lifecycle calls itself; onResume and onPause
			// forward them the same way.
			m_MapView.onDestroy();
			m_MapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (m_MapView != null)

		{
			m_MapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_MapView != null) {
			m_MapView.onPause();
		}
		super.onPause();
	}

	@Override
	public int getMainLayout() {

		return R.layout.activity_server_detail_new;
	}

	@Override
	protected void initVariables() {

		m_application = (MyApplication) getApplication();

		m_entity = (ServerListEntity) getIntent().getParcelableExtra("item");

		m_id = getIntent().getStringExtra("id");

		m_isCollect = getIntent().getBooleanExtra("isCollect", false);

		m_inVis = getIntent().getBooleanExtra("inVis", false);

		m_strServerId = getIntent().getStringExtra("serverid");

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("服务详情");

		m_image = (ImageView) findViewById(R.id.image);

		ImageView iv = (ImageView) findViewById(R.id.image_enter);
		iv.setColorFilter(Color.parseColor("#666666"));

		m_textName = (TextView) findViewById(R.id.text_name);

		tvType = (TextView) findViewById(R.id.tv_type);

		tvTime = (TextView) findViewById(R.id.tv_time);

		m_textPrice = (TextView) findViewById(R.id.text_price);

		m_textGood = (TextView) findViewById(R.id.text_good);

		m_textCount = (TextView) findViewById(R.id.text_count);

		m_layoutOrder = (LinearLayout) findViewById(R.id.layout_order);

		m_textGoodTip = (TextView) findViewById(R.id.text_good_tip);

		layoutAllComment = (LinearLayout) findViewById(R.id.layout_all_comment);

		m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
		m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);

		m_textComment = (TextView) findViewById(R.id.text_comment);

		m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);

		m_textDetail = (WebView) findViewById(R.id.text_detail);

		m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);

		m_textAddr = (TextView) findViewById(R.id.text_addr);

		m_textOrg = (TextView) findViewById(R.id.text_org);

		m_layoutMap = (LinearLayout) findViewById(R.id.layout_map);

		m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);

		m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);

		m_imageMsg = (ImageView) findViewById(R.id.image_msg);

		m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);

		CMTool.setHeightLinearLayout(this, m_image, 227, 207, 1, 0);

		/*
		 * 添加地图类型代码
		 */
		m_MapView = (MapView) findViewById(R.id.m_mapview);
		m_BaiduMap = m_MapView.getMap();

		// 开启定位图层
		m_BaiduMap.setMyLocationEnabled(true);
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_CurrentMarker = null;
		// Turns on the my-location layer in NORMAL mode with the direction display disabled; the
		// null marker leaves the default location icon.
		m_BaiduMap.setMyLocationConfigeration(

				new MyLocationConfiguration(m_CurrentMode, false, null));

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		m_BaiduMap.setMapStatus(msu);

		// Screens opened with "inVis" show the details without the footer actions.
		if (m_inVis) {
			m_layoutFoot.setVisibility(View.GONE);
		}

		m_layoutMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With no address there is nothing to show on the full map screen, so the tap is
				// ignored.
				if(m_entityDetail.address == null || m_entityDetail.address.equals("")){
					
					return;
				}
				Intent intent = new Intent(ServerDetailActivity.this, ServerDetailMapActivity.class);

				intent.putExtra("entity", m_entityDetail);

				jumpActivity(intent);
			}
		});

		m_layoutOrder.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				if (((MyApplication) getApplication()).IsLogin()) {

					// The local user id is turned into a string so it can be compared with
					// id_Creator; a user cannot order a service they created.
					String strIdCreator = "" + ((MyApplication) getApplication()).GetLocalUserID();

					if (strIdCreator.equals(m_entityDetail.id_Creator)) {
						toast("不能订购自己的服务");
						return;
					}

					m_imsUserInfo = m_application.GetLocalUserInfo();

					// Only a user whose m_usAuth equals 1 may order; any other value shows the
					// prompt and calls loginApp instead.
					if (m_imsUserInfo.m_usAuth != 1) {

						toast("当前用户未认证，请前往网站进行认证再购买。");
						m_application.loginApp();
						return;
					}

					Intent intent = new Intent(ServerDetailActivity.this, cn.galvorix.activity.homePage.server.ServerOrderDetailActivity.class); // 订单详情

					intent.putExtra("item", m_entityDetail);

					intent.putExtra("pic", m_entityDetail.image);

					jumpActivity(intent);
				} else {

					Intent intent = new Intent(ServerDetailActivity.this, LoginActvity.class);

					intent.putExtra("mark", "login");

					jumpActivity(intent);
				}

			}
		});

		m_layoutOrg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServerDetailActivity.this, QYDetailActivity.class);// 企业详情

				intent.putExtra("orgname", m_entityDetail.base_Name);

				intent.putExtra("uid", m_entityDetail.authentication_Id);

				jumpActivity(intent);
			}
		});

		m_layoutComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServerDetailActivity.this, ServerEvaluationActivity.class);// 评价详情

				intent.putExtra("id", m_entityDetail.base_Id);

				jumpActivity(intent);
			}
		});

		m_layoutMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((MyApplication) getApplication()).IsLogin()) {
					jumpActivity(new Intent(ServerDetailActivity.this, LoginActvity.class));
				} else {
					// The favorite button toggles: it removes the favorite when the service is
					// already collected and adds it otherwise, and the request callbacks update
					// the icon.
					if (m_bIsCollection) { // 已收藏
						DeleteFavorite(m_entityDetail.base_Id);
					} else {
						AddFavorite(m_entityDetail.base_Id);
					}
				}
			}
		});

		m_layoutEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!((MyApplication) getApplication()).IsLogin()) {

					jumpActivity(new Intent(ServerDetailActivity.this, LoginActvity.class));

					return;
				}
				
				// Opens a contact with the creator, whose id_Creator text is parsed as a long user
				// id.
				CMTool.jumpContact(ServerDetailActivity.this, Long.valueOf(m_entityDetail.id_Creator));
			}
		});

	}

	@Override
	protected void loadData() {
		FetchFwtserviceId();
	}

	/**
	 * id:服务编号 获取服务信息
	 * 
	 * */
	public void FetchFwtserviceId() {

		Call<ServerListEntity> call;

		// Picks which id to fetch. For example, with no "serverid" extra and isCollect false, the
		// request uses m_entity.base_Id. Every request carries the application's session id.
		if (TextUtils.isEmpty(m_strServerId))
			call = UtilHttpRequest.getIServerResource().FetchFwtserviceId(
					m_isCollect ? m_id : m_entity.base_Id,
					((MyApplication) getApplication()).m_szSessionId);
		else
			call = UtilHttpRequest.getIServerResource().FetchFwtserviceId(m_strServerId,
					((MyApplication) getApplication()).m_szSessionId);

		UtilModel.FetchObject(this, call, new ResultObjectCallBack() {

			@Override
			public void onSuccess(Object entity) {
				// Both callbacks call updateSuccessView first, whatever the outcome.
				updateSuccessView();
				m_entityDetail = (ServerListEntity) entity;
				setData();
			}

			@Override
			public void onFailure(String message) {
				updateSuccessView();
				// The empty-result code and any other failure show different messages, but both
				// close the screen, because the page cannot work without a record.
				if (message != null && message.equals(Cmd.HttpResultEmpty + "")) {
					toast("获取数据为空");
					finish();
					return;
				}
				toast("该服务不存在");
				finish();
			}
		});

	}

	private TextView tvType;

	private TextView tvTime;

	private void setData() {

		if (m_entityDetail != null) {
			m_textName.setText(m_entityDetail.base_Name);

			if (m_entityDetail.kindFirst != null) {
				tvType.setText(StringUtils.checkEmpty(m_entityDetail.kindFirst.base_Name));
			} else {
				tvType.setText("暂无");
			}

			// Only the date part of the creation time is shown, as formatted by getYYYYMMDD.
			tvTime.setText(String.format("%s", CMTool.getYYYYMMDD(m_entityDetail.base_CreateTime)));

			ImageLoaderUtil.defaultImage(m_image, m_entityDetail.image);

			// The BigDecimal is built from the price's text form, so the shown digits match that
			// text rather than the exact binary value of the number.
			BigDecimal b = new BigDecimal(String.valueOf(m_entityDetail.price));

			m_textPrice.setText("￥" + b.toString() + "起");

			// The stored reputation is divided by 100 before formatting; for example, a stored
			// 9550 becomes 95.5 and is shown with a percent sign.
			m_textGood.setText(StringUtils.getFormatDouble100(m_entityDetail.rate_Reputation / 100.0) + "%");

			m_textCount.setText(m_entityDetail.exchange + "次");

			m_textOrg.setText(m_entityDetail.agencyName);

			if (m_entityDetail.sysOrderComment != null) {
				// Ranks and the note from the attached order comment are copied into the fields
				// that the rating bars and comment text read below.
				m_entityDetail.m_ulQuality = m_entityDetail.sysOrderComment.rank1;
				m_entityDetail.m_ulAttitude = m_entityDetail.sysOrderComment.rank2;
				if(m_entityDetail.sysOrderComment.note!=null){
					m_entityDetail.m_szEvaluationcontent = m_entityDetail.sysOrderComment.note;
				}
			}

			String merit = "";
			// rank 1, 2 and 3 map to good, average and poor; any other value, including an unset
			// one, falls back to good.
			if ("1".equals(m_entityDetail.rank + "")) {
				merit = "好评";
			}else if ("2".equals(m_entityDetail.rank + "")){
				merit = "中评";
			}else if ("3".equals(m_entityDetail.rank + "")){
				merit = "差评";
			}else {
				merit = "好评";
			}

			m_textGoodTip.setText("综合评价：" + merit);

			m_mRetingbar1.setRating(m_entityDetail.m_ulQuality);

			m_mRetingbar2.setRating(m_entityDetail.m_ulAttitude);

			m_textComment.setText("详细评价：" + m_entityDetail.m_szEvaluationcontent);

			// With both ratings at zero and no comment text, the summary reads "no reviews yet"
			// and the rating block is hidden.
			if (m_entityDetail.m_ulQuality == 0 && m_entityDetail.m_ulAttitude == 0
					&& StringUtils.isEmpty(m_entityDetail.m_szEvaluationcontent)) {
				m_textGoodTip.setText("综合评价：" + "暂无评价");
				layoutAllComment.setVisibility(View.GONE);
			} 
			// 加载详情
			if (m_entityDetail.content == null)
				m_entityDetail.content = "";
			String szContentString;
			szContentString = m_entityDetail.content.trim();
			// Caps image width at the WebView width and stretches tables to full width, so rich
			// content does not scroll sideways.
			szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
			szContentString = szContentString.replace("<table", "<table width=\"100%\"");
			// The span sets line spacing and breaks long words. Newlines become <br/> only after
			// wrapping, because raw newlines would otherwise collapse in HTML.
			szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
			szContentString = szContentString.replace("\n", "<br/>");
			// A null base URL means any relative links in the content do not resolve against a
			// site.
			m_textDetail.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);

			if (!StringUtils.isEmpty(m_entityDetail.address)) {
				m_textAddr.setText("地址：" + m_entityDetail.address);
			} else {
				m_textAddr.setText("地址：" + "无");
			}

			// Only the string "1" counts as collected; null or any other value shows the service
			// as not collected.
			m_bIsCollection = "1".equals(m_entityDetail.isCollection);
			updateFavorite();

			// Both coordinates must be non-zero to be used directly; a record with only one of
			// them set falls through to address geocoding.
			if (0.0 != m_entityDetail.latitude && 0.0 != m_entityDetail.longitude) {
				setData(m_entityDetail.latitude, m_entityDetail.longitude);
			} else if (!StringUtils.isEmpty(m_entityDetail.address)) {
				// 无坐标时按地址解析，城市取地址中第一个“市/县/区”之前的部分
				String city = "";
				String address = m_entityDetail.address;
				if (address.contains("市")) {
					// For example, "杭州市西湖区…" yields the city "杭州". 市 is checked before 县 and 区,
					// and if none is found the city is left as an empty string.
					city = address.substring(0, address.indexOf("市"));
				} else if (address.contains("县")) {
					city = address.substring(0, address.indexOf("县"));
				} else if (address.contains("区")) {
					city = address.substring(0, address.indexOf("区"));
				}
				// The geocode runs asynchronously; onGetGeoCodeResult receives the result, and
				// onDestroy releases m_Search.
				m_Search = GeoCoder.newInstance();
				m_Search.setOnGetGeoCodeResultListener(this);
				m_Search.geocode(new GeoCodeOption().city(city).address(address));
			}
		}
	}

	GeoCoder m_Search = null;
	public boolean m_bIsCollection;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a failed or empty lookup the whole map is hidden rather than left with no marker.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			try {
				m_MapView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			return;
		}
		// Places the marker at the coordinates the geocoder resolved.
		setData(result.getLocation().latitude, result.getLocation().longitude);
	}

	/**
	 * Only forward geocoding is requested, so this callback has nothing to do.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

	}

	private void setData(double latitude, double longitude) {

		try {

			// Builds a single marker with the service's map tip icon; the empty bundle is its
			// extra info.
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.server_map_tip);

			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bm);
			// 在地图上标注
			List<OverlayOptions> list = new ArrayList<OverlayOptions>();
			LatLng point = new LatLng(latitude, longitude);
			Bundle bundle = new Bundle();
			OverlayOptions option = new MarkerOptions().position(point).icon(descriptor).extraInfo(bundle);
			list.add(option);
			// The overlay manager owns the marker list and is also the map's marker-click
			// listener, so it must be registered before addToMap.
			LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
			overlayManager.setCustomListener(listener);
			overlayManager.setData(list);
			m_BaiduMap.setOnMarkerClickListener(overlayManager);
			overlayManager.addToMap();
			// zoomToSpan fits the one marker, and once the map finishes loading the zoom is set
			// back to 16 to match the level set in initViews.
			overlayManager.zoomToSpan();
			m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
					m_BaiduMap.setMapStatus(msu);
				}
			});
			// Tapping the map or a point of interest closes any open info window; returning false
			// from the POI click lets the map handle it as usual.
			m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					m_BaiduMap.hideInfoWindow();
				}

				@Override
				public boolean onMapPoiClick(MapPoi mapPoi) {
					m_BaiduMap.hideInfoWindow();
					return false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Marker callbacks from the overlay manager are accepted and ignored.
	 */
	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object object, int position) {
		}
	};

	/**
	 * 删除收藏
	 * 
	 * @param id
	 */
	private void DeleteFavorite(String id) {

		// Repeats the login check made by the footer button, so a direct call also sends a
		// logged-out user to login.
		if (!((MyApplication) getApplication()).IsLogin()) {

			jumpActivity(new Intent(this, LoginActvity.class));

		} else {

			Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(id,
					((MyApplication) getApplication()).m_szSessionId);

			UtilModel.FetchMap(this, call, new ResultStringCallBack() {

				@Override
				public void onSuccess(Map<String, String> map) {
					// Only a "ret" value of "ok" clears the collected state; other replies and
					// failures leave the icon unchanged.
					if (map != null && map.get("ret").equals("ok")) {
						m_bIsCollection = false;
						updateFavorite();
					}
				}

				@Override
				public void onFailure(String message) {

				}
			});

		}
	}

	private void AddFavorite(String id) {

		if (!((MyApplication) getApplication()).IsLogin()) {

			jumpActivity(new Intent(this, LoginActvity.class));

		} else {

			Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(id, "service",
					((MyApplication) getApplication()).m_szSessionId);

			UtilModel.FetchMap(this, call, new ResultStringCallBack() {

				@Override
				public void onSuccess(Map<String, String> map) {
					if (map != null) {
						String result = map.get("ret");
						// Both "ok" and "exist" mark the service as collected, so a favorite
						// already on the server still shows the filled icon; any other reply
						// changes nothing.
						if (result.equals("ok")) {
							toast("收藏成功");
							m_bIsCollection = true;
							updateFavorite();
						} else if (result.equals("exist")) {
							toast("已经收藏");
							m_bIsCollection = true;
							updateFavorite();
						}
					}
				}

				@Override
				public void onFailure(String message) {

				}
			});
		}
	}

	/**
	 * Switches the footer icon to match m_bIsCollection; every change to that flag is followed by
	 * a call here.
	 */
	public void updateFavorite() {
		if (m_bIsCollection) {
			m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
		} else {
			m_imageMsg.setImageResource(R.mipmap.icon_collect);
		}
	}

	@Override
	public void onBtnCancel() {
		// Hands the current favorite state back to the caller as "m_bIsCollection" with RESULT_OK
		// before the base class closes the screen.
		Intent intent = new Intent();
		intent.putExtra("m_bIsCollection", m_bIsCollection);
		setResult(RESULT_OK, intent);
		super.onBtnCancel();
	}
}
