/*
 * Lets the user write a consultation message and send it to the service organizations passed in
 * the intent's "list" extra. initVariables reads that list, and initViews fills the form and shows
 * the organizations through a selectable adapter. The adapter reports back through listener so the
 * count label follows the checked entries. The post button runs validate, which builds
 * m_szMemberID from the checked entries, and then Sendmsg sends it with the form text. On success
 * it broadcasts over EventBus and shows a dialog whose button closes the screen.
 */
package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.ServerListServerOrgSelAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.MyListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SendNoticeServerOrgActivity extends BaseActivity {

    private ServerListServerOrgSelAdapter m_adapter;
    private MyApplication m_application;
    private EditText m_textNoticeTitle;
    private EditText m_textNoticeContext;
    private EditText m_textName;
    private EditText m_textPhone;
    private LinearLayout m_layoutPost;
    private MyListView m_listView;
    private TextView m_textCount;
    /**
     * Pipe-joined idCreator values of the checked organizations; it is rebuilt from scratch on
     * every validate call and read by Sendmsg.
     */
    private String m_szMemberID = "";
    /**
     * Organizations from the intent; the adapter shows this same list, and each entry's isCheck
     * flag marks it for sending.
     */
    private ArrayList<ServerOrgEntity> m_listSel;

    /**
     * Callback handed to the adapter. Only code 0 is handled: it recounts the entries whose
     * isCheck is set and rewrites the count label, and other codes are ignored.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int code, Object data, int position) {
            switch (code) {
                case 0:
                    int count = 0;
                    for (int i = 0; i < m_listSel.size(); i++) {
                        if (m_listSel.get(i).isCheck) {
                            count++;
                        }
                    }
                    m_textCount.setText("您将咨询" + count + "个服务机构");
                    break;
            }
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Unchecked cast of the serialized extra; initViews calls size() on this list, so the
        // "list" extra must be present.
        m_listSel = (ArrayList<ServerOrgEntity>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_textName = (EditText) findViewById(R.id.text_name);
        m_textPhone = (EditText) findViewById(R.id.text_phone);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        setTitle("一键咨询");

        // Title and intro are prefilled only when a msgtitle extra exists; msgintro is read under
        // the same check.
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }

        // The initial count is the whole list size, checked or not; later updates from the
        // listener count only checked entries.
        m_textCount.setText("您将咨询" + m_listSel.size() + "个服务机构");

        m_adapter = new ServerListServerOrgSelAdapter(SendNoticeServerOrgActivity.this, m_listSel,
                R.layout.list_item_server_org_sel, listener);
        m_listView.setAdapter(m_adapter);

        // 解决ScrollView和EditText的滑动冲突
        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only text longer than 127 characters takes over scrolling. The field asks its
                // ancestors not to intercept the gesture until ACTION_UP, and returning false lets
                // the EditText still handle the touch itself.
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

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    /**
     * Sends only when validate passes; validate also builds m_szMemberID, so it must run before
     * Sendmsg.
     */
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
        // Checks run in order and stop at the first failure with its own toast: title, content,
        // name, phone present, phone format via CMTool.getIsMobile, then a non-empty list.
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
        } else if (StringUtils.isEmpty(m_listSel)) {
            toast("请选择服务机构");
            return false;
        } else {
            // Resets the ids, joins the checked ones with a trailing pipe, then strips the last
            // pipe. For example, checked ids 5 and 9 with 7 unchecked give "5|9|" and then "5|9".
            // If nothing is checked, the string stays empty and validation fails even though the
            // list is non-empty.
            m_szMemberID = "";
            for (int i = 0; i < m_listSel.size(); i++) {
                if (m_listSel.get(i).isCheck) {
                    m_szMemberID += m_listSel.get(i).idCreator + "|";
                }
            }
            if (StringUtils.isEmpty(m_szMemberID)) {
                toast("请选择服务机构");
                return false;
            } else {
                m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
            }
        }

        return true;
    }

    /**
     * 初始化内容
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 发送消息给选中的服务机构
     */
    private void Sendmsg() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Builds the request from the session id, the ids joined in validate and the current form
        // text.
        Call<Object> call = iServerResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext),
                StringUtils.getEditText(m_textPhone), StringUtils.getEditText(m_textName));
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A ret of ok in any letter case counts as success: other subscribers are told
                // through EventBusKey.SENDMSGSUCCESS before the dialog appears, and its confirm
                // button finishes with a slide transition. An exact "Error" with "Auth Error" asks
                // for a new login, and anything else gets a generic failure toast.
                if (map.get("ret").equalsIgnoreCase("ok")) {
                    EventBus.getDefault().post(EventBusKey.SENDMSGSUCCESS);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeServerOrgActivity.this);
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
                // A failure reported by FetchMap only shows a retry toast, and the form is left as
                // typed so it can be sent again.
                toast("网络请求异常，请稍后重试！");
            }
        });
    }
}
