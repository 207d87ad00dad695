/*
 * Shows one meeting registration ticket with its progress and sends the user on to register again,
 * edit a rejected registration or open the ticket. The ticket arrives as a parcelable extra in
 * initVariables, and initViews binds the views and click handlers. When a ticket was passed,
 * loadData calls InitMeetingTicketDetil. That method fills in the meeting info, the contact fields
 * and the extra-field rows parsed from JSON, and styles the submit, check, sign-in and complete
 * timeline from the ticket status, the sign-in flag and the meeting's time checks. The click
 * handlers read the same ticket object and the view tags that InitMeetingTicketDetil sets, and an
 * OK result from the edit screen copies the edited fields onto the ticket and redraws.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingSignUpActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingSignOKActivity extends BaseActivity {

    private MyApplication m_application;
    private long m_ulMeetingTicketID;
    /**
     * The ticket being shown; every view and click handler reads it, and an edit result overwrites
     * its name, contact, extra-field and status values in place.
     */
    private ImsMeetingTicket m_imsMeetingTicket;
    private TextView m_btnTicket;
    private TextView m_btnJoin;
    private ImageView m_imgJoin;
    private ImageView m_imgTicket;
    private LinearLayout m_layoutTacket;
    private LinearLayout m_layoutJoin;
    /**
     * Request code used when opening the edit screen; onActivityResult checks only the result
     * code, not this value.
     */
    private static final int TRANSLATE_NUMBER = 100;

    private TextView m_textMeetingName;
    private TextView m_textTicketPrice;
    private TextView m_textOverTime;

    private TextView m_textName;
    private TextView m_textEmail;
    private TextView m_textMobile;
    /**
     * Container for the rows built from the JSON in m_szOther.
     */
    private LinearLayout m_LayoutOther;

    /**
     * Timeline of four steps (submit, check, sign-in, complete), each with an icon and a
     * connecting line whose colors mark progress.
     */
    private ImageView m_imageSubmit;
    private TextView m_textSubmitTimeLine;
    private ImageView m_imageCheck;
    private TextView m_textLineCheck;
    private ImageView m_imageSignIn;
    private TextView m_textLineSignIn;
    private ImageView m_imageCheckComplete;

    private TextView m_textSubmit;
    private TextView m_textSubmitTime;

    /**
     * Row for the review step; its tag, "1" or "0", decides whether tapping it opens the edit
     * screen.
     */
    private RelativeLayout m_layoutUnverifyInfor;
    private ImageView m_imageUnverify;
    private TextView m_textVerifyInfor;
    private TextView m_textVerifyTime;

    private TextView m_textSignIn;
    private TextView m_textSignInTime;

    private TextView m_textComplete;
    private TextView m_textCompleteTime;

    /**
     * Top banner message; it is set by ticket status and may be overwritten by the end-time block
     * that runs last.
     */
    private TextView m_textHint;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_ok;
    }

    /**
     * Reads the ticket ID under "meetingticketid" (0 when absent) and the full ticket under
     * "meetingticket"; the parcelable replaces the freshly constructed object, so the field is
     * null when that extra is missing.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication)this.getApplication();
        m_ulMeetingTicketID = super.getIntent().getLongExtra("meetingticketid",0);
        m_imsMeetingTicket = new ImsMeetingTicket();
        m_imsMeetingTicket =  super.getIntent().getParcelableExtra("meetingticket");
    }

    /**
     * Binds views by ID and attaches three click handlers; the handlers read m_imsMeetingTicket
     * and the review row's tag at click time, so they depend on loadData having filled these
     * first.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textHint = (TextView)this.findViewById(R.id.text_hint);
        m_textMeetingName = (TextView)this.findViewById(R.id.text_meeting_name);
        m_textTicketPrice = (TextView)this.findViewById(R.id.text_ticket_price);
        m_textOverTime = (TextView)this.findViewById(R.id.text_over_time);

        m_textName = (TextView)this.findViewById(R.id.text_name);
        m_textEmail = (TextView)this.findViewById(R.id.text_email);
        m_textMobile = (TextView)this.findViewById(R.id.text_mobile);
        m_LayoutOther = (LinearLayout)this.findViewById(R.id.layout_other);

        m_imageSubmit = (ImageView)this.findViewById(R.id.image_submit);
        m_textSubmitTimeLine = (TextView)this.findViewById(R.id.text_submit_time_line);
        m_imageCheck = (ImageView)this.findViewById(R.id.image_check);
        m_textLineCheck = (TextView)this.findViewById(R.id.text_line_check);
        m_imageSignIn = (ImageView)this.findViewById(R.id.image_sign_in);
        m_textLineSignIn = (TextView)this.findViewById(R.id.text_line_sign_in);
        m_imageCheckComplete = (ImageView)this.findViewById(R.id.image_check_complete);

        m_textSubmit = (TextView)this.findViewById(R.id.text_submit);
        m_textSubmitTime = (TextView)this.findViewById(R.id.text_submit_time);

        m_layoutUnverifyInfor = (RelativeLayout)this.findViewById(R.id.layout_unverify_infor);
        m_imageUnverify = (ImageView)this.findViewById(R.id.image_unverify);
        m_textVerifyInfor = (TextView)this.findViewById(R.id.text_verify_infor);
        m_textVerifyTime = (TextView)this.findViewById(R.id.text_verify_time);

        m_textSignIn = (TextView)this.findViewById(R.id.text_sign_in);
        m_textSignInTime = (TextView)this.findViewById(R.id.text_sign_in_time);

        m_textComplete = (TextView)this.findViewById(R.id.text_complete);
        m_textCompleteTime = (TextView)this.findViewById(R.id.text_complete_time);

        m_btnTicket = (TextView)getViewById(R.id.button_ticket);
        m_btnJoin = (TextView)getViewById(R.id.button_join);
        m_imgJoin = (ImageView)getViewById(R.id.img_join);
        m_imgTicket = (ImageView)getViewById(R.id.img_ticket);
        m_layoutTacket = (LinearLayout)getViewById(R.id.layout_ticket);
        m_layoutJoin = (LinearLayout)getViewById(R.id.layout_join);

        m_textTitle.setText("报名详情");

        m_layoutJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in the same order as the join button styling in
                // InitMeetingTicketDetil; the end-time check wins, so when both checks hold, the
                // meeting-ended toast shows.
                if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulTicketOverTime) || CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                    if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                        toast("会议已结束");
                    } else {
                        toast("报名已结束");
                    }
                } else {
                    // Full once registrations reach the quota: quota 50 with 50 people shows the
                    // full toast, while quota 50 with 49 people opens the form.
                    if (m_imsMeetingTicket.m_imsMeeting.m_ulQuota <=m_imsMeetingTicket.m_imsMeeting.m_ulPeople) {
                        toast("报名已满");
                    }else {

                        Intent intent = new Intent(MeetingSignOKActivity.this, MeetingSignUpActivity.class);
                        // Opens the registration form in "continue" mode with the meeting's ID,
                        // capacity counts, name, price, close time and ticket settings.
                        intent.putExtra("mark", "continue");

                        intent.putExtra("meetingid", m_imsMeetingTicket.m_imsMeeting.m_ulMeetingID);
                        intent.putExtra("quota", m_imsMeetingTicket.m_imsMeeting.m_ulQuota);
                        intent.putExtra("people", m_imsMeetingTicket.m_imsMeeting.m_ulPeople);

                        intent.putExtra("meeting_name", m_imsMeetingTicket.m_imsMeeting.m_szName);
                        intent.putExtra("ticket_price", m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice);
                        intent.putExtra("ticket_overtime", m_imsMeetingTicket.m_imsMeeting.m_ulTicketOverTime);

                        intent.putExtra("ticket_setting", m_imsMeetingTicket.m_imsMeeting.m_szTicketSetting);
                        // A major ticket ID of 0 makes this ticket's own ID the one sent as the
                        // major ID; otherwise its existing major ID is passed on.
                        if (m_imsMeetingTicket.m_ulMajorTicketID == 0) {
                            intent.putExtra("ticket_majorticketid", m_imsMeetingTicket.m_ulTicketID);
                        } else {
                            intent.putExtra("ticket_majorticketid", m_imsMeetingTicket.m_ulMajorTicketID);
                        }

                        jumpActivity(intent);
                        // This screen is finished after the jump, so going back from the form does
                        // not return to it.
                        finish();
                    }


                }
            }
        });

        m_layoutUnverifyInfor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // InitMeetingTicketDetil sets tag "1" only for status 2 when the end-time check is
                // false; statuses 0 and 1 and the ended block set "0", and tapping then does
                // nothing.
                if (m_layoutUnverifyInfor.getTag().equals("1")){
                    Intent intent = new Intent(MeetingSignOKActivity.this, MeetingEditActivity.class);
                    intent.putExtra("meetingticketid", m_imsMeetingTicket.base_Id);
                    // Started for a result so that onActivityResult can redraw the screen with the
                    // edited registration.
                    startActivityForResult(intent, TRANSLATE_NUMBER);
                    MeetingSignOKActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }

            }
        });

        m_layoutTacket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes by ticket status, not by the button tag: 1 opens the ticket detail, 0 and 2
                // show a waiting or a rejected toast, and any other value does nothing.
                if(m_imsMeetingTicket.m_ulTicketStatus == 1) {
                    Intent intent = new Intent(MeetingSignOKActivity.this, MeetingTicketDetailActivity.class);
                    intent.putExtra("meetingticketid", m_imsMeetingTicket.m_ulTicketID);
                    MeetingSignOKActivity.this.startActivity(intent);
                    MeetingSignOKActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }else if(m_imsMeetingTicket.m_ulTicketStatus == 0){
                    toast("还未审核通过，请等待...");
                }else if(m_imsMeetingTicket.m_ulTicketStatus == 2){
                    toast("审核未通过，请修改报名信息");
                }
            }
        });
    }

    /**
     * A ticket passed in the intent is drawn at once; without one, FetchTicket is called instead.
     */
    @Override
    protected void loadData() {
        if (null == m_imsMeetingTicket){
            FetchTicket();
        }else {
            InitMeetingTicketDetil();
            updateSuccessView();
        }


    }

    private void FetchTicket(){
    }

    /**
     * Fills every section from m_imsMeetingTicket. It runs from loadData and again after an edit,
     * so each call re-adds the extra-field rows and repeats the registration and the event post.
     */
    private void InitMeetingTicketDetil() {
        ImsMeetingTicket mode = null;
        // mode is null here, so the else branch runs: the ticket is added to the application's
        // m_IMCImpl, its meeting is flagged as changed, and the meeting is posted on the default
        // EventBus.
        if(null != mode) {
            m_imsMeetingTicket = mode;
        } else {
            m_application.m_IMCImpl.AddMeetingTicket(m_imsMeetingTicket);
            m_imsMeetingTicket.m_imsMeeting.m_bIsChange = true;
            EventBus.getDefault().post(m_imsMeetingTicket.m_imsMeeting);
        }
        m_textMeetingName.setText(m_imsMeetingTicket.m_imsMeeting.m_szName);
        // A null, empty or "0" price shows the free label.
        String szTicketPrice = null == m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice ? null : m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice.trim();
        // The price is trimmed first, so " 0 " counts as free while " 20 " shows as "20".
        if (null == szTicketPrice || szTicketPrice.equals("") || szTicketPrice.equals("0")){
            m_textTicketPrice.setText("免费");
        }else {
            m_textTicketPrice.setText(""+szTicketPrice);
        }
        // CMTool.getAllTime turns the stored time values into the text shown here and throughout
        // the timeline.
        m_textOverTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_imsMeeting.m_ulTicketOverTime));

        m_textName.setText(m_imsMeetingTicket.m_szTicketName);
        m_textEmail.setText(m_imsMeetingTicket.m_szEmail);
        m_textMobile.setText(m_imsMeetingTicket.m_szMobile);
        // m_szOther holds a JSON object of extra fields, and each key and value becomes one
        // "key：value" row. If parsing throws, the trace is printed and the rest of the screen
        // still fills, because the try covers only these rows.
        try {
            JSONObject json = new JSONObject(m_imsMeetingTicket.m_szOther);

            // 解析key
            Iterator<String> itera=json.keys();
            while(itera.hasNext()) {
                String key = itera.next();
                String value = json.getString(key);
                m_LayoutOther.addView(createView(key+"："+value));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        m_textSubmitTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulTicketAddTime));
        // Status drives the timeline: per the hint texts below, 0 is awaiting review, 1 is
        // approved and 2 is rejected.
        long ulStatus = m_imsMeetingTicket.m_ulTicketStatus;
        // Join button: when either time check holds, it is greyed with an ended label, and
        // meeting-ended takes priority over registration-closed; otherwise it is greyed only when
        // the meeting is full, and it keeps its layout default when not full.
        if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulTicketOverTime) || CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
            if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                m_btnJoin.setText("会议结束");
                m_imgJoin.setImageResource(R.mipmap.icon_signup_over);
                m_btnJoin.setTextColor(getResources().getColor(R.color.gray));
            }else {
                m_btnJoin.setText("报名结束");
                m_imgJoin.setImageResource(R.mipmap.icon_signup_over);
                m_btnJoin.setTextColor(getResources().getColor(R.color.gray));
            }
        } else {
            if (m_imsMeetingTicket.m_imsMeeting.m_ulQuota <= m_imsMeetingTicket.m_imsMeeting.m_ulPeople){
                m_btnJoin.setText("报名已满");
                m_imgJoin.setImageResource(R.mipmap.icon_signup_full);
                m_btnJoin.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        // Awaiting review: the check step stays unchecked with no time, the edit arrow is hidden,
        // and the ticket button is greyed.
        if (ulStatus == 0) {
            m_textHint.setText("恭喜您，申请已提交，请等待审核！");

            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textVerifyInfor.setText("未审核");
            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyTime.setText("");
            m_imageUnverify.setVisibility(View.GONE);

            m_btnTicket.setTag("0");
            m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
            m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);

            m_layoutUnverifyInfor.setTag("0");
        } else if (ulStatus == 1) {
            m_textHint.setText("恭喜您，已经审核通过，请持票券准时参加会议！");


            m_imageCheck.setImageResource(R.mipmap.image_check);
            m_textVerifyInfor.setText("审核通过");
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.black));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulTicketVerifyTime));

            m_layoutUnverifyInfor.setTag("0");

            m_btnTicket.setTag("1");
            m_btnTicket.setTextColor(getResources().getColor(R.color.red));
            m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);

            // With status 1 and m_ulSignin 1, the sign-in step is marked with its time; if the
            // end-time check also holds, the complete step is marked with the meeting's end time.
            if (m_imsMeetingTicket.m_ulSignin == 1) {

                m_imageSignIn.setImageResource(R.mipmap.image_check);
                m_textSignIn.setText("签到");
                m_textSignIn.setTextColor(getResources().getColor(R.color.black));
                m_textSignInTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulSigninTime));
                m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));

                if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
                    m_textHint.setText("恭喜您，会议已经完成！");


                    m_textComplete.setText("完成");
                    m_textComplete.setTextColor(getResources().getColor(R.color.black));
                    m_imageCheckComplete.setImageResource(R.mipmap.image_check);
                    m_textCompleteTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime));
                }
            }
        } else if (ulStatus == 2) {
            // Rejected: the check step shows the reject icon and the verify time, and the visible
            // edit arrow plus tag "1" let the click handler open the edit screen.
            m_textHint.setText("您好，审核未通过，请核实并修改参报名信息！");

            m_imageCheck.setImageResource(R.mipmap.image_check_reject);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.red));
            m_textVerifyInfor.setText("审核未通过，请点击修改");
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.meeting_red_line));
            m_textVerifyTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulTicketVerifyTime));

            m_imageUnverify.setVisibility(View.VISIBLE);
            m_layoutUnverifyInfor.setTag("1");

            m_btnTicket.setTag("0");
            m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
            m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);




        }

        // Runs after the status branches so that, when the end-time check holds, it overrides
        // them: all four steps are greyed, the edit tag is cleared, and the hint and ticket button
        // follow status alone. Verify and sign-in times are rewritten only when nonzero, so an
        // unset time keeps what the status branch wrote.
        if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
            m_imageSubmit.setImageResource(R.mipmap.image_uncheck);
            m_textSubmitTimeLine.setBackgroundColor(getResources().getColor(R.color.gray));
            m_textSubmit.setTextColor(getResources().getColor(R.color.tvc9));

            m_imageCheck.setImageResource(R.mipmap.image_uncheck);
            m_textVerifyInfor.setTextColor(getResources().getColor(R.color.tvc9));
            m_textLineCheck.setBackgroundColor(getResources().getColor(R.color.gray));
            if (m_imsMeetingTicket.m_ulTicketVerifyTime != 0){
                m_textVerifyTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulTicketVerifyTime));
            }


            m_imageSignIn.setImageResource(R.mipmap.image_uncheck);
            m_textLineSignIn.setBackgroundColor(getResources().getColor(R.color.gray));
            m_textSignIn.setTextColor(getResources().getColor(R.color.tvc9));
            if (m_imsMeetingTicket.m_ulSigninTime != 0){
                m_textSignInTime.setText(CMTool.getAllTime(m_imsMeetingTicket.m_ulSigninTime));
            }

            m_imageCheckComplete.setImageResource(R.mipmap.image_uncheck);
            m_textComplete.setTextColor(getResources().getColor(R.color.tvc9));

            m_layoutUnverifyInfor.setTag("0");

            // After the end, only an approved ticket keeps an active ticket button; status 0, 2 or
            // any other value gets the expired hint.
            if (ulStatus == 1){
                m_textHint.setText("恭喜您，会议已经完成！");

                m_btnTicket.setTag("1");
                m_btnTicket.setTextColor(getResources().getColor(R.color.red));
                m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);

            }else {
                m_textHint.setText("您好，票券已过期！");
                m_btnTicket.setTag("0");
                m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
                m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);
            }
        }
    }

    /**
     * Inflates one extra-field row from view_meeting_other with no parent and sets its text; the
     * caller adds the row to m_LayoutOther.
     */
    private View createView(String txt) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_meeting_other,
                null);
        TextView text_other = (TextView) view.findViewById(R.id.text_other);
        text_other.setText(txt);
        return view;
    }

    /**
     * A non-OK result, or an OK result without data, leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if(null != data) {
                // The rows are cleared before rebuilding so the edited fields replace the old ones
                // instead of being appended. The edit screen returns the updated ticket under
                // "meetingticket"; its name, contacts, extra fields and status are copied onto the
                // ticket shown here before it is redrawn.
                m_LayoutOther.removeAllViews();
                m_ulMeetingTicketID = data.getLongExtra("meetingticketid", 0);
                ImsMeetingTicket edited = data.getParcelableExtra("meetingticket");
                m_imsMeetingTicket.m_szTicketName = edited.base_Name;
                m_imsMeetingTicket.m_szMobile = edited.mobile;
                m_imsMeetingTicket.m_szEmail = edited.email;
                m_imsMeetingTicket.m_szOther = edited.other;
                m_imsMeetingTicket.m_ulTicketStatus = edited.audit_Status;
                // Redraws from the updated ticket; the new status decides whether the edit arrow
                // and tag stay active.
                InitMeetingTicketDetil();
                return;
            }
        }else {
            return;
        }
    }




}
