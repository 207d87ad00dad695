/*
 * Home screen for the service section: a pull-to-refresh list whose header holds a search box, a
 * category grid and a two-page ViewPager of organisation and service fragments, with paged service
 * items from IServerResource below it. Startup picks a city (saved choice, then located city, then
 * a fixed default), and loadData fills the grid from cache and then from the network before
 * calling setRefresh. setRefresh resets paging and reloads the list and the fragments together,
 * with m_index and m_isRefresh deciding whether a response replaces or extends m_listLike. City
 * changes from the picker or map screen arrive in onActivityResult and repeat the same reload.
 * Publishing, contacting and favouriting first check the login.
 */
package cn.galvorix.activity.homePage.server;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.ServerListServerAdapter;
import cn.galvorix.adapter.ServerTypeListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class ServerActivity extends BaseActivity {
    /**
     * Shared by the city picker and the map screen, so a result from either is handled as a city
     * change in onActivityResult.
     */
    private static final int REQUEST_CODE_TO_MAP = 1000;
    /**
     * Static, so the chosen city and category survive this instance and are visible to subclasses
     * and other instances in the package.
     */
    protected static String m_City = "";
    /**
     * Holds base_Id of the tapped category, or "" for the synthetic all-categories entry, whose
     * base_Id is never set.
     */
    protected static String m_kind1 = "";
    protected ImageView m_imageSend;
    private MyGridView m_gridview;
    private PullRefreshListViewViewpaper m_listview;
    private TextView m_textSearch;
    private ServerTypeListAdapter m_adapter;
    private ImageView m_imageMap;
    private ImageView m_imageNewMsg;
    private ImageView m_imageTop;
    private ServerTypeListEntity m_entityType;
    private View m_Header;
    private TextView m_textMore;
    private TextView m_textMoreBottom;
    private LinearLayout m_layoutServer;
    private TextView m_textServer;
    private ImageView m_lineServer;
    private TextView m_textNeed;
    private ImageView m_lineNeed;
    private LinearLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_lineOrg;
    private ViewPager m_viewPager;
    private MyApplication m_application;

    private List<ServerTypeListEntity> m_lists;
    /**
     * Offset of the next page to request; it grows by the number of items each successful response
     * returns.
     */
    private int m_index = 0;
    /**
     * True while the next successful response should replace m_listLike instead of appending to
     * it.
     */
    private boolean m_isRefresh = true;
    /**
     * One-shot flag: setRefresh passes it to the progress dialog and then clears it, so only a
     * refresh started by a grid tap shows the dialog.
     */
    private boolean m_isShow = false;
    private ArrayList<ServerListEntity> m_listLike;
    private ServerListServerAdapter m_adapterLike;
    /**
     * Index 0 is the organisation fragment and index 1 the service fragment; the pager adapter and
     * setRefresh look them up by these indices.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    /**
     * Current pager page; setPageSelected sets it and setMore uses it to choose which search
     * screen to open.
     */
    private int m_indexServer = 0;
    /**
     * Measured height of the list header, filled in asynchronously by setHeaderHeight and used by
     * getScrollY.
     */
    private int m_HeaderHeight;
    private int m_oldScrollY = 0;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_kind1 = "";
        m_lists = new ArrayList<>();
        m_listLike = new ArrayList<>();
    }

    @Override
    public void action_Right1Image(View view) {
        // Logged-out users are sent to login instead of seeing the menu.
        if (!((MyApplication) getApplication()).IsLogin()) {
            Intent intent = new Intent(ServerActivity.this, LoginActvity.class);
            jumpActivity(intent);
        } else {
            final List<BasePopUpWindowModel> list = new ArrayList<>();
            // The publish and my-services entries appear only for service-provider accounts, so
            // menu positions shift between account types.
            if (((MyApplication) getApplication()).m_bIsService) {
                BasePopUpWindowModel model = new BasePopUpWindowModel();
                model.m_nId = R.mipmap.icon__find_service;
                model.m_szName = "发布服务";
                list.add(model);
            }

            if (((MyApplication) getApplication()).m_bIsService) {
                BasePopUpWindowModel model1 = new BasePopUpWindowModel();
                model1.m_nId = R.mipmap.icon_pop_need_no;
                model1.m_szName = "我的服务";
                list.add(model1);
            }

            BasePopUpWindowModel model2 = new BasePopUpWindowModel();
            model2.m_nId = R.mipmap.icon_pop_release;
            model2.m_szName = "我的订单";
            list.add(model2);

            BasePopUpWindowModel model3 = new BasePopUpWindowModel();
            model3.m_nId = R.mipmap.icon_pop_save;
            model3.m_szName = "我的收藏";
            list.add(model3);

            ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatch by label rather than by position, because position 0 is a different
                    // entry depending on m_bIsService.
                    String m_szName = list.get(position).m_szName;
                    switch (m_szName) {
                        case "发布服务":
                            Intent intent1 = new Intent(ServerActivity.this, MyServerIssueServerActivity.class);
                            jumpActivity(intent1);
                            break;
                        case "我的服务":
                            Intent intent = new Intent(ServerActivity.this, MyServerIssueListActivity.class);
                            intent.putExtra("type", "2");
                            jumpActivity(intent);
                            break;
                        case "我的订单":
                            Intent intent2 = new Intent(ServerActivity.this, MyServerOrderOtherActivity.class);
                            jumpActivity(intent2);
                            break;
                        case "我的收藏":
                            Intent intent3 = new Intent(ServerActivity.this, MyServerCollectActivity.class);
                            jumpActivity(intent3);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void action_Right2(View v) {
        Intent intent = new Intent(ServerActivity.this, CityListActivity.class);
        // Started for a result so that the picked city comes back through onActivityResult under
        // REQUEST_CODE_TO_MAP.
        startActivityForResult(intent, REQUEST_CODE_TO_MAP);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务通");
        setShowRight1Image(true);
        setShowRight2(true);

        /* 请求定位权限 */
        PermissionRequest.getPermissionUtil().requestLocation(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List grantPermissions) {
                if (AndPermission.hasPermission(ServerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // An already running location client is only asked for a new fix; otherwise it
                    // is started with a fresh listener.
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
            public void onFailure(List deniedPermissions) {
                if (AndPermission.hasPermission(ServerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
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

        // City priority: the stored "serverCity" value, then the city from the last location fix,
        // then a fixed default; the title bar label is set to match.
        m_City = SetMgr.GetString("serverCity", "");
        if (StringUtils.isEmpty(m_City)) {
            if (!StringUtils.isEmpty(MyApplication.m_szLocationCity)) {
                m_City = MyApplication.m_szLocationCity;
                setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
            } else {
                m_City = "济南市";
                setRight2TvDrawableRight("济南市", R.mipmap.ico_map);
            }

        } else {
            setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
        }

        m_imageTop = (ImageView) findViewById(R.id.image_top);
        m_imageSend = getViewById(R.id.image_send);
        m_imageMap = getViewById(R.id.image_map);

        m_imageNewMsg = (ImageView) findViewById(R.id.image_new_msg);


        // The header must be created before any listener below is attached, because createView is
        // what assigns m_textSearch, m_gridview, the tab views and m_viewPager.
        m_listview = getViewById(R.id.list_view);
        m_Header = createView();
        m_listview.addHeaderView(m_Header);
        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the estimated scroll offset passes 1.5
                // screen heights, e.g. beyond 2880 px on a 1920 px tall window.
                int scrollY = getScrollY(view);
                // Visibility is recomputed only when the offset actually changed since the last
                // callback.
                if (m_oldScrollY == scrollY) {
                    m_oldScrollY = scrollY;
                } else {
                    m_oldScrollY = scrollY;
                    if (scrollY > (1.5 * CMTool.getWindowsHeight(ServerActivity.this))) {
                        m_imageTop.setVisibility(View.VISIBLE);
                    } else {
                        m_imageTop.setVisibility(View.GONE);

                    }
                }
            }
        });
        m_textSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerActivity.this, SearchActivity.class);
                // The integer 6 is the type value handed to SearchActivity; its meaning is decided
                // there.
                intent.putExtra("type", 6);
                startActivity(intent);
                ServerActivity.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_textMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMore();
            }
        });
        m_textMoreBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMore();
            }
        });


        Fragment fragmentOrg = new ServerHomeOrgListFragment();
        m_listFragment.add(fragmentOrg);
        Fragment fragmentServer = new ServerHomeServerListFragment();
        m_listFragment.add(fragmentServer);

        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);

        // The tab click moves the pager to page 0, and setPageSelected then applies the tab
        // styling and stores the index directly.
        m_layoutOrg.performClick();
        setPageSelected(0);

        m_adapter = new ServerTypeListAdapter(ServerActivity.this, m_lists, R.layout.list_item_server_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a category marks it in the adapter, remembers it for setMore, and forces
                // a refresh that shows the progress dialog.
                m_adapter.changeState(m_lists.get(position));
                m_entityType = m_lists.get(position);
                // The all-categories entry has no base_Id, so m_kind1 falls back to "".
                m_kind1 = StringUtils.isEmpty(m_lists.get(position).base_Id) ? "" : m_lists.get(position).base_Id;
                m_isShow = true;
                setRefresh();
            }
        });
        m_adapterLike = new ServerListServerAdapter(this, m_listLike, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapterLike);
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener()

                                     {
                                         @Override
                                         public void onRefresh() {
                                             setRefresh();
                                         }

                                         @Override
                                         public void onLoad() {
                                             // Loading more keeps m_index and clears m_isRefresh,
                                             // so the next page is appended at the current offset.
                                             m_isRefresh = false;
                                             FetchFwtservice();
                                         }
                                     }

        );
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()

                                          {
                                              @Override
                                              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                  // Posts a hide signal on EventBus before the header
                                                  // check, so even a tap on the header sends it.
                                                  EventBus.getDefault().post(new HidePopEntity("-1"));
                                                  if (position < 1) {
                                                      return;
                                                  }
                                                  Intent intent = new Intent(ServerActivity.this, ServerDetailActivity.class);
                                                  // Position counts the header view as row 0, so the
                                                  // data index is position - 1. A tap on the header
                                                  // itself is ignored.
                                                  intent.putExtra("item", (Parcelable) m_listLike.get(position - 1));
                                                  jumpActivity(intent);
                                              }
                                          }

        );
        m_imageTop.setOnClickListener(new View.OnClickListener()

                                      {

                                          @Override
                                          public void onClick(View v) {
                                              // Selecting position 0 jumps back to the header, the
                                              // top of the list.
                                              m_listview.getListView().setSelection(0);
                                          }
                                      }

        );
        m_imageMap.setOnClickListener(new View.OnClickListener()

                                      {

                                          @Override
                                          public void onClick(View v) {
                                              Intent intent = new Intent(ServerActivity.this, ServerMapActivity.class);
                                              startActivityForResult(intent, REQUEST_CODE_TO_MAP);
                                              overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                          }
                                      }

        );

        m_imageNewMsg.setOnClickListener(new View.OnClickListener()

                                         {

                                             @Override
                                             public void onClick(View v) {
                                                 Intent intent = new Intent(ServerActivity.this, MyServerSendMsgListActivity.class);
                                                 jumpActivity(intent);
                                                 // The badge background must be an AnimationDrawable
                                                 // for this cast; the animation is stopped and the
                                                 // badge hidden once messages are opened.
                                                 AnimationDrawable background = (AnimationDrawable) m_imageNewMsg.getBackground();
                                                 background.stop();
                                                 m_imageNewMsg.setVisibility(View.GONE);
                                             }
                                         }

        );
    }

    /**
     * Opens the full listing for the current pager page, passing the selected category except when
     * none is selected or it is the all-categories entry.
     */
    private void setMore() {
        if (m_indexServer == 0) {
            Intent intent = new Intent(ServerActivity.this, ServerSearchOrgListActivity.class);
            if (m_entityType != null && !m_entityType.base_Name.equals("全部")) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        } else if (m_indexServer == 1) {
            Intent intent = new Intent(ServerActivity.this, ServerSearchServerListActivity.class);
            if (m_entityType != null && !m_entityType.base_Name.equals("全部")) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        } else {
            Intent intent = new Intent(ServerActivity.this, ServerSearchNeedListActivity.class);
            if (m_entityType != null && !m_entityType.base_Name.equals("全部")) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list adapter has its own EventBus registration, which is released together with the
        // screen.
        m_adapterLike.unregistEventBus();
    }

    @Override
    protected void loadData() {
        // Reads the cached category list first (an empty JSON array when nothing is cached) so the
        // grid fills before the network call returns.
        String json = SetMgr.GetString("serverType", "[]");
        List<ServerTypeListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        for (int i = 0; i < list.size(); i++) {
            // Only top-level categories, those with an empty base_ParentId, go into the grid; the
            // cache also keeps child entries.
            if ("".equals(list.get(i).base_ParentId)) {
                m_lists.add(list.get(i));
            }
        }
        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.base_Name = "全部";
        entityTemp.base_ParentId = "";
        // A synthetic all-categories entry is always put first; m_adapter must already exist, so
        // this relies on initViews having run before.
        m_lists.add(0, entityTemp);
        m_adapter.notifyDataSetChanged();
        // The network fetch then rebuilds m_lists the same way, and setRefresh loads the list and
        // fragments.
        FetchFwtservicekind();
        setRefresh();
    }

    private void FetchFwtservice() {
        String cityTemp;
        // An empty city falls back to the fixed default, while the whole-country label is sent as
        // an empty city so no city filter applies.
        if (StringUtils.isEmpty(m_City)) {
            cityTemp = "济南市";
            setRight2TvDrawableRight("济南市", R.mipmap.ico_map);
        } else if ("全国".equals(m_City)) {
            cityTemp = "";
            setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
        } else {
            cityTemp = m_City;
            setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
        }
        Call<List<ServerListEntity>> call = UtilHttpRequest.getIServerResource()
                .FetchFwtservice(m_index, 10, "7", "", cityTemp, "", "", "", "", "", "");
        UtilModel.FetchList(ServerActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> mResult = jsonArray;
                // The flag is cleared before clearing the list, so later pages of this refresh
                // append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listLike.clear();
                }
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_listLike.addAll(mResult);
                    // Offset paging, e.g. a first page of 10 moves m_index to 10, and a following
                    // page of 4 moves it to 14 and then disables load-more.
                    m_index = m_index + mResult.size();
                }
                m_adapterLike.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                if (string != null) {
                    // An error string equal to Cmd.HttpResultEmpty means the server had no data:
                    // on a refresh the list is emptied, and in every case load-more is turned off.
                    if (string.equals(String.valueOf(cn.galvorix.utils.Cmd.HttpResultEmpty))) {
                        if (m_isRefresh) {
                            m_listLike.clear();
                        }
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
                m_adapterLike.notifyDataSetChanged();
            }
        });
    }

    private View createView() {
        // Inflated without a parent because the view becomes the list header; every header widget
        // field is assigned here and used later by initViews.
        View mContainer = LayoutInflater.from(this).inflate(R.layout.activity_server_view, null);
        m_textSearch = getViewById(mContainer, R.id.text_search);
        m_gridview = (MyGridView) getViewById(mContainer, R.id.gridview);

        m_textMore = getViewById(mContainer, R.id.text_more);
        m_textMoreBottom = getViewById(mContainer, R.id.text_more_bottom);

        m_layoutServer = (LinearLayout) getViewById(mContainer, R.id.layout_server);
        m_textServer = getViewById(mContainer, R.id.text_server);
        m_lineServer = getViewById(mContainer, R.id.line_server);
        m_textNeed = getViewById(mContainer, R.id.text_need);
        m_lineNeed = (ImageView) getViewById(mContainer, R.id.line_need);
        m_layoutOrg = (LinearLayout) getViewById(mContainer, R.id.layout_org);
        m_textOrg = getViewById(mContainer, R.id.text_org);
        m_lineOrg = (ImageView) getViewById(mContainer, R.id.line_org);

        m_viewPager = (ViewPager) getViewById(mContainer, R.id.m_viewpager);

        return mContainer;
    }

    /**
     * Resets paging and reloads everything on screen; each fragment call is wrapped so an
     * exception from one lookup or fetch does not stop the others.
     */
    private void setRefresh() {
        CMTool.progressDialogShow(ServerActivity.this, m_isShow);
        m_isShow = false;
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
        try {
            ((ServerHomeOrgListFragment) m_listFragment.get(0)).FetchFwtagency();
        } catch (Exception e) {

        }
        try {
            ((ServerHomeServerListFragment) m_listFragment.get(1)).FetchFwtservice();
        } catch (Exception e) {

        }
        try {
            ((ServerHomeNeedListFragment) m_listFragment.get(2)).FetchFwtdemand();
        } catch (Exception e) {

        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server;
    }

    /**
     * Ends both the pull-down refresh and the load-more indicators, whichever one started the
     * request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page of 10 or more suggests another page exists, so load-more stays on; a shorter
     * page marks the end, and a null result leaves loading possible without changing whether
     * pull-to-load is enabled.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * Registers a one-shot layout listener that removes itself after the first layout pass and
     * records the header's height for getScrollY.
     */
    protected void setHeaderHeight() {
        ViewTreeObserver mViewTreeObserver = m_Header.getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                m_Header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                m_HeaderHeight = m_Header.getHeight();
            }
        });
    }

    /**
     * Both tabs are first reset to the unselected look, then only page 0 or page 1 is highlighted;
     * any other position leaves both unselected.
     */
    private void setPageSelected(int position) {
        setHeaderHeight();
        m_indexServer = position;
        // Rebuilds the pager pages through the adapter's position override below.
        m_viewPager.getAdapter().notifyDataSetChanged();
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        if (position == 0) {
            m_textOrg.setSelected(true);
            m_textOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineOrg.setVisibility(View.VISIBLE);
            m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Serves the fragments in m_listFragment and can make the ViewPager rebuild its current pages
     * on request.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private int mChildCount = 0;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records how many items there are, so that many following getItemPosition calls
            // report POSITION_NONE.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the counter is positive each page is reported as removed, so the ViewPager
            // destroys and re-instantiates it; after that the default answer applies again.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Swiping the pager keeps the tab styling and m_indexServer in step with the visible
            // page.
            setPageSelected(arg0);
        }
    }

    public void FetchFwtservicekind() {
        // Fetches the category list for the type code "FWJGLX" and rebuilds the grid from it.
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList(ServerActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The grid is rebuilt from scratch with the same filtering and leading
                // all-categories entry as loadData.
                m_lists.clear();
                List<ServerTypeListEntity> mResult = jsonArray;
                for (int i = 0; i < mResult.size(); i++) {
                    if ("".equals(mResult.get(i).base_ParentId)) {
                        m_lists.add(mResult.get(i));
                    }
                }
                if (!StringUtils.isEmpty(mResult)) {
                    // Only a non-empty response overwrites the cache, so an empty reply keeps the
                    // last known categories.
                    SetMgr.PutString("serverType", JsonUtil.getJson((Object) mResult));
                }
                ServerTypeListEntity entityTemp = new ServerTypeListEntity();
                entityTemp.base_Name = "全部";
                entityTemp.base_ParentId = "";
                m_lists.add(0, entityTemp);
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                // The category call shares the list's refresh indicator and load-more state, so
                // its failure also ends a pending refresh.
                onRefreshComplete();
                updateSuccessView();
                if (string != null) {
                    if (string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object object, int position) {
            // Type 3 is contact and type 4 is favourite, as sent by ServerListServerAdapter; other
            // types are ignored.
            switch (type) {
                case 3://联系发布者
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerActivity.this, LoginActvity.class));
                    } else {
                        ServerListEntity item = (ServerListEntity) object;
                        // Contacting needs login, and id_Creator must parse as a long for the
                        // contact jump.
                        CMTool.jumpContact(ServerActivity.this, Long.valueOf(item.id_Creator));
                    }
                    break;
                case 4://收藏

                    ServerListEntity item = (ServerListEntity) object;
                    // No login check here because AddFavorite performs it itself.
                    AddFavorite(item.base_Id);

                    break;
            }
        }
    };

    private void AddFavorite(String id) {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerActivity.this, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication application = (MyApplication) getApplication();
            Call<Object> call = iServerResource.AddFavorite(id, "service", MyApplication.m_szSessionId);
            // The reply map's "ret" value decides the message: "ok" for a new favourite, "exist"
            // if it was already saved; any other value or a failure shows nothing.
            UtilModel.FetchMap(ServerActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mModel) {
                    if (mModel != null) {
                        String result = mModel.get("ret");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; on success the intent must carry a "city" extra, which is
        // shown, stored as "serverCity" and used for a full reload like setRefresh but without a
        // progress dialog.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TO_MAP:
                    m_City = data.getStringExtra("city");
                    setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
                    SetMgr.PutString("serverCity", m_City);
                    m_index = 0;
                    m_isRefresh = true;
                    FetchFwtservice();
                    try {
                        ((ServerHomeOrgListFragment) m_listFragment.get(0)).FetchFwtagency();
                    } catch (Exception e) {

                    }
                    try {
                        ((ServerHomeServerListFragment) m_listFragment.get(1)).FetchFwtservice();
                    } catch (Exception e) {

                    }
                    try {
                        ((ServerHomeNeedListFragment) m_listFragment.get(2)).FetchFwtdemand();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    /**
     * Estimates the list's scroll offset in pixels: the hidden part of the first visible child,
     * plus that child's height for every row above it, plus the header height once the header has
     * scrolled out. Example: first visible position 3, child height 200, top -50, header 600 gives
     * 50 + 600 + 600 = 1250.
     */
    public int getScrollY(AbsListView view) {
        // Every row above is assumed to be as tall as the first visible child, so the value is
        // approximate when rows differ in height.
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        } else {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = c.getTop();
            return -top + c.getHeight() * (firstVisiblePosition) + (firstVisiblePosition >= 1 ? m_HeaderHeight : 0);
        }
    }

    @Subscribe
    public void onEventMainThread(String model) {
        // Shows and animates the new-message badge only for the HAVESERVERMSG event and only when
        // the application allows the badge.
        if (EventBusKey.HAVESERVERMSG.equals(model)) {
            if (m_application.isServerMsgVis) {
                m_imageNewMsg.setVisibility(View.VISIBLE);
                AnimationDrawable background = (AnimationDrawable) m_imageNewMsg.getBackground();
                background.start();
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, leaving the previous location values in place.
            if (location == null) {
                return;
            }
            String currentAddress = location.getAddrStr();
            System.out.println("currentAddress:" + currentAddress);
            System.out.println("" + location.getLatitude());
            System.out.println("" + location.getLongitude());
            // The fix is stored in static MyApplication fields so other screens can read the
            // current position and address.
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();

            // The located city is saved as the preferred city for the next start; m_City for this
            // screen is not changed here.
            SetMgr.PutString("serverCity", MyApplication.m_szLocationCity);

        }
    }
}
