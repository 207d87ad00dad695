/*
 * Plays one live broadcast whose id, stream path and chat room come from the launching intent.
 * onCreate reads the extras, binds the views and then calls FetchData, whose first returned entry
 * picks one of three screens: a countdown with a reservation button, playback after a network-type
 * check, or a "live complete" screen. Playback always runs through checkNetWork and startPlay; the
 * countdown's end, the reload overlay and onResume all rejoin that path. LivingState is shared by
 * the lifecycle callbacks, the video listeners and the event-bus handler, and decides whether the
 * stream is released or restarted. Every HTTP Call is recorded so that onDestroy can cancel it.
 */
package cn.galvorix.activity.homePage.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ILivePlaying;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.HttpObjectCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.LiveListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.NEMediaController;
import cn.galvorix.view.NEVideoView;

import com.netease.neliveplayer.NEMediaPlayer;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class LivePlayingPcActivity extends FragmentActivity {

    private String m_strVideoPath;
    private String m_strDecodeType;
    /**
     * Passed to setHardwareDecoder in startPlay; nothing in this class assigns it after this.
     */
    private boolean m_boolHardware = false;
    /**
     * Passed to the video view and also checked in onPause, where it gates releasing the stream
     * while the activity is in the background.
     */
    private boolean m_boolPauseInBackgroud = true;
    public NEVideoView m_VideoView;
    private RelativeLayout m_relaPlayToolbar;
    private RelativeLayout m_relaPlayFullScreen;
    private RelativeLayout m_relaChatView;
    private RelativeLayout m_relaLiveMain;
    private ImageView m_imaPlayBack;
    private ImageView m_imaPlayFull;
    private ImageView m_imaNoLiveBack;
    /**
     * True while landscape full screen has been requested. The full-screen button, the exit button
     * and the back key flip it.
     */
    private boolean m_boolIsLand = false;
    private View m_viewLoadingView;

    private LinearLayout m_layoutLoading;
    private LinearLayout m_layoutError;

    /**
     * Chat connection state, copied once from the application in initData. addFragment compares it
     * with STATECONNECTED, so the chat tab exists only if the state was 2 at that moment.
     */
    private int m_intIsRmConnected;

    private ViewPager m_viewpagerChat;
    private TextView m_textLiveInfo, m_textLiveChat;
    private View m_viewLeftLine, m_viewRightLine;
    /**
     * Order matters: index 0 is the info fragment and index 1 is the chat fragment. The tab clicks
     * and setSelected rely on those positions.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private MyFragmentPagerAdapter m_adapter;


    private TextView m_text_advance;
    private TextView m_textDay, m_textHour, m_textMinute, m_textSec;
    private boolean m_boolIsAdvanced = false;

    private Handler m_handler;
    private Runnable runnable;
    private RelativeLayout m_relaNoLive;
    /**
     * Milliseconds left before the live starts, taken from m_szResidueTime. The countdown runnable
     * lowers it by 1000 on each tick.
     */
    private Long m_longDiffrence;
    private MyApplication m_application;
    private long m_longLiveId;
    /**
     * Room id from the intent, used as the targetId query parameter of the chat conversation URI.
     */
    private String m_intRoomId;
    /**
     * Created lazily by addRequrst. Entries are never removed, and onDestroy cancels every one.
     */
    private List<Call> m_listRequest;

    private String m_strBackPic;
    private TextView m_textLiveComlete;
    private RelativeLayout m_relaLiveReload;
    private RelativeLayout m_relaRefreshing;
    private String m_szMobileNum;
    private LiveListEntity entity;
    private TextView m_textReload;
    /**
     * Holds one of the five codes below. Its initial value comes from the "playingstate" extra,
     * but a successful FetchData overwrites it.
     */
    private int LivingState = 0;
    /**
     * Playback state codes 0 to 4. onPause, onResume, the countdown and the live-over event branch
     * on them.
     */
    private int StateNotLiving = 0;
    private int StateLiving = 1;
    private int StateLiveComplete = 2;
    private int StateLiveError = 3;
    private int StateLiveStop = 4;
    /**
     * Values compared with m_intIsRmConnected. Only STATECONNECTED is tested in this class.
     */
    private int STATENOCONNECT = 0;
    private int STATECONNECTING = 1;
    private int STATECONNECTED = 2;
    /**
     * Set in onPause, and read and cleared in onResume. It also stops a countdown that finishes in
     * the background from starting playback on its own.
     */
    private boolean m_boolIsBackground = false;
    /**
     * Cached mobile-network dialog builder. Both buttons reset it to null, so the next
     * checkNetWork builds a fresh one.
     */
    private AlertDialog.Builder builder;
    /**
     * Set once the user agrees to watch on the mobile network. After that, reload taps and
     * onResume call startPlay directly instead of asking again.
     */
    private boolean m_boolNoWifyPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveplaying_pc);

        initData();
        initView();

        // FetchData needs m_longLiveId from initData and the loading and error layouts from
        // initView, so it must run after both.
        FetchData();
    }

    /**
     * Builds the pager pages after a successful FetchData. The info page is always added, and the
     * chat page only when chat is connected.
     */
    private void addFragment() {
        Fragment liveInfoFragment = new LiveInfoFragment();
        Bundle bundle = new Bundle();
        // entity is non-null here because the only caller runs after FetchData has assigned it.
        bundle.putString("liveinfo", entity.m_szContent);
        liveInfoFragment.setArguments(bundle);
        m_listFragment.add(liveInfoFragment);

        if (m_intIsRmConnected == STATECONNECTED) {
            LiveChatListFragment conversationListFragment = new LiveChatListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                    .appendQueryParameter("targetId", "" + m_intRoomId).build();

            conversationListFragment.setUri(uri);
            m_listFragment.add(conversationListFragment);
        }

        // The adapter is created after the list is filled, so getCount reports one or two pages.
        m_adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpagerChat.setAdapter(m_adapter);
    }

    /**
     * Shows the loading layout, then requests the live details for m_longLiveId with the current
     * session id. The callbacks switch to the content or to the error layout.
     */
    private void FetchData() {
        m_layoutError.setVisibility(View.INVISIBLE);
        m_layoutLoading.setVisibility(View.VISIBLE);
        ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
        Call<Object> call = iLiveing.FetchLiveInfo(m_longLiveId, MyApplication.m_szSessionId);
        FetchList(call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<LiveListEntity> list = LiveListEntity.parse(jsonArray);
                // Only the first entry of the parsed array is used.
                entity = list.get(0);
                // A positive remaining time means the live has not started, so the countdown
                // screen is shown. For example, 90000 ms is first displayed as 00 00 01 30.
                if (entity.m_szResidueTime > 0) {
                    LivingState = StateNotLiving;
                    m_longDiffrence = entity.m_szResidueTime;
                    m_layoutError.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    // m_intIsReservation decides the button's look and sets m_boolIsAdvanced. That
                    // flag later chooses whether a tap reserves or cancels.
                    if (entity.m_intIsReservation == 0) {
                        m_boolIsAdvanced = false;
                        m_text_advance.setText("预  约");
                        GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                        myGrad.setColor(getResources().getColor(R.color.red));
                    } else {
                        m_boolIsAdvanced = true;
                        GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                        myGrad.setColor(getResources().getColor(R.color.orange_8));
                        m_text_advance.setText(entity.m_szReNum + "人已预约");
                    }
                    startCountDown();
                } else {
                    // No time remains. If m_intIsEnd is 0, the live is running and playback begins
                    // after the network check; any other value shows the completion text.
                    if (entity.m_intIsEnd == 0) {
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_imaNoLiveBack.setVisibility(View.GONE);
                        m_VideoView.setVisibility(View.VISIBLE);
                        m_layoutError.setVisibility(View.INVISIBLE);
                        checkNetWork();
                    } else {
                        LivingState = StateLiveComplete;
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_textLiveComlete.setVisibility(View.VISIBLE);
                        m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    }
                }
                // Reached for all three outcomes: the loading layout is hidden, the cover image is
                // loaded from m_szPic, and the pager is built.
                m_layoutLoading.setVisibility(View.INVISIBLE);
                ImageLoaderUtil.defaultImage(m_imaNoLiveBack, entity.m_szPic);
                m_layoutError.setVisibility(View.INVISIBLE);
                m_layoutLoading.setVisibility(View.INVISIBLE);
                addFragment();
            }

            @Override
            public void onFailure(String string) {
                // The error layout holds m_textReload, whose click handler retries FetchData.
                m_layoutLoading.setVisibility(View.INVISIBLE);
                m_layoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        m_strVideoPath = intent.getStringExtra("videoPath");
        // Defaults to 0 (StateNotLiving) when the extra is absent.
        LivingState = intent.getIntExtra("playingstate", 0);
        m_intRoomId = intent.getStringExtra("roomid");
        m_strBackPic = intent.getStringExtra("backpic");
        // Defaults to 0 when no "id" extra is present, and that id is then sent to FetchLiveInfo.
        m_longLiveId = intent.getLongExtra("id", 0);
        m_application = (MyApplication) getApplication();
        // Must follow the m_application assignment, because getMobileNum reads the local user info
        // through it.
        m_szMobileNum = getMobileNum();

        m_intIsRmConnected = m_application.m_intRmState;

        // The guard prevents a second registration of the same instance. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Marks the state StateLiveStop and releases any current stream before deciding. Only
     * startPlay or the dialog's positive button set StateLiving again. A type of -1, or any value
     * other than 0 or 1, leaves the view stopped.
     */
    private void checkNetWork() {
        LivingState = StateLiveStop;
        m_VideoView.release_resource();
        int netType = CMTool.GetNetworkType(this);
        if (netType != -1) {
            // Type 0 needs the user's consent, given through a non-cancelable dialog that asks
            // about continuing on a mobile network.
            if (netType == 0) {
                if (builder != null) {
                    // A kept builder is shown again, which creates a new dialog with the same
                    // message and buttons.
                    builder.show();
                } else {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("")
                            .setMessage("当前为移动网络,是否继续观看?")
                            .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_boolNoWifyPlay = true;
                                    LivingState = StateLiving;
                                    startPlay();
                                    dialog.dismiss();
                                    builder = null;
                                }
                            }).setNegativeButton("取消观看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            m_VideoView.release_resource();
                            LivingState = StateLiveStop;
                            m_boolNoWifyPlay = false;
                            builder = null;
                            // Declining leaves the reload overlay visible. Because
                            // m_boolNoWifyPlay is false, tapping it runs checkNetWork and asks
                            // again.
                            m_viewLoadingView.setVisibility(View.GONE);
                            m_relaLiveReload.setVisibility(View.VISIBLE);
                        }
                    }).setCancelable(false).show();
                }
            } else if (netType == 1) {
                // Type 1 plays at once with no dialog.
                startPlay();
            }
        }
    }

    /**
     * Returns the first of mobile, telephone and user name that is non-empty and passes
     * CMTool.getIsMobile, or "" if none does. The result is sent with every FetchReservation call.
     */
    private String getMobileNum() {
        ImsUserInfo entity = m_application.m_IMCImpl.GetLocalUserInfo();
        return !TextUtils.isEmpty(entity.m_szMobile) && CMTool.getIsMobile(entity.m_szMobile) ? entity.m_szMobile
                : !TextUtils.isEmpty(entity.m_szTelephone) && CMTool.getIsMobile(entity.m_szTelephone) ? entity.m_szTelephone
                : !TextUtils.isEmpty(entity.m_szUserName) && CMTool.getIsMobile(entity.m_szUserName) ? entity.m_szUserName : "";
    }

    /**
     * Renders the initial remaining time at once, then schedules a runnable every 1000 ms. Each
     * tick subtracts 1000 and redraws. When the value reaches zero or below, the tick switches to
     * the video view and starts the network check.
     */
    private void startCountDown() {
        m_imaNoLiveBack.setVisibility(View.VISIBLE);
        m_textDay = (TextView) findViewById(R.id.countdown_day);
        m_textHour = (TextView) findViewById(R.id.countdown_hour);
        m_textMinute = (TextView) findViewById(R.id.countdown_minute);
        m_textSec = (TextView) findViewById(R.id.countdown_sec);

        m_handler = new Handler();
        setCountTime(m_longDiffrence);
        runnable = new Runnable() {
            @Override
            public void run() {
                // A remainder that is not a multiple of 1000 takes an extra tick. For 1500: the
                // first tick gives 500 and shows 00, the next gives -500 (still 00 by integer
                // division), and the following tick starts playback.
                if (m_longDiffrence > 0) {
                    m_longDiffrence -= 1000;
                    setCountTime(m_longDiffrence);
                    m_handler.postDelayed(this, 1000);
                } else {
                    // The runnable is not re-posted in this branch, so the loop ends here.
                    m_handler.removeCallbacks(this);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.GONE);
                    m_VideoView.setVisibility(View.VISIBLE);
                    m_relaPlayToolbar.setVisibility(View.INVISIBLE);
                    m_relaPlayFullScreen.setVisibility(View.INVISIBLE);
                    // When the activity is in the background, only the state changes, and onResume
                    // later sees StateLiving with m_boolIsBackground set and runs checkNetWork.
                    LivingState = StateLiving;
                    if (!m_boolIsBackground)
                        checkNetWork();
                }
            }
        };
        m_handler.postDelayed(runnable, 1000);
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds by integer division, each
     * zero-padded to two digits. For example, 90061000 ms gives 01 01 01 01, because one day is
     * 86400000, one hour 3600000 and one minute 60000. The four TextViews must already be bound by
     * startCountDown.
     */
    public void setCountTime(Long longDiffrence) {
        long day = longDiffrence / (1000 * 60 * 60 * 24);
        long hour = (longDiffrence - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minute = (longDiffrence - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
        long sec = (longDiffrence - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;

        String str_day, str_hour, str_minute, str_sec;
        // Padding only applies below 10, so 100 or more days shows three digits.
        if (day < 10) {
            str_day = "0" + day;
        } else {
            str_day = String.valueOf(day);
        }
        if (hour < 10) {
            str_hour = "0" + hour;
        } else {
            str_hour = String.valueOf(hour);
        }
        if (minute < 10) {
            str_minute = "0" + minute;
        } else {
            str_minute = String.valueOf(minute);
        }
        if (sec < 10) {
            str_sec = "0" + sec;
        } else {
            str_sec = String.valueOf(sec);
        }

        m_textDay.setText(str_day);
        m_textHour.setText(str_hour);
        m_textMinute.setText(str_minute);
        m_textSec.setText(str_sec);
    }

    /**
     * Reconfigures the video view on every call, because checkNetWork releases it first, and
     * restarts the stream from m_strVideoPath. It then sends FetchReservation with the values -1
     * and 1 and ignores the reply.
     */
    private void startPlay() {
        LivingState = StateLiving;
        m_relaPlayToolbar.setVisibility(View.VISIBLE);
        m_textLiveComlete.setVisibility(View.INVISIBLE);
        m_viewLoadingView.setVisibility(View.VISIBLE);
        m_VideoView.setBufferStrategy(2);
        m_VideoView.setBufferingIndicator(m_viewLoadingView);
        m_VideoView.setTopToolBar(m_relaPlayToolbar);
        m_VideoView.setHardwareDecoder(m_boolHardware);
        m_VideoView.setPauseInBackground(m_boolPauseInBackgroud);
        m_VideoView.setVideoPath(m_strVideoPath);
        m_VideoView.setMediaController(m_MediaController);
        // Uses the separate m_MediaPlayer instance declared at the end of the class, with
        // NELP_LOG_SILENT (8).
        m_MediaPlayer.setLogLevel(NELP_LOG_SILENT);
        m_VideoView.requestFocus();
        m_VideoView.start();
        ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
        // The reservation button sends 1, -1 to reserve and 0, -1 to cancel. This call sends -1,
        // 1, and its callbacks do nothing.
        Call<Object> call = iLiveing.FetchReservation(entity.m_szId, MyApplication.m_szSessionId, -1L, 1L, m_szMobileNum);

        FetchMap(call, new ResultMapCallBack() {

            @Override
            public void onSuccess(Map<String, Object> map) {
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * Binds the views and attaches every listener. m_MediaController is created here before its
     * shown and hidden listeners are set. The toolbar and the full-screen bar start invisible
     * until the controller shows.
     */
    private void initView() {

        m_imaNoLiveBack = (ImageView) findViewById(R.id.nolive_back);
        m_text_advance = (TextView) findViewById(R.id.advance);
        m_relaNoLive = (RelativeLayout) findViewById(R.id.noliveingview);

        m_MediaController = new NEMediaController(this);
        m_VideoView = (NEVideoView) findViewById(R.id.video_view);
        m_imaPlayBack = (ImageView) findViewById(R.id.player_exit);
        m_relaPlayToolbar = (RelativeLayout) findViewById(R.id.play_toolbar);
        m_relaPlayFullScreen = (RelativeLayout) findViewById(R.id.play_fullscreen);
        m_relaPlayToolbar.setVisibility(View.INVISIBLE);
        m_relaPlayFullScreen.setVisibility(View.INVISIBLE);
        m_viewLoadingView = findViewById(R.id.buffering_prompt);

        m_relaChatView = (RelativeLayout) findViewById(R.id.chatview);
        m_relaLiveMain = (RelativeLayout) findViewById(R.id.liveplaymain);
        m_imaPlayFull = (ImageView) findViewById(R.id.player_fullscreens);
        m_viewpagerChat = (ViewPager) findViewById(R.id.chatviewpager);
        m_textLiveInfo = (TextView) findViewById(R.id.liveinfo);
        m_textLiveChat = (TextView) findViewById(R.id.chatlist);
        m_viewLeftLine = findViewById(R.id.selectleft);
        m_viewRightLine = findViewById(R.id.selectright);
        m_textLiveComlete = (TextView) findViewById(R.id.liveover_text);
        m_relaLiveReload = (RelativeLayout) findViewById(R.id.liverror_reload);
        m_layoutLoading = (LinearLayout) findViewById(R.id.prompt_loading);
        m_layoutError = (LinearLayout) findViewById(R.id.prompt_loading_error);
        m_relaRefreshing = (RelativeLayout) findViewById(R.id.live_refreshing);
        m_textReload = (TextView) findViewById(R.id.m_empty_tip);

        m_imaPlayBack.setOnClickListener(mOnClickEvent);
        m_imaPlayFull.setOnClickListener(mFullScreen);
        m_MediaController.setOnShownListener(mOnShowListener);
        m_MediaController.setOnHiddenListener(mOnHiddenListener);


        // Tapping the cover image toggles the top toolbar, so the exit button can be reached when
        // no video is shown.
        m_imaNoLiveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_relaPlayToolbar.getVisibility() == View.VISIBLE) {
                    m_relaPlayToolbar.setVisibility(View.INVISIBLE);
                } else {
                    m_relaPlayToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        m_textReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the fetch only when CMTool.CheckNetwork succeeds. Otherwise it shows a
                // toast and leaves the error layout.
                if (CMTool.CheckNetwork(LivePlayingPcActivity.this)) {
                    FetchData();
                } else {
                    CMTool.toast("网络请求异常，请稍后重试！");
                }
            }
        });

        m_relaLiveReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_relaLiveReload.setVisibility(View.INVISIBLE);
                m_viewLoadingView.setVisibility(View.VISIBLE);
                // Skips the mobile-network dialog if the user has already accepted it.
                if (m_boolNoWifyPlay) {
                    startPlay();
                } else {
                    checkNetWork();
                }
            }
        });

        // When the stream ends, the video is hidden, the completion text and cover are shown, and
        // the state becomes StateLiveComplete, which onPause and onResume ignore.
        m_VideoView.setOnLiveCompleteLisener(new NEVideoView.OnLiveCompleteListerner() {
            @Override
            public void OnComplete() {
                if (m_viewLoadingView != null && m_viewLoadingView.getVisibility() == View.VISIBLE) {
                    m_viewLoadingView.setVisibility(View.GONE);
                }
                m_VideoView.setVisibility(View.INVISIBLE);
                m_textLiveComlete.setVisibility(View.VISIBLE);
                m_imaNoLiveBack.setVisibility(View.VISIBLE);
                LivingState = StateLiveComplete;
            }
        });

        // On a playback error, the buffering view gives way to the reload overlay. StateLiveError
        // keeps onPause from releasing and onResume from restarting.
        m_VideoView.setOnLiveErrorLisener(new NEVideoView.OnLiveErrorListerner() {
            @Override
            public void OnError() {

                m_viewLoadingView.setVisibility(View.GONE);
                m_relaLiveReload.setVisibility(View.VISIBLE);
                LivingState = StateLiveError;
            }
        });

        m_textLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpagerChat.setCurrentItem(0);
            }
        });

        m_textLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat page exists only if addFragment added it. Otherwise a dialog with a
                // no-op OK button is shown.
                if (m_listFragment.size() > 1)
                    m_viewpagerChat.setCurrentItem(1);
                else {
                    new AlertDialog.Builder(LivePlayingPcActivity.this)
                            .setTitle("")
                            .setMessage("加入聊天服务器失败,请重新进入此页面!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setCancelable(false).show();
                }
            }
        });

        m_text_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and showing the refreshing overlay blocks repeat taps until
                // a reply arrives. Every success and failure path below restores both.
                m_text_advance.setClickable(false);
                m_relaRefreshing.setVisibility(View.VISIBLE);
                if (m_boolIsAdvanced) {
                    ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
                    Call<Object> call = iLiveing.FetchReservation(entity.m_szId, MyApplication.m_szSessionId, 0L, -1L, m_szMobileNum);
                    FetchMap(call, new ResultMapCallBack() {

                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            // A cancel reply other than "ok" leaves the button as it was but still
                            // re-enables it.
                            if (map.get("ret").equals("ok")) {
                                CMTool.toast("取消预约成功");
                                GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                                myGrad.setColor(getResources().getColor(R.color.red));
                                m_text_advance.setText("预  约");
                                m_boolIsAdvanced = false;
                            }
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(String string) {
                            CMTool.toast("取消预约失败 ");
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
                    Call<Object> call = iLiveing.FetchReservation(entity.m_szId, MyApplication.m_szSessionId, 1L, -1L, m_szMobileNum);
                    FetchMap(call, new ResultMapCallBack() {

                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            if (map.get("ret").equals("ok")) {

                                CMTool.toast("预约成功");
                                GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();
                                myGrad.setColor(getResources().getColor(R.color.orange_8));
                                // The count is read as a Double and truncated to int, so 12.0 is
                                // shown as 12 followed by the reserved text.
                                Double i = (Double) map.get("reservationNum");
                                int intNum = i.intValue();
                                m_text_advance.setText(intNum + "人已预约");
                                m_boolIsAdvanced = true;
                                m_text_advance.setClickable(true);
                                m_relaRefreshing.setVisibility(View.INVISIBLE);

                            } else {
                                CMTool.toast("预约失败");
                                m_text_advance.setClickable(true);
                                m_relaRefreshing.setVisibility(View.INVISIBLE);

                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            CMTool.toast("预约失败");
                            m_text_advance.setClickable(true);
                            m_relaRefreshing.setVisibility(View.INVISIBLE);

                        }
                    });
                }
            }
        });


        // Keeps the tab highlighting in sync when the user swipes as well as when the tabs are
        // tapped.
        m_viewpagerChat.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * In landscape the exit button only returns to portrait and flips m_boolIsLand back to false.
     * In portrait it releases the stream and finishes the activity.
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.player_exit) {
                if (m_boolIsLand) {
                    LivePlayingPcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    m_relaChatView.setVisibility(View.VISIBLE);
                    // View.VISIBLE is 0, so this clears the system UI flags. The View.INVISIBLE
                    // value 4 used elsewhere equals SYSTEM_UI_FLAG_FULLSCREEN, which hides the
                    // status bar.
                    m_relaLiveMain.setSystemUiVisibility(View.VISIBLE);
                    m_VideoView.setVideoScalingMode(0);
                    m_boolIsLand = m_boolIsLand ? false : true;
                } else {
                    m_VideoView.release_resource();
                    finish();
                }

            }
        }
    };

    /**
     * Toggles between portrait, with the chat area and scaling mode 0, and landscape, with the
     * chat area gone, the status bar hidden and scaling mode 1.
     */
    View.OnClickListener mFullScreen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.player_fullscreens) {
                if (m_boolIsLand) {
                    LivePlayingPcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    m_relaChatView.setVisibility(View.VISIBLE);
                    m_relaLiveMain.setSystemUiVisibility(View.VISIBLE);
                    m_VideoView.setVideoScalingMode(0);

                } else {
                    LivePlayingPcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    m_relaChatView.setVisibility(View.GONE);
                    m_relaLiveMain.setSystemUiVisibility(View.INVISIBLE);
                    m_VideoView.setVideoScalingMode(1);

                }
                m_boolIsLand = m_boolIsLand ? false : true;
            }
        }
    };

    /**
     * Shows both bars when the media controller appears. The layout request and invalidations
     * force the toolbar to redraw over the video surface.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            m_relaPlayToolbar.setVisibility(View.VISIBLE);
            m_relaPlayToolbar.requestLayout();
            m_VideoView.invalidate();
            m_relaPlayToolbar.postInvalidate();
            m_relaPlayFullScreen.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides both bars with the controller. In landscape it also re-applies the full-screen flag if
     * something has cleared it.
     */
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            m_relaPlayToolbar.setVisibility(View.GONE);
            m_relaPlayFullScreen.setVisibility(View.GONE);
            if (m_boolIsLand && m_relaLiveMain.getSystemUiVisibility() != View.INVISIBLE) {
                m_relaLiveMain.setSystemUiVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Enqueues a Call whose reply is expected as a map. A map is passed to onSuccess. An array is
     * routed to the handler's two-argument onFailure with nulls. Object replies are ignored. A
     * null callBack is tolerated, and the Call is recorded for cancellation.
     */
    public void FetchMap(Call call, final ResultMapCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(this) {

            @Override
            public void onObjectCallBack(Object object) {

            }

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (callBack != null)
                    callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null)
                    callBack.onFailure(string);
            }
        });
        addRequrst(call);
    }

    /**
     * Enqueues a Call whose reply is expected as an array, and callBack must be non-null. A map
     * reply is a failure whose message is Cmd.HttpResultEmpty, the "error" field when ret is
     * "Error", or ret itself otherwise.
     */
    public void FetchList(Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(this) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else if (map.get("ret").equals("Error")) {
                    callBack.onFailure(map.get("error"));
                } else {
                    callBack.onFailure(map.get("ret"));
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        addRequrst(call);
    }

    /**
     * Records each enqueued Call so onDestroy can cancel any still pending.
     */
    private void addRequrst(Call call) {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }
        m_listRequest.add(call);
    }

    /**
     * Serves pages straight from m_listFragment by index.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return m_listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as changed and rebuild it whenever
         * the data set is reported changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Highlights the selected tab in red and shows its underline. Positions other than 0 and 1
     * leave both tabs unchanged.
     */
    private void setSelected(int select) {
        if (select == 0) {
            m_textLiveInfo.setTextColor(getResources().getColor(R.color.red));
            m_textLiveChat.setTextColor(getResources().getColor(R.color.black));
            m_viewLeftLine.setVisibility(View.VISIBLE);
            m_viewRightLine.setVisibility(View.INVISIBLE);
        } else if (select == 1) {
            m_textLiveInfo.setTextColor(getResources().getColor(R.color.black));
            m_textLiveChat.setTextColor(getResources().getColor(R.color.red));
            m_viewLeftLine.setVisibility(View.INVISIBLE);
            m_viewRightLine.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onPause() {
        // The stream is released only while it is actually living. m_boolIsBackground marks that
        // onResume should restart it.
        // A pause during the countdown is also marked, so a countdown that ends in the
        // background leaves playback to onResume.
        if (LivingState == StateNotLiving) {
            m_boolIsBackground = true;
        }
        if (m_boolPauseInBackgroud) {
            if (LivingState == StateLiving) {
                m_VideoView.release_resource();
                m_boolIsBackground = true;
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // A pause during the countdown sets the flag without changing the state, so nothing
        // restarts unless the countdown ended in the meantime. The flag is cleared on every
        // resume.
        if (m_boolIsBackground && LivingState == StateLiving) {
            if (m_boolNoWifyPlay) {
                startPlay();
            } else {
                checkNetWork();
            }
            // Returning to the foreground can restore the status bar, so landscape re-applies the
            // full-screen flag.
            if (m_boolIsLand) {
                m_relaLiveMain.setSystemUiVisibility(View.INVISIBLE);
            }
        }
        m_boolIsBackground = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. Otherwise the default finish follows, and
        // onDestroy releases the stream.
        if (m_boolIsLand) {
            LivePlayingPcActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_relaChatView.setVisibility(View.VISIBLE);
            m_relaLiveMain.setSystemUiVisibility(View.VISIBLE);
            m_VideoView.setVideoScalingMode(0);
            m_boolIsLand = m_boolIsLand ? false : true;
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Tears down in order: the stream, the pending countdown tick, the event-bus registration, and
     * every recorded HTTP call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_VideoView.release_resource();
        if (m_handler != null) {
            m_handler.removeCallbacks(runnable);
        }

        EventBus.getDefault().unregister(this);

        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    /**
     * Handles a "liveover" event whose data matches the current entity id. It acts only while
     * playing, and then shows the same completion screen as the stream's own end. The entity null
     * check covers events that arrive before FetchData succeeds.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel receiveEvent) {
        String roomId = receiveEvent.getData();
        if (receiveEvent.getMsg().equals("liveover")) {
            if (entity != null && roomId.equals(String.valueOf(entity.m_szId))) {
                if (LivingState == StateLiving) {

                    m_VideoView.release_resource();
                    if (m_viewLoadingView != null && m_viewLoadingView.getVisibility() == View.VISIBLE) {
                        m_viewLoadingView.setVisibility(View.GONE);
                    }
                    m_VideoView.setVisibility(View.INVISIBLE);
                    m_textLiveComlete.setVisibility(View.VISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    m_imaPlayBack.setVisibility(View.VISIBLE);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    LivingState = StateLiveComplete;
                }
            }
        }
    }

    /**
     * Log-level codes. This class only passes NELP_LOG_SILENT, in startPlay.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;

    /**
     * A player instance separate from m_VideoView, used in this class only to set the log level.
     */
    NEMediaPlayer m_MediaPlayer = new NEMediaPlayer();
    private NEMediaController m_MediaController;

}
