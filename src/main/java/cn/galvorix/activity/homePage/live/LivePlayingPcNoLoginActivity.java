/*
 * Shows a live broadcast's details to a user who is not logged in, and sends every attempt to
 * play, chat or book through the login screen. onCreate reads the intent extras, binds the views,
 * then fetches the live's info. The first record of the result decides whether a countdown, a play
 * button or a finished notice is shown, and its description feeds a one-page LiveInfoFragment
 * pager. A successful login result opens LivePlayingPcActivity and closes this screen. onDestroy
 * cancels the recorded calls, removes the countdown runnable and unregisters from EventBus; a
 * matching "liveover" event can switch the view to finished.
 */
package cn.galvorix.activity.homePage.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ILivePlaying;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.LiveListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class LivePlayingPcNoLoginActivity extends FragmentActivity {


    /**
     * Pages for the chat ViewPager; the adapter reads this list directly, so a fragment must be
     * appended before the adapter is set.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    private ViewPager m_viewpagerChat;
    private TextView m_textLiveInfo;
    private TextView m_textLiveChat;
    private View m_viewLeftLine;
    private View m_viewRightLine;
    private TextView m_textLiveComlete;
    private ImageButton m_imaPlay;
    private ImageView m_imaPlayBack;
    private ImageView m_imaNoLiveBack;
    private TextView m_text_advance;
    private String m_strBackPic;
    /**
     * Only passed on to the logged-in player when the fetch has not yet succeeded.
     */
    private String m_intRoomId;
    private long m_longLiveId;
    /**
     * Milliseconds left in the countdown, taken from the fetched record and lowered by 1000 on
     * each tick.
     */
    private Long m_longDiffrence;
    private TextView m_textDay;
    private TextView m_textHour;
    private TextView m_textMinute;
    private TextView m_textSec;
    private RelativeLayout m_relaNoLive;
    /**
     * Handler and runnable are kept as fields so onDestroy can remove a pending tick.
     */
    private Handler m_handler;
    private Runnable runnable;
    private LinearLayout m_layoutLoading;
    private LinearLayout m_layoutError;
    private MyApplication m_application;
    /**
     * Created lazily by addRequrst; every call sent through FetchList lands here and is cancelled
     * in onDestroy.
     */
    private List<Call> m_listRequest;
    private boolean m_boolIsBackground = false;

    /**
     * Starts from the "playingstate" extra, default 0, and is compared against the codes below.
     * Only StateLiving lets a liveover event change the view, and StateLiveComplete is set once
     * the live is known to be over.
     */
    private int LivingState = 0;
    private int StateNotLiving = 0;
    private int StateLiving = 1;
    private int StateLiveComplete = 2;
    private int StateLiveError = 3;
    /**
     * Null until the first successful fetch; onActivityResult and the liveover handler check it
     * before use.
     */
    private LiveListEntity entity;
    private String m_strVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveplaying_pc_nologin);
        // Order matters: initData sets m_longLiveId and initView binds the views, and FetchData
        // needs both, since its callbacks touch those views.
        initData();
        initView();
        FetchData();
    }

    /**
     * Needs entity to be set; the content goes under the "liveinfo" key that LiveInfoFragment
     * reads, and a fresh adapter is attached on each call.
     */
    private void addFragment() {
        Fragment fragment = new LiveInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveinfo", entity.m_szContent);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);
        m_viewpagerChat.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
    }

    private void FetchData() {
        ILivePlaying iLiveing = UtilHttpRequest.getILiveing();
        // Asks for this live's info by id together with the app-wide session id.
        Call<Object> call = iLiveing.FetchLiveInfo(m_longLiveId, MyApplication.m_szSessionId);
        FetchList(call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_layoutError.setVisibility(View.INVISIBLE);
                m_layoutLoading.setVisibility(View.INVISIBLE);
                List<LiveListEntity> list = LiveListEntity.parse(jsonArray);
                // Only the first parsed entry is used.
                entity = list.get(0);

                //设置背景图片
                ImageLoaderUtil.defaultImage(m_imaNoLiveBack, entity.m_szPic);
                // Three outcomes: a positive residue time starts the countdown; otherwise
                // m_intIsEnd of 0 shows the play button, and any other value shows the finished
                // notice.
                if (entity.m_szResidueTime > 0)//倒计时
                {
                    m_longDiffrence = entity.m_szResidueTime;
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    //设置背景
                    ImageLoaderUtil.defaultImage(m_imaNoLiveBack,entity.m_szPic);

                    m_text_advance.setText("预约");
                    // Relies on the booking view's background being a GradientDrawable, which is
                    // recoloured red in place; another drawable type would make this cast throw.
                    GradientDrawable myGrad = (GradientDrawable) m_text_advance.getBackground();

                    myGrad.setColor(getResources().getColor(R.color.red));
                    startCountDown();
                } else {
                    if (entity.m_intIsEnd == 0) {
                        //直播未结束
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_imaNoLiveBack.setVisibility(View.VISIBLE);
                        m_layoutError.setVisibility(View.INVISIBLE);
                        m_imaPlay.setVisibility(View.VISIBLE);
                    } else {
                        //直播完毕
                        LivingState=StateLiveComplete;
                        m_relaNoLive.setVisibility(View.INVISIBLE);
                        m_textLiveComlete.setVisibility(View.VISIBLE);
                        m_imaNoLiveBack.setVisibility(View.VISIBLE);
                        m_imaPlay.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs after each branch, so the description page appears whatever the live's
                // state.
                addFragment();

            }

            @Override
            public void onFailure(String message) {
                m_layoutLoading.setVisibility(View.INVISIBLE);
                // The error layout's click handler calls FetchData again, so this doubles as a
                // retry prompt.
                m_layoutError.setVisibility(View.VISIBLE);
            }
        });

    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        m_strVideoPath = intent.getStringExtra("videoPath");
        LivingState = intent.getIntExtra("playingstate", 0);
        m_intRoomId = intent.getStringExtra("roomid");
        m_strBackPic = intent.getStringExtra("backpic");
        // 0 when the extra is absent; the fetch then asks for id 0.
        m_longLiveId = intent.getLongExtra("id", 0);
        m_application = (MyApplication) getApplication();

        // The guard prevents a second registration; the pairing unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    //倒计时
    private void startCountDown() {
        m_imaNoLiveBack.setVisibility(View.VISIBLE);
        // The countdown views are looked up here rather than in initView, so setCountTime may only
        // run after this point.
        m_textDay = (TextView) findViewById(R.id.countdown_day);
        m_textHour = (TextView) findViewById(R.id.countdown_hour);
        m_textMinute = (TextView) findViewById(R.id.countdown_minute);
        m_textSec = (TextView) findViewById(R.id.countdown_sec);

        m_handler = new Handler();
        // Shows the starting value at once; the first tick comes one second later.
        setCountTime(m_longDiffrence);
        runnable = new Runnable() {
            @Override
            public void run() {
                // Example with 3000 ms: shows 03, then ticks to 02, 01 and 00 (value 0), and the
                // next tick takes the else branch, so the play button appears one second after the
                // display reaches 00.
                if (m_longDiffrence > 0) {
                    m_longDiffrence -= 1000;
                    setCountTime(m_longDiffrence);
                    m_handler.postDelayed(this, 1000);
                } else {
                    // Not posting again ends the loop; the play button shown here leads to the
                    // login screen like the other controls.
                    m_handler.removeCallbacks(this);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);
                    m_imaPlay.setVisibility(View.VISIBLE);
                }
            }
        };
        m_handler.postDelayed(runnable, 1000);
    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds, each padded to at least
     * two digits. Example: 90061000 ms is 86400000 + 3600000 + 60000 + 1000, giving "01" days,
     * "01" hours, "01" minutes and "01" seconds; 100 or more days prints three digits.
     */
    public void setCountTime(Long sumTime) {
        long day = sumTime / (24 * 60 * 60 * 1000);
        String str_day;
        String str_hour;
        String str_minute;
        String str_sec;
        if (day < 10)
            str_day = "0" + day;
        else
            str_day = String.valueOf(day);


        // Hours come from what is left after whole days are removed; minutes and seconds below
        // follow the same pattern.
        long hour = (sumTime - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        if (hour < 10)
            str_hour = "0" + hour;
        else
            str_hour = String.valueOf(hour);

        long minute = (sumTime - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000);
        if (minute < 10)
            str_minute = "0" + minute;
        else
            str_minute = String.valueOf(minute);

        // Integer division drops any leftover below 1000 ms, so 1999 ms shows as 01 seconds.
        long sec = (sumTime - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        if (sec < 10)
            str_sec = "0" + sec;
        else
            str_sec = String.valueOf(sec);

        m_textDay.setText(str_day);
        m_textHour.setText(str_hour);
        m_textMinute.setText(str_minute);
        m_textSec.setText(str_sec);
    }

    //初始化控件
    private void initView() {
        m_imaNoLiveBack = (ImageView) findViewById(R.id.nolive_back);
        m_text_advance = (TextView) findViewById(R.id.advance);
        m_relaNoLive = (RelativeLayout) findViewById(R.id.noliveingview);
        m_imaPlayBack = (ImageView) findViewById(R.id.player_exit);
        m_viewpagerChat = (ViewPager) findViewById(R.id.chatviewpager);
        m_textLiveInfo = (TextView) findViewById(R.id.liveinfo);
        m_textLiveChat = (TextView) findViewById(R.id.chatlist);
        m_viewLeftLine = findViewById(R.id.selectleft);
        m_viewRightLine = findViewById(R.id.selectright);

        m_textLiveComlete = (TextView) findViewById(R.id.liveover_text);
        m_imaPlay = (ImageButton) findViewById(R.id.live_play);
        m_layoutLoading = (LinearLayout) findViewById(R.id.prompt_loading);
        m_layoutError = (LinearLayout) findViewById(R.id.prompt_loading_error);

        // Tapping the background toggles the exit button between visible and invisible.
        m_imaNoLiveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_imaPlayBack.getVisibility() == View.VISIBLE) {
                    m_imaPlayBack.setVisibility(View.INVISIBLE);
                } else {
                    m_imaPlayBack.setVisibility(View.VISIBLE);
                }
            }
        });

        m_imaPlayBack.setOnClickListener(mOnClickEvent);

        // The play button, the chat tab and the booking button all start LoginActvity with request
        // code 100 and "result" set to "login"; onActivityResult acts on RESULT_OK without
        // checking the request code.
        m_imaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LivePlayingPcNoLoginActivity.this,LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent,100);
            }
        });

        m_layoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FetchData();
            }
        });
        m_textLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivePlayingPcNoLoginActivity.this,LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent,100);
            }
        });
        m_text_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivePlayingPcNoLoginActivity.this,LoginActvity.class);
                intent.putExtra("result","login");
                startActivityForResult(intent,100);
            }
        });
    }
    /**
     * 点击按钮事件
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shared listener only closes the screen when the clicked view is the exit button.
            if (v.getId() == R.id.player_exit) {
                finish();
            }
        }
    };

    //重写onActivityResult()
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the logged-in player opens with this live's data, and this
        // screen closes. Before the fetch succeeds, the values this screen was started with are
        // passed on instead.
        if(resultCode == Activity.RESULT_OK){
            //如果登录成功就播放视频
            Intent intent=new Intent(this,LivePlayingPcActivity.class);
            if(entity == null){
                intent.putExtra("playingstate",LivingState);
                intent.putExtra("roomid",m_intRoomId);
                intent.putExtra("videoPath",m_strVideoPath);
                intent.putExtra("backpic",m_strBackPic);
                intent.putExtra("id",m_longLiveId);
            }else{
                // Uses the same extra keys that initData reads, filled from the fetched record
                // instead of the launch values.
                intent.putExtra("playingstate",entity.m_intStatus);
                intent.putExtra("roomid",entity.m_szChatRoomId);
                intent.putExtra("videoPath",entity.m_szLiveUrl);
                intent.putExtra("backpic",entity.m_szPic);
                intent.putExtra("id",entity.m_szId);
            }
            startActivity(intent);
            finish();
        }
    }


    /**
     * ViewPager适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages come straight from m_listFragment, so getCount tracks how many fragments
         * addFragment has appended.
         */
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

    }


    /**
     * Enqueues the call through HttpCallBack. Array replies go to onSuccess. Every map reply goes
     * to onFailure: with Cmd.HttpResultEmpty when "ret" equals it, with the "error" value when
     * "ret" is "Error", and with "ret" itself otherwise. Transport failures pass their message
     * through.
     */
    public void FetchList(final Call call, final ResultArrayCallBackNew callBack) {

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
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        // Recorded after enqueueing so onDestroy can cancel it if the screen closes first.
        addRequrst(call);
    }

    private void addRequrst(Call call) {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<Call>();
        }
        m_listRequest.add(call);
    }

    @Override
    protected void onDestroy() {


        // Removing the pending tick keeps the runnable from touching this screen's views after it
        // is destroyed.
        if (m_handler != null)
            m_handler.removeCallbacks(runnable);

        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEventMainThread(EventBaseModel receiveEvent) {
        String roomId = receiveEvent.getData();
        if (receiveEvent.getMsg().equals("liveover")) {
            if (entity != null && roomId.equals(String.valueOf(entity.m_szId))) {
                if (LivingState == StateLiving) {
                    m_imaPlay.setVisibility(View.INVISIBLE);
                    m_textLiveComlete.setVisibility(View.VISIBLE);
                    m_imaNoLiveBack.setVisibility(View.VISIBLE);

                    m_imaPlayBack.setVisibility(View.VISIBLE);
                    m_relaNoLive.setVisibility(View.INVISIBLE);
                    LivingState = StateLiveComplete;
                }
            }
        }
    }

}
