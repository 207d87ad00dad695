/*
 * Shows one meeting registration: the meeting name and price, when the registration was created,
 * the registrant's contact fields, any extra fields stored as JSON, and the audit state with a
 * ticket button. Each onResume reads the ticket from the launching intent into the static field
 * and rebuilds every view from it, so initViews must already have looked the views up. A tap on
 * the ticket area opens the ticket detail screen only when the button's tag is "1"; otherwise it
 * shows a toast for the audit state. A tap on the mobile number opens a popup that can dial or
 * text that number.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMeetingSigninDeatilActivity extends BaseActivity {
    private TextView m_textHint;
    private TextView m_textMeetingName;
    private TextView m_textTicketPrice;
    private TextView m_textTime;
    private TextView m_textName;
    private TextView m_textEmail;
    private TextView m_textMobile;
    /**
     * Used as a button; its tag ("0" or "1") records whether the ticket can be opened, and the
     * ticket-area click handler reads it.
     */
    private TextView m_btnTicket;
    private LinearLayout m_LayoutOther;
    private ImageView m_imgTicket;
    private LinearLayout m_layoutTicket;
    /**
     * Holds the most recent popup, which the popup's own listeners dismiss.
     */
    private PopupWindow m_popupMore;

    /**
     * Static, so it is shared by every instance of this activity; it is replaced in initVariables
     * and again on each resume, and the click handlers read it when they run.
     */
    public static ImsMeetingTicket m_imsMeetingTicket;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_sign_detail;
    }

    @Override
    protected void initVariables() {
        // An empty placeholder until onResume overwrites it with the ticket from the intent.
        m_imsMeetingTicket = new ImsMeetingTicket();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textHint = (TextView) findViewById(R.id.text_hint);
        m_textMeetingName = (TextView) findViewById(R.id.text_meeting_name);
        m_textTicketPrice = (TextView) findViewById(R.id.text_ticket_price);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textEmail = (TextView) findViewById(R.id.text_email);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_LayoutOther = (LinearLayout) findViewById(R.id.layout_other);
        m_btnTicket = getViewById(R.id.button_ticket);
        m_imgTicket = getViewById(R.id.img_ticket);
        m_layoutTicket = getViewById(R.id.layout_ticket);
        setTitle("报名详情");
        m_layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看电子票
                if (m_btnTicket.getTag().equals("1")) {
                    Intent intent = new Intent(MyMeetingSigninDeatilActivity.this, MeetingTicketDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meetingticket", m_imsMeetingTicket);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    // Status 0 means pending and 2 means rejected; any other value with tag "0"
                    // does nothing on click.
                    if (m_imsMeetingTicket.audit_Status == 0) {
                        toast("还未审核通过");
                    }
                    else if (m_imsMeetingTicket.audit_Status == 2) {
                        toast("审核未通过");
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and on every resume, so the screen is rebuilt from the intent
        // extra each time the activity returns to the front.
        m_imsMeetingTicket = getIntent().getParcelableExtra("meetingticket");
        InitMeetingTicketDetil();
        super.onResume();
    }

    private void InitMeetingTicketDetil() {
        updateSuccessView();
        m_textMeetingName.setText(m_imsMeetingTicket.meeting.base_Name);
        String szTicketPrice = m_imsMeetingTicket.meeting.ticketPrice;
        // Only an empty string or exactly "0" shows as free; for example "0.00" fails equals("0")
        // and is shown as "0.00".
        if (StringUtils.isEmpty(szTicketPrice) || szTicketPrice.equals("0")) {
            m_textTicketPrice.setText("免费");
        } else {
            m_textTicketPrice.setText("" + szTicketPrice);
        }
        // The value parsed from base_CreateTime is divided by 1000 before CMTool.getAllTime
        // formats it.
        m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.base_CreateTime) / 1000));
        m_textName.setText(m_imsMeetingTicket.base_Name);
        m_textEmail.setText(m_imsMeetingTicket.email);
        m_textMobile.setText(m_imsMeetingTicket.mobile);
        // Set again on each resume, which replaces the earlier listener rather than adding a
        // second one.
        m_textMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitMenuPopWindow();
            }
        });
        try {
            // Needed because this method runs on every resume; without it the extra-field rows
            // would be added again each time.
            m_LayoutOther.removeAllViews();
            if (!StringUtils.isEmpty(m_imsMeetingTicket.other)) {
                // Each key of the JSON object becomes one row "key：value", in the order the keys
                // iterator returns. If the JSON is malformed, the exception is caught, rows
                // already added stay, and the status handling below still runs.
                JSONObject jsonObject = new JSONObject(m_imsMeetingTicket.other);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    m_LayoutOther.addView(createView(key + "：" + value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long ulStatus = m_imsMeetingTicket.audit_Status;
        // Start from the locked state (tag "0", gray text, the "over" icon); only status 1 unlocks
        // it, and a status other than 0, 1 or 2 keeps these defaults and leaves the hint
        // unchanged.
        m_btnTicket.setTag("0");
        m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
        m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);
        if (ulStatus == 0) {
            m_textHint.setText("申请已提交，请等待审核！");
            m_btnTicket.setTag("0");
        } else if (ulStatus == 1) {
            m_textHint.setText("审核通过！");
            m_btnTicket.setTag("1");
            m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);
            m_btnTicket.setTextColor(getResources().getColor(R.color.red));
            // A signed-in approved ticket gets the "查看票券" label. The end-time check that follows
            // sets the hint again whenever the same condition is true.
            if (m_imsMeetingTicket.isSignin == 1) {
                m_btnTicket.setText("查看票券");
                if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime))) {
                    m_textHint.setText("会议已经完成！");
                }
            }
        } else if (ulStatus == 2) {
            m_textHint.setText("审核未通过，请核实并修改参报名信息！");
            m_btnTicket.setTag("0");
        }
        // Once getCompareToTime is true for the meeting end time, the hint always reads expired
        // whatever the status. An approved ticket stays openable; any other status is forced back
        // to gray with tag "0". Example: status 2 after the end time shows the expired hint, and a
        // tap toasts "审核未通过".
        if (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime))) {
            m_textHint.setText("票券已过期！");
            if (ulStatus == 1) {
                m_btnTicket.setTag("1");
                m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);
                m_btnTicket.setTextColor(getResources().getColor(R.color.red));
            } else {
                m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);
                m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
                m_btnTicket.setTag("0");
            }
        }
    }

    //打电话、发短信选择窗口
    private void InitMenuPopWindow() {
        // The menu is inflated and a new PopupWindow is built on every tap of the mobile number.
        View popView = LayoutInflater.from(getApplication()).inflate(R.layout.view_userinfo_menu, null);
        LinearLayout layoutCall = (LinearLayout) popView.findViewById(R.id.layout_save);
        LinearLayout layoutMail = (LinearLayout) popView.findViewById(R.id.layout_import);
        LinearLayout layoutCancel = (LinearLayout) popView.findViewById(R.id.layout_cancel);
        TextView textCall = (TextView) popView.findViewById(R.id.text_copyinfo);
        TextView textMail = (TextView) popView.findViewById(R.id.text_importinfo);
        textCall.setText("打电话");
        textMail.setText("发短信");
        // 点击非菜单关闭
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is MATCH_PARENT in both directions, so a tap anywhere outside the menu
                // rows lands on popView and closes it.
                m_popupMore.dismiss();
            }
        });
        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+m_imsMeetingTicket.mobile)));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        layoutMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                // The smsto: URI addresses the message to the registrant, and the sms_body extra
                // fills in the reminder text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+m_imsMeetingTicket.mobile));
                intent.putExtra("sms_body", "您报名的会议尚未参加，请参加。");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // -1：match_parent
        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        // 动画效果
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // This translucent black replaces the transparent background set just before, dimming the
        // screen behind the menu. Because focusable and outside-touch are set after
        // showAtLocation, the closing update() call is what applies them to the popup already on
        // screen.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // 设置菜单显示的位置
        m_popupMore.showAtLocation((View) findViewById(R.id.layout_ticket), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 设置菜单可以获得焦点
        m_popupMore.setFocusable(true);
        // 设置点击非PopupWindow区域能够取消PopupWindow
        m_popupMore.setOutsideTouchable(true);
        // 获取popupWindow焦点
        m_popupMore.update();
    }

    //动态添加自定义息
    private View createView(String txt) {
        // Inflated with a null parent, so the root's XML layout params are not applied; addView
        // later gives the row the container's default params.
        View view = LayoutInflater.from(this).inflate(R.layout.view_meeting_other, null);
        TextView text_other = (TextView) view.findViewById(R.id.text_other);
        text_other.setText(txt);
        return view;
    }
}
