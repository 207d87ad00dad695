/*
 * Shows service organisations as markers on a Baidu map, filtered by a city and a top-level
 * service category. loadData builds the category grid from JSON cached under "serverType", with an
 * added "All" entry first, and then calls setRefresh. setRefresh calls FetchFwtagency, whose
 * callback refills m_lists and calls setData to redraw the markers. Tapping a marker reaches the
 * listener field through LiOverlayManager, which opens an info window with contact, favourite and
 * detail actions. A picked city comes back through onActivityResult and is saved under
 * "serverCity". A location fix recentres the map, stores the position in MyApplication and fetches
 * again.
 */
package cn.galvorix.activity.homePage.server;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.ServerTypeListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.LiOverlayManager;
import cn.galvorix.view.MyGridView;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 类描述：服务地图列表
 */
public class ServerMapActivity extends BaseActivity {
    /**
     * Set to null in onDestroy; MyLocationListenner checks for null so that a fix arriving after
     * destruction is ignored.
     */
    private MapView m_MapView = null;
    private BaiduMap m_BaiduMap = null;
    /**
     * Used by AddFavorite for the login state and session id; other methods cast getApplication()
     * each time instead.
     */
    private MyApplication m_application;

    private TextView m_textSearch;
    private MyGridView m_gridview;
    private ImageView m_imageArrow;
    private ImageView m_imageList;
    private ImageView m_mLocation;

    /**
     * NORMAL mode and no custom marker icon are passed to MyLocationConfiguration in initViews.
     */
    private MyLocationConfiguration.LocationMode m_CurrentMode;
    BitmapDescriptor m_CurrentMarker;

    private ServerTypeListAdapter m_adapter;

    /**
     * Organisations currently on the map. setData stores each entry's index here as the marker's
     * "position" extra. The list is cleared by setRefresh and again when each fetch succeeds.
     */
    private ArrayList<ServerOrgEntity> m_lists = null;
    /**
     * All top-level categories, with the synthetic "All" entry at index 0, in the order the server
     * cached them.
     */
    private ArrayList<ServerTypeListEntity> m_listType = new ArrayList<>();
    /**
     * The list the grid adapter was built with, holding either the first four entries of
     * m_listType or all of them. It must be changed in place with clear/addAll and never
     * reassigned, or the adapter stops seeing updates.
     */
    private ArrayList<ServerTypeListEntity> m_listTypeTemp = new ArrayList<>();

    /**
     * base_Id of the selected category, sent as the category filter; empty until a category is
     * tapped, or when the tapped entry has no id.
     */
    private String m_kind1 = "";
    /**
     * Empty means nationwide: the title button then shows "全国", and no city is sent to the server.
     */
    private String m_city = "";

    /**
     * Set when a city is picked, so that onBtnCancel returns the new city to the calling screen.
     */
    private boolean m_isChange = false;

    /**
     * Stays true until the first location fix. While it is true, an empty fetch result triggers a
     * location request.
     */
    private boolean m_isFirst = true;

    /**
     * Rebuilt on every marker tap; the info window shows viewCache, and popupInfo is the clickable
     * area inside it that opens the detail screen.
     */
    private View viewCache = null;
    private View popupInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Cached here for AddFavorite; m_isFirst is reset so that a new instance asks for location
        // again after an empty first result.
        m_application = (MyApplication) getApplication();
        m_isFirst = true;

        m_lists = new ArrayList<>();
        // Restores the last city picked in onActivityResult; empty means nationwide.
        m_city = SetMgr.GetString("serverCity", "");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务通");

        setShowRight1Image(true);
        setShowRight2(true);

        // The right-hand title button shows the saved city, or the nationwide label when nothing
        // is saved.
        if (StringUtils.isEmpty(m_city)) {
            setRight2TvDrawableRight("全国", R.mipmap.ico_map);
        } else {
            setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
        }

        m_textSearch = (TextView) findViewById(R.id.text_search);

        m_gridview = (MyGridView) findViewById(R.id.gridview);
        m_imageArrow = (ImageView) findViewById(R.id.image_arrow);
        m_imageList = (ImageView) findViewById(R.id.image_list);

        // The arrow's selected state means the category grid is expanded; it starts collapsed.
        m_imageArrow.setSelected(false);

        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerMapActivity.this, SearchActivity.class);
                intent.putExtra("type", 8);
                jumpActivity(intent);
            }
        });

        ////////////////////////////////////////百度////////////////////////////////////////////////
        m_MapView = (MapView) findViewById(R.id.m_mapview);
        // The location layer is turned on so that setMyLocationData in MyLocationListenner can
        // draw the user's position.
        m_BaiduMap = m_MapView.getMap();
        m_BaiduMap.setMyLocationEnabled(true);
        m_BaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        m_mLocation = (ImageView) findViewById(R.id.m_location);

        m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        m_CurrentMarker = null;
        m_BaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(m_CurrentMode, false, m_CurrentMarker));

        m_BaiduMap.setMyLocationEnabled(true);
        ///////////////////////////////////////事件监听///////////////////////////////////////////////
        m_mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permission callbacks do the same thing: they check ACCESS_COARSE_LOCATION
                // directly, so the result depends on whether the permission is actually granted,
                // not on which callback ran. An already running location client is asked for a new
                // fix; otherwise it is started. Either way a new MyLocationListenner receives the
                // result.
                PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List permissions) {
                        if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                            } else {
                                ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                            }
                            toast("正在定位...");
                        } else {
                            CMTool.toast("您拒绝了定位权限");
                        }
                    }
                    @Override
                    public void onFailure(List permissions) {
                        if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                            } else {
                                ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                            }
                            toast("正在定位...");
                        } else {
                            CMTool.toast("您拒绝了定位权限");
                        }
                    }
                });
            }
        });

        // The adapter reads m_listTypeTemp directly, which is why the arrow handler and loadData
        // change that list and then call notifyDataSetChanged.
        m_adapter = new ServerTypeListAdapter(this, m_listTypeTemp, R.layout.list_item_server_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes m_listTypeTemp, the list actually displayed, so it is valid
                // whether the grid is collapsed or expanded. The tapped entry's id becomes the
                // filter, and the map is fetched again.
                m_adapter.changeState(m_listTypeTemp.get(position));
                m_kind1 = StringUtils.isEmpty((m_listTypeTemp.get(position)).base_Id) ? "" : (m_listTypeTemp.get(position)).base_Id;
                setRefresh();
            }
        });

        // Toggles the grid between the first four categories and all of them. With "All" plus six
        // categories, for example, collapsing shows 4 entries and expanding shows 7. Math.min
        // keeps subList in range when there are fewer than four: with two entries, subList(0, 2).
        m_imageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_imageArrow.isSelected()) {
                    m_imageArrow.setSelected(false);

                    m_listTypeTemp.clear();
                    m_listTypeTemp.addAll(m_listType.subList(0, Math.min(4, m_listType.size())));
                    m_adapter.notifyDataSetChanged();
                } else {
                    m_imageArrow.setSelected(true);

                    m_listTypeTemp.clear();
                    m_listTypeTemp.addAll(m_listType);
                    m_adapter.notifyDataSetChanged();
                }
            }
        });

        m_imageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list icon closes this map, returning to whichever screen opened it.
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // The "[]" default yields an empty list when no categories are cached, so the grid then
        // holds only "All".
        String json = SetMgr.GetString("serverType", "[]");
        List<ServerTypeListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        for (int i = 0; i < list.size(); i++) {
            // Only entries whose base_ParentId is exactly "" count as top level; a null parent id
            // fails this equals check and is skipped.
            if (("").equals((list.get(i)).base_ParentId)) {
                m_listType.add(list.get(i));
            }
        }
        // The "All" entry has no base_Id; tapping it makes m_kind1 empty, which removes the
        // category filter.
        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_ParentId = "";
        m_listType.add(0, entityTemp);

        // Starts collapsed, matching the arrow's unselected state set in initViews. Because "All"
        // is always present, the grid shows between one and four entries.
        m_listTypeTemp.addAll(m_listType.subList(0, Math.min(4, m_listType.size())));
        m_adapter.notifyDataSetChanged();

        setRefresh();

        updateSuccessView();
    }

    @Override
    public void action_Right1Image(View view) {
        // Logged-out users are sent to login instead of seeing the menu.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerMapActivity.this, LoginActvity.class));
        } else {
            final List<BasePopUpWindowModel> list = new ArrayList<>();
            BasePopUpWindowModel model;

            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon__have_service;
            model.m_szName = "发布需求";
            list.add(model);

            // The publish-service entry and the my-services entry are added only when
            // MyApplication.m_bIsService is true. The menu therefore has either four or six
            // entries.
            if (((MyApplication) getApplication()).m_bIsService){
                model = new BasePopUpWindowModel();
                model.m_nId = R.mipmap.icon__find_service;
                model.m_szName = "发布服务";
                list.add(model);
            }

            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_need;
            model.m_szName = "我的需求";
            list.add(model);

            if (((MyApplication) getApplication()).m_bIsService) {
                model = new BasePopUpWindowModel();
                model.m_nId = R.mipmap.icon_pop_need_no;
                model.m_szName = "我的服务";
                list.add(model);
            }

            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_release;
            model.m_szName = "我的订单";
            list.add(model);

            model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_pop_save;
            model.m_szName = "我的收藏";
            list.add(model);

            ShowPopupWindow(view, list,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            // Dispatch uses the entry name rather than the position because
                            // positions shift with m_bIsService. When it is false, position 1 is
                            // "我的需求", not "发布服务".
                            switch (list.get(position).m_szName) {
                                case "发布需求":
                                    Intent itemReview = new Intent(ServerMapActivity.this, MyServerIssueNeedActivity.class);
                                    jumpActivity(itemReview);
                                    break;
                                case "发布服务":
                                    Intent itemNote = new Intent(ServerMapActivity.this, MyServerIssueServerActivity.class);
                                    jumpActivity(itemNote);
                                    break;
                                case "我的需求":
                                    Intent itemNeed = new Intent(ServerMapActivity.this, MyServerIssueListActivity.class);
                                    // The "type" extra tells MyServerIssueListActivity which list
                                    // to show: "1" here and "2" for the services entry below.
                                    itemNeed.putExtra("type", "1");
                                    jumpActivity(itemNeed);
                                    break;
                                case "我的服务":
                                    Intent itemPack = new Intent(ServerMapActivity.this, MyServerIssueListActivity.class);
                                    itemPack.putExtra("type", "2");
                                    jumpActivity(itemPack);
                                    break;
                                case "我的订单":
                                    Intent itemorder = new Intent(ServerMapActivity.this, MyServerOrderOtherActivity.class);
                                    jumpActivity(itemorder);
                                    break;
                                case "我的收藏":
                                    Intent itemSave = new Intent(ServerMapActivity.this, MyServerCollectActivity.class);
                                    jumpActivity(itemSave);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void action_Right2(View v) {
        Intent intent = new Intent(ServerMapActivity.this, CityListActivity.class);
        // Request code 1000 is the one onActivityResult handles to receive the chosen city.
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Clears the old result before fetching. The progress dialog shown here is dismissed in both
     * fetch callbacks.
     */
    private void setRefresh() {
        m_lists.clear();
        CMTool.progressDialogShow(this, true);
        FetchFwtagency();
    }

    private void setData() {
        // The marker bitmap is decoded once, and its descriptor is shared by every marker in this
        // pass.
        Bitmap bmA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.server_map_tip);
        BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromBitmap(bmA);

        List<OverlayOptions> list = new ArrayList<>();
        for (int i = 0; i < m_lists.size(); i++) {
            double lat = m_lists.get(i).latitude;
            double lng = m_lists.get(i).longitude;
            // A latitude or longitude of exactly 0.0 is treated as having no coordinates, and that
            // organisation gets no marker. The "position" extra is still its index in m_lists, so
            // indexes stay aligned when entries are skipped.
            if (0.0 == lat || 0.0 == lng) {
                continue;
            }
            LatLng latLng = new LatLng(lat, lng);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", m_lists.get(i));
            bundle.putInt("position", i);
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapA).extraInfo(bundle);
            list.add(overlayOptions);
        }
        // Removes the previous pass's overlays first, so repeated refreshes don't stack markers;
        // an empty list leaves the map blank.
        m_BaiduMap.clear();

        LiOverlayManager overlayManager = new LiOverlayManager(m_BaiduMap);
        overlayManager.setCustomListener(listener);
        overlayManager.setData(list);

        // LiOverlayManager is the marker click listener, and it passes taps on to the listener
        // field set just above.
        m_BaiduMap.setOnMarkerClickListener(overlayManager);
        overlayManager.addToMap();
        // zoomToSpan fits the view around the markers that were just added.
        overlayManager.zoomToSpan();

        m_BaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Counts m_lists, including entries skipped for zero coordinates. A single
                // organisation gets a fixed zoom level of 16, since there is no span of markers to
                // fit.
                if (m_lists.size() == 1) {
                    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
                    m_BaiduMap.setMapStatus(msu);
                }
            }
        });

        //地图点击事件
        m_BaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping an empty spot or a map POI closes an open info window; returning false
                // from onMapPoiClick leaves the event unconsumed.
                m_BaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                m_BaiduMap.hideInfoWindow();
                return false;
            }
        });
    }

    /**
     * Marker tap handler called through LiOverlayManager. obj1 must be the tapped Marker, and its
     * extra info holds the ServerOrgEntity that setData stored under "data". obj0 and position are
     * not used. A new view is inflated on each tap, and showInfoWindow then puts that window in
     * place of any previous one.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int obj0, Object obj1, int position) {
            Marker marker = (Marker) obj1;
            final ServerOrgEntity data = marker.getExtraInfo().getParcelable("data");
            viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
            popupInfo = viewCache.findViewById(R.id.popinfo);

            ImageView m_image = (ImageView)viewCache.findViewById(R.id.m_image);
            TextView m_name = (TextView)viewCache.findViewById(R.id.m_name);
            TextView m_tip = (TextView)viewCache.findViewById(R.id.m_tip);
            TextView textContact = (TextView)viewCache.findViewById(R.id.text_contact);
            TextView textFavorite = (TextView)viewCache.findViewById(R.id.text_favorite);

            m_name.setText(data.base_Name);
            m_tip.setText(data.org_ScopeBussiness);

            ImageLoaderUtil.defaultImage(m_image, data.image);

            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Contacting requires login. base_Id must parse as a long user id; if it
                    // doesn't, the tap is silently ignored.
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerMapActivity.this, LoginActvity.class));
                    } else {
                        long ulUserID;
                        try {
                            ulUserID = Long.parseLong(data.base_Id);
                        } catch (Exception e) {
                            return;
                        }
                        CMTool.jumpContact(ServerMapActivity.this, ulUserID);
                    }
                }
            });

            textFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AddFavorite repeats the login check itself and sends base_Id as the
                    // organisation id.
                    AddFavorite(data.base_Id, data);
                }
            });

            popupInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the organisation's detail screen. isCollect is true only when
                    // m_nIsCollection is exactly "1".
                    Intent intent = new Intent(ServerMapActivity.this, ServerOrgActivity.class);
                    intent.putExtra("orgname", data.base_Name);
                    intent.putExtra("uid", data.base_Id + "");
                    intent.putExtra("isCollect", "1".equals(data.m_nIsCollection));
                    startActivity(intent);
                }
            });

            double lat = data.latitude;
            double lng = data.longitude;
            LatLng pt = new LatLng(lat, lng);

            // The window is anchored at the organisation's coordinates, with a negative y offset
            // so that it sits above the marker icon rather than over it.
            InfoWindow mInfoWindow = new InfoWindow(viewCache, pt, -47);
            m_BaiduMap.showInfoWindow(mInfoWindow);
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_map;
    }

    @Override
    protected void onPause() {
        // Forwards lifecycle events to the MapView, which the Baidu map SDK requires so that map
        // rendering follows the activity.
        m_MapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        m_MapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off and the map destroyed before m_MapView is nulled, the
        // signal MyLocationListenner checks for.
        m_BaiduMap.setMyLocationEnabled(false);
        m_MapView.onDestroy();
        m_MapView = null;

        super.onDestroy();
    }

    /**
     * Fetches organisations for the current city and category, with empty strings for the other
     * filters. The result replaces m_lists and is drawn by setData.
     */
    public void FetchFwtagency() {
        String cityTemp = m_city;
        Call<List<ServerOrgEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtagency(0, 10000, "", "", cityTemp, "", m_kind1, "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                CMTool.progressDialogDismiss();

                // Cleared again here because a callback from an earlier request can land after
                // setRefresh; the newest reply fully replaces the list.
                m_lists.clear();
                List<ServerOrgEntity> list = jsonArray;
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                }

                // Called even when the result is empty, so the map drops markers from the previous
                // filter.
                setData();

                // When nothing is found before the first location fix, the user's location is
                // requested instead. Each fix calls setRefresh, so this runs again after every
                // fix, but by then m_isFirst is false, so it doesn't request again.
                if (m_isFirst && StringUtils.isEmpty(m_lists)) {
                    PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List permissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List permissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(String string) {
                // On failure the same first-time location fallback applies. m_lists was already
                // emptied by setRefresh, so the condition holds whenever m_isFirst is still true.
                CMTool.progressDialogDismiss();

                if (m_isFirst && StringUtils.isEmpty(m_lists)) {
                    PermissionRequest.getPermissionUtil().requestLocation(ServerMapActivity.this, new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List permissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List permissions) {
                            if (AndPermission.hasPermission(ServerMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (((MyApplication) getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                                }
                                toast("正在定位...");
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                }

                // Only the Cmd.HttpResultEmpty code clears the map. For any other failure, the old
                // markers stay drawn even though m_lists is empty.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    setData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the city list gives a result other than RESULT_OK and changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1000://接收CityListActivity回传的城市
                m_isChange = true;

                m_city = data.getStringExtra("city");

                // The label shows the picked name first. The nationwide choice is then stored as
                // an empty city, which turns off the city filter while keeping the "全国" label.
                setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
                if ("全国".equals(m_city)) {
                    m_city = "";
                    setRight2TvDrawableRight("全国", R.mipmap.ico_map);
                }
                // Saving the city lets initVariables and MyLocationListenner restore it later,
                // before the new fetch runs.
                SetMgr.PutString("serverCity", m_city);
                setRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBtnCancel() {
        // The new city is returned to the caller only when one was picked on this screen, and the
        // flag is reset so it is sent just once.
        if (m_isChange) {
            m_isChange = false;

            Intent intent = new Intent();
            intent.putExtra("city", m_city);
            setResult(RESULT_OK, intent);
        }
        super.onBtnCancel();
    }

    private void AddFavorite(String m_szOrgId, ServerOrgEntity data) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(ServerMapActivity.this, LoginActvity.class));
        } else {
            // The favourite is sent with the type "agency" and the session id of the logged-in
            // user.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(m_szOrgId, "agency", m_application.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        // The server's "ret" field decides the toast: "ok" means added and "exist"
                        // means already saved. Any other value, a null map or a failure shows
                        // nothing.
                        String result = map.get("ret");
                        if ("ok".equals(result)) {
                            toast("收藏成功");
                        } else if ("exist".equals(result)) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || m_MapView == null)
                return;
            // After the first fix, empty fetch results no longer ask for location.
            m_isFirst = false;
            // Draws the user's position on the location layer enabled in initViews, with the fix
            // radius as its accuracy.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // setMyLocationData这个方法画我现在所在的地点
            m_BaiduMap.setMyLocationData(locData);

            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Recentres the map on the fix with an animation; the zoom level is kept.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            m_BaiduMap.animateMapStatus(u);

            // The fix is kept in MyApplication's static fields so other screens can read the last
            // known position.
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();

            // The filter city is read back from the saved "serverCity" setting, not from the fix,
            // so locating the user never changes the city filter; the label is refreshed the same
            // way as in initViews.
            m_city = SetMgr.GetString("serverCity", "");
            if (StringUtils.isEmpty(m_city)) {
                setRight2TvDrawableRight("全国", R.mipmap.ico_map);
            } else {
                setRight2TvDrawableRight(m_city, R.mipmap.ico_map);
            }

            // Fetches again with the current filters; the new markers replace the old ones, and
            // zoomToSpan may move the view away from the fix.
            setRefresh();
        }
    }
}
