package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SendNoticeServerOrgDetailActivity extends BaseActivity {

    private MyApplication m_application;
    private EditText m_textNoticeTitle;
    private EditText m_textNoticeContext;
    private TextView m_textTitleHint;
    private TextView m_textContextHint;
    private TextView m_textNameHint;
    private EditText m_textName;
    private TextView m_textPhoneHint;
    private EditText m_textPhone;
    private LinearLayout m_layoutPost;
    private LinearLayout m_layoutContact;
    private ImageView m_imgPost;
    private TextView m_textPost;
    private TextView m_textMember;
    private LinearLayout m_layoutFoot;
    /**
     * Raw JSON array text from the "member" extra; it is parsed only in send mode.
     */
    private String m_szMember = "";
    private String m_szUrl = "";
    private JSONArray m_jsonArray;
    /**
     * Pipe-joined user ids built in initViews and sent by Sendmsg; the local user's id is placed
     * first.
     */
    private String m_szMemberID = "";
    private String m_szMemberName = "";
    private int m_nMemberCount = 0;
    private TextView m_textCount;
    private LinearLayout m_layoutCount;
    /**
     * True for send mode and false for viewing a received consultation; it also decides the title,
     * the post button's action and what loadData hides.
     */
    private boolean isPost;
    /**
     * Received consultation shown in view mode; its data field holds the name and phone separated
     * by a comma.
     */
    private ToDoModel m_model;

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org_detail;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_szMember = getIntent().getStringExtra("member");
        m_model = getIntent().getParcelableExtra("model");
        isPost = getIntent().getBooleanExtra("isPost", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textMember = (TextView) findViewById(R.id.text_member);
        m_textTitleHint = (TextView) findViewById(R.id.text_title_hint);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textContextHint = (TextView) findViewById(R.id.text_context_hint);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_textNameHint = (TextView) findViewById(R.id.text_name_hint);
        m_textName = (EditText) findViewById(R.id.text_name);
        m_textPhoneHint = (TextView) findViewById(R.id.text_phone_hint);
        m_textPhone = (EditText) findViewById(R.id.text_phone);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        m_layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_imgPost = (ImageView) findViewById(R.id.img_post);
        m_textPost = (TextView) findViewById(R.id.text_post);

        if (isPost) {
            setTitle("一键咨询");
        } else {
            setTitle("用户咨询");
        }

        if (isPost) {
            try {
                // Each entry needs userid and username. The local user's entry is prepended, other
                // entries are appended, and then the trailing separator is cut. For example, a (id
                // 3) followed by b (id 8, the local user) give ids "3|", then "8|3|", then "8|3",
                // and names "a, ", then "b,a, ", then "b,a".
                m_jsonArray = new JSONArray(m_szMember);
                for (int i = 0; i < m_jsonArray.length(); i++) {
                    JSONObject jsonObject = m_jsonArray.getJSONObject(i);
                    if (jsonObject.getLong("userid") == m_application.GetLocalUserID()) {
                        m_szMemberID = jsonObject.getLong("userid") + "|" + m_szMemberID;
                        m_szMemberName = jsonObject.getString("username") + "," + m_szMemberName;
                    } else {
                        m_szMemberID += jsonObject.getLong("userid") + "|";
                        m_szMemberName += jsonObject.getString("username") + ", ";
                    }
                }
                m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
                m_szMemberName = m_szMemberName.substring(0, m_szMemberName.lastIndexOf(","));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (getIntent().getStringExtra("msgtitle") != null) {
                m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
                m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
                m_szUrl = getIntent().getStringExtra("url");
            }

            // The count shown is the number of array entries, including the local user's own.
            m_nMemberCount = m_jsonArray.length();
            m_textCount.setText("您将发消息给" + m_jsonArray.length() + "个服务机构");
            m_textMember.setText(m_szMemberName);
        }

        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Past 127 characters the field keeps the gesture from its ancestors until
                // ACTION_UP so it can scroll its own text; returning false keeps normal EditText
                // handling.
                if (m_textNoticeContext.getText().length() > 127) {
                    if (v.getId() == R.id.text_notice_context) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }

                return false;
            }
        });

        m_layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否登录
                if (!((MyApplication) getApplication()).IsLogin()) {
                    Intent intent = new Intent(SendNoticeServerOrgDetailActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                } else {
                    // Logged-in users open contact with the sender through m_model.fromuid;
                    // loadData shows this button only in view mode, where the model extra is read.
                    CMTool.jumpContact(SendNoticeServerOrgDetailActivity.this, m_model.fromuid);
                }
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button sends in send mode and dials in view mode.
                if (isPost) {
                    post();
                } else {
                    try {
                        // The phone is the second comma-separated part of data, so "n,555" dials
                        // 555, and data without a comma does nothing. Exceptions such as null data
                        // or a missing second part are caught and ignored. ACTION_DIAL opens the
                        // dialer with the number filled in and does not place the call.
                        String data = m_model.data;
                        if (data.contains(",")) {
                            String szPhone = data.split(",")[1];
                            if (!StringUtils.isEmpty(szPhone)) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szPhone));
                                jumpActivity(intent);
                            } else {
                                CMTool.toast("该用户未留电话");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Locks all four fields and fills them from the model. Name and phone come from splitting data
     * at commas, so "n,555" gives name n and phone 555, while data without a comma leaves both
     * empty.
     */
    private void setData() {
        if (m_model != null) {
            m_textNoticeTitle.setEnabled(false);
            m_textNoticeContext.setEnabled(false);
            m_textName.setEnabled(false);
            m_textPhone.setEnabled(false);

            m_textNoticeTitle.setText(m_model.title);
            m_textNoticeContext.setText(m_model.message);

            try {
                String data = m_model.data;
                if (data.contains(",")) {
                    String szName = data.split(",")[0];
                    String szPhone = data.split(",")[1];

                    m_textName.setText(szName);
                    m_textPhone.setText(szPhone);
                }
            } catch (Exception e) {
            }
        }
    }


    private void post() {
        if (validate()) {
            Sendmsg();
        }
    }

    /**
     * 验证申请资料
     * <p>
     * return  是否验证成功
     */
    private boolean validate() {
        // The same checks run in the same order as for the list screen, minus the organization
        // check, since the recipients were fixed when initViews parsed the member array.
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写消息标题");
            return false;
        } else if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写消息内容");
            return false;
        } else if (StringUtils.isEmpty(m_textName)) {
            toast("请填写姓名");
            return false;
        } else if (StringUtils.isEmpty(m_textPhone)) {
            toast("请填写手机号");
            return false;
        } else if (!CMTool.getIsMobile(StringUtils.getEditText(m_textPhone))) {
            toast("请填写正确格式手机号");
            return false;
        }
        return true;
    }

    /**
     * 初始化内容
     */
    @Override
    protected void loadData() {
        // Both modes show the content. Send mode hides the contact button, while view mode hides
        // the count row, swaps the post button to a call icon and label, and loads the model into
        // the form.
        if (isPost) {
            updateSuccessView();
            m_layoutContact.setVisibility(View.GONE);
        } else {
            updateSuccessView();
            m_layoutCount.setVisibility(View.GONE);
            m_layoutContact.setVisibility(View.VISIBLE);
            m_imgPost.setImageResource(R.mipmap.icon_call);
            m_textPost.setText("打电话");

            setData();
        }
    }

    /**
     * 发送消息给服务机构
     */
    private void Sendmsg() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Builds the request from the session id, the ids parsed in initViews and the form text;
        // unlike the list screen, success posts no EventBus event.
        Call<Object> call = iServerResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext),
                StringUtils.getEditText(m_textPhone), StringUtils.getEditText(m_textName));
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A ret of ok in any letter case shows a dialog whose confirm finishes with a
                // slide transition. Only an exact "Error" with "Auth Error" asks the user to log
                // in again, and any other reply gets a generic failure toast.
                if (map.get("ret").equalsIgnoreCase("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeServerOrgDetailActivity.this);
                    builder.setMessage("您已成功发送消息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    builder.create();
                    builder.show();
                } else if (map.get("ret").equals("Error") && map.get("error").equals("Auth Error")) {
                    toast("请重新登录");
                } else {
                    toast("提交失败");
                }
            }

            @Override
            public void onFailure(String string) {
                // A failure reported by FetchMap only shows a toast, and the form is left as typed
                // so it can be sent again.
                toast("网络请求异常，请稍后重试！");
            }
        });
    }
}
