/*
 * Sends a titled notice to members picked on an earlier screen. initVariables turns the "member"
 * JSON into a "|"-joined id string for the request and a "、"-joined name string for display.
 * initViews shows the names and prefills the title and text from the extras. The post button runs
 * validate, then sendNotice, which blocks input with a progress dialog and sends the title, text,
 * ids, sender id and session. On "ok", a confirmation dialog closes the stored
 * SelectMemberActivity instance along with this screen.
 */
package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;
import retrofit2.Call;

/**
 * 发送通知: the members chosen in SelectMemberActivity (extra "member", a JSON array of
 * {userid, username}) get a notice with a title and a text; "msgtitle", "msgintro" and "url"
 * prefill it when a shared item is sent. On success the member selection closes as well.
 */
public class SendNoticeActivity extends BaseActivity {
    private MyApplication m_application;
    private EditText m_textNoticeTitle;
    private EditText m_textNoticeContext;
    private TextView m_textMember;
    private LinearLayout m_layoutPost;
    /**
     * A new dialog is created for each send and dismissed in both callbacks.
     */
    private ProgressDialog m_progressDialog;
    /** Recipient ids joined with "|". */
    private String m_szMemberID = "";
    /**
     * Member names joined with "、", shown as the recipient label.
     */
    private String m_szMemberName = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        try {
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("member"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject person = jsonArray.getJSONObject(i);
                // The separator goes before every element but the first, so ids 3 and 5 give
                // "3|5". A member without "userid" contributes 0 through optLong.
                m_szMemberID += (i == 0 ? "" : "|") + person.optLong("userid");
                m_szMemberName += (i == 0 ? "" : "、") + person.optString("username");
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("发送通知");
        m_textMember = (TextView) findViewById(R.id.text_member);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_textMember.setText(m_szMemberName);
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
        }
        String szIntro = getIntent().getStringExtra("msgintro");
        String szUrl = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(szUrl)) {
            // The URL goes on its own line after the intro, or stands alone when there is no
            // intro.
            szIntro = (szIntro == null ? "" : szIntro + "\n") + szUrl;
        }
        // When neither an intro nor a URL was passed, the text field keeps its layout default.
        if (szIntro != null) {
            m_textNoticeContext.setText(szIntro);
        }
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    sendNotice();
                }
            }
        });
    }

    private boolean validate() {
        // Checks run in order, and only the first failure is reported.
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择成员");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写通知标题");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写通知内容");
            return false;
        }
        return true;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void sendNotice() {
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        // Disabled together with the non-cancelable dialog so a second tap cannot send the notice
        // twice; both callbacks re-enable it.
        m_layoutPost.setEnabled(false);
        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
        Call<Object> call = iToDoResource.sendnotice(StringUtils.getEditText(m_textNoticeTitle),
                StringUtils.getEditText(m_textNoticeContext), m_szMemberID,
                "" + m_application.GetLocalUserID(), MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                if ("ok".equalsIgnoreCase(map.get("ret"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeActivity.this);
                    builder.setMessage("您已成功发送通知");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishes the member-selection screen through its static reference,
                            // then clears it so it is not finished twice.
                            if (SelectMemberActivity.m_instance != null) {
                                SelectMemberActivity.m_instance.finish();
                                SelectMemberActivity.m_instance = null;
                            }
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    // Not cancelable, so the confirm button, which closes both screens, is the
                    // only way out.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } else if ("Error".equals(map.get("ret")) && "Auth Error".equals(map.get("error"))) {
                    toast("请重新登录");
                } else {
                    toast("提交失败");
                }
            }

            @Override
            public void onFailure(String error) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                // A network failure restores the button, so the user can retry with the same text.
                toast("网络请求异常，请稍后重试！");
            }
        });
    }
}
