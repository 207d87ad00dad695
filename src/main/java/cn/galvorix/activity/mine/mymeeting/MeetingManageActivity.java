/*
 * Shows an organizer's management screen for one meeting handed in through the Intent: banner,
 * title and creation time, plus entries that open the detail, sign-up, sign-in, absentee, chart
 * and on-site registration screens. Each time the screen resumes it requests the meeting's venue
 * list and the meeting detail. The venue response rebuilds a column of inflated rows, one per
 * venue, or a single default main-venue row when the list comes back empty. Each venue row offers
 * a camera scan entry behind a runtime permission request and a button that lists that venue's
 * attendees. m_imsMeeting is shared by every handler and read at click time, so the days value
 * refreshed by the detail request reaches later screens.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.homePage.meeting.MeetingSignUpActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingDetail;
import cn.galvorix.model.MeetingPlaceEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Screen state lives in the fields below; every click handler and network callback reads
 * m_imsMeeting as it is at that moment rather than a copy taken when the handler was built.
 */
public class MeetingManageActivity extends BaseActivity {

    /**
     * Container for the venue rows; each venue response clears it before adding rows, so repeated
     * resumes do not stack duplicate rows.
     */
    private LinearLayout m_layoutCommentContent;
    /**
     * Meeting parcelled in by the caller under the key "meeting"; every handler reads its id from
     * here, and FetchMeeting overwrites its days field with the server value.
     */
    private ImsMeetingDetail m_imsMeeting;
    /**
     * Application object, used here only to supply the session id for the detail request.
     */
    private MyApplication m_application;
    private TextView m_textTitle;
    private TextView m_textCreatTime;
    private Button m_btnDetail;
    private ImageView m_imageBander;
    /**
     * Reset to true by FetchMeetingPlaceList, cleared by OnFetchMeetingPlace and by the empty-list
     * branch once the default row is added, so the fallback row is only added while no row has
     * been drawn since the last reset.
     */
    private boolean m_bPlace = true;  //是否显示默认主会场
    /**
     * Entry rows for staff management, sign-up list, sign-in list, absentee list and chart, each
     * wired to its own screen in initViews.
     */
    private RelativeLayout m_textStaffManage, m_textSignup, m_textSignin, m_textNoSignin, m_textChart;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_manage;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Read once with no null check after it, so the caller must put a parcelable
        // ImsMeetingDetail under "meeting"; initViews dereferences it straight away.
        m_imsMeeting = getIntent().getParcelableExtra("meeting");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("管理会议");
        // Turns on the right-hand title action and labels it for on-site registration.
        setShowRight1(true);
        setTvRight1("现场报名");
        //初始化控件
        m_imageBander = (ImageView)findViewById(R.id.image_bander);
        // A placeholder image is set first and the banner URL is kept as the view's tag before the
        // loader is asked to fetch it.
        m_imageBander.setImageResource(R.mipmap.image_load);
        String szBanner = m_imsMeeting.banner;
        m_imageBander.setTag(szBanner);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textCreatTime = (TextView) findViewById(R.id.text_create_time);

        // The creation time shown below passes through CMTool.getFormatedTimes, is divided by 1000
        // and only then goes to CMTool.getDayTime; action_Right1 scales the ticket deadline the
        // same way.
        ImageLoaderUtil.defaultImage(m_imageBander, szBanner);
        //会议标题 同会议详情里标题获取
        m_textTitle.setText(m_imsMeeting.base_Name);
        //会议创建时间
        m_textCreatTime.setText(CMTool.getDayTime(CMTool.getFormatedTimes(m_imsMeeting.base_CreateTime) / 1000));

        //会议详情页
        m_btnDetail = (Button) findViewById(R.id.btn_detail);
        m_btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //会议详情页面 需要MeetingId
                Intent intent = new Intent(MeetingManageActivity.this, MeetingDetailActivity.class);
                // The detail screen gets only the meeting id plus a manage flag set to true, not
                // the parcelled meeting itself.
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("manage", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_textStaffManage = (RelativeLayout) findViewById(R.id.tv_staff_manage);
        m_textSignup = (RelativeLayout) findViewById(R.id.rl_signup);
        m_textSignin = (RelativeLayout) findViewById(R.id.rl_signin);
        m_textNoSignin = (RelativeLayout) findViewById(R.id.rl_no_signin);
        m_textChart = (RelativeLayout) findViewById(R.id.rl_chart);

        //员工管理页面
        m_textStaffManage.setOnClickListener(new View.OnClickListener() {  //报名员工管理
            // Staff management and sign-up rows open the same list screen with identical extras:
            // the meeting id and the current days value, which FetchMeeting may have refreshed.
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MeetingSignListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //报名人员管理页面
        m_textSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MeetingManageActivity.this, MeetingSignListActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //签到人员管理页面
        m_textSignin.setOnClickListener(new View.OnClickListener() { //签到人员名单
            public void onClick(View v) {

                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("days", m_imsMeeting.days);
                // The sign-in list uses place id "-1", sent as a string like the server venue ids,
                // alongside the meeting id and days.
                intent.putExtra("placeid", "-1");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //未签到人员页面
        m_textNoSignin.setOnClickListener(new View.OnClickListener() { //未签到人员名单
            public void onClick(View v) {

                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("placeid", "-1");
                // Same member screen as the sign-in row, with noSignin set to true for absentees;
                // unlike the sign-in row it sends no days extra.
                intent.putExtra("noSignin", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //图表页面
        m_textChart.setOnClickListener(new View.OnClickListener() { //图表
            public void onClick(View v) {
                // The chart row opens MyMeetingScanCodeActivity with only the meeting id.
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingScanCodeActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        // Rows are added to this container later by the venue callbacks, not here.
        m_layoutCommentContent = (LinearLayout) findViewById(R.id.layout_comment_content);
    }

    /**
     * Left empty because both requests run from onResume instead, so they repeat each time the
     * screen returns to the foreground.
     */
    @Override
    protected void loadData() {
    }

    /**
     * EventBus subscriber; an ImsMeeting event with m_bIsChange set closes this screen, and events
     * without the flag are ignored.
     */
    @Subscribe
    public void onEventMainThread(ImsMeeting data) {
        if (data.m_bIsChange) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child screen rebuilds the venue rows and
        // refreshes days.
        FetchMeetingPlaceList();
        FetchMeeting();
    }


    @Override
    public void action_Right1(View view) {
        // Registration opens only when the meeting is present, CMTool.getCompareToTime returns
        // false for the ticket deadline, and quota is strictly above people; for example quota 100
        // with people 100 fails and shows the stop toast.
        if (m_imsMeeting != null &&
                !CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime)) &&
                m_imsMeeting.quota > m_imsMeeting.people) {
            Intent intent = new Intent(this, MeetingSignUpActivity.class);
            intent.putExtra("meetingid", m_imsMeeting.base_Id);
            intent.putExtra("meeting_name", m_imsMeeting.base_Name);
            intent.putExtra("quota", m_imsMeeting.quota);
            intent.putExtra("people", m_imsMeeting.people);
            intent.putExtra("ticket_price", m_imsMeeting.ticketPrice);
            // The deadline is sent after the same divide-by-1000 used for the creation time, not
            // as the raw value.
            intent.putExtra("ticket_overtime", CMTool.getFormatedTimes(m_imsMeeting.ticketOvertime) / 1000);
            intent.putExtra("ticket_setting", m_imsMeeting.ticketSetting);
            // mark "continue" and ticket_majorticketid "1" are fixed values sent on every launch
            // from this screen.
            intent.putExtra("mark", "continue");
            intent.putExtra("ticket_majorticketid", "1");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            toast("已停止报名！");
        }
    }

    private void FetchMeetingPlaceList() {
        // Reset before the request so an empty response can add the default row again after an
        // earlier non-empty load.
        m_bPlace = true;
        Call<List<MeetingPlaceEntity>> call = UtilHttpRequest.getIMeetingResources()
                .FechMeetingPlaceList(m_imsMeeting.base_Id);
        // The callback either draws one row per venue or falls through to onFailure.
        MeetingViewModel.FechMeetingPlaceList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                List<MeetingPlaceEntity> placeEntities = data;
                // An empty list is routed into this same callback's onFailure with "Empty", so the
                // empty case and a real failure share the clearing code; only an error containing
                // "Empty" produces the fallback row.
                if (placeEntities.size() == 0) {
                    onFailure("Empty");
                } else {
                    updateSuccessView();
                    // Clearing before the loop keeps the rows in the server's list order and drops
                    // rows from an earlier resume.
                    m_layoutCommentContent.removeAllViews();
                    for (int i = 0; i < placeEntities.size(); i++) {
                        OnFetchMeetingPlace(placeEntities.get(i));
                    }
                }
            }

            @Override
            public void onFailure(String err) {
                // Any failure clears the container; an error without "Empty" leaves it blank with
                // no rows at all.
                updateSuccessView();
                m_layoutCommentContent.removeAllViews();
                if (m_bPlace && err.contains("Empty")) {
                    m_bPlace = false;
                    // The fallback row uses the same venue layout, labelled with the fixed
                    // main-venue name below.
                    View view = LayoutInflater.from(MeetingManageActivity.this).inflate(R.layout.view_meeting_place_list, null);
                    TextView textMeetingPlace = (TextView) view.findViewById(R.id.text_meeting_place);
                    Button textComeList = (Button) view.findViewById(R.id.btn_digg_more);
                    Button imageTwoDimension = (Button) view.findViewById(R.id.btn_popicon);
                    //会议地点  名字
                    textMeetingPlace.setText("主会场");

                    imageTwoDimension.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionRequest.getPermissionUtil()
                                    .requestCam(MeetingManageActivity.this, new PermissionRequest.PermissionCallback() {
                                        @Override
                                        public void onSuccessful(List permissions) {
                                            //倍确定了权限
                                            if (AndPermission.hasPermission(MeetingManageActivity.this, "android.permission.CAMERA")) {
                                                Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                                                // The fallback venue scans with place id "0", while
                                                // its list button sends "-1".
                                                intent.putExtra("placeid", "0");
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                            } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, permissions)) {
                                                //倍禁止了权限
                                                AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                                        .setTitle("权限申请失败")
                                                        .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                                        .setPositiveButton("去设置")
                                                        .show();
                                            } else {
                                                CMTool.toast("您拒绝了打开摄像头的权限");
                                            }
                                        }

                                        @Override
                                        public void onFailure(List permissions) {
                                            //倍确定了权限
                                            if (AndPermission.hasPermission(MeetingManageActivity.this, "android.permission.CAMERA")) {
                                                Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                                                intent.putExtra("placeid", "0");
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                            } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, permissions)) {
                                                //倍禁止了权限
                                                AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                                        .setTitle("权限申请失败")
                                                        .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                                        .setPositiveButton("去设置")
                                                        .show();
                                            } else {
                                                CMTool.toast("您拒绝了打开摄像头的权限");
                                            }
                                        }
                                    });
                        }
                    });
                    textComeList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //遍历每个地点人员
                            Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSiginListActivity.class);
                            intent.putExtra("meetingid", m_imsMeeting.base_Id);
                            intent.putExtra("placeid", "-1");
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    // The fallback row is tagged 0, while server rows carry their
                    // MeetingPlaceEntity as the tag.
                    view.setTag(0);
                    m_layoutCommentContent.addView(view);
                }
            }
        });
    }

    private void FetchMeeting() {
        // The detail request needs the session id held by the application object.
        Call<ImsMeetingDetail> call = UtilHttpRequest.getIMeetingResources()
                .FetchMeetingDetail(m_imsMeeting.base_Id, m_application.m_szSessionId);
        MeetingViewModel.FetchMeetingDetail(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                ImsMeetingDetail data = (ImsMeetingDetail) object;
                if (data != null) {
                    // Only days is copied from the response; every other field of m_imsMeeting
                    // keeps its value from the Intent, and a null response changes nothing.
                    m_imsMeeting.days = data.days;
                    updateSuccessView();
                }
            }

            // Failure is silent, and the screen keeps whatever days value it already had.
            @Override
            public void onFailure(String err) {
            }
        });
    }


    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_MEETING_PLACE")) {
        }
    }

    /**
     * Inflates one row for a server venue and appends it; the success path calls it in list order
     * after the container has been cleared.
     */
    private void OnFetchMeetingPlace(MeetingPlaceEntity imsMeetingPlace) {
        // Marks that a real venue is shown, so the fallback branch will not add the default row
        // during this load.
        m_bPlace = false;
        final String ulPlaceID;
        final String szPlaceName;
        // Captured as final so the click handlers below send this row's own venue id, not a value
        // shared across rows.
        ulPlaceID = imsMeetingPlace.base_Id;
        View view = LayoutInflater.from(this).inflate(R.layout.view_meeting_place_list, null);
        TextView textMeetingPlace = (TextView) view.findViewById(R.id.text_meeting_place);
        Button textComeList = (Button) view.findViewById(R.id.btn_digg_more);
        Button imageTwoDimension = (Button) view.findViewById(R.id.btn_popicon);
        szPlaceName = imsMeetingPlace.name;
        //会议地点  名字
        textMeetingPlace.setText(szPlaceName);

        imageTwoDimension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequest.getPermissionUtil()
                        .requestCam(MeetingManageActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List permissions) {
                                //倍确定了权限
                                if (AndPermission.hasPermission(MeetingManageActivity.this, "android.permission.CAMERA")) {
                                    Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                    intent.putExtra("meetingid", m_imsMeeting.base_Id);
                                    intent.putExtra("placeid", ulPlaceID);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, permissions)) {
                                    //倍禁止了权限
                                    AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                            .setTitle("权限申请失败")
                                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                            .setPositiveButton("去设置")
                                            .show();
                                } else {
                                    CMTool.toast("您拒绝了打开摄像头的权限");
                                }
                            }

                            @Override
                            public void onFailure(List permissions) {
                                //倍确定了权限
                                if (AndPermission.hasPermission(MeetingManageActivity.this, "android.permission.CAMERA")) {
                                    Intent intent = new Intent(MeetingManageActivity.this, MyScanCodeActivity.class);
                                    intent.putExtra("meetingid", m_imsMeeting.base_Id);
                                    intent.putExtra("placeid", ulPlaceID);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                } else if (AndPermission.hasAlwaysDeniedPermission(MeetingManageActivity.this, permissions)) {
                                    //倍禁止了权限
                                    AndPermission.defaultSettingDialog(MeetingManageActivity.this)
                                            .setTitle("权限申请失败")
                                            .setMessage("您拒绝了开启摄像头的权限,请开启摄像头权限!")
                                            .setPositiveButton("去设置")
                                            .show();
                                } else {
                                    CMTool.toast("您拒绝了打开摄像头的权限");
                                }
                            }
                        });
            }
        });
        // Lists this venue's members by passing its id as placeid, with no days extra.
        textComeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //遍历每个地点人员
                Intent intent = new Intent(MeetingManageActivity.this, MyMeetingSigninMemberActivity.class);
                intent.putExtra("meetingid", m_imsMeeting.base_Id);
                intent.putExtra("placeid", ulPlaceID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // The tag holds the whole entity, whereas the fallback row is tagged 0.
        view.setTag(imsMeetingPlace);
        m_layoutCommentContent.addView(view);
    }
}
