/*
 * Drives the home tab screen: an auto-rotating ad banner, a grid of shortcut tiles, a scrolling
 * news ticker, an expert grid, two short lists and a swipeable gallery of bases, each opening a
 * detail or list screen when tapped. Setup runs through initVariables, initViews and loadData.
 * After that, onResume fetches each section whose backing list is still empty, and each success
 * callback refills that list and notifies its adapter. The tile grid has two layouts chosen by
 * m_isUp, which FetchShowFinancial sets from the server and which the "showJR" event and the sort
 * screen's GridItemToolEventList can rebuild. A single-thread scheduler started in onResume and
 * shut down in onPause advances the banner every three seconds through a main-thread Handler,
 * sharing m_currentItem with the dot indicator.
 */
package cn.galvorix.activity.homePage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddContactActivity;
import cn.galvorix.activity.contacts.add.QRGroupActivity;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.EntrepreneurShipNewActivity;
import cn.galvorix.activity.homePage.jidi.JiDiActivity;
import cn.galvorix.activity.homePage.jidi.JiDiDetailActivity;
import cn.galvorix.activity.homePage.meeting.MeetingActivity;
import cn.galvorix.activity.homePage.org.OrgActivity;
import cn.galvorix.activity.homePage.policy.PolicyActivity;
import cn.galvorix.activity.homePage.server.ServerActivity;
import cn.galvorix.activity.homePage.technology.TechnologyNewActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.ExpertDetailActivity;
import cn.galvorix.activity.server.detail.JDKJDetailActivity;
import cn.galvorix.adapter.ExpertAdapter;
import cn.galvorix.adapter.HomePageFinanceAdapter;
import cn.galvorix.adapter.HomePageSpaceAdapter;
import cn.galvorix.adapter.MyFactoryAdapter;
import cn.galvorix.adapter.NoticeAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.Base;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.BaseSpace;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.model.GridItemToolEventList;
import cn.galvorix.model.HomeAD;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.showFinancial;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.AppUpdate;
import cn.galvorix.view.NoticeView;
import cn.galvorix.view.circlepager.DepthPageTransformer;
import cn.galvorix.view.circlepager.GalleryViewPager;
import cn.galvorix.view.circlepager.ItemFragment;
import cn.galvorix.viewModel.MyUtilModel;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yanzhenjie.permission.AndPermission;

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
 * 主页
 */
public class HomePageActivity extends BaseTabActivity implements View.OnClickListener {

    /**
     * Holds this activity itself, set in initVariables, and serves as the Context for adapters,
     * intents and permission checks.
     */
    private BaseTabActivity m_context;

    private ViewPager m_viewPager;
    private LinearLayout m_layoutImageAd;
    private LinearLayout m_layoutDot;
    private MyPageAdapter m_pageAdapter;
    /**
     * One indicator view per ad, in ad order, created in FechMainPageAD; dot i is tagged with
     * Integer i so dotClick can map a tapped dot back to its page.
     */
    private List<View> m_dots;
    /**
     * Index of the banner page to show; written by ViewPagerTask on the scheduler thread and by
     * updateImageDot on the main thread, and read by the handler when it moves the pager.
     */
    private int m_currentItem;
    /**
     * Replaced with a new executor on each onResume, because onPause shuts the previous one down
     * and a shut-down executor accepts no further tasks.
     */
    private ScheduledExecutorService m_scheduledExecutorService;// 更新计时器

    private MyApplication m_application;
    private HomePageFinanceAdapter m_adapter1;
    private ExpertAdapter m_adapter2;
    private HomePageSpaceAdapter m_adapter4;

    private NoticeView m_noticeView;

    private AppUpdate m_appUpdate;

    /**
     * Icon names for the eight-tile layout; index i pairs with m_nameF[i], so both arrays must
     * keep the same length and order.
     */
    private String m_imageF[] = {"icon_policy", "icon_zc_space", "icon_sc_result", "icon_jr_service",
            "icon_project_fh", "icon_sc_space", "icon_cy_data", "icon_fw_market"};
    private String m_nameF[] = {"双创政策", "众创空间", "双创成果", "金融服务", "项目孵化", "双创基地", "产业数据", "服务市场"};
    /**
     * Seven-tile variant used when m_isUp is 0: the same entries as m_imageF minus the 金融服务 tile,
     * again index-paired with m_nameF1.
     */
    private String m_imageF1[] = {"icon_policy", "icon_zc_space", "icon_sc_result", "icon_project_fh",
            "icon_sc_space", "icon_cy_data", "icon_fw_market"};
    private String m_nameF1[] = {"双创政策", "众创空间", "双创成果", "项目孵化", "双创基地", "产业数据", "服务市场"};
    private RecyclerView m_recyclerTools;
    /**
     * Backing list for mFactoryAdapter; every rebuild clears and refills this same instance
     * because the adapter keeps the reference passed to it in initTools.
     */
    private List<GridItemTool> m_factoryList;
    private MyFactoryAdapter mFactoryAdapter;
    private RecyclerView m_recycler1;
    private RecyclerView m_recycler2;
    private RecyclerView m_recycler4;

    private LinearLayout m_lLMore1;
    private LinearLayout m_lLMore2;
    private LinearLayout m_lLMore3;
    private LinearLayout m_lLMore4;

    private GalleryViewPager m_viewPagerJidi;

    private ImageView m_ivPic1;
    private ImageView m_ivPic2;

    /**
     * Parsed banner ads. MyPageAdapter builds its pages from this list and ViewPagerTask wraps the
     * page index by its size, so it must be filled before the adapter is created.
     */
    private ArrayList<HomeAD> m_listTemp;

    @Override
    public int getMainLayout() {
        return R.layout.activity_home_page;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<HomeAD>();
        m_factoryList = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Hides the back control and sets up the two title-bar icons; the left one opens the popup
        // in right1ImageClick, the search icon is handled by the action_Right2Image override.
        m_textBack.setVisibility(View.GONE);
        m_textTitle.setText("张掖双创");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_add);
        setShowRight2Image(true);
        setResourceRight2Image(R.mipmap.icon_search);

        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right1ImageClick(v);
            }
        });

        m_viewPager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = getViewById(R.id.layout_image_ad);
        m_layoutDot = getViewById(R.id.layout_dot);
        CMTool.setHeightLinearLayout(m_context, m_layoutImageAd, 720, 240, 1f, 0);

        m_recyclerTools = getViewById(R.id.recycler_tools);

        m_noticeView = getViewById(R.id.view_notice);
        m_lLMore1 = getViewById(R.id.ll_more_1);
        m_lLMore2 = getViewById(R.id.ll_more_2);
        m_lLMore3 = getViewById(R.id.ll_more_3);
        m_lLMore4 = getViewById(R.id.ll_more_4);
        m_recycler1 = getViewById(R.id.recycler_1);
        m_recycler2 = getViewById(R.id.recycler_2);
        m_viewPagerJidi = (GalleryViewPager) findViewById(R.id.view_pager);
        m_recycler4 = getViewById(R.id.recycler_4);
        m_ivPic1 = getViewById(R.id.iv_pic_1);
        m_ivPic2 = getViewById(R.id.iv_pic_2);

        // initTools must run before either tile builder, since both end with
        // mFactoryAdapter.notifyDataSetChanged and the adapter is created there. With m_isUp at
        // its initial 0, the seven-tile layout is shown until the server value arrives.
        initTools();
        if (m_isUp == 0) {
            initToolsData1();
        } else {
            initToolsData();
        }

        // Only registers the page-change listener; the banner pages themselves are attached later
        // by FechMainPageAD.
        initADViewPager(); // 广告轮播
        initRecycler1();
        initRecycler2();
        initRecycler4();

        // All six views route to onClick below, whose switch decides what each one opens.
        m_lLMore1.setOnClickListener(this);
        m_lLMore2.setOnClickListener(this);
        m_lLMore3.setOnClickListener(this);
        m_lLMore4.setOnClickListener(this);
        m_ivPic1.setOnClickListener(this);
        m_ivPic2.setOnClickListener(this);

        m_ivPic1.setImageResource(R.mipmap.ic_home_pic_1);
        m_ivPic2.setImageResource(R.mipmap.ic_home_pic_2);

        // 启动更新检测
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread five seconds after setup; the check itself runs in the
                // background inside CheckUpdateTask, which needs m_appUpdate assigned first.
                m_appUpdate = AppUpdate.GetInstance(HomePageActivity.this);
                new CheckUpdateTask().execute();
            }
        }, 5000);
    }

    /**
     * Handles the "showJR" tag that FetchShowFinancial posts: copies MyApplication.m_isShow into
     * m_isUp (0 stays 0, any other value becomes 1) and rebuilds the tile grid for that layout.
     * Any other string tag is ignored.
     */
    @Subscribe
    public void onEventMainThread(String strTag) {
        if (strTag.equals("showJR")) {
            Log.d("OkHttp", "Home showFinancial: 收到通知了么" + m_application.m_isShow);
            if (m_application.m_isShow == 0) {
                m_isUp = 0;
            } else {
                m_isUp = 1;
            }

            if (m_isUp == 0) {
                initToolsData1();
            } else {
                initToolsData();
            }

        }
    }

    /**
     * 绑定基地
     */
    private void initRecycler4() {
        // Bound-bases list in a vertical LinearLayoutManager; nested scrolling is turned off so
        // the list scrolls with the enclosing page rather than on its own.
        if (m_recycler4 != null) {
            m_recycler4.setHasFixedSize(true);
            m_recycler4.setNestedScrollingEnabled(false);
        }

        m_recycler4.setLayoutManager(new LinearLayoutManager(m_context));
        // The adapter keeps datas4 itself, which is why FetchJDKJ refills that list in place
        // rather than assigning a new one.
        m_adapter4 = new HomePageSpaceAdapter(datas4, m_context);
        m_recycler4.setAdapter(m_adapter4);
        m_adapter4.setClick(new HomePageSpaceAdapter.Click() {
            @Override
            public void click(int pos) {
                // pos indexes datas4, whose entries come from FetchBaseSpace and are therefore
                // cast to BaseSpace; only the base id is passed to the detail screen.
                BaseSpace space = (BaseSpace) datas4.get(pos);
                Intent intent = new Intent();
                intent.setClass(m_context, JDKJDetailActivity.class);
                intent.putExtra("base_Id", space.getBase_Id());
                jumpActivity(intent);
            }
        });
    }

    /**
     * 专家
     */
    private void initRecycler2() {
        if (m_recycler2 != null) {
            m_recycler2.setHasFixedSize(true);
            m_recycler2.setNestedScrollingEnabled(false);
        }

        // Two-column vertical grid for the expert cards, held over datas2 in the same in-place
        // way.
        GridLayoutManager manager = new GridLayoutManager(m_context, 2);
        manager.setOrientation(OrientationHelper.VERTICAL);
        m_recycler2.setLayoutManager(manager);
        m_adapter2 = new ExpertAdapter(datas2, m_context);
        m_recycler2.setAdapter(m_adapter2);
        m_adapter2.setClick(new ExpertAdapter.Click() {
            @Override
            public void click(int pos) {
                Intent intent = new Intent();
                // The detail screen receives both the user id and the expert id of the tapped
                // entry, plus the title it displays.
                ImsExpertInfo servInfo = (ImsExpertInfo) datas2.get(pos);
                intent.setClass(m_context, ExpertDetailActivity.class);
                intent.putExtra("userid", servInfo.m_ulUserID);
                intent.putExtra("expertid", servInfo.m_strExpertID);
                intent.putExtra("title", "人才详情");
                jumpActivity(intent);
            }
        });
    }

    /**
     * 双创成果
     */
    private void initRecycler1() {
        if (m_recycler1 != null) {
            m_recycler1.setHasFixedSize(true);
            m_recycler1.setNestedScrollingEnabled(false);
        }
        // Same in-place contract as the other lists: FetchSCProject refills datas1, which this
        // adapter holds.
        m_recycler1.setLayoutManager(new LinearLayoutManager(m_context));
        m_adapter1 = new HomePageFinanceAdapter(datas1, m_context);
        m_recycler1.setAdapter(m_adapter1);
        m_adapter1.setClick(new HomePageFinanceAdapter.Click() {
            @Override
            public void click(int pos) {
                Intent intent = new Intent();
                // Entries of datas1 come from FetchEntrepreneurFinanceList, so each is cast to
                // EntrepreneurFinanceListEntity; its base_Id travels as the "uid" extra.
                EntrepreneurFinanceListEntity model = (EntrepreneurFinanceListEntity) datas1.get(pos);
                intent.setClass(m_context, EIProjectDetailActivity.class);
                intent.putExtra("uid", model.base_Id);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Only the service-config request starts here; the section lists are fetched from
        // onResume.
        FetchShowFinancial();
    }

    /**
     * 停止广告轮播
     */
    @Override
    protected void onPause() {
        // After shutdown no new banner ticks start, and onResume creates a fresh executor, so
        // pausing and resuming does not stack timers.
        super.onPause();
        //当Activity不可见的时候停止切换
        m_scheduledExecutorService.shutdown();
    }

    /**
     * 开启广告轮播
     */
    @Override
    protected void onResume() {
        // Each section is fetched only while its list is empty, so returning to this tab does not
        // reload data already shown; a fetch that ends with an empty list is retried on the next
        // resume.
        if (StringUtils.isEmpty(m_listTemp)) {
            FechMainPageAD();//轮播图
        }

        // The news ticker is also refetched when it holds only the single "暂无数据" placeholder that
        // FetchNews inserts on empty or failed results.
        if (StringUtils.isEmpty(m_datas) || (m_datas.size() == 1 && m_datas.get(0).m_szTitle.equals("暂无数据"))) {
            FetchNews();//快讯
        }

        if (StringUtils.isEmpty(datas1)) {
            FetchSCProject();//孵化
        }

        if (StringUtils.isEmpty(datas2)) {
            FetchExpert();//人才
        }

        if (StringUtils.isEmpty(datas3)) {
            FetchJDList();//基地列表
        }

        if (StringUtils.isEmpty(datas4)) {
            FetchJDKJ();//绑定基地
        }

        //开启计时器，自动切换图片广告：这里采用调度线程池，有且只有一个线程的池
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance comes three seconds after resume, then three seconds after each previous
        // run finishes; super.onResume is called only after the timer is set up.
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }


    /**
     * 服务配置
     */
    private void FetchShowFinancial() {
        // Asks the server, for the "android" client, whether the finance service tile should
        // appear.
        Call<showFinancial> call = UtilHttpRequest.getIResource().showFinancial("android");

        MyUtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                showFinancial showFinancial = (showFinancial) obj;

                int isShow = showFinancial.getIsShow();
                // The value is stored on the application object so other screens can read it, then
                // broadcast as "showJR" over EventBus. If this activity is subscribed, its own
                // string handler also rebuilds the grid, so the grid may be built twice from the
                // same value.
                m_application.m_isShow = isShow;
                EventBus.getDefault().post("showJR");

                // isShow 0 selects the seven-tile layout without 金融服务; any other value selects the
                // eight-tile one. A failed request changes nothing and keeps the current layout.
                if (isShow == 0) {
                    m_isUp = 0;
                } else {
                    m_isUp = 1;
                }

                if (m_isUp == 0) {
                    initToolsData1();
                } else {
                    initToolsData();
                }
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    /**
     * 单击组件查询触发事件
     */
    @Override
    public void action_Right2Image(View v) {
        // Opens the search screen; the slide transition is applied on the parent activity that
        // hosts this tab, as returned by getParent.
        Intent intent = new Intent(m_context, HomeSearchActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }
    /**
     * 添加
     */
    private void right1ImageClick(View v) {
        // Builds the three popup entries; their order must match the positions handled in the
        // switch below: 0 add contact, 1 scan, 2 customize home.
        List<BasePopUpWindowModel> list = new ArrayList<>();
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
                    case 0: // 添加联系人
                        // Adding a contact needs a logged-in user; otherwise the login screen
                        // opens with mark "login".
                        if (m_application.IsLogin()) {
                            jumpActivity(new Intent(m_context, AddContactActivity.class));
                        } else {
                            Intent intent = new Intent(m_context, LoginActvity.class);
                            intent.putExtra("mark", "login");
                            jumpActivity(intent);
                        }
                        break;
                    case 1: // 扫一扫
                        // Scanning goes ahead only when CMTool.getCameraPermission returns true;
                        // if it returns false this tap does nothing. Login is checked before the
                        // runtime permission request.
                        if (CMTool.getCameraPermission(m_context)) {
                            if (m_application.IsLogin()) { // 判断是否已经登录
                                PermissionRequest.getPermissionUtil().requestCam(m_context,
                                        new PermissionRequest.PermissionCallback() {
                                            @Override
                                            public void onSuccessful(List permission) {
                                                // Both callbacks behave alike: they recheck the
                                                // actual CAMERA grant and open the scanner whenever
                                                // it is held. If it was permanently denied, a dialog
                                                // leads to system settings; otherwise a short toast
                                                // is shown.
                                                if (AndPermission.hasPermission(m_context,
                                                        Manifest.permission.CAMERA)) {
                                                    jumpActivity(new Intent(m_context, QRGroupActivity.class));
                                                } else {
                                                    if (AndPermission.hasAlwaysDeniedPermission(m_context,
                                                            permission)) {
                                                        AndPermission.defaultSettingDialog(m_context)
                                                                .setTitle("权限申请失败")
                                                                .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                                                .setPositiveButton("去设置")
                                                                .show();
                                                    } else {
                                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(List permission) {
                                                // Same handling as onSuccessful, so a failure
                                                // callback still opens the scanner when the
                                                // permission is in fact granted.
                                                if (AndPermission.hasPermission(m_context,
                                                        Manifest.permission.CAMERA)) {
                                                    jumpActivity(new Intent(m_context, QRGroupActivity.class));
                                                } else {
                                                    if (AndPermission.hasAlwaysDeniedPermission(m_context,
                                                            permission)) {
                                                        AndPermission.defaultSettingDialog(m_context)
                                                                .setTitle("权限申请失败")
                                                                .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                                                .setPositiveButton("去设置")
                                                                .show();
                                                    } else {
                                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                                    }
                                                }
                                            }
                                        });
                            } else { // 还没登录，弹出登录页面
                                Intent intent = new Intent(m_context, LoginActvity.class);
                                intent.putExtra("mark", "login");
                                jumpActivity(intent);
                            }
                        }
                        break;
                    case 2: // 首页定制
                        // Passes m_isUp so the sort screen edits the tile set of the layout
                        // currently shown.
                        jumpActivity(new Intent(m_context, MainPageSortActivity.class).putExtra
                                ("isUp", m_isUp));
                        break;
                }
            }
        });
    }
    /**
     * Receives the edited tile list from the sort screen and rebuilds the grid from the checked
     * entries, in the order given. Example: five checked entries give five tiles plus a trailing
     * 更多, six in all; eight or more checked leave no 更多. An empty list leaves the grid unchanged.
     */
    @Subscribe
    public void onEventMainThread(GridItemToolEventList model) {
        ArrayList<GridItemTool> list = model.getM_list();
        if (!StringUtils.isEmpty(list)) {
            m_factoryList.clear();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isM_IsCheck()) {
                    GridItemTool gridItem = new GridItemTool(list.get(i).getName(), list.get(i).getImage());
                    m_factoryList.add(gridItem);
                }
            }
            // Both layouts use the same limit of 8 here, so the switch does not change count.
            int count = 8;
            switch (m_isUp) {
                case 0:
                    count = 8;
                    break;
                case 1:
                    count = 8;
                    break;
            }
            if (m_factoryList.size() < count) {
                //添加 更多
                GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                m_factoryList.add(gridItem);
            }
            mFactoryAdapter.notifyDataSetChanged();

            // Asks the enclosing views to redraw after the grid contents change.
            findViewById(R.id.layout_all).postInvalidate();
            findViewById(R.id.scroll_view).postInvalidate();
            findViewById(R.id.layout_root).postInvalidate();
        }
    }

    /**
     * 0 selects the seven-tile set and the "mainpagesort1" preference key; any other value selects
     * the eight-tile set and "mainpagesort". Set from the server value in FetchShowFinancial and
     * in the "showJR" handler.
     */
    private int m_isUp = 0; //是否显示服务项

    /**
     * Rebuilds the eight-tile layout from the order saved under "mainpagesort", read with "[]" as
     * default. An empty saved list gives the eight defaults from m_nameF/m_imageF with no 更多 tile,
     * since they already fill eight slots.
     */
    private void initToolsData() {
        m_factoryList.clear();

        String listStr = SetMgr.GetString("mainpagesort", "[]");
        List<GridItemTool> listGridItem = JsonUtil.convertJsonToList(listStr, new
                TypeToken<List<GridItemTool>>() {
                }.getType());
        if (StringUtils.isEmpty(listGridItem)) {
            for (int i = 0; i < m_imageF.length; i++) {
                GridItemTool gridItem = new GridItemTool(m_nameF[i], m_imageF[i]);
                m_factoryList.add(gridItem);
            }
        } else {
            // A saved list counts as valid only if every entry has a non-empty name; an exception
            // while checking, such as from a null entry, also marks it invalid.
            boolean isSuccess = true;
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
                // Keeps only entries marked checked, in saved order, then appends 更多 if fewer than
                // eight remain. Example: three checked entries give four tiles.
                for (int i = 0; i < listGridItem.size(); i++) {
                    if (listGridItem.get(i).isM_IsCheck()) {
                        GridItemTool gridItem = new GridItemTool(listGridItem.get(i).getName(), listGridItem.get
                                (i).getImage());
                        m_factoryList.add(gridItem);
                    }
                }
                if (m_factoryList.size() < 8) {
                    //添加 更多
                    GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                    m_factoryList.add(gridItem);
                }
            } else {
                // An invalid saved list is overwritten with JsonUtil.getJson("[]") and the eight
                // defaults are shown; this path appends no 更多 tile.
                SetMgr.PutString("mainpagesort", JsonUtil.getJson("[]"));
                for (int i = 0; i < m_imageF.length; i++) {
                    GridItemTool gridItem = new GridItemTool(m_nameF[i], m_imageF[i]);
                    m_factoryList.add(gridItem);
                }
            }
        }
        mFactoryAdapter.notifyDataSetChanged();
    }

    /**
     * Seven-tile counterpart of initToolsData, keyed by "mainpagesort1". Here the default path
     * does append 更多 because the seven defaults leave a slot: 7 < 8 gives eight tiles.
     */
    private void initToolsData1() {
        m_factoryList.clear();

        String listStr = SetMgr.GetString("mainpagesort1", "[]");
        List<GridItemTool> listGridItem = JsonUtil.convertJsonToList(listStr, new
                TypeToken<List<GridItemTool>>() {
                }.getType());
        if (StringUtils.isEmpty(listGridItem)) {
            for (int i = 0; i < m_imageF1.length; i++) {
                GridItemTool gridItem = new GridItemTool(m_nameF1[i], m_imageF1[i]);
                m_factoryList.add(gridItem);
            }
            if (m_factoryList.size() < 8) {
                //添加 更多
                GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                m_factoryList.add(gridItem);
            }
        } else {
            // Same validity rule as initToolsData: any empty name or any exception rejects the
            // whole saved list.
            boolean isSuccess = true;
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
                        GridItemTool gridItem = new GridItemTool(listGridItem.get(i).getName(), listGridItem.get
                                (i).getImage());
                        m_factoryList.add(gridItem);
                    }
                }
                if (m_factoryList.size() < 8) {
                    //添加 更多
                    GridItemTool gridItem = new GridItemTool("更多", "icon_more_big");
                    m_factoryList.add(gridItem);
                }
            } else {
                // Rejection resets "mainpagesort1" and shows the seven defaults without a 更多 tile.
                SetMgr.PutString("mainpagesort1", JsonUtil.getJson("[]"));
                for (int i = 0; i < m_imageF1.length; i++) {
                    GridItemTool gridItem = new GridItemTool(m_nameF1[i], m_imageF1[i]);
                    m_factoryList.add(gridItem);
                }
            }
        }
        mFactoryAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化工具条
     */
    private void initTools() {
        if (m_recyclerTools != null) {
            m_recyclerTools.setHasFixedSize(true);
            m_recyclerTools.setNestedScrollingEnabled(false);
        }
        // Four-column grid; its adapter holds m_factoryList, which both tile builders and the
        // event handler mutate in place.
        GridLayoutManager manager = new GridLayoutManager(HomePageActivity.this, 4);
        manager.setOrientation(OrientationHelper.VERTICAL);
        m_recyclerTools.setLayoutManager(manager);
        mFactoryAdapter = new MyFactoryAdapter(m_factoryList, HomePageActivity.this);
        m_recyclerTools.setAdapter(mFactoryAdapter);
        mFactoryAdapter.setClick(new MyFactoryAdapter.Click() {
            @Override
            public void click(int position) {

                // Tiles are dispatched by display name, not by position, so reordering or hiding
                // tiles does not change where each leads. Names such as 政策通 can only come from a
                // saved or event-supplied list; a name matching no branch does nothing.
                String text = m_factoryList.get(position).getName().toString().trim();
                Intent intent = new Intent();
                if (text != null) {
                    if (text.equals("双创政策")) {
                        jumpActivity(new Intent(m_context, PolicyActivity.class));
                    } else if (text.equals("双创基地")) {
                        jumpActivity(new Intent(m_context, JiDiActivity.class));
                    } else if (text.equals("众创空间")) {
                        // The list-type tiles share AllTypeActivity and differ only in the "title"
                        // extra; the one Intent built above is reused for them.
                        intent.setClass(m_context, AllTypeActivity.class);
                        intent.putExtra("title", "众创空间");
                        jumpActivity(intent);
                    } else if (text.equals("双创成果")) {
                        intent.setClass(m_context, AllTypeActivity.class);
                        intent.putExtra("title", "双创成果");
                        jumpActivity(intent);
                    } else if (text.equals("金融服务")) {
                        intent.setClass(m_context, AllTypeActivity.class);
                        intent.putExtra("title", "金融服务");
                        jumpActivity(intent);
                    } else if (text.equals("项目孵化")) {
                        intent.setClass(m_context, AllTypeActivity.class);
                        intent.putExtra("title", "项目孵化");
                        jumpActivity(intent);
                    } else if (text.equals("产业数据")) {
                        // 产业数据 opens a web page at a relative report path; onClick uses the same
                        // target for the first picture.
                        intent.setClass(m_context, WebUrlActivity.class);
                        intent.putExtra("title", "产业数据");
                        intent.putExtra("url", "ReportServer?formlet=ZhangYe/zongtiapp.frm");
                        jumpActivity(intent);
                    } else if (text.equals("服务市场")) {
                        intent.setClass(m_context, AllTypeActivity.class);
                        intent.putExtra("title", "服务市场");
                        jumpActivity(intent);
                    } else if (text.equals("政策通")) {
                        jumpActivity(new Intent(m_context, PolicyActivity.class));
                    } else if (text.equals("服务通")) {
                        jumpActivity(new Intent(m_context, ServerActivity.class));
                    } else if (text.equals("技术通")) {
                        jumpActivity(new Intent(m_context, TechnologyNewActivity.class));
                    } else if (text.equals("政务通")) {
                        jumpActivity(new Intent(m_context, OrgActivity.class));
                    } else if (text.equals("会议通")) {
                        jumpActivity(new Intent(m_context, MeetingActivity.class));
                    } else if (text.equals("创业通")) {
                        jumpActivity(new Intent(m_context, EntrepreneurShipNewActivity.class));
                    } else if (text.equals("更多")) {
                        // 更多 opens the sort screen for the current layout, like the third popup
                        // entry.
                        jumpActivity(new Intent(m_context, MainPageSortActivity.class).putExtra("isUp", m_isUp));
                    }
                }
            }
        });
    }

    /**
     * 广告轮播
     */
    private void initADViewPager() {
        // Keeps the dots and m_currentItem in step when the user swipes, so the timer continues
        // from the page the user chose.
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateImageDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Handles a tap on an indicator dot. Only Integer tags, as set in FechMainPageAD, are used;
     * the tag is the page index, so tapping dot 2 highlights it and shows banner page 2.
     */
    public void dotClick(View v) {
        if (v.getTag().getClass().equals(Integer.class)) {
            int position = (int) v.getTag();
            updateImageDot(position);
            m_viewPager.setCurrentItem(position);
        }
    }

    /**
     * 回调更新滚动的图片标点
     */
    private void updateImageDot(int position) {
        // Marks the dot at position focused and every other dot normal, then records position as
        // the current page. Nothing happens when StringUtils.isEmpty reports no dots, and
        // m_currentItem then stays unchanged.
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

    /**
     * 基地滚动
     */
    public void InitViewPager() {
        // Called after each successful FetchJDList; a new GalleryAdapter is set each time so the
        // pager reflects the current datas3.
        m_viewPagerJidi = (GalleryViewPager) findViewById(R.id.view_pager);
        m_viewPagerJidi.setAdapter(new GalleryAdapter(getSupportFragmentManager()));
        m_viewPagerJidi.setPageMargin(30);
        // Keeps two pages on each side alive and starts on the second base; with fewer than two
        // bases ViewPager clamps the start to the last valid index.
        m_viewPagerJidi.setOffscreenPageLimit(2);//最少2个
        m_viewPagerJidi.setCurrentItem(1);//显示第几个
        m_viewPagerJidi.setPageTransformer(true, new DepthPageTransformer());
    }

    /**
     * Backing lists for the news ticker, results, experts, bases gallery and bound bases. m_datas,
     * datas1, datas2 and datas4 are only refilled in place; GalleryAdapter reads datas3 through
     * this field on each call, so that one can be replaced.
     */
    private List<ImsNews> m_datas = new ArrayList<>();
    private List<Object> datas1 = new ArrayList<>();
    private List<Object> datas2 = new ArrayList<>();
    private List<Base> datas3 = new ArrayList<>(); // 基地list
    private List<Object> datas4 = new ArrayList<>();

    /**
     * 孵化
     */
    private void FetchSCProject() {
        // Fetches the list behind the results section; on failure the list is emptied, so the
        // section shows nothing and onResume retries it.
        Call<List<EntrepreneurFinanceListEntity>> call = UtilHttpRequest.getIEntrepreneurResource()
                .FetchEntrepreneurFinanceList(0, 2, "", "", "", "", "", "", "", "");
        MyUtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The raw ArrayList is treated as List<Object>; the click handler later casts each
                // entry to EntrepreneurFinanceListEntity.
                List<Object> list = jsonArray;
                datas1.clear();
                datas1.addAll(list);
                m_adapter1.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                datas1.clear();
                m_adapter1.notifyDataSetChanged();
            }
        });
    }

    private void FetchJDKJ() {
        // Same pattern for the bound-bases list, whose entries the click handler casts to
        // BaseSpace.
        Call<List<BaseSpace>> call = UtilHttpRequest.getIResource().FetchBaseSpace(0, 2,
                "", "", "", "");
        MyUtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Object> list = jsonArray;
                datas4.clear();
                datas4.addAll(list);
                m_adapter4.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                datas4.clear();
                m_adapter4.notifyDataSetChanged();
            }
        });
    }

    /**
     * 专家
     */
    private void FetchExpert() {
        // Expert request taking long arguments; results fill datas2, and a failure empties it.
        Call<List<ImsExpertInfo>> call = UtilHttpRequest.getITechnologyResources().FetchExpert
                (0L, 2L, "", "", "", "", "", "", "");
        MyUtilModel.FetchList(HomePageActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<Object> list1 = jsonArray;
                datas2.clear();
                datas2.addAll(list1);
                m_adapter2.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                datas2.clear();
                m_adapter2.notifyDataSetChanged();
            }
        });
    }

    /**
     * 基地
     */
    private void FetchJDList() {
        Call<List<Base>> call = UtilHttpRequest.getIResource().FetchBaseList
                (0, 5, "", "", "", "");
        MyUtilModel.FetchList(HomePageActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Clears the old list, then points datas3 at the response list, after which
                // InitViewPager builds a fresh gallery adapter over it. A failure keeps whatever
                // datas3 held.
                datas3.clear();
                datas3 = jsonArray;
                InitViewPager();
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * 政策快讯
     */
    private void FetchNews() {
        // Requests recommended news using the current session id kept in MyApplication.
        Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().FetchNewsRecommend
                (MyApplication.m_szSessionId, "政策快讯", "订阅市级及省级、中央资讯",
                        "", "", "", "", "", 0, 5);
        MyUtilModel.FetchList(HomePageActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                m_datas.clear();
                m_datas.addAll(list);
                // An empty result is replaced by a single 暂无数据 placeholder so the ticker always
                // has one item to show; onResume treats that lone placeholder as a reason to fetch
                // again.
                if (m_datas.size() < 1) {
                    ImsNews imsNews = new ImsNews();
                    imsNews.m_szTitle = "暂无数据";
                    m_datas.add(imsNews);
                }
                // Stops the ticker before swapping in a new adapter over m_datas, then restarts
                // it.
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(m_context, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }

            @Override
            public void onFailure(String string) {
                // A failure shows the same single placeholder as an empty result.
                m_datas.clear();
                ImsNews imsNews = new ImsNews();
                imsNews.m_szTitle = "暂无数据";
                m_datas.add(imsNews);
                m_noticeView.stop();
                NoticeAdapter adapter = new NoticeAdapter(m_context, m_datas);
                m_noticeView.setAdapter(adapter);
                m_noticeView.start();
            }
        });
    }

    /**
     * 轮播图接口
     */
    private void FechMainPageAD() {
        // Fetches the banner ads; the success path rebuilds the ad list, the dots and the pager
        // adapter together.
        Call<Object> call = UtilHttpRequest.getIHomeResource().HomeAdModelResource();
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Clears both the ad list and the old dots first, so a repeated fetch does not
                // stack duplicates.
                m_listTemp.clear();
                m_layoutDot.removeAllViews();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each ad element arrives as a Gson LinkedTreeMap because the call is typed as
                    // Object. The same element is cast twice: once for its string fields and once
                    // to reach the nested "mapParameters" map. An element without "mapParameters"
                    // makes mapParamaters null, and its id fields are then left null.
                    Map<String, String> map = (LinkedTreeMap<String, String>) jsonArray.get(i);
                    Map<String, Map<String, String>> map1 = (LinkedTreeMap<String, Map<String, String>>) jsonArray.get
                            (i);
                    String strType = map.get("strType");
                    String strImage = map.get("strImage");
                    String strPacket = map.get("strPacket");
                    String strTarget = map.get("strTarget");

                    Map<String, String> mapParamaters = map1.get("mapParameters");
                    String idName = null;
                    String meetingid = null;
                    // Each parameter entry overwrites the previous one, so the last entry wins:
                    // for parameters a=1 then b=2, idName becomes b and meetingid 2. An empty map
                    // leaves both null.
                    if (mapParamaters != null && mapParamaters.size() > 0) {
                        for (Map.Entry<String, String> entry : mapParamaters.entrySet()) {
                            idName = entry.getKey();
                            meetingid = entry.getValue();
                        }
                    }

                    HomeAD homeAD = new HomeAD();
                    homeAD.m_strType = strType;
                    homeAD.m_strImage = strImage;
                    homeAD.m_strPacket = strPacket;
                    homeAD.m_strTarget = strTarget;
                    homeAD.m_mapParamaters.idName = idName;
                    homeAD.m_mapParamaters.meetingid = meetingid;

                    m_listTemp.add(homeAD);
                }

                // One dot per ad, the first focused to match the pager's initial page 0, each
                // tagged with its index for dotClick. With no ads the whole banner area is hidden.
                m_dots = new ArrayList<View>();
                if (m_listTemp.size() > 0) {
                    m_layoutImageAd.setVisibility(View.VISIBLE);
                    for (int i = 0; i < m_listTemp.size(); i++) {
                        View view = LayoutInflater.from(m_context).inflate(R.layout.layout_dot, null);

                        m_layoutDot.addView(view);
                        View dot = getViewById(view, R.id.view_dot);

                        if (i == 0) {
                            dot.setBackgroundResource(R.drawable.dot_focused);
                        }
                        dot.setTag(i);
                        m_dots.add(dot);
                    }
                } else {
                    m_layoutImageAd.setVisibility(View.GONE);
                }
                // The adapter is created only after m_listTemp is filled, because its constructor
                // builds one page per ad at that moment.
                m_pageAdapter = new MyPageAdapter(m_context);
                m_viewPager.setAdapter(m_pageAdapter);
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                updateErrorView();
            }
        });
    }

    /**
     * Shared image options for the banner: the same placeholder while loading, for a missing URI
     * and on failure, cached in memory and on disk, stretched to fill and decoded as RGB_565.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.image_load_ex)
            .showImageForEmptyUri(R.mipmap.image_load_ex)
            .showImageOnFail(R.mipmap.image_load_ex)
            .delayBeforeLoading(0).cacheInMemory(true)
            .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Fragment adapter for the bases gallery; each page is an ItemFragment made from a base's
     * picture, name and id, and both counts equal datas3.size.
     */
    class GalleryAdapter extends FragmentPagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.create(datas3.get(position).getPicture(), datas3.get(position).getBaseName(), datas3
                    .get(position).getBase_Id());
        }

        @Override
        public int getCount() {
            return datas3.size();
        }

        public int getRealCount() {
            return datas3.size();
        }

    }

    /**
     * 广告轮播图
     */
    public class MyPageAdapter extends PagerAdapter {

        /**
         * Views are created once per ad and reused; destroyItem only detaches them from the
         * container.
         */
        private List<View> list = new ArrayList<View>();

        public MyPageAdapter(Context context) {
            ImageView view = null;
            for (HomeAD homeAD : m_listTemp) {
                view = new ImageView(context);
                try {
                    // The tag holds the image URL with a fixed query suffix, e.g. img.png becomes
                    // img.png?a=1111; instantiateItem loads the picture from this tag.
                    String imgUrl = homeAD.m_strImage + "?a=" + "1111";
                    view.setTag(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸充满
                list.add(view);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison matches a page
            // to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView v = (ImageView) list.get(position);
            try {
                // If displaying the image throws, the app's launch intent is started with
                // FLAG_ACTIVITY_CLEAR_TOP; the view is still added and returned either way.
                ImageLoaderUtil.displayImage(v, options, v.getTag() + "");
            } catch (Exception e) {
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext()
                        .getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }
    }

    /**
     * Created on the main thread during construction, so each message from ViewPagerTask moves the
     * pager on the main thread to the index already stored in m_currentItem.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_viewPager.setCurrentItem(m_currentItem);
        }
    };

    /**
     * Handles the section links and the two pictures. iv_pic_2 is registered in initViews but has
     * no case, so a tap on it reaches default and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_more_1: // 双创成果
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "双创成果");
                intent.putExtra("which", 0);
                jumpActivity(intent);
                break;
            case R.id.iv_pic_1: // 产业数据
                intent.setClass(m_context, WebUrlActivity.class);
                intent.putExtra("title", "产业数据");
                intent.putExtra("url", "ReportServer?formlet=ZhangYe/zongtiapp.frm");
                jumpActivity(intent);
                break;
            case R.id.ll_more_2: // 项目孵化
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "项目孵化");
                intent.putExtra("which", 0);
                jumpActivity(intent);
                break;
            // The bases link opens the bases list screen with no extras.
            case R.id.ll_more_3:
                intent.setClass(m_context, JiDiActivity.class);
                jumpActivity(intent);
                break;
            case R.id.ll_more_4: // 绑定基地
                // The bound-bases link opens the base detail screen with a fixed name and which=2,
                // while the two list links pass which=0.
                intent.setClass(m_context, JiDiDetailActivity.class);
                intent.putExtra("baseName", "双创基地");
                intent.putExtra("which", 2);
                jumpActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 轮播
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread: it only computes the next index and leaves the pager
            // change to the handler. Example with three ads: 0, 1, 2, 0. With no ads the modulo
            // throws ArithmeticException, which is caught and printed so later ticks still run.
            synchronized (m_viewPager) {
                try {
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 版本更新
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The update check runs off the main thread; onPostExecute, on the main thread, shows the
         * update prompt over the window's decor view only when the check returned true.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            return m_appUpdate.CheckUpdateImmediately();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                m_appUpdate.ShowUpdate(getWindow().getDecorView(), HomePageActivity.this);
            }
            super.onPostExecute(aBoolean);
        }
    }
}
