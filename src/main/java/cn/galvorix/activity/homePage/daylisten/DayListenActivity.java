/*
 * Lists the daily-listen audio items, filters them by hot word, region and department, and drives
 * their playback through a bound NatureService binder. The filter popups, pull-to-refresh and
 * search mode all feed GetDayListen, which pages 10 items at a time into m_lists, the list the
 * adapter shows. Each item's isPlaying field is 1 while it plays, 0 while paused and -1 when idle,
 * and m_progress holds its percent. These values are set from item clicks, EventBus events and
 * ProgressReceiver broadcasts. The chosen filters are saved as one dash-separated string under
 * "daylistenmgr" and restored by getLoacal on the next visit.
 */
package cn.galvorix.activity.homePage.daylisten;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.adapter.DayListenListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.DayListenHotKeyListEntity;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowHotkey;
import cn.galvorix.popupwindow.PopupWindowSystem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.DayListenViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 每日一听
 */
public class DayListenActivity extends BaseActivity {

    /**
     * Clicking one of these three header rows opens the matching popup below it; the TextView
     * beside each row shows the current choice or its default label.
     */
    private LinearLayout m_layoutHotkey;
    private TextView m_textHotkey;

    private LinearLayout m_layoutArea;
    private TextView m_textArea;

    private LinearLayout m_layoutSystem;
    private TextView m_textSystem;

    private PopupWindowHotkey m_popupWindowHotkey;
    private PopupWindowArea m_popupWindowArea;
    private PopupWindowSystem m_popupWindowSystem;

    /**
     * The adapter is built over m_lists itself, so any change to that list shows once the adapter
     * is refreshed or notified.
     */
    private DayListenListAdapter m_adapter;
    private PullRefreshListView m_listview;
    /**
     * Offset of the next page sent to the server; setRefresh resets it to 0 and each successful
     * page adds its item count.
     */
    private int m_index = 0;
    /**
     * When true, the next successful or empty response clears m_lists before adding, so a refresh
     * replaces rather than appends.
     */
    private boolean m_isRefresh = true;

    /**
     * Bar with the current title and play button, shown by the scroll listener once the current
     * item has scrolled off the top.
     */
    private LinearLayout m_layoutTv;
    private TextView m_textTitle;
    private ImageView m_imagePlay;
    private ArrayList<ImsEverydayListen> m_lists;
    /**
     * Index in m_lists of the current track, or -1 before any track is chosen or reported by the
     * service.
     */
    private int m_currentMusic = -1;
    /**
     * Start position passed to startPlay; it is reset to 0 when a new track starts and updated
     * from progress broadcasts.
     */
    private int m_currentPosition = 0;

    private LinearLayout m_layoutHead;
    /**
     * Search keyword from the intent; when empty the screen browses with filters, otherwise it
     * shows search results for this keyword.
     */
    private String m_key = "";
    private String m_szPosition;

    /**
     * Titles offered in the hot-word popup, always with "不限" inserted at index 0 after each load.
     */
    private ArrayList<String> m_listHotKey;

    private String m_szHotkey = "";
    private String m_szDepartment = "";   //类型
    private String m_szProvince = "";      //省份
    private String m_szCity = "";           //市
    private String m_szDistrict = "";       //区县
    private String m_szPlace = "";    //部委

    /**
     * Static flag set on each item click: "1" when the click came from search mode, "0" from
     * browse mode.
     */
    public static String m_isDaylistenSearch = "0";

    /**
     * Hot-word entities whose titles map the selected m_szHotkey to the base_Id sent with each
     * request.
     */
    private List<DayListenHotKeyListEntity> listTemp;

    private NatureService.NatureBinder m_natureBinder;
    /**
     * True after onStop has unregistered m_progressReceiver; updataProgress then registers a new
     * one.
     */
    public boolean m_bIsUnRegister;
    public ProgressReceiver m_progressReceiver;

    /**
     * Highest progress percent reported for the current track; progress updates redraw only when
     * they exceed it.
     */
    private int m_oldProgress;

    /**
     * True while the list is idle; progress broadcasts skip adapter refreshes during a touch
     * scroll or fling.
     */
    private boolean isStop = true;

    /**
     * Track duration from the duration broadcast, in the same unit as the progress extra.
     */
    private int m_currentMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Binding starts here; m_natureBinder stays null until onServiceConnected delivers the
        // binder.
        connectToNatureService();
        m_key = getIntent().getStringExtra("key");
        m_szPosition = getIntent().getStringExtra("position");
        m_listHotKey = new ArrayList<>();
        listTemp = new ArrayList<>();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);

        setTitle("每日一听");

        // An empty keyword means browse mode: the search icon and the filter header are shown; in
        // search mode both are hidden.
        if (StringUtils.isEmpty(m_key)) {
            setShowRight1Image(true);
            setResourceRight1Image(R.mipmap.icon_search);
            m_layoutHead.setVisibility(View.VISIBLE);
        } else {
            setShowRight1Image(false);
            m_layoutHead.setVisibility(View.GONE);
        }
        m_layoutHotkey = (LinearLayout) getViewById(R.id.layout_hotkey);
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_layoutSystem = (LinearLayout) getViewById(R.id.layout_system);
        m_textHotkey = (TextView) getViewById(R.id.text_hotkey);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_textSystem = (TextView) getViewById(R.id.text_system);
        m_imagePlay = (ImageView) getViewById(R.id.image_play);
        m_layoutTv = (LinearLayout) getViewById(R.id.layout_tv);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a track has been chosen; otherwise it toggles pause or resume
                // of the current track.
                if (m_currentMusic >= 0) {
                    EventBus.getDefault().post("MainPouseActivity");
                    play(m_currentMusic);
                }
            }
        });

        m_layoutHotkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is rebuilt on each click with the current hot word and hot-word list,
                // so it reflects the latest selection.
                m_popupWindowHotkey = new PopupWindowHotkey(DayListenActivity.this,
                        v, v.getWidth(), null, m_szHotkey, m_listHotKey) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        // The hot word comes from the popup's szPlace argument; choosing "不限"
                        // clears the filter and restores the "热词" label.
                        m_szHotkey = szPlace;
                        m_textHotkey.setText(m_szHotkey);
                        if ("不限".equals(m_szHotkey)) {
                            m_szHotkey = "";
                            m_textHotkey.setText("热词");
                        }
                        // Saves all six filters in a fixed order, each followed by " -", the last
                        // by a space; with only hot word "AI" set this gives "AI - - - - - ",
                        // which getLoacal splits into six fields. The trailing space keeps the
                        // sixth field from being an empty trailing string that String.split would
                        // drop.
                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        // Any filter change restarts paging from offset 0 and replaces the list.
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowHotkey.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowHotkey.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(m_popupWindowHotkey, m_layoutHotkey);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindowArea = new PopupWindowArea(DayListenActivity.this,
                        v, v.getWidth(), null, "daylistenmgr", true) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        // Province, city and district reset in cascade: "全部" for the province
                        // clears all three and restores the "地域" label, "全部" for the city clears
                        // city and district.
                        m_szPlace = szPlace;

                        m_szProvince = szProvince;

                        m_szCity = szCity;

                        m_szDistrict = szDistrinct;

                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }

                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }
                        // The checks run from broad to narrow, so the label ends up showing the
                        // most specific level chosen; a non-empty place overrides them below.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince))
                            m_textArea.setText(m_szProvince);
                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity))
                            m_textArea.setText(m_szCity);
                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict))
                            m_textArea.setText(m_szDistrict);

                        // Place and central department exclude each other. With no place, a
                        // department that is one of the seven listed central bodies is cleared;
                        // with a place, any department is cleared. The "系统" label is restored in
                        // both cases.
                        if (StringUtils.isEmpty(m_szPlace)) {
                            String[] arr = new String[]{"国务院", "发改委", "科技部",
                                    "工信部", "财政部", "农业部", "商务部"};
                            for (int i = 0; i < arr.length; i++) {
                                if (arr[i].equals(m_szDepartment)) {
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }
                        } else {
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }

                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(m_popupWindowArea, m_layoutArea);
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the text now shown in the area label, which may be a default
                // label rather than a chosen region.
                String szPlace = m_textArea.getText().toString().trim();
                m_popupWindowSystem = new PopupWindowSystem(DayListenActivity.this, v, v.getWidth(), null, m_szDepartment, szPlace) {
                    @Override
                    public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {
                        m_szDepartment = szDepartment;
                        m_textSystem.setText(m_szDepartment);
                        // Choosing "全部" clears the department filter and puts the "系统" label back.
                        if ("全部".equals(m_szDepartment)) {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
                    }
                };
                m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {


                    @Override
                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(m_popupWindowSystem, m_layoutSystem);
            }
        });

        m_adapter = new DayListenListAdapter(DayListenActivity.this, m_lists, R.layout.list_item_home_day_listen, listener);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records whether playback started from search results or from the browse list.
                if (StringUtils.isEmpty(m_key)) {
                    m_isDaylistenSearch = "0";
                } else {
                    m_isDaylistenSearch = "1";
                }
                m_currentMusic = position;

                MyApplication application = (MyApplication) getApplication();
                application.m_szDaylisten = m_lists.get(position).title;

                MyApplication application2 = (MyApplication) getApplication();

                // Posts "MainPouseActivity" when the clicked item is already the app's current
                // listen item, otherwise "MainWindow"; only then is m_szListen updated to the
                // clicked item.
                if (application2.m_szListen.equals(m_lists.get(position).base_Id)) {
                    EventBus.getDefault().post("MainPouseActivity");
                } else
                    EventBus.getDefault().post("MainWindow");

                MyApplication application3 = (MyApplication) getApplication();
                application3.m_szListen = m_lists.get(position).base_Id;

                // A playing or paused item is toggled through play(); the binder's own state
                // decides the direction. Any other item starts fresh from position 0.
                if (m_lists.get(m_currentMusic).isPlaying == 1) {
                    play(m_currentMusic);
                    if (!CMTool.CheckNetwork(DayListenActivity.this)) {
                        toast("网络请求异常，请稍后重试！");
                    }
                } else if (m_lists.get(m_currentMusic).isPlaying == 0) {
                    play(m_currentMusic);
                    if (!CMTool.CheckNetwork(DayListenActivity.this)) {
                        toast("网络请求异常，请稍后重试！");
                    }
                } else {
                    // Starting a new track clears every item's state and progress, marks only this
                    // item as playing, and hands the whole list to the service with the item's
                    // index.
                    m_oldProgress = 0;
                    m_currentPosition = 0;
                    m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                    m_imagePlay.setImageResource(R.mipmap.daylisten_pause);

                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).isPlaying = -1;
                        m_lists.get(i).m_progress = 0;
                    }
                    m_lists.get(m_currentMusic).isPlaying = 1;
                    m_adapter.refresh(m_lists);
                    EventBus.getDefault().post(new HidePopEntity());
                    m_natureBinder.startPlay(m_currentMusic,
                            m_currentPosition, m_lists);
                }

            }
        });
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh reloads from offset 0; pull-up load keeps m_index and appends
                // the next page.
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                GetDayListen();
            }
        });

        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any touch scroll posts HidePopEntity; isStop becomes true only when the list is
                // neither being dragged nor flung.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    EventBus.getDefault().post(new HidePopEntity());
                }

                if (scrollState != SCROLL_STATE_TOUCH_SCROLL &&
                        scrollState != SCROLL_STATE_FLING){
                    isStop = true;
                }else {
                    isStop = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!StringUtils.isEmpty(m_lists)) {
                    try {
                        // The bar is hidden while the current item is still below the first
                        // visible row. It is shown once the item scrolls above it, only when that
                        // item is playing or paused; item 0 needs firstVisibleItem above 0. With
                        // m_currentMusic at -1 the list lookup throws, and the empty catch leaves
                        // the bar as it was.
                        if (m_currentMusic > firstVisibleItem) {
                            m_layoutTv.setVisibility(View.GONE);
                        }else{
                            if (m_lists.get(m_currentMusic).isPlaying == 1 ||
                                    m_lists.get(m_currentMusic).isPlaying == 0){
                                if (m_currentMusic == 0){
                                    if (m_currentMusic < firstVisibleItem) {
                                        m_layoutTv.setVisibility(View.VISIBLE);
                                    }else{
                                        m_layoutTv.setVisibility(View.GONE);
                                    }
                                }else{
                                    m_layoutTv.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void action_Right1Image(View view) {
        // Opens SearchActivity with type 7; the icon for this action is shown only in browse mode.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", 7);
        jumpActivity(intent);
    }

    @Override
    protected void loadData() {

        // Fills the hot-word popup from the titles cached by a previous hot-word fetch, so it has
        // entries before the network reply.
        String string = SetMgr.GetString("dayListenHotKey", "[]");
        List<String> list = JsonUtil.convertJsonToList(string, new TypeToken<List<String>>() {
        }.getType());

        for (int i = 0; i < list.size(); i++) {
            m_listHotKey.add(list.get(i));
        }
        m_listHotKey.add(0, "不限");

        // Filters are restored from storage before setRefresh, so the first page already uses the
        // saved selection.
        getLoacal();
        GetDayListenHotkey();
        m_listview.startFirst();
        setRefresh();
    }

    /**
     * Chooses pause or resume from the binder's isPlaying, not from the item's flag, then marks
     * item pos as 0 or 1 and swaps the bar icon to match.
     */
    private void play(int pos) {
        if (!StringUtils.isEmpty(m_lists)) {
            if (m_natureBinder.isPlaying()) {
                m_natureBinder.pouse();
                m_imagePlay.setImageResource(R.mipmap.daylisten_play);
                m_lists.get(pos).isPlaying = 0;
                m_adapter.refresh(m_lists);
            } else {
                m_natureBinder.start();
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                m_lists.get(pos).isPlaying = 1;
                m_adapter.refresh(m_lists);
            }
        }
    }

    private void GetDayListen() {
        Call<List<ImsEverydayListen>> call;
        String m_szHotkeyId = "";
        // Looks up the hot-word id by title; if titles repeat, the last match wins, and an unknown
        // or empty hot word sends an empty id.
        for (int i = 0; i < listTemp.size(); i++) {
            if (m_szHotkey.equals(listTemp.get(i).title)) {
                m_szHotkeyId = listTemp.get(i).base_Id;
            }
        }
        // Browse mode sends every filter with a page size of 10. Department "国务院" sends "中央" as
        // the place instead of m_szPlace. Search mode sends only the keyword.
        if (StringUtils.isEmpty(m_key))
            call = UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, m_szHotkeyId, "国务院".equals(m_szDepartment) ? "中央" : m_szPlace, m_szProvince, m_szCity, m_szDistrict, m_szDepartment, "");
        else
            call = UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, "", "", "", "", "", "", m_key);

        DayListenViewModel.FetchDayListen(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The clear is deferred until the reply arrives, so the old list stays visible
                // during a refresh.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // In search mode each title has the keyword replaced with CMTool.SetRedText's
                    // result; titles are later rendered through Html.fromHtml.
                    if (!StringUtils.isEmpty(m_key)){
                        for (int i = 0; i < m_lists.size(); i++) {
                            m_lists.get(i).title = m_lists.get(i).title.replace(m_key, CMTool.SetRedText(m_key));
                        }
                    }
                    // Advances the offset by the count received, e.g. from 0 to 10 after a full
                    // page, so the next load asks for items from 10.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                // Lets the service know the list changed, once it is bound.
                if (m_natureBinder != null) {
                    m_natureBinder.notifyActivity();
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String szError) {
                onRefreshComplete();
                if (szError != null) {
                    // Only an empty-result error clears a pending refresh; other errors keep the
                    // current list unchanged.
                    if (szError.equals(Cmd.HttpResultEmpty)) {
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_lists.clear();
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }
                updateSuccessView();
            }
        });
    }

    /**
     * Resets paging and marks the next response as a replacement before fetching.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        GetDayListen();
    }


    @Override
    public int getMainLayout() {
        return R.layout.activity_home_day_listen;
    }


    /**
     * Ends both the pull-down refresh and the pull-up load state, since either may have started
     * the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 更多
     *
     * @param mResult
     */
    private void setMore(List mResult) {
        // A null result keeps more-data on without touching pull-load. A full page of 10 or more
        // enables loading more, and a short page such as 7 items disables it.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    private void connectToNatureService() {
        //bindService
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        // The service is bound through the application context; the binding is released in
        // onDestroy unless a track is playing.
        getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            m_natureBinder = (NatureService.NatureBinder) service;
            // Syncs the play button icon with the service's state as soon as the binder arrives.
            if (m_natureBinder.isPlaying()) {
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
            } else {
                m_imagePlay.setImageResource(R.mipmap.daylisten_play);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication application = (MyApplication) getApplication();
        // With no current listen item in the app, every item is cleared to idle.
        if (StringUtils.isEmpty(application.m_szListen)) {
            Reset();
        }
        updataProgress();
    }

    public void updataProgress() {
        // This is called on every onResume. A receiver is registered only when none is active,
        // and onStop unregisters it, tracked by the m_bIsUnRegister flag.
        if (m_bIsUnRegister || m_progressReceiver == null) {
            this.registerReceiver();
        }
        if (m_natureBinder != null) {
            m_natureBinder.notifyActivity();
        }

        if (m_lists != null) {
            // The item whose base_Id equals the app's current listen id gets the title bar text,
            // the last known progress and the playing flag; every other item is set idle.
            for (int i = 0; i < m_lists.size(); i++) {
                MyApplication application = (MyApplication) getApplication();
                if (application.m_szListen.equals(m_lists.get(i).base_Id)) {
                    m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
                    m_lists.get(i).m_progress = m_oldProgress;
                    m_lists.get(i).isPlaying = 1;
                } else {
                    m_lists.get(i).isPlaying = -1;
                    m_lists.get(i).m_progress = 0;
                }
            }
        }
        m_adapter.refresh(m_lists);
    }

    @Override
    protected void onStop() {

        super.onStop();

        // The flag guards against unregistering twice, since onStop may run several times while
        // updataProgress re-registers on each resume.
        if (!m_bIsUnRegister) {
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
    }

    public void registerReceiver() {
        m_bIsUnRegister = false;
        // Registers on the application context for the progress, duration and current-track
        // actions from the service.
        m_progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(m_progressReceiver,
                intentFilter);
    }

    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 拿到进度，更新UI
            String action = intent.getAction();
            try {
                // Progress broadcasts name their item as a parcel; List.contains and indexOf match
                // it, so matching relies on ImsEverydayListen's equals.
                if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
                    int currentTime = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
                    ImsEverydayListen model = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
                    if (m_lists.contains(model)) {
                        m_currentMusic = m_lists.indexOf(model);
                        if (currentTime > 0) {
                            m_currentPosition = currentTime;
                            //更新进度
                            try {
                                // Integer percent: 30000 played of 120000 gives 30000/1000*100 =
                                // 3000, divided by 120 = 25. A duration under 1000 makes the
                                // divisor 0, and the catch leaves the old progress in place.
                                m_lists.get(m_currentMusic).m_progress = m_currentPosition /1000*100 /(m_currentMax/1000);
                            } catch (Exception e) {
                            }
                            // Progress only moves forward on screen: smaller values are ignored,
                            // and the adapter redraws only while the list is not scrolling.
                            if (m_lists.get(m_currentMusic).m_progress > m_oldProgress) {
                                m_oldProgress = m_lists.get(m_currentMusic).m_progress;
                                if (isStop){
                                    m_adapter.refresh(m_lists);
                                }
                            }
                        }
                    }
                } else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
                    // A track change from the service resets all items and marks the new one as
                    // playing or paused according to the binder's current state.
                    ImsEverydayListen model = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
                    if (m_lists.contains(model)) {
                        m_currentMusic = m_lists.indexOf(model);
                        m_oldProgress = 0;
                        if (!StringUtils.isEmpty(m_lists)) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).isPlaying = -1;
                                m_lists.get(i).m_progress = 0;
                            }
                            if (m_natureBinder.isPlaying()) {
                                m_lists.get(m_currentMusic).isPlaying = 1;
                            } else {
                                m_lists.get(m_currentMusic).isPlaying = 0;
                            }
                            m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                            m_adapter.refresh(m_lists);
                        }
                    }
                } else if ("com.example.nature.UPDATE_DURATION".equals(action)) {
                    // Stored for the percent calculation above; a missing extra gives 0.
                    m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                }
            } catch (Exception e) {
                // A failed update asks the service to notify again, once bound.
                if (m_natureBinder != null) {
                    m_natureBinder.notifyActivity();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A track that is playing keeps the binding, so listening goes on after this screen closes.
        if (StringUtils.isEmpty(MyApplication.m_szListen) || m_natureBinder == null || !m_natureBinder.isPlaying()) {
            getApplicationContext().unbindService(serviceConnection);
        }
        m_adapter.unregistEventBus();
    }

    private void getLoacal() {
        String string = SetMgr.GetString("dayListenListHot", "[]");
        // Restores the cached hot-word entities so GetDayListen can map the saved hot word to its
        // id before the network list arrives.
        listTemp = JsonUtil.convertJsonToList(string, new TypeToken<List<DayListenHotKeyListEntity>>() {
        }.getType());
        String szDeclare = SetMgr.GetString("daylistenmgr", "");
        if (szDeclare != null && !szDeclare.equals("")) {
            // Fields follow the order written by the popups: hot word, department, province, city,
            // district, place; province and city names are passed through PoliticalMap before use.
            String[] split = szDeclare.split("-");
            m_szHotkey = split[0].trim();
            m_szDepartment = split[1].trim();
            m_szProvince = PoliticalMap.getProvinceName(getResources(), split[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, split[3].trim());
            m_szDistrict = split[4].trim();
            m_szPlace = split[5].trim();

            // Labels are set from broad to narrow, so the area label ends with the place, else
            // district, city or province.
            if (!StringUtils.isEmpty(m_szHotkey))
                m_textHotkey.setText(m_szHotkey);
            if (!StringUtils.isEmpty(m_szDepartment))
                m_textSystem.setText(m_szDepartment);
            if (!StringUtils.isEmpty(m_szProvince))
                m_textArea.setText(m_szProvince);
            if (!StringUtils.isEmpty(m_szCity))
                m_textArea.setText(m_szCity);
            if (!StringUtils.isEmpty(m_szDistrict))
                m_textArea.setText(m_szDistrict);
            if (!StringUtils.isEmpty(m_szPlace))
                m_textArea.setText(m_szPlace);
        }
    }

    private void GetDayListenHotkey() {
        Call<List<DayListenHotKeyListEntity>> call;
        call = UtilHttpRequest.getIDayListenResource().FetchDayListenHotkey();
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // A successful reply replaces the popup list and both caches. The title cache is
                // written only when non-empty, and "不限" is put back at the front.
                m_listHotKey.clear();
                ArrayList<String> list = new ArrayList<String>();
                listTemp = jsonArray;
                SetMgr.PutString("dayListenListHot", JsonUtil.getJson((Object) listTemp));
                for (int i = 0; i < listTemp.size(); i++) {
                    String strJson = listTemp.get(i).title;
                    list.add(strJson);
                }
                for (int i = 0; i < listTemp.size(); i++) {
                    m_listHotKey.add(listTemp.get(i).title);
                }
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString("dayListenHotKey", JsonUtil.getJson((Object) list));
                }
                m_listHotKey.add(0, "不限");
            }

            @Override
            public void onFailure(String szError) {
                // Failures leave the cached hot words in place.
                if (szError != null) {
                    if (szError.equals(Cmd.HttpResultEmpty)) {

                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(String key) {
        // "DayListenActivity" clears all item states; "DayListen" re-marks the app's current
        // listen item as playing and the rest as idle, as updataProgress does.
        if (key != null && key.equals("DayListenActivity")) {
            Reset();
        } else if (key != null && key.equals("DayListen")) {
            for (int i = 0; i < m_lists.size(); i++) {
                MyApplication application = (MyApplication) getApplication();
                if (application.m_szListen.equals(m_lists.get(i).base_Id)) {
                    m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
                    m_lists.get(i).m_progress = m_oldProgress;
                    m_lists.get(i).isPlaying = 1;
                } else {
                    m_lists.get(i).isPlaying = -1;
                    m_lists.get(i).m_progress = 0;
                }
            }
            m_adapter.refresh(m_lists);
        }
    }

    @Subscribe
    public void onEventMainThread(ImsEverydayListen model) {
        // Handles a play request for an item by base_Id, with the same toggle or fresh start as an
        // item click. It posts no navigation events and leaves the app's listen id as it is.
        for (int i = 0; i < m_lists.size(); i++) {
            if (model.base_Id.equals(m_lists.get(i).base_Id)) {
                m_currentMusic = i;
                if (m_lists.get(m_currentMusic).isPlaying == 1) {
                    play(m_currentMusic);
                    return;
                } else if (m_lists.get(m_currentMusic).isPlaying == 0) {
                    play(m_currentMusic);
                    return;
                } else {
                    m_oldProgress = 0;
                    m_currentPosition = 0;
                    m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                    m_imagePlay.setImageResource(R.mipmap.daylisten_pause);

                    for (int j = 0; j < m_lists.size(); j++) {
                        m_lists.get(j).isPlaying = -1;
                        m_lists.get(j).m_progress = 0;
                    }
                    m_lists.get(m_currentMusic).isPlaying = 1;
                    m_adapter.refresh(m_lists);
                    m_natureBinder.startPlay(m_currentMusic,
                            m_currentPosition, m_lists);
                }
            }
        }
    }

    private void Reset() {
        for (int i = 0; i < m_lists.size(); i++) {
            m_lists.get(i).isPlaying = -1;
            m_lists.get(i).m_progress = 0;
        }
        m_adapter.refresh(m_lists);
    }

    private void InitMenuPopWindow(ImsEverydayListen newslist) {
        // Builds the share link from the item's base_Id and shares it with the title as both
        // heading and text.
        String szNewsUrl = String.format("http://m.share-site.example/VoiceView.aspx?id=%s", newslist.base_Id);
        CMTool.showShare(newslist.title, szNewsUrl, newslist.title, false, null, null, null, "");
    }

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object obj, int position) {
            // The adapter reports item actions here with a type code; only code 3 is handled.
            ImsEverydayListen entity = (ImsEverydayListen) obj;
            switch (type) {
                // share action from the list item
                case 3:
                    InitMenuPopWindow(entity);
                    break;
                default:
                    break;
            }
        }
    };
}
