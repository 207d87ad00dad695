/*
 * Collects a user's mobile number, email and WeChat ID, checks the first two, and submits them as
 * one profile update together with position, name, company, type and address values passed in the
 * launching intent. The click handler validates the fields, gathers the intent extras with missing
 * ones turned into empty strings, then calls UpdateUserInfo. Its success callback closes the
 * screen and posts an EventBaseModel("ok") on the default EventBus. The isWelcome extra, read once
 * in initVariables, decides whether success also opens MainActivity or just returns to the
 * previous screen.
 */
package cn.galvorix.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.main.MainActivity;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class PersonalInfosActivity extends BaseActivity {

    private Button m_btnDown;

    private EditText m_editEmail;

    private EditText m_editMobile;

    private EditText m_editWeChat;

    /**
     * True when launched from the post-login welcome flow; set from the isWelcome extra, and false
     * if that extra is absent.
     */
    private boolean m_bisWelcome;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_infos;
    }

    @Override
    protected void initVariables() {
        m_bisWelcome = getIntent().getBooleanExtra("isWelcome", false);
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("联系方式");
        m_btnDown = (Button) findViewById(R.id.button_next);
        m_editEmail = (EditText) findViewById(R.id.edit_email);
        m_editMobile = (EditText) findViewById(R.id.edit_mobile);
        m_editWeChat = (EditText) findViewById(R.id.edit_webchat);

        // 服务器下来的回填值
        m_editEmail.setText(m_application.GetLocalUserInfo().m_szEmail);
        // Only email and mobile are prefilled from the locally stored user info; the WeChat field
        // is not.
        m_editMobile.setText(m_application.GetLocalUserInfo().m_szMobile);

        m_btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 电话不能为空
                if (m_editMobile.getText().toString().length() == 0) {
                    toast("手机号码不能为空!");
                    return;
                } else if (!CMTool.getIsMobile(m_editMobile.getText().toString())) {
                    toast("请填写正确的手机号!");
                    return;
                }
                // 邮箱不能为空且格式正确
                if (m_editEmail.getText().toString().length() == 0) {
                    toast("邮箱不能为空!");
                    return;
                } else if (!CMTool.getIsEmail(m_editEmail.getText().toString())) {
                    toast("邮箱格式有误，请填写正确的邮箱！");
                    return;
                }

                // 获取数值
                String szPosition = "";
                String szCompany = "";
                String szDepartment = "";
                String szAddress = "";
                String szTrueName = "";

                // The remaining profile fields come from the launching intent, not from this
                // screen; a missing extra becomes an empty string, so the request never receives
                // null for these five values.
                Intent intent = getIntent();

                if (intent.getStringExtra("position") == null) {
                    szPosition = "";
                } else {
                    szPosition = intent.getStringExtra("position");
                }
                if (intent.getStringExtra("name") == null) {
                    szTrueName = "";
                } else {
                    szTrueName = intent.getStringExtra("name");
                }
                if (intent.getStringExtra("company") == null) {
                    szCompany = "";
                } else {
                    szCompany = intent.getStringExtra("company");
                }
                // The extra named type is what is sent as the department.
                if (intent.getStringExtra("type") == null) {
                    szDepartment = "";
                } else {
                    szDepartment = intent.getStringExtra("type");
                }
                if (intent.getStringExtra("address") == null) {
                    szAddress = "";
                } else {
                    szAddress = intent.getStringExtra("address");
                }

                UpdateUserInfo(szPosition, szCompany, szDepartment, szAddress, szTrueName);
            }
        });
    }

    private void UpdateUserInfo(String position, String company, String department, String address, String name) {
        // Arguments go in the order user ID, position, company, department, address, name, mobile,
        // email, WeChat; the WeChat text is sent unchecked and may be empty.
        Call<Object> objectCall = UtilHttpRequest.getIMeetingResources().UpdateUserInfo(m_application.GetLocalUserID(), position, company, department, address, name, m_editMobile.getText().toString(), m_editEmail.getText().toString(), m_editWeChat.getText().toString());
        UtilModel.FetchMap(this, objectCall, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");
                // Success is recognised only by the exact ret value Update Success; a missing ret
                // or any other text shows the server-error toast and keeps the screen open.
                if (ret != null && ret.equals("Update Success")) {
                    setResult(0);
                    // finish only schedules closing the activity, so the lines below still run
                    // from this callback.
                    finish();
                    //是否为登录引导的个人扩展信息页面，是则跳转到主页面进行刷新，否则不进行跳转，直接刷新主页面
                    if (m_bisWelcome) {
                        Intent intent = new Intent(PersonalInfosActivity.this, MainActivity.class);
                        // 0 means no pushnewid extra was given; only a nonzero ID is forwarded to
                        // MainActivity.
                        long nNewID = getIntent().getLongExtra("pushnewid", 0);
                        if (nNewID != 0) {
                            intent.putExtra("pushnewid", nNewID);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        // Both branches post the same event, so listeners receive it whether or
                        // not MainActivity is started.
                        EventBus.getDefault().post(new EventBaseModel("ok"));
                    } else {
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        EventBus.getDefault().post(new EventBaseModel("ok"));
                    }
                } else {
                    toast("服务器异常，请稍后重试！");
                }
            }

            @Override
            public void onFailure(String strError) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched remotely when the screen opens, so updateSuccessView is called
        // straight away.
        updateSuccessView();
    }
}
