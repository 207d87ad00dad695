/*
 * Builds a meeting sign-up form for one main attendee plus any number of added attendees, checks
 * their input, and registers each of them through a chained series of network calls. Field
 * definitions come from AddData as "title,flag" strings. initMeetingDetil and initMeetingMore turn
 * each definition into a titled input box with a computed view ID, and the submit handler and
 * joinMeeting later find those boxes again by the same IDs. A phone code is generated locally and
 * sent by a SOAP web service on a worker thread. An SMS content observer can copy that code into
 * the code box once a matching message arrives. The final successful request opens the ticket
 * detail screen and closes this one.
 */
package cn.galvorix.activity.homePage.meeting;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;

/**
 * Input boxes are looked up by computed view IDs: field i of the first attendee gets 1000 + i, and
 * field i of the added attendee whose wrapper layout has ID k gets (k + 1) * 1000 + i; with three
 * fields, wrapper 2 holds boxes 3000 to 3002.
 */
public class MeetingSignUpActivity extends BaseActivity {
    private MyApplication m_application;
    private String m_szMeetingName, m_szTicketPrice, m_szTicketSetting;
    private String m_ulMeetingID;
    /**
     * Starts from the intent extra and may be replaced by the base_Id of the first ticket created
     * during a multi-attendee submit, so later requests in the chain carry it.
     */
    private String m_ulMajorTicketID;
    /**
     * Compared against m_ulPeople each time an attendee is added; adding is allowed only while the
     * quota stays strictly greater than the new head count.
     */
    private long m_ulQuota;
    private long m_ulPeople;
    private long m_ulTicketOverTime;
    /**
     * When null, the first attendee's fields are prefilled from the local user and the SMS code
     * row is shown and checked; when set, both are skipped.
     */
    private String m_szMark;
    private TextView m_textMeetingName, m_textTicketPrice, m_textSellTime;
    private LinearLayout m_layoutOther;
    /**
     * Number of fields per attendee; equals m_dataList.size() after initViews and bounds every
     * per-field loop.
     */
    private int m_nCount;
    /**
     * Each entry is "title,flag"; indices 0, 1 and 2 are always name, mobile and email, and the
     * loops treat index 1 as mobile and index 2 as email.
     */
    private List<String> m_dataList;
    private ImsMeetingTicket m_ImsMeetingTicket;
    private Button m_btnEnter;
    private int m_nClickAddCount = 0;//点击加号，添加列表的总数量
    private int m_nClickAddCountAll = 0;//点击加号，计算加号点击的总量
    private int m_nInsteadSignUpCount = 0;//点击加号，添加替报名人计算数量
    private EditText m_editCode;
    private String m_szMobile = "";//发送验证码时填写的手机号
    /**
     * Generated locally in OnSendCode; the same value goes into the SMS text, is compared with the
     * typed code on submit, and is written into the code box by getSmsFromPhone.
     */
    private String m_szCode = "";
    private TextView m_textSendCode;
    private String m_szMobileTemp = "";//点击发送验证码的时候获取的手机号,这个只能用在联网验证码和提交表单的时候使用
    private FutureTask<Object> m_futureTask;
    private SmsObserver m_receiver;
    /**
     * Countdown for the sign-up chain: set to m_nClickAddCount on submit and decremented after
     * each non-final success, so the request that succeeds while it is 0 is the last one.
     */
    private int num=0;

    private final String SERVICE_URL = "http://sendmsg.example:50001/SendMsg/SendMsgWebService.asmx";

    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_up;
    }

    /**
     * Observed for changes and queried for recent bodies; registration uses notifyForDescendants =
     * true, so changes under this URI also trigger onChange.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");

    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reading the inbox needs READ_SMS, so without that permission the change is ignored.
            if (AndPermission.hasPermission(MeetingSignUpActivity.this, Manifest.permission.READ_SMS)) {
                getSmsFromPhone();
            }
        }
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ImsMeetingTicket = new ImsMeetingTicket();
        m_dataList = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_btnEnter = (Button) getViewById(R.id.button_enter);
        m_textMeetingName = (TextView) getViewById(R.id.text_meeting_name);
        m_textTicketPrice = (TextView) getViewById(R.id.text_ticket_price);
        m_textSellTime = (TextView) getViewById(R.id.text_sell_time);
        m_layoutOther = (LinearLayout) getViewById(R.id.layout_other);

        m_textTitle.setText("报名信息");
        m_textRight1.setVisibility(View.VISIBLE);
        m_textRight1.setText("代报名");
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_szMeetingName = getIntent().getStringExtra("meeting_name");
        m_ulQuota = getIntent().getLongExtra("quota", 0);
        m_ulPeople = getIntent().getLongExtra("people", 0);
        m_szTicketPrice = getIntent().getStringExtra("ticket_price");
        m_ulTicketOverTime = getIntent().getLongExtra("ticket_overtime", 0);
        m_szTicketSetting = getIntent().getStringExtra("ticket_setting");
        m_szMark = getIntent().getStringExtra("mark");
        // getLongExtra returns -1 when the extra is absent or not stored as a long, so the string
        // form is read instead; a long value is turned into its decimal string.
        if (getIntent().getLongExtra("ticket_majorticketid", -1) == -1) {
            m_ulMajorTicketID = getIntent().getStringExtra("ticket_majorticketid");
        } else {
            m_ulMajorTicketID = "" + getIntent().getLongExtra("ticket_majorticketid", 0);
        }
        m_dataList = AddData();
        m_textMeetingName.setText(m_szMeetingName.toString());
        // A null, empty or "0" price is shown as the free label; anything else is shown as given.
        if (m_szTicketPrice == null || m_szTicketPrice.equals("") || m_szTicketPrice.equals("0")) {
            m_textTicketPrice.setText("免费");
        } else {
            m_textTicketPrice.setText("" + m_szTicketPrice);
        }
        m_textSellTime.setText(CMTool.getAllTime(m_ulTicketOverTime));

        m_nCount = m_dataList.size();
        initMeetingDetil();
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_nClickAddCount counts currently visible added attendees, so after 100 of them
                // no more can be added even if some quota remains.
                if (m_nClickAddCount > 99) {
                    toast("待报名已经点击100次，无法继续添加");
                } else {
                    // The head count is raised first and undone if the quota is reached; with
                    // quota 10 and 8 people, the first tap makes 9 (allowed) and the next makes
                    // 10, which fails 10 > 10 and is rolled back to 9.
                    m_ulPeople++;
                    if (m_ulQuota > m_ulPeople) {
                        m_nClickAddCount++;
                        m_nClickAddCountAll++;
                        m_nInsteadSignUpCount++;
                        initMeetingMore();
                    } else {
                        m_ulPeople--;
                        toast("报名人数已到上限，不能继续添加");
                    }
                }
            }
        });
        m_btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_btnEnter.setEnabled(false);
                // m is the attendee's position as shown in messages; it is lowered again for
                // cancelled wrappers, so hidden attendees do not shift the numbering.
                int m = 1;
                // i = 1 is the first attendee and i > 1 checks wrapper i - 1; the loop runs to
                // m_nClickAddCountAll + 1 because wrapper IDs are never reused, so cancelled
                // wrappers still occupy their slots.
                for (int i = 1; i <= m_nClickAddCountAll + 1; i++, m++) {
                    LinearLayout layoutMore = null;
                    if (i > 1) {
                        layoutMore = (LinearLayout) m_layoutOther.findViewById(i - 1);
                    }
                    //第一个必须填写，之后已取消（隐藏）的参会者不做校验
                    if (i == 1 || layoutMore != null && layoutMore.getVisibility() != View.GONE) {
                        for (int j = 0; j < m_nCount; j++) {
                            String conditionItem = m_dataList.get(j);
                            String[] conditon = conditionItem.split(",");
                            String szTitle = conditon[0];
                            //查找设置的id
                            int nID = i * 1000 + j;
                            // i * 1000 + j fits both ID schemes: i = 1 gives 1000 + j for the
                            // first attendee, and i = k + 1 gives (k + 1) * 1000 + j for wrapper
                            // k.
                            EditText editMore = (EditText) m_layoutOther.findViewById(nID);
                            //判定必填项
                            if (conditon[1].equals("y") && editMore.getText().toString().trim().equals("")) {
                                toast("第" + m + "个参会者的" + szTitle + "信息不能为空，请填写");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                            //判断输入的手机格式
                            if (j == 1 && !CMTool.getIsMobile(editMore.getText().toString().trim())) {
                                toast("第" + m + "个参会者的手机号有误，请填写正确的手机号！");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                            //判断输入的验证码
                            if (m_szMark == null && m_editCode != null && (m_editCode.getText().toString().equals("") || !m_szCode.equals(m_editCode.getText().toString()))) {
                                toast("请填写正确的验证码");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                            //判断输入手机和发送验证码的手机是否一致
                            if (i == 1 && j == 1 && m_szMark == null && !editMore.getText().toString().trim().equals(m_szMobileTemp)) {
                                toast("手机号改变，请重新填写手机号和验证码");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                            //判断输入的邮箱格式
                            if (j == 2 && !CMTool.getIsEmail(editMore.getText().toString().trim())) {
                                toast("第" + m + "个参会者的邮箱格式有误，请填写正确的邮箱！");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                            //判断输入的手机是否已经报名
                            if (j == 1 && m_application.m_IMCImpl.GetMeetingTicketMobile(m_ulMeetingID, editMore.getText().toString().trim())) {
                                toast("第" + m + "个参会者的手机号码已经报名或提交审核，请填写其他手机号报名！");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                        }
                    }else{
                        //已取消的参会者不计入序号
                        m--;
                    }
                }
                    // Setting num to the number of visible added attendees makes m_nClickAddCount
                    // - num equal 0, so the chain starts with the first attendee.
                    num=m_nClickAddCount;
                    joinMeeting(m_nClickAddCount-num);

            }
        });

        m_receiver = new SmsObserver(this, smsHandler);
        this.getContentResolver().registerContentObserver(SMS_INBOX, true, m_receiver);
    }

    // 短信数据库观察者使用的Handler
    public Handler smsHandler = new Handler() {
    };

    /**
     * Sends one attendee's registration; ad is the position among visible attendees (0 is the
     * first). With two visible extras, num starts at 2: the call for 0 succeeds and num becomes 1,
     * the call for 1 succeeds and num becomes 0, and the call for 2 succeeds while num is 0, which
     * opens the ticket screen.
     */
    private void joinMeeting(int ad) {

            // Turns the visible position into the wrapper ID used in the view-ID scheme.
            ad = getVisibleIndex(ad);
            JSONObject jsonObject = new JSONObject();
            // Fields from index 3 onward are the custom ticket settings; they are sent as one JSON
            // object keyed by field title, while name, mobile and email go as separate parameters.
            for (int j = 3; j < m_nCount; j++) {
                String conditionItem = m_dataList.get(j);
                String[] conditon = conditionItem.split(",");
                String szTitle = conditon[0];
                int nID = (ad + 1) * 1000 + j;
                EditText editMore = (EditText) m_layoutOther.findViewById(nID);
                try {
                    jsonObject.put(szTitle, editMore.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            EditText editName = (EditText) m_layoutOther.findViewById((ad + 1) * 1000 + 0);
            EditText editMoblie = (EditText) m_layoutOther.findViewById((ad + 1) * 1000 + 1);
            EditText editEmail = (EditText) m_layoutOther.findViewById((ad + 1) * 1000 + 2);
            String szName = editName.getText().toString().trim();
            String szMobile = editMoblie.getText().toString().trim();
            String szEmail = editEmail.getText().toString().trim();
            String szDetail = jsonObject.toString();
            // JoinMeeting calls this callback only after a non-final success, so each success
            // starts the next attendee's request.
            JoinMeeting(szName, szMobile, szEmail, szDetail, m_ulMeetingID, m_ulMajorTicketID, new ResultObjectCallBack() {
                @Override
                public void onSuccess(Object objects) {
                    if (num>-1){
                        joinMeeting(m_nClickAddCount-num);
                    }
                }
                @Override
                public void onFailure(String msg) {
                }
            });
    }

    //第k个未取消的参会者对应的布局序号（0为第一个参会者）
    private int getVisibleIndex(int k) {
        // Walks wrapper IDs upward and counts only visible ones; with wrapper 1 hidden and
        // wrappers 2 and 3 visible, k = 1 skips 1 and returns 2, and k = 2 returns 3. For k = 0
        // the loop does not run and 0, the first attendee, is returned.
        for (int l = 1; k > 0 && l <= m_nClickAddCountAll; l++) {
            View layout = m_layoutOther.findViewById(l);
            if (layout != null && layout.getVisibility() != View.GONE && --k == 0) {
                return l;
            }
        }
        return k;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer was registered in initViews, so it is released here to stop callbacks after
        // the screen is gone.
        this.getContentResolver().unregisterContentObserver(m_receiver);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Sends one registration through the meeting API and interprets the ticket reply. "Already
     * Join" and "Time Out" stop the chain and re-enable submit. The final success stores the
     * ticket, marks its meeting as changed, posts it on the event bus and opens the detail screen.
     * Earlier successes store the ticket and hand control back through Callback.
     */
    private void JoinMeeting(String szName, String szMobile, String szEmail, String szDetail, String ulMeetingID, String majorTicketID, final ResultObjectCallBack Callback) {
        // Without a login, an empty session ID is sent.
        String SessionID = "";
        if (m_application.IsLogin()) {
            SessionID = MyApplication.m_szSessionId;
        }
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().JoinMeeting(SessionID, szName, szMobile, szEmail, szDetail, ulMeetingID, majorTicketID);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object object) {
                m_ImsMeetingTicket = (ImsMeetingTicket) object;
                // A reply can arrive as a success but still carry a refusal in ret, so it is
                // checked before the ticket is used.
                if (m_ImsMeetingTicket.ret != null) {
                    if (m_ImsMeetingTicket.ret.equals("Already Join")) {
                        toast("该手机号已报名！");
                        m_btnEnter.setEnabled(true);
                        return;
                    } else if (m_ImsMeetingTicket.ret.equals("Time Out")) {
                        toast("会议报名已截止！");
                        m_btnEnter.setEnabled(true);
                        return;
                    }
                }
                //全部报名完成后跳转到票据详情
                if (num==0){
                    m_btnEnter.setEnabled(true);
                    m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
                    m_ImsMeetingTicket.m_imsMeeting.m_bIsChange = true;
                    EventBus.getDefault().post(m_ImsMeetingTicket.m_imsMeeting);
                    Intent intent = new Intent(MeetingSignUpActivity.this, MeetingTicketDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meetingticket", m_ImsMeetingTicket);
                    intent.putExtras(bundle);
                    intent.putExtra("issignup", true);
                    intent.putExtra("major", majorTicketID);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else{
                    //首个报名成功的票据作为主票据
                    if (TextUtils.isEmpty(m_ulMajorTicketID)&&num == m_nClickAddCount&&(m_ulMajorTicketID == null || m_ulMajorTicketID.equals(""))) {
                        m_ulMajorTicketID = m_ImsMeetingTicket.base_Id;
                    }
                    m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
                    // Must happen before Callback.onSuccess, because joinMeeting computes the next
                    // position from the lowered num.
                    num--;
                    Callback.onSuccess(m_ImsMeetingTicket);
                }

            }

            @Override
            public void onFailure(String msg) {
                // Any failure ends the chain, so submit is re-enabled; a null message re-enables
                // the button without a toast.
                m_btnEnter.setEnabled(true);
                if (msg != null) {
                    if (msg.equals("Already Join")) {
                        toast("该手机号已报名！");
                    } else if (msg.equals("Time Out")) {
                        toast("会议报名已截止！");
                    } else {
                        toast("报名失败，请稍后重试！");
                    }
                }
            }
        });

    }

    /**
     * 接收到的数据包
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only a FETCH_MEETING_TICKET command in the XNS_IM namespace is handled; other packets
        // are ignored.
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MEETING_TICKET")) {
                FetchMeetingTicket(InCmdPacket);
            }
        }
    }

    /**
     * 获取报名信息
     */
    private void FetchMeetingTicket(CmdPacket inCmdPacket) {
        // Fills the shared ticket from the packet, then stores and announces it as JoinMeeting
        // does, but passes only the ticket ID to the detail screen.
        m_application.m_IMCImpl.PopCmdPacketToImsMeetingTicket(inCmdPacket, m_ImsMeetingTicket);
        m_application.m_IMCImpl.AddMeetingTicket(m_ImsMeetingTicket);
        m_ImsMeetingTicket.m_imsMeeting.m_bIsChange = true;
        EventBus.getDefault().post(m_ImsMeetingTicket.m_imsMeeting);
        Intent intent = new Intent(this, MeetingTicketDetailActivity.class);
        intent.putExtra("meetingticketid", m_ImsMeetingTicket.m_ulTicketID);
        intent.putExtra("issignup", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 添加需要报名的信息数据
     */
    private List<String> AddData() {
        // The three fixed fields come first so their positions 0, 1 and 2 match the mobile and
        // email checks elsewhere.
        List<String> data = new ArrayList<>();
        data.add("姓名," + "y");
        data.add("手机," + "y");
        data.add("邮箱," + "y");
        String szTicketSetting = StringUtils.isEmpty(m_szTicketSetting) ? "" : m_szTicketSetting;
        if (!szTicketSetting.equals("")) {
            try {
                // Every key of the ticket setting JSON becomes one extra field titled by the key,
                // with its value as the required flag; a parse error stops adding further extras
                // but keeps those already added.
                JSONObject jsonObject = new JSONObject(szTicketSetting);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String iteratorValue = iterator.next();
                    String szValue = jsonObject.getString(iteratorValue);
                    data.add(iteratorValue + "," + szValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 初始化输入信息
     */
    private void initMeetingDetil() {
        for (int i = 0; i < m_nCount; i++) {
            // Each field gets a title row followed by a separate input box, both added straight
            // into m_layoutOther rather than into a wrapper.
            View viewOther = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up, null);
            TextView textTitle = (TextView) viewOther.findViewById(R.id.text_title);
            TextView textGrade = (TextView) viewOther.findViewById(R.id.text_grade);
            View viewLine = viewOther.findViewById(R.id.view_line);
            //除第一个，其他都显示分割线
            if (i == 0) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
            String conditionItem = m_dataList.get(i);
            String[] conditon = conditionItem.split(",");
            String szTitle = conditon[0];
            textTitle.setText(szTitle);
            if (conditon[1].equals("y")) {
                textGrade.setText("（必填）");
            } else {
                textGrade.setText("（选填）");
            }
            m_layoutOther.addView(viewOther);
            final EditText editText = new EditText(this);
            // i + 1000 gives 1000, 1001, 1002 and so on, the first-attendee IDs that OnSendCode
            // and the submit loop look up.
            editText.setId(i + 1000);
            editText.setTextSize(14);
            editText.setBackgroundResource(R.color.white);
            editText.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            editText.setPadding(CMTool.dip2px(12), 0, 0, 0);
            //填写名字的地方，默认为当前登录用户的名字
            if (i == 0 && m_szMark == null) {
                editText.setText(m_application.GetLocalUserInfo().m_szRealName);
            }
            //填写手机的地方
            if (i == 1) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The stored mobile is prefilled only if it passes the mobile format check, so an
                // invalid stored value leaves the box empty.
                if (m_szMark == null && CMTool.getIsMobile(m_application.GetLocalUserInfo().m_szMobile)) {
                    editText.setText(m_application.GetLocalUserInfo().m_szMobile);
                }
            }
            //填写邮箱的地方
            if (i == 2) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (m_szMark == null) {
                    editText.setText(m_application.GetLocalUserInfo().m_szEmail);
                }
            }
            if (szTitle.equals("手机")) {
                editText.setHint("请填写手机号");
            } else {
                editText.setHint("请填写" + szTitle);
            }
            m_layoutOther.addView(editText);
            //在填写手机号下面，添加验证操作
            if (i == 1 && m_szMark == null) {
                {//验证
                    // The code row sits directly under the mobile box, and m_editCode stays null
                    // when m_szMark is set, which turns off the code checks elsewhere.
                    View viewVerify = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_moblie_verify, null);
                    m_editCode = (EditText) viewVerify.findViewById(R.id.edit_code);
                    m_textSendCode = (TextView) viewVerify.findViewById(R.id.text_sendcode);
                    m_textSendCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CMTool.CheckNetwork(MeetingSignUpActivity.this)) {
                                toast("当前网络不可用，请检查网络设置");
                            } else {
                                OnSendCode(SEND_CODE);
                            }
                        }
                    });

                    m_layoutOther.addView(viewVerify);
                }
            }

        }
    }

    private void OnSendCode(String szSendCode) {
        // 1001 is the first attendee's mobile box.
        EditText editMore = (EditText) m_layoutOther.findViewById(1001);
        m_szMobile = editMore.getText().toString().trim();
        if (!CMTool.getIsMobile(m_szMobile)) {
            toast("请填写正确的手机号");
        } else if (m_application.m_IMCImpl.GetMeetingTicketMobile(m_ulMeetingID, m_szMobile)) {
            toast("该参会者的手机号码已经报名或提交审核，请填写其他手机号报名！");
        } else {
            // The number is saved so submit can detect a later edit. The code is a four-digit
            // zero-padded string; for example, a random product of 37.2 gives "0037".
            m_szMobileTemp = m_szMobile;
            //初始化验证码
            m_szCode = String.format("%04.0f", (new SecureRandom().nextDouble() * 10000));

            // The SOAP call runs on its own thread because it blocks on the network.
            m_futureTask = new FutureTask<Object>(new CallSendCode(szSendCode));
            Thread thread = new Thread(m_futureTask);
            thread.start(); //开启线程

            // The send link stays unclickable until the send fails or the 60-second countdown
            // ends.
            m_textSendCode.setClickable(false);
            PermissionRequest.getPermissionUtil().requestReceiveSms(this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List grantPermissions) {

                }

                @Override
                public void onFailure(List deniedPermissions) {

                }
            });
            // Futuretask方法
            new Thread() {// 新建子线程
                // Polls the future in a tight loop until it finishes, then moves result handling
                // to the UI thread because it updates views.
                public void run() {
                    while (true) {
                        if (m_futureTask.isDone()) {

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        String rs = (String) m_futureTask.get();
                                        boolean bIsSuccess = false;
                                        // The service reply counts as success if its text contains
                                        // "success" anywhere.
                                        if (rs.contains("success")) {
                                            bIsSuccess = true;
                                        }
                                        if (bIsSuccess) {
                                            toast("验证码已发送至您的手机，请注意查收");
                                            //todo:因为有可能点击发送验证码之后，又改变了手机号，所以，这里每次提交的时候判断验证码和手机号的一致性

                                            new UpdateUITask().execute();//具体函数实现时间控件
                                        } else {
                                            // Only a failed send re-enables the link at once;
                                            // success leaves it locked for the countdown.
                                            toast("发送失败");
                                            m_textSendCode.setClickable(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            break;
                        }

                    }

                }
            }.start();

        }

    }

    public void getSmsFromPhone() {
        ContentResolver cr = this.getContentResolver();
        String[] projection = new String[]{"body"};
        // Only messages from the last ten minutes are read; the window is 10 * 60 * 1000 = 600000
        // ms before now.
        String where = "date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

        if (null == cur)
            return;
        // Sorting by date descending means only the newest message in the window is examined.
        if (cur.moveToNext()) {
            String number = cur.getString(cur.getColumnIndex("body"));
            // If the newest message contains the platform's marker text, the locally generated
            // code is placed in the code box.
            if (number != null && number.contains("示例平台") && m_editCode != null) {
                CMTool.getNum(number);
                m_editCode.setText(m_szCode);
            }
        }
    }

    /**
     * @description {这是一个异步任务，用来实现时间的控制}
     */
    private class UpdateUITask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Publishes 60, 59, … 1, one each second after a one-second sleep, so the link shows a
            // countdown for about 60 seconds before onPostExecute restores it.
            for (int i = 60; i != 0; i--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(String.valueOf(i));
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
            m_textSendCode.setClickable(true);
            m_textSendCode.setText("点击获取");
            m_layoutOther.invalidate();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {//onProgressUpdate方法用于更新进度信息
            // Shows the remaining seconds on the send link, which stays unclickable until
            // onPostExecute.
            m_textSendCode.setText(String.format("重新获取(%s)", values[0]));

            //倒计时到9时刷新一次布局
            if (values[0].equals("9")) {
                m_layoutOther.invalidate();
            }
            super.onProgressUpdate(values);

        }
    }

    private class CallSendCode implements Callable<Object> {
        String m_szSendCode = "";

        public CallSendCode(String code) {
            this.m_szSendCode = code;
        }

        @Override
        public Object call() throws Exception {

            // Builds a SOAP 1.2 request in .NET style whose single parameter, jsonString, carries
            // the message as JSON.
            HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
            ht.debug = true;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER12);
            SoapObject object = null;
            String str = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // Reads m_szMobile and m_szCode from the activity at call time, so they must be
                // set before the task starts, as OnSendCode does.
                jsonObject.put("UserType", 0);
                jsonObject.put("SendUserId", m_application.m_IMCImpl.GetLocalUserID());
                jsonObject.put("SendTime", "");
                jsonObject.put("ReceivePhoneNumber", m_szMobile);
                jsonObject.put("PlatForm", "Android");
                jsonObject.put("Content", "验证码：" + m_szCode + "【示例平台】");
                str = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            object = new SoapObject(SERVICE_NS, m_szSendCode);
            object.addProperty("jsonString", str);
            envelope.bodyOut = object;
            envelope.dotNet = true;
            // The SOAP action is the namespace followed by the method name, "Send" for SEND_CODE.
            ht.call(SERVICE_NS + m_szSendCode, envelope);
            String str2 = "0";
            // The result is the first property of the reply body as text, or "0" when there is no
            // response, which does not contain "success".
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Object object1 = result.getProperty(0);
                str2 = object1.toString();
            }
            return str2;
        }
    }

    /**
     * 动态添加多个参会人员信息
     */
    private void initMeetingMore() {

        // Adds one more attendee block with the same fields as the first attendee, wrapped in one
        // layout so it can be hidden as a whole on cancel.
        LinearLayout layoutView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_instead, null);
        //为线性布局绑定id
        layoutView.setId(m_nClickAddCountAll);
        // m_nInsteadSignUpCount is the number of visible added attendees, so odd positions get the
        // shaded background and even ones white; the tag records which color the block has.
        if (m_nInsteadSignUpCount%2!=0){
            layoutView.setBackgroundResource(R.color.background_color);
            layoutView.setTag(R.color.background_color);
        }else{
            layoutView.setBackgroundResource(R.color.white);
            layoutView.setTag(R.color.white);
        }
        View viewLine = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up_line, null);
        layoutView.addView(viewLine);
        // Both values are captured for the cancel handler: nLocation is this wrapper's ID, and
        // nStart is the first wrapper ID created after it.
        final int nLocation = m_nClickAddCountAll;
        final int nStart = m_nClickAddCountAll + 1;
        for (int i = 0; i < m_nCount; i++) {
            View viewOther = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up, null);
            TextView textTitle = (TextView) viewOther.findViewById(R.id.text_title);
            TextView textGrade = (TextView) viewOther.findViewById(R.id.text_grade);
            TextView textCancel = (TextView) viewOther.findViewById(R.id.text_cancel);
            View viewLineMore = viewOther.findViewById(R.id.view_line);
            //设置取消
            textCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling undoes the counters raised when adding, freeing a place under the
                    // quota, and hides the wrapper instead of removing it, so the ID slots used by
                    // the submit loop stay in place.
                    m_nInsteadSignUpCount--;
                    m_ulPeople--;
                    m_layoutOther.findViewById(nLocation).setVisibility(View.GONE);

                    //点击取消后，给后面的参会者重新交替设置背景色
                    for (int i = nStart; i <= m_nClickAddCountAll; i++) {
                        if (m_layoutOther.findViewById(i).getVisibility() != View.GONE) {
                            // The tag is compared only with white; any other tag counts as the
                            // shaded state, so each visible wrapper after the cancelled one flips
                            // its color to keep the rows alternating.
                            if (Integer.parseInt(m_layoutOther.findViewById(i).getTag().toString()) == R.color.white){
                                m_layoutOther.findViewById(i).setBackgroundResource(R.color.background_color);
                                m_layoutOther.findViewById(i).setTag(R.color.red);
                            }else{
                                m_layoutOther.findViewById(i).setBackgroundResource(R.color.white);
                                m_layoutOther.findViewById(i).setTag(R.color.white);
                            }
                        } else {
                            continue;
                        }
                    }
                    // The visible count drops while m_nClickAddCountAll keeps its value, so new
                    // wrappers still get fresh IDs.
                    m_nClickAddCount--;
                }
            });
            // Only the first row of a block shows the cancel link and hides its divider.
            if (i == 0) {
                viewLineMore.setVisibility(View.GONE);
                textCancel.setVisibility(View.VISIBLE);
            } else {
                viewLineMore.setVisibility(View.VISIBLE);
                textCancel.setVisibility(View.GONE);
            }
            String conditionItem = m_dataList.get(i);
            String[] conditon = conditionItem.split(",");
            String szTitle = conditon[0];
            textTitle.setText(szTitle);
            if (conditon[1].equals("y")) {
                textGrade.setText("（必填）");
            } else {
                textGrade.setText("（选填）");
            }
            layoutView.addView(viewOther);
            EditText editText = new EditText(this);
            // (nLocation + 1) * 1000 + i matches the submit loop's i * 1000 + j for wrapper
            // nLocation; wrapper 1 gets 2000, 2001 and so on.
            editText.setId((nLocation + 1) * 1000 + i);
            editText.setTextSize(14);
            editText.setBackgroundResource(R.color.transparent);
            if (i == 1) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            if (i == 2) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            editText.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            editText.setPadding(20, 10, 0, 0);
            editText.setHint("请填写" + szTitle);
            layoutView.addView(editText);
        }
        m_layoutOther.addView(layoutView);
    }
}
