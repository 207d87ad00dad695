/*
 * Lets the user compose a notice and send it to the companies passed in through the "list" intent
 * extra, with the title and content optionally prefilled from "msgtitle" and "msgintro". The
 * adapter shows the selected companies and reports removals back through the listener, which edits
 * the shared m_listSel and refreshes the count label. Tapping the post layout runs validate, which
 * builds the member ID string, and then Sendmsg, which submits that string with the title and
 * content and branches on the reply's "ret" value. An ImsCompanyEventList carrying the current
 * selection is posted on EventBus after a successful send (with the list emptied) and on cancel
 * when companies were removed, so subscribers can sync their own selection.
 */
package cn.galvorix.activity.homePage.org;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.OrgSendNoticeSelAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.model.ImsCompanyEventList;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.MyListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class OrgSendNoticeActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * Pipe-separated user IDs, rebuilt by validate on each post and read by Sendmsg, so Sendmsg
     * must only run after validate returns true.
     */
    private String m_szMemberID = "";

    private LinearLayout m_layoutPost;
    private EditText m_textNoticeTitle;
    private EditText m_textNoticeContext;
    private TextView m_textCount;
    /**
     * Shared with the adapter, so removals made in the listener change what the adapter shows once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ImsCompany> m_listSel;
    private OrgSendNoticeSelAdapter m_adapter;
    private MyListView m_listView;

    private ProgressDialog m_progressDialog;

    /**
     * Set when a company is removed here; onBtnCancel uses it to decide whether to broadcast the
     * edited selection.
     */
    private boolean m_isChange = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_send_notice;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // initViews reads this list's size right away, so the "list" extra is required.
        m_listSel = (ArrayList<ImsCompany>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        setTitle("发送通知");

        // The content field is filled only when a title extra is present.
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }
        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");
        m_adapter = new OrgSendNoticeSelAdapter(this, m_listSel, R.layout.list_item_org_notice_sel, listener);
        m_listView.setAdapter(m_adapter);

        // Once the content is longer than 127 characters, touching the field stops the parent from
        // intercepting touches so the field can scroll its own text, and ACTION_UP hands
        // interception back; returning false lets the EditText still handle the event normally.
        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (m_textNoticeContext
                        .getText().length() > 127) {
                    if (view.getId() == R.id.text_notice_context) {
                        view.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                        switch (motionEvent.getAction()
                                & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent()
                                        .requestDisallowInterceptTouchEvent(
                                                false);
                                break;
                        }
                    }
                }
                return false;
            }
        });
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        if (validate()) {
            Sendmsg();
        }
    }

    /**
     * 验证
     */
    private boolean validate() {
        // Checks run in order, and only the first failing check shows its message.
        if (StringUtils.isEmpty(m_listSel)) {
            toast("请选择企业");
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
        // Reset so that a second post attempt does not append to the IDs from the first attempt.
        m_szMemberID = "";
        for (int i = 0; i < m_listSel.size(); i++) {
            // For user IDs 12 and 34 this builds "12|34|", and the substring below trims the
            // trailing separator to give "12|34".
            m_szMemberID += m_listSel.get(i).m_ulUserID + "|";
        }
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择企业");
            return false;
        }
        m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
        return true;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 发送通知
     */
    private void Sendmsg() {
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        // Disabled so repeated taps cannot submit twice while the request is running; both
        // callbacks enable it again.
        m_layoutPost.setEnabled(false);

        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        Call<Object> call = iOrgResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle),
                StringUtils.getEditText(m_textNoticeContext));
        UtilModel.FetchMap(OrgSendNoticeActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Dismissing and re-enabling come before the branch, so every reply leaves the
                // screen usable.
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                if(map.get("ret").equalsIgnoreCase("ok")){
                    // The list is cleared before the event is posted, so subscribers receive an
                    // empty selection; the dialog's confirm button closes the screen.
                    m_listSel.clear();
                    EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrgSendNoticeActivity.this);
                    builder.setMessage("您已成功发送通知");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                        }
                    });
                    builder.create();
                    builder.show();
                }else if(map.get("ret").equals("Error")&&map.get("error").equals("Auth Error")){
                    toast("请重新登录");
                }else{
                    toast("提交失败");
                }
            }

            @Override
            public void onFailure(String error) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    private void setSendVis() {
        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");
    }

    /**
     * Callback from the adapter: id 0 only refreshes the count, id 4 removes the company at
     * position, and any other id is ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int id, Object data, int position) {
            switch (id) {
                case 0:
                    setSendVis();
                    break;
                case 4:
                    m_isChange = true;
                    m_listSel.remove(position);
                    m_adapter.notifyDataSetChanged();
                    setSendVis();
                    break;
            }
        }
    };
    @Override
    public void onBtnCancel() {
        // The flag is cleared before the edited list is broadcast, so the event is posted once per
        // change.
        if (m_isChange) {
            m_isChange = false;
            EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));
        }
        super.onBtnCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregisterEventBus();
    }
}
