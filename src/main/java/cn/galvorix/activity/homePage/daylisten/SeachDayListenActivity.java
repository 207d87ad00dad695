/*
 * Shows a pull-to-refresh, paged list of daily listening items, optionally filtered by a search
 * key that is highlighted in titles, and drives playback through a bound NatureService. Item taps
 * and the play button call the binder to start, pause or resume a track, and post EventBus tags so
 * other screens can react. Playback progress, duration and track changes come back as broadcasts
 * to ProgressReceiver, which updates each item's isPlaying and m_progress fields and the header
 * title. The receiver is registered in onResume and unregistered in onStop; the service is bound
 * in initVariables and unbound in onDestroy only when nothing is playing.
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
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.DayListenListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.DayListenViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * <br>类功能描述:每日一听
 */
public class SeachDayListenActivity extends BaseActivity {
    private PullRefreshListView m_listview;
    /**
     * Offset of the next page to request; it grows by the number of items each successful page
     * returns.
     */
    private int m_index = 0;
    /**
     * True while the next response should replace the list instead of being appended to it.
     */
    private boolean m_isRefresh = true;
    private DayListenListAdapter m_adapter;
    private ArrayList<ImsEverydayListen> m_lists;
    private NatureService.NatureBinder m_natureBinder;
    /**
     * Index in m_lists of the track being played or paused; -1 until a track is chosen or reported
     * by the service.
     */
    private int m_currentMusic = -1;
    private TextView m_textTitle;
    private ImageView m_imagePlay;
    /**
     * Static flag read outside this class: "1" when the last item tap came from a keyword search,
     * "0" otherwise.
     */
    public static String m_isDaylistenSearch = "0";
    private String m_key = "";
    private LinearLayout m_layoutTv, m_layoutHead;
    /**
     * True while the list is idle; progress broadcasts skip redrawing the adapter during a touch
     * scroll or fling.
     */
    private boolean isStop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        connectToNatureService();
        m_key = getIntent().getStringExtra("key");
        m_lists = new ArrayList<ImsEverydayListen>();
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);
        setTitle("每日一听");
        m_layoutHead.setVisibility(View.GONE);
        m_imagePlay = (ImageView) getViewById(R.id.image_play);
        m_layoutTv = (LinearLayout) getViewById(R.id.layout_tv);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a track has been chosen, so play never runs with
                // index -1.
                if (m_currentMusic >= 0) {
                    EventBus.getDefault().post("MainPouseActivity");
                    play(m_currentMusic);
                }
            }
        });
        m_adapter = new DayListenListAdapter(this, m_lists, R.layout.list_item_home_day_listen, listener);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CMTool.CheckNetwork(SeachDayListenActivity.this)) {
                    toast("网络请求异常，请稍后重试！");
                    return;
                }
                // Records whether this tap came from a keyword search before playback starts.
                if (StringUtils.isEmpty(m_key)) {
                    m_isDaylistenSearch = "0";
                } else {
                    m_isDaylistenSearch = "1";
                }
                m_currentMusic = position;
                MyApplication app = (MyApplication) getApplication();
                app.m_szDaylisten = m_lists.get(position).title;
                MyApplication app3 = (MyApplication) getApplication();
                // Tapping the item whose base_Id matches the stored listen id posts
                // "MainPouseActivity"; any other item posts "MainWindow". The stored id is then
                // replaced with the tapped item's id.
                if (app3.m_szListen.equals(m_lists.get(position).base_Id)) {
                    EventBus.getDefault().post("MainPouseActivity");
                } else {
                    EventBus.getDefault().post("MainWindow");
                }
                MyApplication app1 = (MyApplication) getApplication();
                app1.m_szListen = m_lists.get(position).base_Id;
                // isPlaying is 1 for playing, 0 for paused and -1 for every other item; 1 or 0
                // means the tapped item is already the service's track, so play toggles it instead
                // of restarting.
                if (m_lists.get(m_currentMusic).isPlaying == 1) {
                    play(m_currentMusic);
                    EventBus.getDefault().post(m_lists.get(position));
                } else if (m_lists.get(m_currentMusic).isPlaying == 0) {
                    play(m_currentMusic);
                    EventBus.getDefault().post(m_lists.get(position));
                } else {
                    // A new track starts from position 0, and m_oldProgress is reset so the first
                    // progress broadcast for it redraws the row.
                    m_oldProgress = 0;
                    m_currentPosition = 0;
                    m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
                    m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                    // Only one row may show a playing state, so all rows are cleared before the
                    // new one is marked.
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).isPlaying = -1;
                        m_lists.get(i).m_progress = 0;
                    }
                    m_lists.get(m_currentMusic).isPlaying = 1;
                    m_adapter.refresh(m_lists);
                    // The binder gets the whole list with the start index, so it can move through
                    // the other items itself.
                    m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_lists);
                    EventBus.getDefault().post(m_lists.get(position));
                }
            }
        });
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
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
                // Only the idle state sets isStop back to true.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isStop = false;
                } else {
                    isStop = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Decides whether the floating now-playing bar is shown. It stays hidden while the
                // current row is at or below the top of the screen and appears once that row has
                // scrolled off the top. Index 0 is handled separately so the bar also hides when
                // the first row is the top visible one. With m_currentMusic at -1, the list lookup
                // throws and the empty catch leaves the bar unchanged.
                if (!StringUtils.isEmpty(m_lists)) {
                    try {
                        if (m_currentMusic > firstVisibleItem) {
                            m_layoutTv.setVisibility(View.GONE);
                        } else if (m_lists.get(m_currentMusic).isPlaying == 1 || m_lists.get(m_currentMusic).isPlaying == 0) {
                            if (m_currentMusic == 0) {
                                if (m_currentMusic < firstVisibleItem) {
                                    m_layoutTv.setVisibility(View.VISIBLE);
                                } else {
                                    m_layoutTv.setVisibility(View.GONE);
                                }
                            } else {
                                m_layoutTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Shows the refresh indicator before the first page is requested from offset 0.
        m_listview.startFirst();
        setRefresh();
    }

    /**
     * Toggles the binder between pausing and resuming, based on its own playing state rather than
     * the row's, and mirrors the result in the button icon and the row's isPlaying value.
     */
    private void play(int position) {
        if (!StringUtils.isEmpty(m_lists)) {
            if (m_natureBinder.isPlaying()) {
                m_natureBinder.pouse();
                m_imagePlay.setImageResource(R.mipmap.daylisten_play);
                m_lists.get(position).isPlaying = 0;
                m_adapter.refresh(m_lists);
            } else {
                m_natureBinder.start();
                m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
                m_lists.get(position).isPlaying = 1;
                m_adapter.refresh(m_lists);
            }
        }
    }

    /**
     * <br>功能简述:获取每日一听
     * <br>功能详细描述:获取每日一听
     * <br>注意:
     */
    private void GetDayListen() {
        // Requests a page of 10 items starting at offset m_index. The page size must stay in step
        // with the size check in setMore.
        Call<List<ImsEverydayListen>> call = UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, "", "", "", "", "", "", m_key);
        DayListenViewModel.FetchDayListen(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // On a refresh the old rows are cleared only once the response arrives, so the
                // list stays filled while the request is pending.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // Wraps every occurrence of the search key in each title with the markup from
                    // CMTool.SetRedText; the header later renders titles through Html.fromHtml.
                    if (!StringUtils.isEmpty(m_key)) {
                        for (int i = 0; i < m_lists.size(); i++) {
                            m_lists.get(i).title = m_lists.get(i).title.replace(m_key, CMTool.SetRedText(m_key));
                        }
                    }
                    // Example: after a refresh returns 10 items, m_index is 10, so the next load
                    // starts at offset 10.
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                int count = m_lists.size();
                // The binder may still be unbound when the first page arrives, because bindService
                // completes asynchronously.
                if (m_natureBinder != null) {
                    m_natureBinder.notifyActivity();
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                // Only an empty-result failure clears a refreshing list, so the screen shows no
                // rows instead of stale ones. Other failures keep the existing rows.
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_lists.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                updateSuccessView();
            }
        });
    }

    /**
     * <br>功能简述:获取数据
     * <br>功能详细描述:从第一页重新加载数据
     * <br>注意:
     */
    private void setRefresh() {
        // Resetting the offset and the refresh flag makes the next response replace the whole
        // list.
        m_index = 0;
        m_isRefresh = true;
        GetDayListen();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_home_day_listen;
    }

    private void onRefreshComplete() {
        // All three indicators are reset because the same callback ends both pull-to-refresh and
        // load-more.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    private void setMore(List mResult) {
        // A null page keeps loading enabled. A short page, for example 7 items when 10 were
        // requested, marks the end and turns off pull-to-load. A full page of 10 leaves it on.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() < 10) {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        } else {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }
    }

    /**
     * Handles callbacks from the adapter rows. Only type 3 has an action here; every other type is
     * ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object item, int position) {
            ImsEverydayListen entity = (ImsEverydayListen) item;
            switch (type) {
                // share
                case 3:
                    InitMenuPopWindow(entity);
                    break;
            }
        }
    };

    /**
     * Highest progress percentage already drawn for the current track, used to redraw rows only
     * when the percentage rises.
     */
    private int m_oldProgress;
    /**
     * Last playback position in milliseconds reported by the service.
     */
    private int m_currentPosition = 0;

    private void connectToNatureService() {
        Intent intent = new Intent(getApplicationContext(), NatureService.class);
        // The service is bound through the application context and unbound in onDestroy unless a
        // track is playing.
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The play button icon starts from the service's state, because a track may still be
            // playing from an earlier visit.
            m_natureBinder = (NatureService.NatureBinder) service;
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
        updataProgress();
    }

    public boolean m_bIsUnRegister = false;

    /**
     * Called on every resume, so the activity renders progress that changed while it was stopped.
     */
    public void updataProgress() {
        // A new receiver is registered on resume unless one is still registered. The onStop flag
        // makes sure each one is unregistered only once.
        if (m_progressReceiver == null || m_bIsUnRegister) {
            registerReceiver();
        }
        if (m_natureBinder != null) {
            // Asks the service to report its state again so the receiver can refresh the rows.
            m_natureBinder.notifyActivity();
        }
        m_adapter.refresh(m_lists);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag guards against unregistering the same receiver twice.
        if (!m_bIsUnRegister) {
            m_bIsUnRegister = true;
            getApplicationContext().unregisterReceiver(m_progressReceiver);
        }
    }

    public void registerReceiver() {
        // The flag is cleared before registering, so onStop knows a receiver is live.
        m_bIsUnRegister = false;
        m_progressReceiver = new SeachDayListenActivity.ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // All three actions go to one receiver, which tells them apart by action string.
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(m_progressReceiver, intentFilter);
    }

    public SeachDayListenActivity.ProgressReceiver m_progressReceiver;

    /**
     * Turns service broadcasts into list state. Entities are found in m_lists with
     * contains/indexOf, so only broadcasts for items in the current page set take effect.
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
                    int progress = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
                    ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
                    if (m_lists.contains(currentEntity)) {
                        m_currentMusic = m_lists.indexOf(currentEntity);
                        if (progress > 0) {
                            m_currentPosition = progress;
                            try {
                                // Percentage from integer seconds. For example, position 30500 and
                                // duration 120000 give 30 * 100 / 120 = 25. When the duration is
                                // below 1000 the divisor is 0; the exception is swallowed and the
                                // row's old value stays.
                                m_lists.get(m_currentMusic).m_progress = (m_currentPosition / 1000 * 100) / (m_currentMax / 1000);
                            } catch (Exception e) {
                            }
                            // Rows are redrawn only when the percentage rises and the list is
                            // idle, which limits adapter refreshes to at most about one per
                            // percent.
                            if (m_lists.get(m_currentMusic).m_progress > m_oldProgress) {
                                m_oldProgress = m_lists.get(m_currentMusic).m_progress;
                                if (isStop) {
                                    m_adapter.refresh(m_lists);
                                }
                            }
                        }
                    }
                } else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
                    ImsEverydayListen currentEntity = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
                    if (m_lists.contains(currentEntity)) {
                        m_currentMusic = m_lists.indexOf(currentEntity);
                        m_oldProgress = 0;
                        if (!StringUtils.isEmpty(m_lists)) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).isPlaying = -1;
                                m_lists.get(i).m_progress = 0;
                            }
                            // The new current row takes its playing or paused state from the
                            // binder; all other rows were just cleared to -1.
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
                    // Duration in milliseconds; it is later used as the divisor for progress
                    // percentages.
                    m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
                }
            } catch (Exception e) {
                // Any failure while applying a broadcast makes the activity ask the binder to
                // report its state again.
                if (m_natureBinder != null) {
                    m_natureBinder.notifyActivity();
                }
            }
        }
    }

    private int m_currentMax;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A track that is playing keeps the binding, so listening goes on after this screen closes.
        if (StringUtils.isEmpty(MyApplication.m_szListen) || m_natureBinder == null || !m_natureBinder.isPlaying()) {
            getApplicationContext().unbindService(serviceConnection);
        }
        // Releases the adapter's own EventBus registration along with the screen.
        m_adapter.unregistEventBus();
    }

    @Subscribe
    public void onEventMainThread(String strTag) {
        // Another screen posts "DayListenActivity" to make this list drop all playing and progress
        // marks.
        if (strTag != null && strTag.equals("DayListenActivity")) {
            Reset();
        }
    }

    /**
     * Clears every row to -1 and progress 0 without touching the service or m_currentMusic.
     */
    private void Reset() {
        for (int i = 0; i < m_lists.size(); i++) {
            m_lists.get(i).isPlaying = -1;
            m_lists.get(i).m_progress = 0;
        }
        m_adapter.refresh(m_lists);
    }

    private void InitMenuPopWindow(ImsEverydayListen entity) {
        // Builds the share page address from the item's base_Id and shares it with the title as
        // the text.
        String szNewsUri = String.format("http://m.voice-share.example/VoiceView.aspx?id=" + "%d", entity.base_Id);
        CMTool.showShare(entity.title, szNewsUri, entity.title, false,null,null,null,"");
    }
}
