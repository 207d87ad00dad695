/*
 * Shows one meeting's details, lets the user sign up, message the creator, open the map or group
 * pages and toggle a favorite, and in manage mode offers a menu to edit the meeting or its venue.
 * initVariables reads the "meetingid" and "manage" extras and seeds an empty ImsMeeting, and
 * initViews binds the views and click handlers against that shared m_imsMeeting. Content is
 * rendered when onEventMainThread receives an ImsMeeting marked as changed: it replaces
 * m_imsMeeting and OnFetchMeeting fills every view from it. The favorite requests update
 * m_bIsCollection and the model together, and the right-hand icon is redrawn from that flag.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.server.MapDetailActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MeetingNewDetailActivity extends BaseActivity{
    private ImageView                       m_imageBander;
    private TextView                        m_textTitle;
    private TextView                        m_textCreatTime;
    private RelativeLayout                  m_layoutSignupState;
    private RelativeLayout                  m_layoutCheck;
    private TextView                        m_textStartTime;
    private TextView                        m_textEndTime;
    private LinearLayout                    m_layoutGroup;
    private LinearLayout                    m_layoutAddress;
    private TextView                        m_textAddress;
    private TextView                        m_textCreater;
    private ImageView                       m_viewHeader;
    private RelativeLayout                  m_LayoutMessage;
    private TextView                        m_textSponsor;
    private TextView                        m_textOrganizer;
    private TextView                        m_textPrice;
    private WebView                         m_webContent;
    private TextView                        m_textContent;
    private LinearLayout                    m_LayoutDetailWeb;

    private TextView                        m_btnEnter;
    private ImageView                       m_imgSignUp;
    private LinearLayout                    m_layoutEnter;
    private LinearLayout                    m_layoutMsg;

    /**
     * Zero means the user has no earlier ticket for this meeting; OnFetchMeeting sets it from an
     * existing ticket, and a non-zero value makes the sign-up intent carry mark "continue" plus
     * this id.
     */
    private long                            m_ulMajorTicketID = 0;

    /**
     * Read from the "meetingid" extra, defaulting to 0 when the extra is absent.
     */
    private long                            m_ulMeetingID;
    /**
     * Mirrors m_imsMeeting.m_ulIsCollection == 1; it decides whether the right icon adds or
     * deletes the favorite and whether onBtnCancel posts the meeting.
     */
    private boolean                         m_bIsCollection = false;
    /**
     * Set from the "manage" extra; it turns the right icon into an edit menu and hides the sign-up
     * state row.
     */
    private boolean                         m_bIsManage = false;

    private MyApplication                   m_application;

    /**
     * Starts as an empty ImsMeeting so the click handlers have an object to read before the event
     * delivers real data; it is replaced wholesale by onEventMainThread.
     */
    private ImsMeeting                      m_imsMeeting;


    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_new_detail;
    }

    @Override
    public void action_Right1(View v) {
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The favorite icon is only installed outside manage mode, so this depends on
        // initVariables having set m_bIsManage first.
        if (!m_bIsManage) {
            setResourceRight1Image(R.mipmap.icon_news_save);
        }
        setTitle("会议详情");
        m_imageBander = (ImageView) findViewById(R.id.image_bander);
        m_textTitle   = (TextView) findViewById(R.id.text_title);
        m_textCreatTime = findViewById(R.id.text_create_time);
        m_layoutSignupState = findViewById(R.id.layout_signup_state);
        m_layoutCheck = findViewById(R.id.layout_check);
        m_textStartTime = findViewById(R.id.text_start_time);
        m_textEndTime = findViewById(R.id.text_end_time);
        m_layoutAddress = findViewById(R.id.layout_address);
        m_layoutGroup   = findViewById(R.id.layout_group);
        m_textAddress = findViewById(R.id.text_address);
        m_textCreater = findViewById(R.id.text_creater);
        m_viewHeader  = (ImageView) getViewById(R.id.view_header);
        m_LayoutMessage = (RelativeLayout) getViewById(R.id.layout_message);

        m_textSponsor = findViewById(R.id.text_sponsor);
        m_textOrganizer = findViewById(R.id.text_organizer);
        m_webContent  = findViewById(R.id.web_content);
        m_textContent = findViewById(R.id.text_content);
        m_btnEnter = findViewById(R.id.button_enter);
        m_imgSignUp = (ImageView) getViewById(R.id.image_signup);
        m_layoutEnter = findViewById(R.id.layout_enter);
        m_layoutMsg = findViewById(R.id.layout_msg);
        m_LayoutDetailWeb = findViewById(R.id.layout_detail_web);
        m_textPrice = findViewById(R.id.text_price);

        m_layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingTicketActivity.class);
                jumpActivity(intent);
            }
        });

        // A guest is sent to login with mark "login"; a logged-in user who is the meeting's
        // creator gets a toast instead of opening a chat with themselves.
        m_LayoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_application.IsLogin()) {
                    Intent intent = new Intent(MeetingNewDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                } else {
                    if (m_imsMeeting.m_ulCreatorID == m_application.GetLocalUserID()) {
                        toast("不能与自己聊天");
                    } else {
                        CMTool.jumpContact(MeetingNewDetailActivity.this, m_imsMeeting.m_ulCreatorID);
                    }
                }
            }
        });

        // Same login and self-chat checks as the message layout above, bound to a second view.
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_application.IsLogin()) {
                    Intent intent = new Intent(MeetingNewDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                } else {
                    if (m_imsMeeting.m_ulCreatorID == m_application.GetLocalUserID()) {
                        toast("不能与自己聊天");
                    } else {
                        CMTool.jumpContact(MeetingNewDetailActivity.this, m_imsMeeting.m_ulCreatorID);
                    }
                }
            }
        });

        // The map page receives the meeting's address and city as plain string extras.
        m_layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MapDetailActivity.class);
                intent.putExtra("address",m_imsMeeting.m_szAddress);
                intent.putExtra("city",m_imsMeeting.m_szCity);
                jumpActivity(intent);
            }
        });

        m_layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingAddGroupActivity.class);
                intent.putExtra("groupid",m_imsMeeting.m_ulGroupID);
                intent.putExtra("grouplist",m_imsMeeting.m_szGroupList);
                jumpActivity(intent);
            }
        });

        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sign-up opens only while the deadline check is false (true is treated as the
                // deadline having passed, as in OnFetchMeeting) and seats remain; for example
                // quota 100 with 100 people makes the tap do nothing, matching the "full" label.
                if (null != m_imsMeeting) {
                    if (!CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime) &&
                            m_imsMeeting.m_ulQuota > m_imsMeeting.m_ulPeople) {
                        Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingSignUpActivity.class);
                        intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        intent.putExtra("meeting_name", m_imsMeeting.m_szName);
                        intent.putExtra("quota",m_imsMeeting.m_ulQuota);
                        intent.putExtra("people",m_imsMeeting.m_ulPeople);
                        intent.putExtra("ticket_price", m_imsMeeting.m_szTicketPrice);
                        intent.putExtra("ticket_overtime", m_imsMeeting.m_ulTicketOverTime);
                        intent.putExtra("ticket_setting", m_imsMeeting.m_szTicketSetting);
                        // A stored major ticket turns this into a continued sign-up rather than a
                        // new one.
                        if (m_ulMajorTicketID != 0) {
                            intent.putExtra("mark","continue");
                            intent.putExtra("ticket_majorticketid",m_ulMajorTicketID);
                        }
                        // Started directly with a right-to-left slide animation rather than
                        // through jumpActivity.
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    }
                }
            }
        });

    }

    @Override
    public void onBtnCancel() {
        // The post happens before the base cancel handling, so subscribers receive the meeting
        // with its current m_ulIsCollection value.
        if (!m_bIsCollection) {
            //未收藏时把会议发送给订阅者
            EventBus.getDefault().post(m_imsMeeting);
        }
        super.onBtnCancel();
    }

    @Override
    public void action_Right1Image(View v) {
        //管理模式下弹出菜单
        if (m_bIsManage) {
            ShowPopupWindow(v);
        } else {
            // Favorites need a session, so a guest is sent to login and the method returns before
            // the base handler runs.
            if(!m_application.IsLogin()) {
                Intent intent = new Intent(this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
                return;
            }
            if (m_bIsCollection) {
                //取消收藏
                DeleteFavourite();
            } else {
                //加入收藏
                OnAddFavorite();
            }
        }
        // The base handler runs right after the request is queued; the icon changes only later,
        // when the request's success callback fires.
        super.action_Right1Image(v);
    }

    /**
     * Builds a two-entry menu whose list order defines the positions handled in the click switch
     * below.
     */
    private void ShowPopupWindow(View v){
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_technology;
        model.m_szName = "修改会议";
        list.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_technology;
        model.m_szName = "编辑会场";
        list.add(model);
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first model added (edit meeting) and 1 the second (edit
                // venue); other positions are ignored.
                switch (position)
                {
                    //修改会议
                    case 0: {
                        Intent intent = new Intent(MeetingNewDetailActivity.this, MyMeetingPostMeetingActivity.class);
                        Bundle mBundle = new Bundle();
                        // The whole meeting is passed as a Parcelable so the edit page starts from
                        // the current values.
                        mBundle.putParcelable("model", m_imsMeeting);
                        intent.putExtras(mBundle);
                        jumpActivity(intent);
                    }
                    break;
                    //编辑会场
                    case 1: {
                        Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingPlaceManagerActivity.class);
                        intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        jumpActivity(intent);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Redraws the right icon from m_bIsCollection: filled when collected, outline otherwise; in
     * manage mode the icon is left untouched.
     */
    private void UpdateCollection(){
        if (!m_bIsManage) {
            Intent intent = new Intent();
            intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);

            if (m_bIsCollection) {
                intent.putExtra("isCollection", true);
                setResourceRight1Image(R.mipmap.icon_news_save_on);
            } else {
                intent.putExtra("isCollection", false);
                setResourceRight1Image(R.mipmap.icon_news_save);
            }
        }
    }

    @Override
    protected void initVariables() {
        // The application object supplies login state, the local user id and the ticket lookup
        // used throughout.
        m_application = (MyApplication) getApplication();
        m_imsMeeting = new ImsMeeting();
        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
        m_bIsManage = getIntent().getBooleanExtra("manage", false);
    }

    @Override
    protected void loadData() {
        FetchMeeting();
    }

    private void FetchMeeting() {
    }


    /**
     * Only events whose m_bIsChange is set are applied; the received object replaces the stored
     * meeting, the views are refilled, and then updateSuccessView is called.
     */
    @Subscribe
    public void onEventMainThread(ImsMeeting imsMeeting) {
        if(imsMeeting.m_bIsChange){
            m_imsMeeting = imsMeeting;
            OnFetchMeeting();
            updateSuccessView();
        }
    }

    //加载会议详情信息
    private void OnFetchMeeting(){
        // The right icon is shown once data exists, whether it acts as favorite toggle or manage
        // menu.
        setShowRight1Image(true);
        // The loading image is set first, so a meeting without a banner shows it rather than a
        // previous banner.
        m_imageBander.setImageResource(R.mipmap.image_load);
        String szBanner = m_imsMeeting.m_szBanner;
        if (!TextUtils.isEmpty(szBanner)) {
            ImageLoaderUtil.defaultImage(m_imageBander, szBanner);
        }
        m_textTitle.setText(m_imsMeeting.m_szName);
        m_textCreatTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulAddTime));
        m_textStartTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulStartTime));
        m_textEndTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulEndTime));
        m_textAddress.setText(m_imsMeeting.m_szAddress);

        m_textSponsor.setText(m_imsMeeting.m_szSponsor);
        m_textOrganizer.setText(m_imsMeeting.m_szOrganizer);
        // An empty ticket price is shown as "免费" (free).
        m_textPrice.setText(StringUtils.isEmpty(m_imsMeeting.m_szTicketPrice) ? "免费" : m_imsMeeting.m_szTicketPrice);

        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);

        //跳转显示 富文本框内容
        m_LayoutDetailWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingNewDetailActivity.this,MeetingDetailWebActivity.class);
                intent.putExtra("content",m_imsMeeting.m_szBrief.trim());
                jumpActivity(intent);
            }
        });

        // Inline styles make images shrink to the view width and tables span it; for example "<img
        // src=a>" becomes "<img style="max-width:100%;height:auto;" src=a>".
        String szContentString = m_imsMeeting.m_szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
        // The wrapper adds 180% line height and lets long unbroken strings wrap anywhere instead
        // of widening the page.
        szContentString        = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
        // The HTML loads as UTF-8 text, not as a URL, so Chinese text, "#" and "%" display
        // correctly.
        m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);

        // A non-null ticket means the user already signed up, so the footer offers to continue and
        // the sign-up state row is shown.
        ImsMeetingTicket imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketExist(m_imsMeeting.m_ulMeetingID);
        if(imsMeetingTicket != null){
            m_layoutSignupState.setVisibility(View.VISIBLE);
            m_btnEnter.setText("继续报名");
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_continue);

            // A major id of 0 marks the ticket as the major one itself; e.g. ticket 57 with major
            // 0 stores 57, and ticket 58 with major 57 also stores 57.
            if (imsMeetingTicket.m_ulMajorTicketID == 0){
                m_ulMajorTicketID = imsMeetingTicket.m_ulTicketID;
            } else {
                m_ulMajorTicketID = imsMeetingTicket.m_ulMajorTicketID;
            }
        }
        else
        {
            // Without an earlier ticket both group sections are hidden.
            getViewById(R.id.layout_meetgroup).setVisibility(View.GONE);
            getViewById(R.id.layout_meetinggroup).setVisibility(View.GONE);
        }
        //如果报名时间截止
        if (CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime)) {
            m_btnEnter.setText("报名结束");
            m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_over);

        } else if (m_imsMeeting.m_ulQuota <= m_imsMeeting.m_ulPeople) {
            m_btnEnter.setText("报名已满");
            m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_full);

        }
        // Only a value of exactly 1 counts as collected.
        m_bIsCollection = (m_imsMeeting.m_ulIsCollection == 1? true : false);
        UpdateCollection();

        // Manage mode hides the sign-up state even when a ticket exists.
        if(m_bIsManage) {
            m_layoutSignupState.setVisibility(View.GONE);
        }

        // Status 0 or -1 removes the sign-up footer and its divider line.
        if((m_imsMeeting.m_ulStatus==0)||(m_imsMeeting.m_ulStatus==-1))
        {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }

        // The server flag can also hide the footer independently of status.
        if(m_imsMeeting.m_ulIsShowJoinBtn == 0) {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }
    }

    private void OnFetchUserBaseInfo(ImsUserInfo imsUserInfo){
        ImageLoaderUtil.setHeader(m_viewHeader, imsUserInfo);
        m_textCreater.setText(imsUserInfo.m_szNickName);
    }

    /**
     * 添加收藏
     */
    private void OnAddFavorite(){
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        // The add request identifies the meeting by base_Id together with the session id.
        Call<Object>       call = iMeetingResources.AddFavorite(MyApplication.m_szSessionId, m_imsMeeting.base_Id);
        MeetingViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Flag and model field are updated together so a later render from m_imsMeeting
                // shows the same state; on failure nothing changes and the icon stays as it was.
                m_bIsCollection = true;
                m_imsMeeting.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }

    /**
     * 取消收藏
     */
    private void DeleteFavourite(){
        IMeetingResource  iMeetingResource = UtilHttpRequest.getIMeetingResource();
        // The delete request identifies the meeting by m_ulMeetingID, with the session id as
        // second argument.
        Call<Object>           call = iMeetingResource.DeleteFavourite(m_imsMeeting.m_ulMeetingID, MyApplication.m_szSessionId);
        MeetingViewModel.DeleteFavourite(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Clears both the flag and the model field, then redraws the outline icon.
                m_bIsCollection = false;
                m_imsMeeting.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }
}
