/*
 * Lets the user type a ticket number to sign in to an activity at a given place, or switch to
 * camera scanning instead. The meeting and place ids arrive as string extras and are passed on to
 * whichever screen comes next. A typed code goes to the server through FetchSigninMeetingTicket. A
 * valid ticket is forwarded with its details to MeetingCodeSignActivity, and this screen then
 * finishes. The right title button asks for camera permission and, once it is granted, replaces
 * this screen with MyScanCodeActivity.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.camera.CameraManager;
import cn.galvorix.viewModel.MeetingViewModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import retrofit2.Call;

public class MyInputCodeActivity extends BaseActivity {
    private Button m_btnScan;
    private EditText m_editText;
    private String m_ulPlaceID;//场地id
    private String m_ulMeetingID;//会议id
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket_sign;
    }

    @Override
    protected void initVariables() {

        CameraManager.init(getApplication());
        m_application = (MyApplication) getApplication();
        // Both ids are read as strings. If an extra is missing, getStringExtra gives null, and
        // that null is sent on to the server and to the next screen.
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnScan = (Button) findViewById(R.id.button_scan);
        m_editText = (EditText) findViewById(R.id.text_ticket_no);
        setTitle("输入票号");
        setTvRight1("扫一扫");
        setShowRight1(true);
        m_btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces counts as empty, and no
                // request is sent for it.
                String szCode = m_editText.getText().toString().trim();
                if (szCode.equals("")) {
                    toast("票号不能为空");
                } else {
                    FetchSigninMeetingTicket(szCode, m_ulPlaceID, m_ulMeetingID);
                }
            }
        });

    }

    @Override
    public void action_Right1(View v) {
        // Both callbacks below run the same checks, so the outcome depends on whether the app
        // actually holds camera permission, not on which callback was called.
        PermissionRequest.getPermissionUtil().requestCam(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List permissions) {
                // With permission, the scan screen opens with the same ids and this screen is
                // finished, so pressing back does not return here.
                if (AndPermission.hasPermission(MyInputCodeActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MyInputCodeActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("meetingid", m_ulMeetingID);
                    intent.putExtra("placeid", m_ulPlaceID);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MyInputCodeActivity.this, permissions)) {
                    // When the user has chosen never to be asked again, the default dialog that
                    // leads to the app's settings is shown; otherwise a plain toast reports the
                    // refusal.
                    AndPermission.defaultSettingDialog(MyInputCodeActivity.this)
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
                if (AndPermission.hasPermission(MyInputCodeActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MyInputCodeActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("meetingid", m_ulMeetingID);
                    intent.putExtra("placeid", m_ulPlaceID);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                } else if (AndPermission.hasAlwaysDeniedPermission(MyInputCodeActivity.this, permissions)) {
                    AndPermission.defaultSettingDialog(MyInputCodeActivity.this)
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

    @Override
    protected void loadData() {
        // Nothing is fetched when the screen opens; it shows its content straight away.
        updateSuccessView();
    }

    private void FetchSigninMeetingTicket(String code, String ulPlaceID, String ulMeetingID) {
        String szSSID = MyApplication.m_szSessionId;
        // Sends the session id, the code, and the place and meeting ids in one sign-in request.
        Call<ImsMeetingTicket> call = UtilHttpRequest.getIMeetingResources().GetSigninMeetingTicket(szSSID, code, ulPlaceID, ulMeetingID);
        MeetingViewModel.GetSigninMeetingTicket(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket model = (ImsMeetingTicket) obj;
                // A ret of "Error" means the server rejected the input; any other ret, or an empty
                // one, is treated as a valid ticket.
                if (!StringUtils.isEmpty(model.ret) && model.ret.equals("Error")) {
                    toast("签到失败，输入信息有误！");
                } else {
                    FetchMeetingTicket(model);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failure messages are matched by substring in this order, and the first match
                // chooses the toast; a message that matches none of them shows nothing.
                if (msg.contains("creator_error")) {
                    toast("无法验证该活动门票！");
                } else if (msg.contains("time_error")) {
                    toast("该活动门票已过期！");
                } else if (msg.contains("Error")) {
                    toast("签到失败！");
                }
            }
        });
    }

    /**
     * 带着门票信息跳转到签到页
     */
    private void FetchMeetingTicket(ImsMeetingTicket imsMeetingticket) {
        Intent intent = new Intent(MyInputCodeActivity.this, MeetingCodeSignActivity.class);
        intent.putExtra("name", imsMeetingticket.base_Name);
        intent.putExtra("mobile", imsMeetingticket.mobile);
        intent.putExtra("email", imsMeetingticket.email);
        intent.putExtra("other", imsMeetingticket.other);
        intent.putExtra("ticketid", imsMeetingticket.base_Id);
        intent.putExtra("addtime", imsMeetingticket.base_CreateTime);

        // This screen's own meeting and place ids are passed on alongside the ticket fields.
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        // The transition is set right after startActivity, and then this screen finishes so the
        // sign page takes its place.
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
        finish();
    }
}
