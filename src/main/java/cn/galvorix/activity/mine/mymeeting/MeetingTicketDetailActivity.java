/*
 * Shows one meeting ticket: the meeting's details, the attendee's contact data, a cached QR code
 * and a four-step progress track (submitted, audit, sign-in, complete). The ticket comes from the
 * launch intent or from the application's m_IMCImpl cache. When neither yields one, it is fetched
 * over the network. loadData then fills the views through TicketDetail, InitMeetingTicketDetil and
 * updateSuccessView. The audit status and the meeting end time decide which steps are highlighted,
 * whether the QR code and sign-in button show, and whether the audit row opens the edit screen.
 * Sign-in results arrive through an event bus subscription or a command packet and are written
 * back into the shared ticket list held by m_IMCImpl.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 会议门票－－门票详情
 */
public class MeetingTicketDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The ticket being shown. It is replaced whenever the cache, a fetch or an event supplies a
     * newer copy; if it is null when loadData runs, loadData does a network fetch instead of
     * drawing.
     */
    private ImsMeetingTicket m_imsMeetingTicket;
    private MyApplication m_application;
    private LinearLayout m_layoutTicketTail;
    private Button m_btnSingin;
    private LinearLayout m_layoutMoreDetail;
    private ImageView m_imageMoreDetailClose;
    private ImageView m_imageMoreDetailOpen;
    private ImageView m_imageScan;
    private ImageView m_imageSubmit;
    private ImageView m_imageCheck;
    private ImageView m_imageSignIn;
    private ImageView m_imageCheckComplete;
    private ImageView m_imageUnverify;

    private TextView m_textCode;//ticket code
    private TextView m_textMeetTitle;//会议标题
    private TextView m_textOrganizer;//主办方
    private TextView m_textTime;//会议时间
    private TextView m_textAddress;//会议地址
    private TextView m_textName;//姓名
    private TextView m_textMobile;//手机号码
    private TextView m_textEmail;//Email

    private TextView m_textTicketType;//门票类型
    private TextView m_textTicketPrice;//门票费用
    private TextView m_textTicketTime;//有效期
    private TextView m_textSubmitTimeLine;//报名提交时间分割线
    private TextView m_textLineCheck;
    private TextView m_textLineSignIn;

    private TextView m_textSubmit;
    private TextView m_textSubmitTime;
    private RelativeLayout m_layoutUnverifyInfor;
    private TextView m_textVerifyInfor;
    private TextView m_textVerifyTime;
    private TextView m_textSignIn;
    private TextView m_textSignInTime;
    private TextView m_textComplete;
    private TextView m_textCompleteTime;
    private TextView m_textTicketState;

    /**
     * Counts successful sign-in packets. Only the first one, while the count is still 0, rewrites
     * the cached ticket list; later ones just show the toast.
     */
    private int m_nScanCount = 0;
    /**
     * Whether the more-detail panel is expanded. The toggle row reads it and the two arrow icons
     * set it, so any new path that shows or hides the panel must update it as well.
     */
    private boolean m_bOpened = false;
    /**
     * True when the screen was opened from sign-up. It hides the scan area and makes onBtnCancel
     * post the meeting on the event bus.
     */
    private boolean m_bIsSignup;//判断是不是从报名跳过来的
    /**
     * Base id used for the cache lookup in InitMeetingTicketDetil, for the network fetch and as
     * the QR cache file name.
     */
    private String m_ticketBaseId;//显示ticket的信息

    /**
     * Request code passed to startActivityForResult when the edit screen is opened.
     */
    private static final int TRANSLATE_NUMBER = 100;
    /**
     * Numeric ticket id, read from the intent for the cache lookup and overwritten by the edit
     * screen's result.
     */
    private long m_ulMeetingTicketID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket_detail;
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();
        // The sign-up flag defaults to false when the extra is absent.
        m_bIsSignup = getIntent().getBooleanExtra("issignup", false);

        // A parcelable "meetingticket" extra takes priority; its ids are copied so the cache
        // lookups and the QR file name use the same values.
        m_imsMeetingTicket = getIntent().getParcelableExtra("meetingticket");
        if (null != m_imsMeetingTicket) {
            m_ulMeetingTicketID = m_imsMeetingTicket.m_ulTicketID;
            m_ticketBaseId = m_imsMeetingTicket.base_Id;
        } else {
            m_imsMeetingTicket = new ImsMeetingTicket();
            m_ticketBaseId = getIntent().getStringExtra("meetingticketbaseid");
            m_ulMeetingTicketID = getIntent().getLongExtra("meetingticketid", 0);
            // Replaces the empty placeholder made just above. Whatever the cache returns for the
            // numeric id, including null, becomes the current ticket, and a null result sends
            // loadData to FetchTicket.
            m_imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfoLong(m_ulMeetingTicketID);
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_imageScan = (ImageView) findViewById(R.id.image_scan);

        m_textCode = (TextView) findViewById(R.id.text_code);

        m_btnSingin = (Button) findViewById(R.id.btn_signin);
        m_btnSingin.setOnClickListener(this);

        m_textMeetTitle = (TextView) findViewById(R.id.text_title);
        m_textOrganizer = (TextView) findViewById(R.id.text_organizer);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textAddress = (TextView) findViewById(R.id.text_address);

        m_imageMoreDetailOpen = (ImageView) findViewById(R.id.image_more_detail_open);
        m_imageMoreDetailOpen.setOnClickListener(this);

        m_imageMoreDetailClose = (ImageView) findViewById(R.id.image_more_detail_close);
        m_imageMoreDetailClose.setOnClickListener(this);

        m_layoutMoreDetail = (LinearLayout) findViewById(R.id.layout_more_detail);
        m_imageSubmit = (ImageView) findViewById(R.id.image_submit);
        m_textSubmitTimeLine = (TextView) findViewById(R.id.text_submit_time_line);
        m_imageCheck = (ImageView) findViewById(R.id.image_check);
        m_textLineCheck = (TextView) findViewById(R.id.text_line_check);
        m_imageSignIn = (ImageView) findViewById(R.id.image_sign_in);
        m_textLineSignIn = (TextView) findViewById(R.id.text_line_sign_in);
        m_imageCheckComplete = (ImageView) findViewById(R.id.image_check_complete);

        m_textSubmit = (TextView) findViewById(R.id.text_submit);
        m_textSubmitTime = (TextView) findViewById(R.id.text_submit_time);
        m_layoutUnverifyInfor = (RelativeLayout) findViewById(R.id.layout_unverify_infor);
        m_imageUnverify = (ImageView) findViewById(R.id.image_unverify);
        m_textVerifyInfor = (TextView) findViewById(R.id.text_verify_infor);
        m_textVerifyTime = (TextView) findViewById(R.id.text_verify_time);
        m_textSignIn = (TextView) findViewById(R.id.text_sign_in);
        m_textSignInTime = (TextView) findViewById(R.id.text_sign_in_time);
        m_textComplete = (TextView) findViewById(R.id.text_complete);
        m_textCompleteTime = (TextView) findViewById(R.id.text_complete_time);

        findViewById(R.id.layout_more_detail_open).setOnClickListener(this);

        m_textName = (TextView) findViewById(R.id.text_name);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_textEmail = (TextView) findViewById(R.id.text_email);

        m_textTicketType = (TextView) findViewById(R.id.text_ticket_type);
        m_textTicketPrice = (TextView) findViewById(R.id.text_ticket_price);
        m_textTicketTime = (TextView) findViewById(R.id.text_expire_time);
        m_layoutTicketTail = (LinearLayout) findViewById(R.id.layout_ticket_tail);
        m_textTicketState = (TextView) findViewById(R.id.text_ticket_state);

        // When opened from sign-up, the QR area and its divider are hidden up front.
        // InitMeetingTicketDetil may hide them again but never makes them visible.
        if (m_bIsSignup) {
            getViewById(R.id.layout_scan).setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
        }

        // The right action opens the meeting itself through action_Right1.
        m_textTitle.setText("会议票券");
        setShowRight1(true);
        setTvRight1("会议");
    }

    @Override
    public void action_Right1(View v) {
        // Does nothing while no ticket is loaded. When a ticket exists, its meeting field is
        // expected to be set, because its base id is read directly.
        if (null == m_imsMeetingTicket)
            return;
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        intent.putExtra("meetingbaseid", m_imsMeetingTicket.meeting.base_Id);
        jumpActivity(intent);
    }

    @Override
    protected void loadData() {
        // Null means neither the intent nor the cache supplied a ticket. FetchTicket fills the
        // views itself on success.
        if (null == m_imsMeetingTicket) {
            FetchTicket();
        } else {
            // Ticket fields are drawn first, then the progress track, then updateSuccessView.
            TicketDetail();
            InitMeetingTicketDetil();
            updateSuccessView();
        }
    }


    /**
     * Copies the incoming ticket's sign-in flag and time into the first cached entry with the same
     * base_Id, then adopts the incoming ticket and redraws via loadData. With no match the cache
     * is left unchanged, but the screen still shows the event's ticket.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingTicket meetingTicket) {
        List<ImsMeetingTicket> listMeetingTickets = m_application.m_IMCImpl.GetMeetingTicket();
        for (int i = 0; i < listMeetingTickets.size(); i++) {
            ImsMeetingTicket ticket = listMeetingTickets.get(i);
            if (ticket.base_Id.equals(meetingTicket.base_Id)) {
                ticket.isSignin = meetingTicket.isSignin;
                ticket.signinTime = meetingTicket.signinTime;
                break;
            }
        }
        m_imsMeetingTicket = meetingTicket;
        loadData();
    }

    /**
     * Prefers the cached copy for the current base_Id, then fills the header, attendee and ticket
     * fields. Only the start time is shown as the meeting time; the end time is reused as the
     * ticket's validity.
     */
    private void TicketDetail() {//详情参加会议信息
        ImsMeetingTicket imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_imsMeetingTicket.base_Id);
        if (imsMeetingTicket != null)
            m_imsMeetingTicket = imsMeetingTicket;
        m_textCode.setText("NO.:" + m_imsMeetingTicket.code);
        m_textMeetTitle.setText(m_imsMeetingTicket.meeting.base_Name);
        m_textOrganizer.setText(m_imsMeetingTicket.meeting.sponsor);
        // The value from getFormatedTimes is divided by 1000 before being passed on. Every
        // timestamp in this class follows this convention, so a new time field should be converted
        // the same way.
        String szStartTime = CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.startTime) / 1000);
        String szEndTime = CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000);
        String szTime = szStartTime;
        m_textTime.setText(szTime);
        m_textAddress.setText(m_imsMeetingTicket.meeting.address);
        m_textName.setText(m_imsMeetingTicket.base_Name);
        m_textMobile.setText(m_imsMeetingTicket.mobile);
        m_textEmail.setText(m_imsMeetingTicket.email);
        m_textTicketType.setText(m_imsMeetingTicket.meeting.ticketType);
        // Only null, empty or exactly "0" counts as free; any other string, for example "25", is
        // shown as given.
        if (m_imsMeetingTicket.meeting.ticketPrice == null || m_imsMeetingTicket.meeting.ticketPrice.equals("") || m_imsMeetingTicket.meeting.ticketPrice.equals("0")) {
            m_textTicketPrice.setText("免费");
        } else {
            m_textTicketPrice.setText("" + m_imsMeetingTicket.meeting.ticketPrice);
        }
        m_textTicketTime.setText(szEndTime);
        // When getCompareToTime reports true for the meeting end, the ticket tail switches to the
        // alternate background and the expired label. Nothing here resets them, so the style stays
        // for the life of the activity. InitMeetingTicketDetil uses the same test to grey out the
        // track.
        if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000)) {
            m_layoutTicketTail.setBackgroundResource(R.mipmap.meeting_ticket_bg_other_statu);
            m_textTicketState.setText("票券已过期");
        }

        // The QR image is cached per base id; for example, base id "abc" maps to
        // PIC_DIR/ticket/abc-ticketscan.bmp. An existing file is decoded and shown without
        // regenerating it.
        String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "ticket", m_ticketBaseId, "ticketscan");
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            m_imageScan.setImageBitmap(bitmap);
        } else
            try {
                //生成二维码并缓存
                if (!StringUtils.isEmpty(m_imsMeetingTicket.code)) {
                    // Generated only when a ticket code exists. The bitmap is saved under the same
                    // base-id path, so the next visit takes the file branch. A WriterException is
                    // only printed, and the image view keeps whatever it showed.
                    Bitmap bitmap = CMTool.Create2DCode(this, "http://tickets.example/site_app/edm.aspx?id=87&ticketcode=" + m_imsMeetingTicket.code);
                    CMTool.saveTicketBitmap(bitmap, m_ticketBaseId);
                    m_imageScan.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
    }

    /**
     * Requests the camera permission and, once it is held, opens the scanner for this ticket with
     * place id "0". Both callbacks decide by the current CAMERA permission state, not by which
     * callback fired. A permanent denial offers the settings dialog; any other denial gets only a
     * toast.
     */
    private void onSignin() {
        //请求相机权限
        PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List list) {
                if (AndPermission.hasPermission(MeetingTicketDetailActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingTicketDetailActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("ticketid", m_imsMeetingTicket.base_Id);
                    intent.putExtra("placeid", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketDetailActivity.this, list)) {
                        AndPermission.defaultSettingDialog(MeetingTicketDetailActivity.this).setTitle(
                                "权限申请失败").setMessage(
                                "您拒绝了开启摄像头的权限,请开启摄像头权限!").setPositiveButton("去设置").show();
                    } else {
                        CMTool.toast("您拒绝了打开摄像头的权限");
                    }
                }
            }

            @Override
            public void onFailure(List list) {
                if (AndPermission.hasPermission(MeetingTicketDetailActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MeetingTicketDetailActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("ticketid", m_imsMeetingTicket.base_Id);
                    intent.putExtra("placeid", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    if (AndPermission.hasAlwaysDeniedPermission(MeetingTicketDetailActivity.this, list)) {
                        AndPermission.defaultSettingDialog(MeetingTicketDetailActivity.this).setTitle(
                                "权限申请失败").setMessage(
                                "您拒绝了开启摄像头的权限,请开启摄像头权限!").setPositiveButton("去设置").show();
                    } else {
                        CMTool.toast("您拒绝了打开摄像头的权限");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin://签到
                onSignin();
                break;
            // The whole row flips the panel according to m_bOpened. Each arrow icon below forces
            // one state, and all three paths keep the flag and the icon pair in step.
            case R.id.layout_more_detail_open: {
                if (!m_bOpened) {
                    m_imageMoreDetailOpen.setVisibility(View.GONE);
                    m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                    m_layoutMoreDetail.setVisibility(View.VISIBLE);
                    m_bOpened = true;
                } else {
                    m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                    m_imageMoreDetailClose.setVisibility(View.GONE);
                    m_layoutMoreDetail.setVisibility(View.GONE);
                    m_bOpened = false;
                }
            }
            break;
            // The icon path forces the expanded state, whatever m_bOpened held before.
            case R.id.image_more_detail_open:
                m_imageMoreDetailOpen.setVisibility(View.GONE);
                m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                m_layoutMoreDetail.setVisibility(View.VISIBLE);
                m_bOpened = true;
                break;
            case R.id.image_more_detail_close: {
                m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                m_imageMoreDetailClose.setVisibility(View.GONE);
                m_layoutMoreDetail.setVisibility(View.GONE);
                m_bOpened = false;
            }
            break;
        }
    }

    /**
     * Entry point for server command packets. Only packets with XNS "XNS_IM" and command
     * "SIGNIN_MEETING_TICKET" are handled; any other packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM") && szCmd.equals("SIGNIN_MEETING_TICKET")) {
            SigninMeetingTciket(InCmdPacket);
        }
    }

    /**
     * On ret "ok", the first success builds a ticket from the packet, removes the displayed ticket
     * from the cached list and inserts the new one at position 0. The views are not redrawn here.
     * Any other ret value shows the failure toast.
     */
    private void SigninMeetingTciket(CmdPacket inCmdPacket) {
        String ret = inCmdPacket.GetAttrib("ret");
        if (ret.equals("ok")) {
            if (m_nScanCount == 0) {
                ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
                m_application.m_IMCImpl.PopCmdPacketToImsMeetingTicket(inCmdPacket, imsMeetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().remove(m_imsMeetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().add(0, imsMeetingTicket);
                m_nScanCount++;
            }
            toast("签到成功");
        } else {
            toast("签到失败");
        }
    }

    /**
     * Fetches by m_ticketBaseId with the current session id. On success the first element becomes
     * the current ticket and is added to the cache before the views are filled. Both fill methods
     * read the cache first and keep the fetched ticket when the lookup returns null. Here the
     * track is drawn before the ticket fields, the reverse of loadData.
     */
    private void FetchTicket() {
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        Call<Object> call = iMeetingResources.FetchTicket(m_ticketBaseId, MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsMeetingTicket> list = CmdPacketToModel.onFetchMeetingTicket(jsonArray);
                // An empty result is reported like a failed fetch.
                if (list.isEmpty()) {
                    toast("获取门票异常，请稍候重试！");
                    return;
                }
                m_imsMeetingTicket = list.get(0);
                m_application.m_IMCImpl.AddMeetingTicket(m_imsMeetingTicket);
                InitMeetingTicketDetil();
                TicketDetail();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure with a null or empty message produces no toast.
                if (errorMessage != null && errorMessage.length() > 0)
                    toast("获取门票异常，请稍候重试！");
            }
        });
    }

    /**
     * Draws the progress track from audit_Status: 0 waiting, 1 approved, 2 rejected. Any other
     * value leaves the audit views as the layout defines them. The tag on the audit row records
     * whether a tap opens the edit screen ("1") or does nothing ("0").
     */
    private void InitMeetingTicketDetil() {

        // The cached copy for m_ticketBaseId wins when present; otherwise the ticket already held
        // is used.
        ImsMeetingTicket imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_ticketBaseId);
        if (imsMeetingTicket != null)
            m_imsMeetingTicket = imsMeetingTicket;

        m_textSubmitTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.base_CreateTime) / 1000));

        long ulStatus = m_imsMeetingTicket.audit_Status;

        // Waiting for audit: no QR area, no sign-in button, and the audit time is cleared.
        if (ulStatus == 0) {
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textVerifyInfor.setText("等待审核");
            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyTime.setText("");
            m_imageUnverify.setVisibility(View.GONE);
            getViewById(R.id.layout_scan).setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
            m_layoutUnverifyInfor.setTag("0");
            m_btnSingin.setVisibility(View.GONE);
        } else if (ulStatus == 1) {
            m_imageCheck.setImageResource(R.mipmap.image_check);
            m_textVerifyInfor.setText("审核通过");
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc0));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time) / 1000));
            m_layoutUnverifyInfor.setTag("0");

            // The sign-in step and button are set only when isSignin is 1; otherwise the button
            // keeps its current visibility. If the meeting has also ended, the complete step shows
            // the end time and the button is hidden again.
            if (m_imsMeetingTicket.isSignin == 1) {
                m_imageSignIn.setImageResource(R.mipmap.image_check);
                m_textSignIn.setText("签到");
                m_btnSingin.setVisibility(View.VISIBLE);
                m_textSignIn.setTextColor(getResources().getColor(R.color.tvc0));
                m_textSignInTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.signinTime) / 1000));
                m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
                if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000)) {
                    m_textComplete.setText("完成");
                    m_btnSingin.setVisibility(View.GONE);
                    m_textComplete.setTextColor(getResources().getColor(R.color.tvc0));
                    m_imageCheckComplete.setImageResource(R.mipmap.image_check);
                    m_textCompleteTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000));
                }
            }

        } else if (ulStatus == 2) {
            // Rejected: the QR code, ticket code and divider are hidden, the warning icon is
            // shown, and tag "1" lets the audit row open MeetingEditActivity.
            m_imageCheck.setImageResource(R.mipmap.image_check_reject);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.red));
            m_textVerifyInfor.setText("审核未通过，请点击修改");
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time) / 1000));
            m_imageScan.setVisibility(View.GONE);//未审核通过，不显示二维码和票券号
            m_textCode.setVisibility(View.GONE);
            getViewById(R.id.down_code_line).setVisibility(View.GONE);
            m_imageUnverify.setVisibility(View.VISIBLE);
            m_layoutUnverifyInfor.setTag("1");
            m_btnSingin.setVisibility(View.GONE);
        }

        // Once the meeting has ended, every step is greyed whatever the status, the button is
        // hidden and the tag is reset to "0", so a rejected ticket can no longer be edited. Audit
        // and sign-in times are still shown when present.
        if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime) / 1000)) {
            m_imageSubmit.setImageResource(R.mipmap.image_uncheck);
            m_textSubmitTimeLine.setBackgroundColor(getResources().getColor(R.color.gray_line));
            m_textSubmit.setTextColor(getResources().getColor(R.color.tvc9));

            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.gray_line));
            if (m_imsMeetingTicket.audit_Time != null)
                m_textVerifyTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.audit_Time) / 1000));

            m_imageSignIn.setImageResource(R.mipmap.image_uncheck);
            m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.gray_line));
            m_textSignIn.setTextColor(getResources().getColor(R.color.tvc9));
            if (m_imsMeetingTicket.signinTime != null)
                m_textSignInTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.signinTime) / 1000));

            m_imageCheckComplete.setImageResource(R.mipmap.image_uncheck);
            m_textComplete.setTextColor(getResources().getColor(R.color.tvc9));

            m_layoutUnverifyInfor.setTag("0");
            m_btnSingin.setVisibility(View.GONE);
        }

        // Installed on every call. It reads the tag at tap time, so later tag changes, such as the
        // one in onActivityResult, take effect without reinstalling the listener.
        m_layoutUnverifyInfor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_layoutUnverifyInfor.getTag().equals("1")) {
                    Intent intent = new Intent(MeetingTicketDetailActivity.this, MeetingEditActivity.class);
                    intent.putExtra("meetingticketid", m_ticketBaseId);
                    // TRANSLATE_NUMBER lets onActivityResult receive the edit screen's result.
                    startActivityForResult(intent, TRANSLATE_NUMBER);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the edited registration goes back to pending, so the screen
        // shows the waiting state and the row can no longer be tapped to edit.
        if (resultCode == RESULT_OK) {
            // The request code is not checked; only RESULT_OK with non-null data changes the
            // screen. The edit screen's ticket id replaces m_ulMeetingTicketID, defaulting to 0 if
            // missing.
            if (data != null) {
                m_ulMeetingTicketID = data.getLongExtra("meetingticketid", 0);
                m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
                m_textVerifyInfor.setText("等待审核");
                m_imageCheck.setImageResource(R.mipmap.image_uncheck);
                m_textVerifyTime.setText("");
                m_imageUnverify.setVisibility(View.GONE);
                m_imageScan.setVisibility(View.GONE);//未审核，不显示二维码和票券号
                m_textCode.setVisibility(View.GONE);
                getViewById(R.id.down_code_line).setVisibility(View.GONE);
                m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.gray_line));
                m_layoutUnverifyInfor.setTag("0");

                // Notifies other subscribers over the event bus with an EventBaseModel carrying
                // "100".
                EventBus.getDefault().post(new EventBaseModel("100"));
            }

        }
    }

    @Override
    public void onBtnCancel() {
        // When opened from sign-up, the ticket's meeting is posted to the event bus before the
        // base cancel handling runs.
        if (m_bIsSignup)
            EventBus.getDefault().post(m_imsMeetingTicket.m_imsMeeting);
        super.onBtnCancel();
    }
}
