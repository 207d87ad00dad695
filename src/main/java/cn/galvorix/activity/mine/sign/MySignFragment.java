/*
 * Runs a sign-in screen that locates the user, marks the spot on a fixed Baidu map, uploads a
 * camera photo and posts the sign-in with an optional remark. Location fixes arrive in
 * MyLocationListenner, which writes coordinates and region names into static MyApplication fields
 * and posts message 1 to the Handler, so UpdateUI redraws on the main thread. A location picked on
 * the map screen takes the same route through onActivityResult. Commit reads those static fields
 * with m_szAddress and m_imageUrl, and submits only when both are non-empty. After a successful
 * sign-in it resets the photo and remark, requests a new fix and refreshes the daily count through
 * fetchAuth.
 */
package cn.galvorix.activity.mine.sign;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.FileAccessor;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.UploadFileUtil;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.LiOverlayManager;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MySignFragment extends BaseFragment{
	private MySignActivity m_context;
	private MyApplication m_application;
	private TextView m_textAddress;
	private MapView m_MapView = null;
	private BaiduMap m_BaiduMap = null;
	private LiOverlayManager overlayManager;
	private MyLocationConfiguration.LocationMode m_CurrentMode;
	private ImageView m_imgCamera;
	private EditText m_editRemark;
	private TextView m_textMoves;
	private TextView m_textCommit;
	/**
	 * Address text without the region names once UpdateUI has run. It stays empty until a location
	 * fix or a map pick arrives, and Commit refuses to submit while it is empty.
	 */
	private String m_szAddress = "";
	/**
	 * Absolute path the camera app writes the full-size photo to; set just before the camera is
	 * launched and read back in onActivityResult.
	 */
	private String m_capturePath = null;
	/**
	 * Output path handed to the crop intent; a new timestamped name is chosen on each crop call.
	 */
	private String m_sdcardTempFile = "";
	/**
	 * Server URL of the uploaded photo. Empty means no photo yet, which Commit rejects, and it is
	 * cleared again after a successful sign-in.
	 */
	private String m_imageUrl = "";
	/**
	 * Path of the file actually uploaded: the compressed copy, or the original when compression
	 * throws.
	 */
	private String m_filePathStr = "";
	/**
	 * Request codes that onActivityResult uses to tell the camera, crop and location-picker
	 * results apart.
	 */
	private static final int RESULT_CAMERA_IMAGE = 0X4321;
	private static final int RESULT_CROP_IMAGE = 1000;
	private static final int RESULT_LOCATION = 1010;
	private TextView m_textSignNum;
	private ImageView m_imgSignNum;

	@Override
	protected void initVariables() {
		// The cast requires the host activity to be MySignActivity; any other host throws
		// ClassCastException here.
		m_context = (MySignActivity) getActivity();
		m_application = (MyApplication) m_context.getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textAddress = getViewById(R.id.text_location);
		m_MapView = getViewById(R.id.map_sign);
		m_imgCamera = getViewById(R.id.image_sign_camera);
		m_textCommit = getViewById(R.id.image_sign_commit);
		m_editRemark = getViewById(R.id.edit_remark);
		m_textMoves = getViewById(R.id.text_move);
		m_textSignNum = getViewById(R.id.tv_sign_num);
		m_imgSignNum = getViewById(R.id.iv_sign_num);
		// Caps the remark at 20 characters; typing past that is dropped.
		m_editRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		m_imgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//加载图片
				getImageFromCamera();
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		//附近部分
		m_textMoves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MySignLocationMapActivity.class);
				// The picked place comes back through the RESULT_LOCATION branch of
				// onActivityResult.
				startActivityForResult(intent,RESULT_LOCATION);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		//提交申请
		m_textCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Commit();
			}
		});
	}

	//签到操作
	private void Commit(){
		// Disabling the button blocks a second submit while the request is in flight; every early
		// return and both callbacks below turn it back on.
		m_textCommit.setClickable(false);//防止连续点击
		if(StringUtils.isEmpty(m_szAddress))
		{
			m_textCommit.setClickable(true);//防止连续点击
			toast("尚未获取到签到地点信息，请稍后重试");
			// A missing address usually means no fix has arrived yet, so a new location request is
			// started so that a later tap can succeed.
			loadData();
			return;
		}
		String imageurl = m_imageUrl;
		if(imageurl.length() == 0)
		{
			m_textCommit.setClickable(true);//防止连续点击
			toast("请上传图片！");
			return;
		}
		String ssid = MyApplication.m_szSessionId;
		String remark = m_editRemark.getText().toString().trim();
		// Coordinates become strings by concatenation. Province, city and district always come
		// from the last location fix, even when latitude and longitude were set by the map picker.
		Call<Object> call = UtilHttpRequest.getISignResource().Sign(ssid,m_szAddress,remark,
				MyApplication.m_ulatitude+"",MyApplication.m_ulongitude+"",imageurl,0,MyApplication.m_szLocationProvince,
				MyApplication.m_szLocationCity,MyApplication.m_szLocationDistrict);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				String ret = map.get("ret");
				if("ok".equals(ret)){
					toast("签到成功！");
					//刷新界面 广播通知
					m_imageUrl = "";
					ImageLoaderUtil.defaultImage(m_imgCamera, m_imageUrl,R.mipmap.icon_sign_camera);
					// Removes the old marker before loadData starts a new fix, which ends in
					// UpdateUI drawing a fresh one.
					overlayManager.removeFromMap();
					loadData();
					//清空输入框
					m_editRemark.setText("");
					// Tells other EventBus subscribers that a sign-in succeeded.
					EventBus.getDefault().post(new EventBaseModel("success", 1));
					m_textCommit.setClickable(true);//防止连续点击
					fetchAuth();
				}else{
					toast("签到失败，请稍后重试！");
					m_textCommit.setClickable(true);//防止连续点击
				}
			}

			@Override
			public void onFailure(String message) {
				toast("签到失败，请稍后重试！");
				m_textCommit.setClickable(true);//防止连续点击
			}
		});
	}
	//启动应用调用相机并获取图片
	protected void getImageFromCamera() {
		// Both callbacks check the real permission state again. The camera opens whenever camera
		// and storage access are both granted, whichever callback fires; otherwise a settings
		// dialog or a toast is shown.
		PermissionRequest.getPermissionUtil().requestCamStorge(getActivity(), new PermissionRequest.PermissionCallback() {
			@Override
			public void onSuccessful(List models) {
				//处理回调回来的数据
				if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
						&&AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					String sdStatus = Environment.getExternalStorageState();
					// Nothing happens, with no message, when external storage is not mounted.
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						try {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							String out_file_path = CMTool.PIC_DIR;
							File dir = new File(out_file_path);
							// The directory must exist before the camera app tries to write the
							// photo into it.
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// A millisecond timestamp gives each capture its own file, so an
							// earlier photo is never overwritten.
							m_capturePath = CMTool.PIC_DIR + "/"
									+ System.currentTimeMillis() + ".jpg";
							// With EXTRA_OUTPUT the camera writes the full image to this file
							// instead of returning it in the result intent. That is why the camera
							// branch of onActivityResult reads m_capturePath and not the intent
							// data.
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(m_capturePath)));
							getImageByCamera.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY, 1);
							// Starting from the fragment sends the result to this fragment's
							// onActivityResult rather than only to the activity.
							MySignFragment.this.startActivityForResult(getImageByCamera,
									RESULT_CAMERA_IMAGE);
						} catch (ActivityNotFoundException e) {
						}
					}
				} else if (AndPermission.hasAlwaysDeniedPermission(getActivity(), models)) {
					//第一种：用默认的提示语。
					AndPermission.defaultSettingDialog(getActivity())
							.setTitle("权限申请失败")
							.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
							.setPositiveButton("去设置")
							.show();
				} else {
					CMTool.toast( "您拒绝了打开摄像头的权限");
				}
			}

			@Override
			public void onFailure(List models) {
				//处理回调回来的数据
				if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
						&&AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					String sdStatus = Environment.getExternalStorageState();
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						try {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							String out_file_path = CMTool.PIC_DIR;
							File dir = new File(out_file_path);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							m_capturePath = CMTool.PIC_DIR + "/"
									+ System.currentTimeMillis() + ".jpg";
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(m_capturePath)));
							getImageByCamera.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY, 1);
							MySignFragment.this.startActivityForResult(getImageByCamera,
									RESULT_CAMERA_IMAGE);
						} catch (ActivityNotFoundException e) {
						}
					}
				} else if (AndPermission.hasAlwaysDeniedPermission(getActivity(), models)) {
					//第一种：用默认的提示语。
					AndPermission.defaultSettingDialog(getActivity())
							.setTitle("权限申请失败")
							.setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
							.setPositiveButton("去设置")
							.show();
				} else {
					CMTool.toast("您拒绝了打开摄像头的权限");
				}
			}
		});
	}
	/**
	 * Runs on every UpdateUI, so the map is set up again for each new location.
	 */
	private void setMap(){
		m_BaiduMap = m_MapView.getMap();
		// 开启定位图层
		m_BaiduMap.setMyLocationEnabled(true);
		//设置为无实景地图
		m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Hides the map view's second child when it is an ImageView or ZoomControls.
		View child = m_MapView.getChildAt(1);
		if (child instanceof ImageView || child instanceof ZoomControls) {
			child.setVisibility(View.INVISIBLE);
		}
		m_MapView.showScaleControl(false);
		m_MapView.showZoomControls(false);
		//隐藏掉百度地图摄像头移动缩放手势事件
		UiSettings settings = m_BaiduMap.getUiSettings();
		// Scrolling, rotating and tilting are turned off so the map stays on the marker. Zoom
		// gestures are left enabled.
		settings.setScrollGesturesEnabled(false);//禁止滑动
		settings.setRotateGesturesEnabled(false);
		settings.setOverlookingGesturesEnabled(false);
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// NORMAL mode with direction off and a null icon.
		m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode,false,null));
		//设置视图缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16f);
		m_BaiduMap.setMapStatus(msu);
	}

	@Override
	protected void loadData() {
		// Asks for location permission, then either re-requests on the application's running
		// location client or starts it, each time with a new listener. The fix arrives later in
		// MyLocationListenner.
		PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest.PermissionCallback() {
			@Override
			public void onSuccessful(List models) {
				if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (m_application.isStartedLocationClient()) {
						m_application.requestLocationClient(new MyLocationListenner());
					} else {
						m_application.startLocationClient(new MyLocationListenner());
					}
				} else {
					CMTool.toast("您拒绝了定位权限");
				}
			}

			@Override
			public void onFailure(List models) {
				if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
						((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
					} else {
						((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
					}
				} else {
					CMTool.toast("您拒绝了定位权限");
				}
			}
		});
		// The daily count is fetched at once, whether or not location permission is granted.
		fetchAuth();
	}
	private void UpdateUI(){
		setMap();
		Log.d("", "UpdateUI: m_szAddress--->"+m_szAddress);
		// Region names are stripped from the address and then put back in front in a fixed order.
		// For example, an address "PCD Road 5" with province P, city C and district D is stored as
		// " Road 5" and shown as "PCD Road 5". Commit sends the stripped form.
		if(m_szAddress!=null && !m_szAddress.equals("")){
			m_szAddress = m_szAddress.replace(MyApplication.m_szLocationProvince, "");
			m_szAddress = m_szAddress.replace(MyApplication.m_szLocationCity, "");
			m_szAddress = m_szAddress.replace(MyApplication.m_szLocationDistrict, "");
			m_textAddress.setText(MyApplication.m_szLocationProvince + MyApplication.m_szLocationCity +
					MyApplication.m_szLocationDistrict + m_szAddress);
		}
		//签到图标
		Bitmap bmA = BitmapFactory.decodeResource(m_context.getResources(), R.mipmap.server_map_tip);
		BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		// A single marker at the shared static coordinates, with an empty bundle as extra info.
		LatLng m_latLng = new LatLng(MyApplication.m_ulatitude, MyApplication.m_ulongitude);
		Bundle bundle = new Bundle();
		OverlayOptions overlayOptions = new MarkerOptions().position(m_latLng)
				.icon(bitmapA).extraInfo(bundle);
		list.add(overlayOptions);
		// A new overlay manager is built on every redraw. Callers remove the previous manager's
		// marker first so markers do not pile up.
		overlayManager =
				new LiOverlayManager(m_BaiduMap);
		overlayManager.setCustomListener(listener);
		overlayManager.setData(list);
		m_BaiduMap.setOnMarkerClickListener(overlayManager);
		overlayManager.addToMap();
		overlayManager.zoomToSpan();

		// Zooms back to level 16 once the map has loaded, after zoomToSpan has fitted the view to
		// the marker.
		m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//设置视图缩放比例
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16f);
				m_BaiduMap.setMapStatus(msu);
			}
		});
	}

	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int tag, Object data, int curposition) {
		}
	};
	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment, normally
	 * the main thread. Only message 1 is handled; others are ignored.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 1:
					UpdateUI();
					break;
			}
		}
	};

	@Override
	public int getMainLayout() {
		return R.layout.fragment_sign;
	}
	/**
	 * Null fixes are ignored. Otherwise the fix overwrites the shared location fields in
	 * MyApplication, which Commit and UpdateUI later read.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null){
				MyApplication.m_ulatitude = location.getLatitude();
				MyApplication.m_ulongitude = location.getLongitude();
				MyApplication.m_szLocationProvince = location.getProvince();
				MyApplication.m_szLocationCity = location.getCity();
				MyApplication.m_szLocationDistrict = location.getDistrict();
				MyApplication.m_szLocationStreet = location.getStreet();
				MyApplication.m_szLocationAddress = location.getAddrStr();
				// Full address plus street number, each replaced by "" when blank. If both are
				// blank the address stays empty and Commit keeps refusing.
				m_szAddress = (StringUtils.isEmpty(location.getAddrStr())?"":location.getAddrStr())+
						(StringUtils.isEmpty(location.getStreetNumber())?"":location.getStreetNumber());
				// Hands the redraw to the Handler so the map and views are touched only on its
				// thread.
				handle.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		m_MapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		m_MapView.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// m_BaiduMap is set only in setMap, so it is still null if no location was ever shown.
		if(m_BaiduMap != null)
			m_BaiduMap.setMyLocationEnabled(false);
		System.gc();
	}
	/**
	 * Launches the system crop activity on the given file with a 227:207 aspect ratio and a
	 * 227x207 pixel output. The result comes back as RESULT_CROP_IMAGE and is uploaded from
	 * m_sdcardTempFile.
	 */
	private void crop(String url) {
		Uri uri = Uri.parse("file:///" + url);
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		m_sdcardTempFile = CMTool.PIC_DIR + "/" + System.currentTimeMillis()
				+ ".jpg";
		intent.putExtra("output", Uri.parse("file:///" + m_sdcardTempFile));
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 227);
		intent.putExtra("aspectY", 207);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 227);
		intent.putExtra("outputY", 207);
		// true–返回bitmap，false–不返回
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CROP_IMAGE);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void uploadImage(String filePath) {
		try {
			// Uploads a reduced copy; if compressing fails, the original file is sent instead.
			m_filePathStr = FileAccessor.getSmallPicture(filePath);
		} catch (Exception e) {
			System.out.println("压缩图片错误：" + e.toString());
			m_filePathStr = filePath;
			e.printStackTrace();
		}
		UploadFileUtil.UploadDotNetImage(m_filePathStr,"zh","images/custom",new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				try{
					// The ""+ conversion makes both a Boolean true and the string "true" count as
					// success. On success the preview shows the local file, not the server URL.
					if ("true".equals("" + map.get("IsSucess"))) {
						m_imageUrl = "" + map.get("NetFile");
						ImageLoaderUtil.defaultImage(m_imgCamera, "file:///" + m_filePathStr);
						m_imgCamera.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}else {
						// A server-side failure clears any earlier URL and shows the server's
						// message. A transport failure in onFailure leaves m_imageUrl as it was.
						m_imageUrl = "";
						toast(""+map.get("ErrorMsg"));
					}
					System.out.println("imsgeUrl:"+m_imageUrl);
				}catch(Exception e){
					toast("上传失败");
				}
			}
			@Override
			public void onFailure(String message) {
				toast("上传失败");
			}
		});
	}
	//签到数量获取
	private void fetchAuth(){
		MyApplication application=(MyApplication)getActivity().getApplication();
		Call<Object> call = UtilHttpRequest.getISignResource().FetchAuth(application.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				String count = map.get("count");
				Log.d("", "onSuccess: count---->"+count);
				String temp1 = "今日你已签到<font color='#F19149'>"+count+"</font>次";
				String temp2 = "今日你还未签到";
				try{
					int num = Integer.parseInt(count);
					if(num <= 0)
					{
						m_textSignNum.setText(temp2);
					}else{
						m_textSignNum.setText(Html.fromHtml(temp1));
					}
				}catch (Exception e){
					m_textSignNum.setText(temp2);
				}
				updateSuccessView();
			}
			@Override
			public void onFailure(String message) {
				updateSuccessView();
			}
		});
	}

	/**
	 * Camera results need no intent data because the photo is already in the file, but crop and
	 * picker results must carry data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CAMERA_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			if (m_capturePath != null && m_capturePath.length() > 0) {
				uploadImage(m_capturePath);
			}
		}else if (requestCode == RESULT_CROP_IMAGE
				&& resultCode == Activity.RESULT_OK && data != null) {
			if (!StringUtils.isEmpty(m_sdcardTempFile)) {
				uploadImage(m_sdcardTempFile);
			}
		}else if (requestCode == RESULT_LOCATION
				&& resultCode == 100 && data != null) {
			try {
				if (overlayManager != null) {
					overlayManager.removeFromMap();
				}
				m_szAddress = data.getStringExtra("name");
				// The picker sends the longitude under "lot". A missing key keeps the current
				// coordinate, and message 1 then redraws the marker at the new point.
				MyApplication.m_ulatitude = data.getDoubleExtra("lat", MyApplication.m_ulatitude);
				MyApplication.m_ulongitude = data.getDoubleExtra("lot", MyApplication.m_ulongitude);
				handle.sendEmptyMessage(1);
			}catch (Exception e){

			}
		}
	}
}
