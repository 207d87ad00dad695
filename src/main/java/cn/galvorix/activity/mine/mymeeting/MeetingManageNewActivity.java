/*
 * Shows a management screen for one meeting handed in as the "meeting" parcelable extra, with its
 * banner, title, creation time and six attendance counters that each open a detail list. After the
 * views are bound, loading first fetches the meeting detail, copies its schedule and ticket
 * settings into the shared meeting object, and only then fetches the counters. Every screen it
 * starts for a result uses one request code, so returning from any of them re-fetches the
 * counters. The scan entry asks for the camera permission first and opens the scanner only once
 * the permission is actually held.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.homePage.meeting.MeetingSignUpActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MeetingViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * 功能描述：会议管理
 */

public class MeetingManageNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used by every startActivityForResult call here; onActivityResult matches only
     * this code to re-fetch the counters.
     */
    public static final int REQUEST_REFRESH = 100;
    private ImageView m_ivBander;

    private TextView m_tvTitle, m_tvCreateTime;

    private LinearLayout m_ll1, m_ll2,m_ll3,m_ll4,m_ll5,m_ll6;
    private LinearLayout m_lLSiteRegistration, m_lLManageSignIn, m_lLQRCode, m_lLEdit, m_LManage, m_lLScan;
    private TextView    m_tv1, m_tv2,m_tv3,m_tv4,m_tv5,m_tv6,m_tv55,m_tv66;

    private MyApplication m_application;
    /**
     * Meeting shared by every callback and click handler; it comes from the launching intent and
     * later gains days and ticketSetting from the detail fetch.
     */
    private ImsMeetingDetail m_imsMeeting;
    private boolean                    m_bPlace = true;


    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_manage_new;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Must be present in the launching intent: initViews dereferences this object right away
        // for its banner and name.
        m_imsMeeting = getIntent().getParcelableExtra("meeting");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("管理会议");

        ScrollView scrollView = (ScrollView) findViewById(R.id.meeting_manage_scrollview);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_trandparent);

        m_lLSiteRegistration = (LinearLayout) findViewById(R.id.ll_site_registration);
        m_lLManageSignIn = (LinearLayout) findViewById(R.id.ll_manage_sign_in);
        m_lLQRCode = (LinearLayout) findViewById(R.id.ll_qr_code);
        m_lLEdit = (LinearLayout) findViewById(R.id.ll_edit);
        m_LManage = (LinearLayout) findViewById(R.id.ll_manage);
        m_lLScan = (LinearLayout) findViewById(R.id.ll_scan);

        m_ll6 = (LinearLayout) findViewById(R.id.ll_6);
        m_tv6 = (TextView) findViewById(R.id.tv_6);
        m_ll5 = (LinearLayout) findViewById(R.id.ll_5);
        m_tv5 = (TextView) findViewById(R.id.tv_5);
        m_ll4 = (LinearLayout) findViewById(R.id.ll_4);
        m_tv4 = (TextView) findViewById(R.id.tv_4);
        m_ll3 = (LinearLayout) findViewById(R.id.ll_3);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_ll2 = (LinearLayout) findViewById(R.id.ll_2);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_ll1 = (LinearLayout) findViewById(R.id.ll_1);
        m_tv1 = (TextView) findViewById(R.id.tv_1);

        m_tv55= (TextView) findViewById(R.id.tv_5_5);
        m_tv66= (TextView) findViewById(R.id.tv_6_6);


        LinearLayout stageLinearLayout = (LinearLayout) findViewById(R.id.layout_comment_content);

        RelativeLayout re_sta = (RelativeLayout) findViewById(R.id.tv_staff_manage);

        m_tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_ivBander = (ImageView) findViewById(R.id.iv_bander);

        // The placeholder image is set before the loader call, and the view is tagged with the
        // banner string before the loader receives it.
        m_ivBander.setImageResource(R.mipmap.image_load);
        String szBanner = m_imsMeeting.banner;
        m_ivBander.setTag(szBanner);
        ImageLoaderUtil.defaultImage(m_ivBander, szBanner);

        m_tvTitle.setText(m_imsMeeting.base_Name);
        // The getFormatedTimes value is divided by 1000 before getDayTime formats it; the sign-up
        // extra ticket_overtime is scaled the same way.
        m_tvCreateTime.setText(CMTool.getDayTime(CMTool.getFormatedTimes(m_imsMeeting.base_CreateTime) / 1000));


        // The six counter rows and the six action rows all go through onClick, which tells them
        // apart by view id.
        m_ll1.setOnClickListener(this);
        m_ll2.setOnClickListener(this);
        m_ll3.setOnClickListener(this);
        m_ll4.setOnClickListener(this);
        m_ll5.setOnClickListener(this);
        m_ll6.setOnClickListener(this);

        m_lLScan.setOnClickListener(this);
        m_LManage.setOnClickListener(this);
        m_lLEdit.setOnClickListener(this);
        m_lLQRCode.setOnClickListener(this);
        m_lLManageSignIn.setOnClickListener(this);
        m_lLSiteRegistration.setOnClickListener(this);
    }


    @Override
    protected void loadData() {
        // Only the detail request starts here; the counters are requested from the detail callback
        // so the rows can pass the fetched days and ticketSetting on.
        FetchMeeting();
    }

    /**
     * Fills the six counters from the statistics map and switches the two sign-in labels between
     * the meeting's end day and "today" wording; it runs after the detail fetch and after every
     * return from a REQUEST_REFRESH screen.
     */
    private void FetchNumber() {
        final String szMeetingId = m_imsMeeting.base_Id + "";

        Call<Object> call = UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical(szMeetingId);

        // Values are read as strings: each is concatenated onto an empty string and then parsed as
        // an int before being shown.
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Integer.parseInt("" + result.get("totalSigninCount"));
                int signupcount = Integer.parseInt("" + result.get("signupcount"));
                int invitationCount = Integer.parseInt("" + result.get("invitationCount"));
                int invitationUnSignupCount = Integer.parseInt("" + result.get("invitationUnSignupCount"));
                int checkcount = Integer.parseInt("" + result.get("checkcount"));
                int todaysignincount = Integer.parseInt("" + result.get("todaysignincount"));
                int todayunsignincount = Integer.parseInt("" + result.get("todayunsignincount"));
                // Only the exact string "1" counts as an ended meeting; any other value, including
                // a missing key rendered as "null", keeps the "today" labels.
                String meetingover = "" + result.get("meetingover");

                m_tv1.setText(invitationCount+"");
                m_tv2.setText(signupcount+"");
                m_tv3.setText(invitationUnSignupCount+"");
                m_tv4.setText(checkcount+"");
                m_tv5.setText(todaysignincount+"");
                m_tv6.setText(todayunsignincount+"");

                // For an ended meeting the label carries the end date formatted as month and day,
                // e.g. an endTime parsed from the English pattern becomes "<M>月<d>日签到"; if getTime
                // cannot parse it the label is just "签到".
                if(meetingover.equals("1")){
                    m_tv55.setText(getTime(m_imsMeeting.endTime) + "签到");
                    m_tv66.setText(getTime(m_imsMeeting.endTime) + "未签到");
                }else {
                    m_tv55.setText("今日签到");
                    m_tv66.setText("今日未签到");
                }

            }

            // On failure all six counters show "0", while the two labels keep whatever text they
            // had before.
            @Override
            public void onFailure(String errorMsg) {

                m_tv1.setText("0");
                m_tv2.setText("0");
                m_tv3.setText("0");
                m_tv4.setText("0");

                m_tv5.setText("0");
                m_tv6.setText("0");

            }
        });
    }

    /**
     * Parses s with the English pattern of abbreviated month, day, year and a 12-hour time with
     * AM/PM, then returns only the month and day with Chinese 月 and 日 suffixes; a ParseException
     * yields an empty string.
     */
    public String getTime(String s) {
        String             formatString = "MMM d, yyyy h:m:s a";
        // Locale.ENGLISH is fixed so the month abbreviation and AM/PM marker parse the same on any
        // device language.
        SimpleDateFormat   formatter    = new SimpleDateFormat(formatString, Locale.ENGLISH);
        Date                date         = null;
        String s1;
        try {
            date = formatter.parse(s);
            // This output pattern has no Locale argument, but it contains only numeric fields and
            // literal characters.
            SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日");
            s1 = sdf2.format(date);

        } catch (ParseException e) {
            s1 = "";
            e.printStackTrace();
        }
        return s1;
    }

    /**
     * Requests the full meeting detail with the session id; both outcomes call updateSuccessView,
     * but only a non-null success result triggers the counter fetch.
     */
    private void FetchMeeting() {
        IMeetingResource iMeetingResource = UtilHttpRequest.getIMeetingResources();
        final String     szMeetingId      = m_imsMeeting.base_Id;
        Call<ImsMeetingDetail> call = iMeetingResource.FetchMeetingDetail(szMeetingId, MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeetingDetail(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                ImsMeetingDetail ims = (ImsMeetingDetail) o;
                if (ims != null) {
                    // Only days and ticketSetting are copied; the other fields of m_imsMeeting
                    // stay as they came from the intent.
                    m_imsMeeting.days = ims.days;             //时间表
                    m_imsMeeting.ticketSetting = ims.ticketSetting;
                    // The counter fetch starts only after days and ticketSetting are set, so that
                    // the counter rows have both fields when they are tapped.
                    FetchNumber();
                    updateSuccessView();
                }
            }

            @Override
            public void onFailure(String errorMsg) {

                // On failure the counters are never requested here, so they keep their layout text
                // until a later refresh from onActivityResult.
                updateSuccessView();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // One intent is built per click and only the branch that matches the id gives it a target.
        Intent intent = new Intent();

        switch (v.getId()) {

            // Counter rows 1 to 6 all open MeetingStatisticsActivity with type set to the row
            // number and num set to that row's counter text.
            case R.id.ll_1:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 1);
                intent.putExtra("num", (StringUtils.getEditText(m_tv1)));
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            // Rows 2, 4, 5 and 6 also pass ticketSetting; rows 1 and 3 do not.
            case R.id.ll_2:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 2);
                intent.putExtra("num", (StringUtils.getEditText(m_tv2)));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.ll_3:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 3);
                intent.putExtra("num", (StringUtils.getEditText(m_tv3)));
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.ll_4:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 4);
                intent.putExtra("num", (StringUtils.getEditText(m_tv4)));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.ll_5:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 5);
                intent.putExtra("num", (StringUtils.getEditText(m_tv5)));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.ll_6:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 6);
                intent.putExtra("num", (StringUtils.getEditText(m_tv6)));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


            case R.id.ll_scan:
                scan();
                break;

            // The manage row reuses the statistics screen with type 7, and its num is taken from
            // the sixth counter's text.
            case R.id.ll_manage:
                intent.setClass(this, MeetingStatisticsActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                intent.putExtra("type", 7);
                intent.putExtra("num", (StringUtils.getEditText(m_tv6)));
                intent.putExtra("ticketSetting", m_imsMeeting.ticketSetting);
                intent.putExtra("startTime", m_imsMeeting.startTime);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


            // Opens the meeting detail screen with manage set to true; returning from it refreshes
            // the counters.
            case R.id.ll_edit:
                intent.setClass(this, MeetingDetailActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("manage", true);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


            case R.id.ll_qr_code:

                intent.setClass(this, MyMeetingScanCodeActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


            // The sign-in list is opened with placeid "-1", while the scanner started from scan()
            // gets "0".
            case R.id.ll_manage_sign_in:
                intent.setClass(this, MyMeetingSiginListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("placeid", "-1");
                startActivityForResult(intent, REQUEST_REFRESH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


            case R.id.ll_site_registration:

                // Registration is refused when the meeting is null, when the comparison against
                // the ticket deadline returns true, or when the quota is used up, e.g. quota 50
                // with 50 people or more.
                if (m_imsMeeting == null || (CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime))) || m_imsMeeting.quota <= m_imsMeeting.people) {
                    toast("已停止报名！");
                } else {
                    intent.setClass(this, MeetingSignUpActivity.class);
                    intent.putExtra("meetingid", m_imsMeeting.base_Id);
                    intent.putExtra("meeting_name", m_imsMeeting.base_Name);
                    intent.putExtra("quota", m_imsMeeting.quota);
                    intent.putExtra("people", m_imsMeeting.people);
                    intent.putExtra("ticket_price", m_imsMeeting.ticketPrice);
                    // The deadline is passed divided by 1000, the same scaling used for the
                    // creation time shown at the top.
                    intent.putExtra("ticket_overtime", CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000);
                    intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
                    // mark "continue" and ticket_majorticketid "1" are fixed strings sent on every
                    // registration launch from this screen.
                    intent.putExtra("mark", "continue");
                    intent.putExtra("ticket_majorticketid", "1");
                    startActivityForResult(intent, REQUEST_REFRESH);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }


                break;

            default:
                break;
        }
    }


    /**
     * The result code is not checked, so returning from any REQUEST_REFRESH screen, even after a
     * cancel, re-fetches the counters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REFRESH) {
            FetchNumber();
        }
    }

    /**
     * The scanner is started with plain startActivity, so returning from it does not refresh the
     * counters.
     */
    private void scan() {
        PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {

            // Both callbacks check CAMERA again and act only on that result: if it is held the
            // scanner opens, if it is permanently denied a settings dialog is shown, and otherwise
            // a toast is shown.
            @Override
            public void onSuccessful(List grantedPermissions) {
                if (AndPermission.hasPermission(MeetingManageNewActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent4 = new Intent(MeetingManageNewActivity.this, MyScanCodeActivity.class);
                    intent4.putExtra("meetingid", m_imsMeeting.base_Id);
                    intent4.putExtra("placeid", "0");
                    MeetingManageNewActivity.this.startActivity(intent4);
                    MeetingManageNewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageNewActivity.this, grantedPermissions)) {
                    AndPermission.defaultSettingDialog(MeetingManageNewActivity.this)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                            .setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }

            // Mirrors onSuccessful step for step, so the same three outcomes happen whichever
            // callback the permission helper calls.
            @Override
            public void onFailure(List deniedPermissions) {
                if (AndPermission.hasPermission(MeetingManageNewActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent4 = new Intent(MeetingManageNewActivity.this, MyScanCodeActivity.class);
                    intent4.putExtra("meetingid", m_imsMeeting.base_Id);
                    intent4.putExtra("placeid", "0");
                    MeetingManageNewActivity.this.startActivity(intent4);
                    MeetingManageNewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageNewActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(MeetingManageNewActivity.this)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                            .setPositiveButton("去设置").show();
                } else {
                    CMTool.toast("您拒绝了打开摄像头的权限");
                }
            }
        });
    }


}
