/*
 * Runs the home screen. It builds the shortcut grids from a saved order or from defaults, binds
 * NatureService, and asks for location when no province is known. Each onResume fetches banner
 * ads, services, live rooms, daily-listen items, finance projects, meetings and policy news, most
 * of them only while their list is empty. Fetch callbacks clear and refill the lists handed to
 * adapters, then notify those adapters. Taps start playback through m_natureBinder, and
 * ProgressReceiver applies the service's broadcasts to per-item progress and playing flags. A
 * single-thread executor, started in onResume and shut down in onPause, advances the banner pager
 * every three seconds through handler.
 */
package cn.galvorix.activity.homePage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddContactActivity;
import cn.galvorix.activity.contacts.add.QRGroupActivity;
import cn.galvorix.activity.homePage.daylisten.DayListenActivity;
import cn.galvorix.activity.homePage.daylisten.NatureService;
import cn.galvorix.activity.homePage.daylisten.NatureService.NatureBinder;
import cn.galvorix.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.galvorix.activity.homePage.live.LivePlayingPcActivity;
import cn.galvorix.activity.homePage.live.LivePlayingPcNoLoginActivity;
import cn.galvorix.activity.homePage.meeting.MeetingActivity;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.homePage.org.OrgActivity;
import cn.galvorix.activity.homePage.policy.PolicyActivity;
import cn.galvorix.activity.homePage.server.ServerActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.homePage.server.ServerSearchServerListActivity;
import cn.galvorix.activity.homePage.technology.TechnologyNewActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketActivity;
import cn.galvorix.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.galvorix.adapter.MainPageDayListenAdapter;
import cn.galvorix.adapter.MainPageLiveAdapter;
import cn.galvorix.adapter.MainPageMeetingAdapter;
import cn.galvorix.adapter.MainPageServerAdapter;
import cn.galvorix.adapter.NoticeAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ILivePlaying;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.GridItem;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.model.GridItemToolEventList;
import cn.galvorix.model.HomeAD;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.LiveListEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.ApplyPermissionUtils;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.AppUpdate;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.MyListView;
import cn.galvorix.view.NoticeView;
import cn.galvorix.view.circlepager.DepthPageTransformer;
import cn.galvorix.view.circlepager.GalleryViewPager;
import cn.galvorix.view.circlepager.ItemFragment;
import cn.galvorix.viewModel.PolicyViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 功能描述：首页
 */
@SuppressLint("InflateParams")
public class MainPageNewActivity extends BaseActivity {

    private TextView m_textSearch;
    private ImageView m_imagePlay;
    private ViewPager m_viewPager;
    private LinearLayout m_layoutImageAd, m_layoutDot, m_layoutLiveListTitle;
    /**
     * Rebuilt after every successful banner fetch, because MyPageAdapter creates its ImageViews
     * from m_listTemp only in its constructor.
     */
    private MyPageAdapter m_pageAdapter;
    /**
     * Holds one indicator per banner ad, in ad order, so index i matches pager page i.
     * updateImageDot highlights one of them, and dotClick reads the index back from each dot's
     * tag.
     */
    private List<View> m_dots;
    private MyMineAdapter m_adapterMine;
    private MyFactoryAdapter m_adapterTool;
    private TextView m_textMoreServer, m_textMoreProject, m_textMoreDayListen, m_textMoreMeeting;
    private MyGridView m_gridViewServer, m_gridViewFactory;
    private RelativeLayout m_layoutSubscribe, m_layoutTicket, m_layoutKalendar;
    private MainPageServerAdapter m_adapterServer;
    private MainPageDayListenAdapter m_adapterDayListen;
    private MainPageMeetingAdapter m_adapterMeeting;
    private MainPageLiveAdapter m_adapterLive;
    private GalleryViewPager m_viewPagerProject;
    /**
     * Shortcut entries shown by m_gridViewFactory; OnFactoryClick reads the tapped name from this
     * list. A customization event replaces it with a new list and a new adapter.
     */
    private List<GridItemTool> m_factoryList;
    private List<LiveListEntity> m_listLive = new ArrayList<>();
    private List<ServerListEntity> m_listServer = new ArrayList<>();
    private List<ImsEverydayListen> m_listDayListen = new ArrayList<>();
    private List<ImsMeeting> m_listMeeting = new ArrayList<>();
    private List<EntrepreneurFinanceListEntity> m_listProject = new ArrayList<>();
    /**
     * Eight fixed entries, built in initNavigationFunction by pairing m_nameM and m_imageM by
     * index.
     */
    private List<GridItem> m_mineList;
    /**
     * Policy news ticker items. After any fetch it holds at least one entry. When the server
     * returned nothing or failed, that entry is a single "暂无数据" placeholder, and the reload checks
     * treat that placeholder as empty.
     */
    private List<ImsNews> m_datas = new ArrayList<>();
    private NoticeView m_noticeView;
    private MyListView m_listviewLive, m_listviewDayListen, m_listviewMeeting;
    /**
     * Null until onServiceConnected fires, so every use checks it first.
     */
    private NatureService.NatureBinder m_natureBinder;
    private ServiceConnection serviceConnection;
    private ProgressReceiver m_progressReceiver;
    /**
     * True while m_progressReceiver is known to be unregistered. onStop sets it after
     * unregistering and registerReceiver clears it, so neither path unregisters the same receiver
     * twice.
     */
    private boolean m_bIsUnRegister;
    private AppUpdate m_appUpdate;
    /**
     * Banner ads parsed from the last successful fetch; an empty list makes onResume and
     * action_LoadAgain fetch again.
     */
    private ArrayList<HomeAD> m_listTemp;
    private MyApplication m_application;

    /**
     * m_currentMax holds the duration from the latest UPDATE_DURATION broadcast. m_oldProgress is
     * the highest percentage already pushed to the list, so repeated broadcasts with the same
     * percentage do not redraw it.
     */
    private int m_currentMax, m_oldProgress;

    /**
     * m_currentMusic is the index of the playing item in m_listDayListen (-1 before any choice).
     * m_currentItem is the banner page the timer shows next. m_currentPosition is the playback
     * position handed to startPlay and updated from progress broadcasts.
     */
    private int m_currentMusic = -1, m_currentItem, m_currentPosition = 0;
    /**
     * When true, progress broadcasts that raise the percentage redraw the daily-listen list.
     */
    private boolean m_bStop = true;
    private ScheduledExecutorService m_scheduledExecutorService;
    /**
     * Default shortcut icons and names, paired by index. The icon strings are resolved as mipmap
     * names in MyFactoryAdapter, and the names must equal those matched in OnFactoryClick, or a
     * tap does nothing.
     */
    private String[] m_imageF = new String[]{"icon_policy", "icon_service", "icon_technology", "icon_meeting", "icon_startup", "icon_org"};
    private String[] m_nameF = new String[]{"政策通", "服务通", "技术通", "会议通", "创业通", "政务通"};
    /**
     * Parallel to m_nameM: both hold eight entries, and initNavigationFunction loops over
     * m_nameM's length. A shorter m_imageM throws ArrayIndexOutOfBoundsException there, and a
     * longer one has its extra entries dropped.
     */
    private int[] m_imageM = new int[]{
            R.mipmap.icon_calender, R.mipmap.icon_listen, R.mipmap.icon_subscribe, R.mipmap.icon_meeting_ticket, R.mipmap.icon_sysmsg, R.mipmap.icon_cloud, R.mipmap.icon_vote, R.mipmap.icon_onlineservice};
    private String[] m_nameM = new String[]{"项目日历", "每日一听", "我的订阅", "会议门票", "群发通知", "云空间", "问卷调查", "在线客服"};
    /**
     * The live room from the latest tap, kept so onRequestPermissionsResult can open it after the
     * storage and phone-state request returns.
     */
    private LiveListEntity entity;

    @Override
    public int getMainLayout() {
        return R.layout.activity_mainpage;
    }

    //可在此初始化一些变量
    @Override
    protected void initVariables() {
        // Location is requested only while MyApplication.m_szLocationProvince is null.
        // MyLocationListenner fills it, so later creations skip the request.
        m_application = (MyApplication) getApplication();
        if (MyApplication.m_szLocationProvince == null)
            // 6.0开启定位权限
            PermissionRequest.getPermissionUtil().requestLocation(this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List list) {
                    // Both callbacks run the same check on the actual permission state, so the
                    // result does not depend on which callback the request utility chose. If
                    // permission is granted, a running location client is asked for a new fix;
                    // otherwise the client is started.
                    if (AndPermission.hasPermission(MainPageNewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (((MyApplication) getApplication()).isStartedLocationClient()) {
                            ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                        } else {
                            ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                        }
                    } else {
                        CMTool.toast("您拒绝了定位权限");
                    }
                }

                @Override
                public void onFailure(List list) {
                    if (AndPermission.hasPermission(MainPageNewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (((MyApplication) getApplication()).isStartedLocationClient()) {
                            ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
                        } else {
                            ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
                        }
                    } else {
                        CMTool.toast("您拒绝了定位权限");
                    }
                }
            });
        // The lists must exist before the adapters that receive them. initNavigationFunction fills
        // m_factoryList and m_mineList after the adapters are built, and both grid adapters read
        // their list when they draw.
        m_listTemp = new ArrayList<HomeAD>();
        m_factoryList = new ArrayList<GridItemTool>();
        m_mineList = new ArrayList<GridItem>();
        m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
        m_adapterMine = new MyMineAdapter(this, m_mineList);
        m_adapterServer = new MainPageServerAdapter(this, m_listServer, R.layout.item_gridview_server);
        m_adapterDayListen = new MainPageDayListenAdapter(this, m_listDayListen, R.layout.list_item_listen);
        m_adapterMeeting = new MainPageMeetingAdapter(this, m_listMeeting, R.layout.list_mainpage_meeting_item);
        m_adapterLive = new MainPageLiveAdapter(this, m_listLive, R.layout.list_mainpage_live_item);
        connectToNatureService();
        initNavigationFunction();
    }

    //可在此初始化一些视图
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The adapters attached in this method come from initVariables, so that method has to have
        // run first; otherwise the grids and lists receive null adapters.
        m_gridViewFactory = (MyGridView) findViewById(R.id.gridview_tool);
        m_textSearch = (TextView) findViewById(R.id.text_search);
        m_viewPager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        /*****************************通用标题栏*************************************/
        m_textBack.setVisibility(View.GONE);
        m_textTitle.setText("创新汇");
        // Right image 1 is the add menu, handled by m_right1Image's listener below. Right image 2
        // is the search icon, handled by action_Right2Image.
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_add);
        setShowRight2Image(true);
        setResourceRight2Image(R.mipmap.icon_search);
        m_gridViewFactory.setAdapter(m_adapterTool);
        CMTool.setHeightLinearLayout(MainPageNewActivity.this, m_layoutImageAd, 720, 240, 1f, 0f);
        m_layoutSubscribe = (RelativeLayout) getViewById(R.id.layout_subscribe);
        m_layoutTicket = (RelativeLayout) getViewById(R.id.layout_ticket);
        m_layoutKalendar = (RelativeLayout) getViewById(R.id.layout_kalendar);
        m_imagePlay = (ImageView) getViewById(R.id.image_play);
        m_textMoreServer = (TextView) findViewById(R.id.text_more);
        m_textMoreProject = (TextView) findViewById(R.id.text_project_more);
        m_textMoreDayListen = (TextView) findViewById(R.id.text_server_more);
        m_textMoreMeeting = (TextView) findViewById(R.id.text_meeting_more);
        m_noticeView = (NoticeView) getViewById(R.id.view_notice);
        m_layoutLiveListTitle = (LinearLayout) getViewById(R.id.title_livelist);
        m_gridViewServer = (MyGridView) findViewById(R.id.gridview_space);
        m_listviewDayListen = (MyListView) getViewById(R.id.list_server);
        m_listviewMeeting = (MyListView) getViewById(R.id.list_meeting);
        m_listviewLive = (MyListView) getViewById(R.id.list_live);
        m_listviewDayListen.setAdapter(m_adapterDayListen);
        m_listviewMeeting.setAdapter(m_adapterMeeting);
        m_listviewLive.setAdapter(m_adapterLive);
        m_gridViewServer.setFocusable(false);
        m_listviewDayListen.setFocusable(false);
        m_listviewMeeting.setFocusable(false);
        m_listviewLive.setFocusable(false);
        m_noticeView.setFocusable(false);
        m_viewPager.setFocusable(true);
        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageNewActivity.this, SearchActivity.class);
                startActivity(intent);
                // The transition is applied through getParent(), as in jumpActivity, so this
                // activity must run inside a parent activity; otherwise the call throws
                // NullPointerException.
                getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_gridViewServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerListEntity model = m_listServer.get(position);
                Intent intent = new Intent(MainPageNewActivity.this, ServerDetailActivity.class);
                // The whole entity goes into the intent under "item", which compiles only because
                // ServerListEntity matches a Serializable or Parcelable putExtra overload.
                intent.putExtra("item", model);
                jumpActivity(intent);
            }
        });
        m_textMoreServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MainPageNewActivity.this, ServerSearchServerListActivity.class));
            }
        });
        m_textMoreProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageNewActivity.this, EntrepreneurShipNewActivity.class);
                intent.putExtra("type", "融资项目");
                jumpActivity(intent);
            }
        });

        m_listviewDayListen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // m_szListen holds the base_Id of the item last started from this screen. Tapping
                // that same item posts "MainPageNewsPlayActivity" instead of restarting playback.
                // m_szListen must not be null here; refresh keeps that true by resetting it to ""
                // rather than null.
                if (MyApplication.m_szListen.equals(m_listDayListen.get(position).base_Id)) {
                    EventBus.getDefault().post("MainPageNewsPlayActivity");
                    if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
                        toast("网络请求异常，请稍后重试！");
                    }
                } else {
                    // Choosing a different item records it globally, clears every item's playing
                    // flag and progress, marks only the tapped row with isPlaying 1, and restarts
                    // from position 0. The list therefore never shows two playing rows.
                    MyApplication.m_szListen = m_listDayListen.get(position).base_Id;
                    MyApplication.m_szDaylisten = m_listDayListen.get(position).title;
                    m_currentMusic = position;
                    m_oldProgress = 0;
                    m_currentPosition = 0;
                    for (int i = 0; i < m_listDayListen.size(); i++) {
                        m_listDayListen.get(i).isPlaying = -1;
                        m_listDayListen.get(i).m_progress = 0;
                    }
                    m_listDayListen.get(m_currentMusic).isPlaying = 1;
                    m_adapterDayListen.refresh(m_listDayListen);
                    // m_natureBinder is set only once the service connects, so a tap before that
                    // point does not start playback.
                    if (m_natureBinder != null) {
                        m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_listDayListen);
                    }
                    // Subscribers to the "MainPlayActivity" tag are told that a new item was
                    // started.
                    EventBus.getDefault().post("MainPlayActivity");
                    // The network check comes after playback is requested, so an offline tap still
                    // marks the row as playing and only adds a toast.
                    if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
                        toast("网络请求异常，请稍后重试！");
                    }
                }
            }
        });
        m_textMoreDayListen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MainPageNewActivity.this, DayListenActivity.class));
            }
        });
        m_listviewLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                entity = m_listLive.get(position);
                ApplyPermissionUtils u = ApplyPermissionUtils.getCuttingApplyUtils();
                // Opening a room needs both storage and phone-state permission. Without them the
                // request goes out with code 100, and the room opens from
                // onRequestPermissionsResult instead.
                if (!u.hasPermission(MainPageNewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
                    u.applyPermission(MainPageNewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
                } else {
                    Intent intent;

                    // Logged-out users get the no-login player. Both player screens receive the
                    // same five extras describing the room.
                    if (!m_application.IsLogin()) {
                        intent = new Intent(MainPageNewActivity.this, LivePlayingPcNoLoginActivity.class);
                    } else {
                        intent = new Intent(MainPageNewActivity.this, LivePlayingPcActivity.class);
                    }
                    intent.putExtra("playingstate", entity.m_intStatus);
                    intent.putExtra("roomid", entity.m_szChatRoomId);
                    intent.putExtra("videoPath", entity.m_szLiveUrl);
                    intent.putExtra("backpic", entity.m_szPic);
                    intent.putExtra("id", entity.m_szId);
                    startActivity(intent);
                }
            }
        });
        m_listviewMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImsMeeting entity = m_listMeeting.get(position);
                Intent intent = new Intent(MainPageNewActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingbaseid", entity.base_Id);
                jumpActivity(intent);
            }
        });
        m_textMoreMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MainPageNewActivity.this, MeetingActivity.class));
            }
        });

        m_layoutSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscriptions and tickets require login; otherwise the tap opens LoginActvity
                // instead of the target screen.
                if (m_application.IsLogin()) {
                    jumpActivity(new Intent(MainPageNewActivity.this, MySubscribePolicyActivity.class));
                } else {
                    Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
        m_layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    jumpActivity(new Intent(MainPageNewActivity.this, MeetingTicketActivity.class));
                } else {
                    Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
        m_layoutKalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MainPageNewActivity.this, CalendarActivity.class ));
            }
        });
        m_imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button always targets the first daily-listen item and does nothing
                // while the list is empty. Otherwise it follows the same same-item or new-item
                // logic as a row tap.
                if (m_listDayListen.isEmpty()) {
                    return;
                }
                if (MyApplication.m_szListen.equals(m_listDayListen.get(0).base_Id)) {
                    EventBus.getDefault().post("MainPageNewsPlayActivity");
                } else {
                    MyApplication.m_szListen = m_listDayListen.get(0).base_Id;
                    MyApplication.m_szDaylisten = m_listDayListen.get(0).title;
                    m_currentMusic = 0;
                    m_oldProgress = 0;
                    m_currentPosition = 0;
                    for (int i = 0; i < m_listDayListen.size(); i++) {
                        m_listDayListen.get(i).isPlaying = -1;
                        m_listDayListen.get(i).m_progress = 0;
                    }
                    m_listDayListen.get(m_currentMusic).isPlaying = 1;
                    m_adapterDayListen.refresh(m_listDayListen);
                    if (m_natureBinder != null) {
                        m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_listDayListen);
                    }
                    EventBus.getDefault().post("MainPlayActivity");

                    if (!CMTool.CheckNetwork(MainPageNewActivity.this)) {
                        toast("网络请求异常，请稍后重试！");
                    }
                }
            }
        });
        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu order matters: positions 0, 1 and 2 in the switch below map to add contact,
                // scan and home customization.
                final List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
                BasePopUpWindowModel model = new BasePopUpWindowModel();
                model.m_nId = R.mipmap.icon_main_add;
                model.m_szName = "添加联系人";
                list.add(model);
                BasePopUpWindowModel model1 = new BasePopUpWindowModel();
                model1.m_nId = R.mipmap.icon_main_scan;
                model1.m_szName = "扫一扫";
                list.add(model1);
                BasePopUpWindowModel model2 = new BasePopUpWindowModel();
                model2.m_nId = R.mipmap.icon_more_main;
                model2.m_szName = "首页定制";
                list.add(model2);

                ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                if (m_application.IsLogin()) {
                                    jumpActivity(new Intent(MainPageNewActivity.this, AddContactActivity.class));
                                } else {
                                    Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
                                    // Unlike the subscribe and ticket buttons, the login intents
                                    // from this menu carry "mark" = "login".
                                    intent.putExtra("mark", "login");
                                    jumpActivity(intent);
                                }
                                break;
                            case 1:
                                // CMTool.getCameraPermission gates the whole scan path; when it
                                // returns false, the tap does nothing. The login check comes
                                // before the runtime camera request, so logged-out users are sent
                                // to log in without being asked for the camera.
                                if (CMTool.getCameraPermission(MainPageNewActivity.this)) {
                                    // 判断是否已经登录
                                    if (m_application.IsLogin()) {
                                        // 6.0开启相机权限
                                        PermissionRequest.getPermissionUtil().requestCam(MainPageNewActivity.this, new PermissionRequest.PermissionCallback() {
                                            @Override
                                            public void onSuccessful(List list) {
                                                // There are three outcomes. If the camera is
                                                // granted, the QR screen opens. A permanent denial
                                                // shows a dialog leading to system settings. Any
                                                // other denial only shows a toast. onFailure repeats
                                                // the same checks.
                                                if (AndPermission.hasPermission(MainPageNewActivity.this, Manifest.permission.CAMERA)) {
                                                    jumpActivity(new Intent(MainPageNewActivity.this, QRGroupActivity.class));
                                                } else if (AndPermission.hasAlwaysDeniedPermission(MainPageNewActivity.this, list)) {
                                                    AndPermission.defaultSettingDialog(MainPageNewActivity.this)
                                                            .setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,"
                                                            + "无法使用扫一扫功能,请开启摄像头权限!")
                                                            .setPositiveButton("去设置").show();
                                                } else {
                                                    CMTool.toast("您拒绝了打开摄像头的权限");
                                                }
                                            }

                                            @Override
                                            public void onFailure(List list) {
                                                if (AndPermission.hasPermission(MainPageNewActivity.this, Manifest.permission.CAMERA)) {
                                                    jumpActivity(new Intent(MainPageNewActivity.this, QRGroupActivity.class));
                                                } else if (AndPermission.hasAlwaysDeniedPermission(MainPageNewActivity.this, list)) {
                                                    AndPermission.defaultSettingDialog(MainPageNewActivity.this)
                                                            .setTitle("权限申请失败").setMessage("您拒绝了开启摄像头的权限,"
                                                            + "无法使用扫一扫功能,请开启摄像头权限!")
                                                            .setPositiveButton("去设置").show();
                                                } else {
                                                    CMTool.toast("您拒绝了打开摄像头的权限");
                                                }
                                            }
                                        });
                                    } else {
                                        Intent intent = new Intent(MainPageNewActivity.this, LoginActvity.class);
                                        intent.putExtra("mark", "login");
                                        jumpActivity(intent);
                                    }
                                }
                                break;
                            case 2:
                                jumpActivity(new Intent(MainPageNewActivity.this, MainPageSortActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnFactoryClick(position);
            }
        });

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // updateImageDot also copies the page into m_currentItem, so after a manual swipe
                // the timer continues from the page the user chose.
                updateImageDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The update check waits 5000 ms after setup. m_appUpdate is assigned right before the
        // task starts, so it is ready when doInBackground calls CheckUpdateImmediately on a
        // background thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_appUpdate = AppUpdate.GetInstance(MainPageNewActivity.this);
                new CheckUpdateTask().execute();
            }
        }, 5000);
    }

    // 直播所需权限的申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, sent by the live-room tap, is handled here. Any denied result
        // returns without opening the room. An empty grantResults array, as for an interrupted
        // request, passes the loop and still opens the room.
        switch (requestCode) {
            case 100:
                // 核对权限列表
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED)
                        return;
                }
                Intent intent;

                // entity is the room remembered from the tap that triggered the permission
                // request.
                if (!m_application.IsLogin()) {
                    intent = new Intent(MainPageNewActivity.this, LivePlayingPcNoLoginActivity.class);
                } else {
                    intent = new Intent(MainPageNewActivity.this, LivePlayingPcActivity.class);
                }
                intent.putExtra("playingstate", entity.m_intStatus);
                intent.putExtra("roomid", entity.m_szChatRoomId);
                intent.putExtra("videoPath", entity.m_szLiveUrl);
                intent.putExtra("backpic", entity.m_szPic);
                intent.putExtra("id", entity.m_szId);
                startActivity(intent);
                break;
        }
    }

    public void InitViewPager() {
        // Called after each successful project fetch, so each call builds a new GalleryAdapter
        // over the current m_listProject. The pager keeps two pages cached on each side, uses a
        // 30-pixel page margin and DepthPageTransformer, and starts on item 1. With a single
        // project, ViewPager clamps that to item 0.
        m_viewPagerProject = (GalleryViewPager) findViewById(R.id.view_pager);
        m_viewPagerProject.setAdapter(new GalleryAdapter(getSupportFragmentManager()));
        m_viewPagerProject.setPageMargin(30);
        m_viewPagerProject.setOffscreenPageLimit(2);
        m_viewPagerProject.setCurrentItem(1);
        m_viewPagerProject.setPageTransformer(true, new DepthPageTransformer());
    }

    @Override
    public void action_Right2Image(View v) {
        Intent intent = new Intent(MainPageNewActivity.this, HomeSearchActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    //可在此调用action
    @Override
    public void action_LoadAgain() {
        // Performs the same reload as onResume, except that the live list is fetched only when
        // empty and the banner timer is not restarted.
        if (!CMTool.CheckNetwork(this)) {
            toast("网络请求异常，请稍后重试！");
        } else {
            if (StringUtils.isEmpty(m_listTemp))
                FechMainPageAD();
            if (StringUtils.isEmpty(m_listServer))
                FetchService();
            if (StringUtils.isEmpty(m_listLive))
                FetchLiveList();
            if (StringUtils.isEmpty(m_listDayListen))
                FetchDayListen();
            if (StringUtils.isEmpty(m_listProject))
                FetchProjectList();
            if (StringUtils.isEmpty(m_listMeeting))
                FetchMeeting();
            // The news check also treats a lone "暂无数据" placeholder as empty, so a previous failure
            // or empty result is retried.
            if (StringUtils.isEmpty(m_datas) || (m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")))
                FetchNews();

            registerReceiver();
            if (m_natureBinder != null) {
                m_natureBinder.notifyActivity();
            }
            m_adapterDayListen.refresh(m_listDayListen);
        }
    }

    //EventBus 接收事件 "刷新页面"
    @Subscribe
    public void onEventMainThread(String strTag) {
        // Handles three tags. "MainPageNewActivity" clears the global current-item markers,
        // "MainPageActivity" only redraws the daily-listen list, and "LiveRefresh" refetches live
        // rooms. Any other string is ignored.
        if (strTag != null && strTag.equals("MainPageNewActivity")) {
            refresh();
        } else if (strTag != null && strTag.equals("MainPageActivity")) {
            m_adapterDayListen.refresh(m_listDayListen);
        } else if (strTag != null && strTag.equals("LiveRefresh")) {
            FetchLiveList();
        }
    }

    //等可以在此接收EventBus events
    @Subscribe
    public void onEventMainThread(GridItemToolEventList model) {
        // Rebuilds the shortcut grid from a customization result. Only checked items are kept, in
        // the order received, and "更多" is appended when fewer than six remain; for example, three
        // checked items give four cells. An empty list leaves the grid unchanged.
        ArrayList<GridItemTool> list = model.getM_list();
        if (!StringUtils.isEmpty(list)) {
            m_factoryList = new ArrayList<GridItemTool>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isM_IsCheck()) {
                    GridItemTool gridItem = new GridItemTool(list.get(i).getName(), list.get(i).getImage());
                    m_factoryList.add(gridItem);
                }
            }
            if (m_factoryList.size() < 6) {
                GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                m_factoryList.add(gridItem);
            }
            // A new adapter is needed because m_adapterTool still holds the previous list object.
            m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
            m_gridViewFactory.setAdapter(m_adapterTool);
            findViewById(R.id.gridview_tool).postInvalidate();
            findViewById(R.id.layout_all).postInvalidate();
            findViewById(R.id.scroll_view).postInvalidate();
            findViewById(R.id.layout_root).postInvalidate();
        }
    }


    @Override
    protected void loadData() {
    }

    //可在此加载数据或者其他
    @Override
    protected void onResume() {
        /**
         * 首页轮播广告
         */
        if (StringUtils.isEmpty(m_listTemp))
            FechMainPageAD();
        /**
         * 业务服务
         */
        if (StringUtils.isEmpty(m_listServer))
            FetchService();
        /**
         * 直播列表
         */
        FetchLiveList();
        /**
         * 每日一听
         */
        if (StringUtils.isEmpty(m_listDayListen))
            FetchDayListen();
        /**
         * 融资项目
         */
        if (StringUtils.isEmpty(m_listProject))
            FetchProjectList();
        /**
         * 最新会议
         */
        if (StringUtils.isEmpty(m_listMeeting))
            FetchMeeting();
        /**
         * 政策快讯
         */
        if (StringUtils.isEmpty(m_datas) || (m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据")))
            FetchNews();

        /*
          注册广播接收播放状态
         */
        registerReceiver();

        /*
         * 通知服务的acitivy 被唤醒
         */
        if (m_natureBinder != null) {
            m_natureBinder.notifyActivity();
        }

        m_adapterDayListen.refresh(m_listDayListen);

        // A new executor is created on each resume because onPause shuts the previous one down,
        // and a shut-down executor accepts no new tasks. The first ViewPagerTask runs 3 s after
        // resume, and each later run starts 3 s after the previous one finishes.
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每三秒钟切换一次图片显示
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        // super.onResume runs last, after the fetches and the receiver registration have been
        // started.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Under the executor's default policy, shutdown stops the periodic ViewPagerTask, so the
        // banner stays still while the activity is paused.
        m_scheduledExecutorService.shutdown();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregisters only when the receiver is registered, then sets the flag so a second onStop
        // or the next registerReceiver does not unregister it again. The receiver was registered
        // on the application context, so it is unregistered on that same context.
        if (!m_bIsUnRegister) {
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in connectToNatureService, on the same application context it
        // was made with.
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    private void refresh() {
        // Clearing both globals means no daily-listen item matches m_szListen, so the next tap on
        // any row, including the previous one, starts playback anew.
        MyApplication.m_szDaylisten = "";
        MyApplication.m_szListen = "";
        m_adapterDayListen.refresh(m_listDayListen);
    }

    /*
     * 首页广告栏
     */
    private void FechMainPageAD() {
        // Each ad arrives as a Gson LinkedTreeMap. The same map is cast twice so that both the
        // flat string fields and the nested "mapParameters" map can be read. On failure the
        // previous ads stay in place.
        Call<Object> call = UtilHttpRequest.getIHomeResource().HomeAdModelResource();
        UtilModel.FetchList(null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                // Clearing here keeps repeated successful fetches from duplicating ads and dots.
                m_listTemp.clear();
                m_layoutDot.removeAllViews();
                String strType;// 1：应用内的模块跳转，0：执行webview打开网页
                String strImage;// 焦点图图片URL
                String strPacket;// 包名
                String strTarget;// 类名
                for (int i = 0; i < in.size(); i++) {
                    String strMeetingID = null;//会议ID
                    String idName = null;
                    Map<String, String> map = (LinkedTreeMap) in.get(i);
                    Map<String, Map<String, String>> map1 = (LinkedTreeMap) in.get(i);
                    strType = map.get("strType");
                    strImage = map.get("strImage");
                    strPacket = map.get("strPacket");
                    strTarget = map.get("strTarget");
                    //会议ID
                    Map<String, String> mapParamaters = (LinkedTreeMap) map1.get("mapParameters");
                    // When mapParameters has several entries, the loop keeps only the last key and
                    // value. An empty map leaves idName and strMeetingID null.
                    if (mapParamaters.size() > 0) {
                        for (Map.Entry<String, String> entry : mapParamaters.entrySet()) {
                            idName = entry.getKey();
                            strMeetingID = entry.getValue();
                        }
                    }
                    HomeAD homeAD = new HomeAD();
                    homeAD.m_strType = strType;
                    homeAD.m_strImage = strImage;
                    homeAD.m_strPacket = strPacket;
                    homeAD.m_strTarget = strTarget;
                    homeAD.m_mapParamaters.idName = idName;
                    homeAD.m_mapParamaters.meetingid = strMeetingID;
                    m_listTemp.add(homeAD);
                }
                /** 首页轮播 */
                m_dots = new ArrayList<View>();
                if (m_listTemp.size() > 0) {
                    m_layoutImageAd.setVisibility(View.VISIBLE);
                    for (int i = 0; i < m_listTemp.size(); i++) {
                        View view = LayoutInflater.from(MainPageNewActivity.this).inflate(R.layout.layout_dot, null);
                        m_layoutDot.addView(view);
                        View dot = (View) getViewById(view, R.id.view_dot);
                        if (i == 0) {
                            dot.setBackgroundResource(R.drawable.dot_focused);
                        }
                        dot.setTag(i);
                        m_dots.add(dot);
                    }
                } else {
                    // With no ads the whole banner block is hidden; the pager adapter below is
                    // still replaced, with an empty one.
                    m_layoutImageAd.setVisibility(View.GONE);
                }
                m_pageAdapter = new MyPageAdapter(MainPageNewActivity.this);
                m_viewPager.setAdapter(m_pageAdapter);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void FetchService() {
        // FetchService is reached only when m_listServer is empty, and it checks again itself, so
        // a non-empty list is never refetched.
        if (m_listServer.size() <= 0) {
            Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservice(0, 4, "", "", "", "", "", "", "", "", "1");
            UtilModel.FetchList(null, call, new ResultArrayCallBackNew() {
                @Override
                public void onSuccess(ArrayList in) {
                    List<ServerListEntity> list = in;
                    m_listServer.clear();
                    m_listServer.addAll(list);
                    // The adapter is attached only on success, so the grid stays empty until data
                    // arrives. PostInvalidate then asks the surrounding layouts to redraw.
                    m_gridViewServer.setAdapter(m_adapterServer);
                    m_adapterServer.notifyDataSetChanged();
                    PostInvalidate();
                }

                @Override
                public void onFailure(String message) {
                    // A failure empties the list rather than keeping stale entries.
                    m_listServer.clear();
                    m_adapterServer.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 直播列表
     */
    private void FetchLiveList() {
        ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
        Call<Object> call = iLiveing.FetchLiveList(MyApplication.m_szSessionId);
        UtilModel.FetchList(null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                List<LiveListEntity> list = LiveListEntity.parse(in);
                //判断长度，来让直播列表消失
                if(list.size()==0){
                    // The title row is hidden whenever there are no rooms, including after a
                    // failed request, so the live section collapses.
                    m_layoutLiveListTitle.setVisibility(View.GONE);
                }else{
                    m_layoutLiveListTitle.setVisibility(View.VISIBLE);
                }
                m_listLive.clear();
                m_listLive.addAll(list);
                m_adapterLive.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                m_layoutLiveListTitle.setVisibility(View.GONE);
                m_listLive.clear();
                m_adapterLive.notifyDataSetChanged();
            }
        });
    }

    private void FetchMeeting() {
        Call<List<ImsMeeting>> call = UtilHttpRequest.getIMeetingResources().FetchMeetingtop(0, 3, "", "", "", "", "", "");
        UtilModel.FetchList(null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                List<ImsMeeting> list = in;
                m_listMeeting.clear();
                m_listMeeting.addAll(list);
                m_adapterMeeting.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // As in the other sections, a failure empties the list.
                m_listMeeting.clear();
                m_adapterMeeting.notifyDataSetChanged();
            }
        });
    }

    private void FetchNews() {
        Call<List<ImsNews>> call;
        call = UtilHttpRequest.getINewsResources().FetchTypeNews("政策快讯", "", "", "", "", "", "", 0, 5, "", "");
        PolicyViewModel.FetchNewsInterpretations(null, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                m_datas.clear();
                m_datas.addAll(list);
                // The placeholder keeps the notice view from running with no items. Its title is
                // also what the reload checks compare against.
                if (m_datas.size() < 1) {
                    ImsNews imsNews = new ImsNews();
                    imsNews.m_szTitle = "暂无数据";
                    m_datas.add(imsNews);
                }
                // Both the success and failure paths stop the ticker before swapping its adapter
                // and start it again afterwards.
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(null, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }

            @Override
            public void onFailure(String message) {
                m_datas.clear();
                ImsNews imsNews = new ImsNews();
                imsNews.m_szTitle = "暂无数据";
                m_datas.add(imsNews);
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(null, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }
        });
    }

    /**
     * 融资项目列表
     */
    private void FetchProjectList() {
        Call<List<EntrepreneurFinanceListEntity>> call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurFinanceList(0, 5, "", "", "", "", "", "", "", "");
        UtilModel.FetchList(null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                // m_listProject is cleared and then replaced by the response list. GalleryAdapter
                // reads the field on every call, so it sees only the new list. On failure the
                // gallery is left as it was.
                m_listProject.clear();
                List<EntrepreneurFinanceListEntity> list = in;
                m_listProject = list;
                /**
                 *   Gallery
                 */
                InitViewPager();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    public void FetchDayListen() {
        Call<List<ImsEverydayListen>> call = UtilHttpRequest.getIDayListenResource().FetchDayListen(0, 5, "", "", "", "", "", "", "");
        // Unlike the other fetches, this one passes the activity to UtilModel.FetchList. It is
        // also the only fetch that switches the base view between success and error states, so the
        // page's overall error view follows this request.
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList in) {
                List<ImsEverydayListen> list = in;
                m_listDayListen.clear();
                m_listDayListen.addAll(list);
                m_adapterDayListen.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                m_listDayListen.clear();
                m_adapterDayListen.notifyDataSetChanged();
                toast("网络请求异常，请稍后重试！");
                updateErrorView();
            }
        });
    }

    private void PostInvalidate() {
        // Schedules a redraw of the grids and their enclosing layouts, so the wrapping grids
        // re-measure after their content changes.
        findViewById(R.id.gridview_tool).postInvalidate();
        findViewById(R.id.layout_all).postInvalidate();
        findViewById(R.id.scroll_view).postInvalidate();
        findViewById(R.id.gridview_space).postInvalidate();
        findViewById(R.id.layout_root).postInvalidate();
    }

    /**
     * Builds both grids. The shortcut order comes from JSON saved under "mainpagesort", which
     * defaults to "[]". An empty list yields the six defaults with no "更多" cell. If any entry has
     * an empty name, or the check throws, the list is discarded, the key is reset and the defaults
     * are used. Otherwise only checked entries are kept, plus "更多" when fewer than six. The eight
     * fixed entries are added last.
     */
    private void initNavigationFunction() {
        /* Sp文件存储 */
        String listStr = SetMgr.GetString("mainpagesort", "[]");
        Type type = new TypeToken<List<GridItemTool>>() {
        }.getType();
        List<GridItemTool> listGridItem = JsonUtil.convertJsonToList(listStr, type);
        boolean isSuccess = true;
        if (StringUtils.isEmpty(listGridItem)) {
            for (int j = 0; j < m_imageF.length; j++) {
                GridItemTool gridItem = new GridItemTool(m_nameF[j], m_imageF[j]);
                m_factoryList.add(gridItem);
            }
        } else {
            try {
                for (int i = 0; i < listGridItem.size(); i++) {
                    if (StringUtils.isEmpty(listGridItem.get(i).getName())) {
                        isSuccess = false;
                        break;
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
            }
            if (isSuccess) {
                for (int i = 0; i < listGridItem.size(); i++) {
                    if (listGridItem.get(i).isM_IsCheck()) {
                        GridItemTool gridItem = new GridItemTool(listGridItem.get(i).getName(), listGridItem.get(i).getImage());
                        m_factoryList.add(gridItem);
                    }
                }
                // For example, four checked entries give five cells. Six or more give no "更多"
                // cell, and in this screen the sort page is then reachable only through the title
                // menu.
                if (m_factoryList.size() < 6) {
                    GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                    m_factoryList.add(gridItem);
                }
            } else {
                SetMgr.PutString("mainpagesort", JsonUtil.getJson("[]"));
                for (int i = 0; i < m_imageF.length; i++) {
                    GridItemTool gridItem = new GridItemTool(m_nameF[i], m_imageF[i]);
                    m_factoryList.add(gridItem);
                }
            }
        }
        for (int i = 0; i < m_nameM.length; i++) {
            GridItem gridItem = new GridItem(m_nameM[i], m_imageM[i]);
            m_mineList.add(gridItem);
        }
    }

    private void connectToNatureService() {
        // 绑定服务
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes that NatureService returns a NatureBinder from its onBind.
                m_natureBinder = (NatureBinder) service;
            }
        };
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        // The binding uses the application context and is released in onDestroy.
        // m_natureBinder stays null until onServiceConnected arrives, which is why
        // other callers check it for null.
        getApplicationContext().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * A new receiver is registered on every resume and on every reload. Any receiver still
     * registered is unregistered first, so only one is active at a time.
     */
    private void registerReceiver() {
        // 注册广播接收器和intentfilter
        if (!m_bIsUnRegister && m_progressReceiver != null) {
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
        m_bIsUnRegister = false;
        m_progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These three actions are the ones ProgressReceiver handles: position updates, track
        // duration, and a change of the current item.
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(m_progressReceiver, intentFilter);
    }

    private void OnFactoryClick(int position) {
        // Dispatch matches on the trimmed display name, so these names must stay identical to
        // m_nameF and to the names saved by the sort page. Names not listed here do nothing.
        String name = m_factoryList.get(position).getName().toString().trim();
        if (name != null) {
            if (name.equals("政策通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, PolicyActivity.class));
            } else if (name.equals("服务通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, ServerActivity.class));
            } else if (name.equals("技术通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, TechnologyNewActivity.class));
            } else if (name.equals("政务通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, OrgActivity.class));
            } else if (name.equals("会议通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, MeetingActivity.class));
            } else if (name.equals("创业通")) {
                jumpActivity(new Intent(MainPageNewActivity.this, EntrepreneurShipNewActivity.class));
            } else if (name.equals("更多")) {
                jumpActivity(new Intent(MainPageNewActivity.this, MainPageSortActivity.class));
            }
        }
    }

    class GalleryAdapter extends FragmentPagerAdapter {

        /**
         * Builds one ItemFragment per finance project from its image, name and id. getCount reads
         * m_listProject on each call, so it follows the field after FetchProjectList reassigns it.
         */
        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.create(m_listProject.get(position).image, m_listProject.get(position).baseName, m_listProject.get(position).base_Id);
        }

        @Override
        public int getCount() {
            return m_listProject.size();
        }

        public int getRealCount() {
            return m_listProject.size();
        }
    }

    public class MyMineAdapter extends BaseAdapter {

        private List<GridItem> list;
        private LayoutInflater layoutInflater;

        /**
         * Draws the fixed GridItem entries; each item stores its image directly as a resource id.
         */
        public MyMineAdapter(Context context, List<GridItem> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled convertView already carries its ViewHolder in the tag, so only new views
            // are inflated and looked up.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_down, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            holder.imageView.setImageResource(list.get(position).getImage());

            return convertView;
        }

        public class ViewHolder {
            private TextView name;
            private ImageView imageView;
        }
    }

    public class MyFactoryAdapter extends BaseAdapter {

        private List<GridItemTool> list;
        private LayoutInflater layoutInflater;

        /**
         * Draws the shortcut cells. Each item's image is a mipmap name looked up at draw time, so
         * names from the saved JSON or from the defaults must match existing mipmap resources.
         */
        public MyFactoryAdapter(Context context, List<GridItemTool> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_mine, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            // getIdentifier returns 0 when no mipmap with that name exists in this package.
            int drawableId = getResources().getIdentifier(list.get(position).getImage(), "mipmap", getPackageName());// 返回int
            holder.imageView.setImageResource(drawableId);

            return convertView;
        }

        public class ViewHolder {
            private TextView name;
            private ImageView imageView;
        }
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

        public CheckUpdateTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread. onPostExecute, which runs on the main thread, shows the
            // update UI over the decor view only when this returns true.
            return m_appUpdate.CheckUpdateImmediately();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                m_appUpdate.ShowUpdate(getWindow().getDecorView(), MainPageNewActivity.this);
            }
            super.onPostExecute(result);
        }
    }

    public class MyPageAdapter extends PagerAdapter {
        private List<View> list = new ArrayList<View>();

        public MyPageAdapter(Context context) {

            // Creates one ImageView per ad up front and stores the URL in the view's tag; each
            // image loads only when its page is instantiated.
            for (HomeAD homeAD : m_listTemp) {
                ImageView view = new ImageView(context);
                try {
                    String imgUrl = homeAD.m_strImage + "?a=1111";
                    view.setTag(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setScaleType(ScaleType.FIT_XY);
                list.add(view);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages reuse the prebuilt views. destroyItem removes the same view, so it can be
            // added again when the page comes back.
            ImageView v = (ImageView) list.get(position);
            try {
                ImageLoaderUtil.displayImage(v, options, v.getTag() + "");
            } catch (Exception e) {
                // If displayImage throws, the app's launch activity is started with
                // FLAG_ACTIVITY_CLEAR_TOP; the page view is still added below.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            container.addView(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A banner with an empty target does nothing. strType "1" opens an in-app
                    // activity whose class name is strPacket + "." + strTarget, "0" opens
                    // strTarget in MainWebActivity, and any other type is ignored.
                    if (m_listTemp.get(position).getStrTarget() != null && !m_listTemp.get(position).m_strTarget.equals("")) {
                        String type = m_listTemp.get(position).m_strType.trim();
                        if (type.equals("1")) {
                            String url = m_listTemp.get(position).getStrPacket() + "." + m_listTemp.get(position).getStrTarget();

                            @SuppressWarnings("rawtypes")
                            Class activity = null;
                            try {
                                // For example, packet "a.b" and target "C" load class a.b.C. If no
                                // such class exists, the exception is printed and nothing opens.
                                activity = Class.forName(url);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (activity != null) {
                                Intent intent = new Intent(MainPageNewActivity.this, activity);
                                String mPageName = m_listTemp.get(position).getMapParamaters().idName;
                                String mPageId = m_listTemp.get(position).getMapParamaters().getMeetingid();
                                // The single parameter is put under its own key: as a long when
                                // CMTool.isInteger accepts the value, otherwise as a string. The
                                // target therefore has to read it with the matching getter.
                                if (CMTool.isInteger(mPageId)) {
                                    intent.putExtra(mPageName, Long.parseLong(m_listTemp.get(position).getMapParamaters().getMeetingid()));
                                } else {
                                    intent.putExtra(mPageName, m_listTemp.get(position).getMapParamaters().getMeetingid());
                                }

                                jumpActivity(intent);
                            }
                        } else if (type.equals("0")) {
                            Intent intent = new Intent(MainPageNewActivity.this, MainWebActivity.class);
                            intent.putExtra("weburl", m_listTemp.get(position).m_strTarget);
                            intent.putExtra("title", "详情");
                            jumpActivity(intent);
                        }
                    }
                }
            });

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }
    }

    /**
     * Runs on the executor thread and only computes the next page; the handler message moves the
     * pager on the main thread. For example, with three ads and m_currentItem 2, (2 + 1) % 3 gives
     * 0, wrapping to the first ad. With no ads the modulo throws ArithmeticException, which the
     * catch absorbs, so no message is sent.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 切换当前显示的图片
     */
    public void dotClick(View v) {
        // Tags that are not Integer are skipped. Each dot's tag is its page index, set when the
        // dots are built.
        if (v.getTag().getClass().equals(Integer.class)) {
            int position = (Integer) v.getTag();
            updateImageDot(position);
            m_viewPager.setCurrentItem(position);
        }
    }

    private void updateImageDot(int position) {
        // Highlights only the dot at position and records it as m_currentItem. With no dots
        // nothing changes, not even m_currentItem.
        if (!StringUtils.isEmpty(m_dots)) {
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = position;
        }
    }

    /* Broadcastreceiver to receive changes sent from the NatureService */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Items are matched with contains and indexOf, so ImsEverydayListen's equality decides
            // the match. Broadcasts for items missing from the current list are ignored.
            String action = intent.getAction();
            try {
                if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
                    int progress = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
                    ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
                    if (m_listDayListen.contains(currentEntity)) {
                        m_currentMusic = m_listDayListen.indexOf(currentEntity);

                        // A progress value of zero is skipped, so a fresh or reset item stays at 0
                        // until playback moves.
                        if (progress > 0) {
                            m_currentPosition = progress;

                            try {
                                // The percentage is computed in whole units of 1000: position
                                // 90000 with duration 180000 gives 90 * 100 / 180 = 50. A duration
                                // under 1000 divides by zero, and the empty catch leaves the old
                                // value in place.
                                m_listDayListen.get(m_currentMusic).m_progress = ((m_currentPosition / 1000) * 100 / (m_currentMax / 1000));
                            } catch (Exception e) {
                            }

                            // The list is redrawn only when the percentage rises past
                            // m_oldProgress, so there is at most one redraw per percentage step.
                            if (m_listDayListen.get(m_currentMusic).m_progress > m_oldProgress) {
                                m_oldProgress = m_listDayListen.get(m_currentMusic).m_progress;
                                if (m_bStop) {
                                    m_adapterDayListen.refresh(m_listDayListen);
                                }
                            }
                        }
                    }
                } else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
                    ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
                    if (m_listDayListen.contains(currentEntity)) {
                        m_currentMusic = m_listDayListen.indexOf(currentEntity);
                        // A track change resets m_oldProgress and every row, then marks only the
                        // reported item as playing, the same as the tap handlers do.
                        m_oldProgress = 0;

                        if (!StringUtils.isEmpty(m_listDayListen)) {
                            for (int i = 0; i < m_listDayListen.size(); i++) {
                                m_listDayListen.get(i).isPlaying = -1;
                                m_listDayListen.get(i).m_progress = 0;
                            }
                            m_listDayListen.get(m_currentMusic).isPlaying = 1;
                            m_adapterDayListen.refresh(m_listDayListen);
                            m_adapterDayListen.notifyDataSetChanged();
                        }
                    }
                } else if ("com.example.nature.UPDATE_DURATION".equals(action)) {
                    m_adapterDayListen.notifyDataSetChanged();
                    // Until the first UPDATE_DURATION arrives, m_currentMax is 0, so the
                    // percentage step above hits its catch and leaves progress unchanged.
                    m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                }
            } catch (Exception e) {
                // On any failure while handling a broadcast, the receiver asks the bound service
                // to notify the activity again.
                if (m_natureBinder != null) {
                    m_natureBinder.notifyActivity();
                }
            }
        }
    }

    /**
     * UI刷新页面
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread because handler is created when the activity is constructed.
            // It moves the pager to the page ViewPagerTask chose.
            m_viewPager.setCurrentItem(m_currentItem);
        };
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void jumpActivity(Intent intent) {
        // All in-app navigation here applies the slide-from-right transition to the parent
        // activity, so getParent() must be non-null.
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 地图定位
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes are copied into static fields on MyApplication, and a null location is
            // ignored. Once the province is set, initVariables skips the location request on later
            // creations.
            if (location != null) {
                MyApplication.m_ulatitude = location.getLatitude();
                MyApplication.m_ulongitude = location.getLongitude();
                MyApplication.m_szLocationProvince = location.getProvince();
                MyApplication.m_szLocationCity = location.getCity();
                MyApplication.m_szLocationDistrict = location.getDistrict();
                MyApplication.m_szLocationStreet = location.getStreet();
            }
        }
    }

    /**
     * Banner image options. The same placeholder shows while loading, for an empty URL and on
     * failure. Images are cached in memory and on disk and decoded as RGB_565. The field is
     * initialized at construction, before any banner page uses it.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.image_load_ex).showImageForEmptyUri(R.mipmap.image_load_ex).showImageOnFail(R.mipmap.image_load_ex).delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();


}
