package cn.galvorix.activity.toDo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class ToDoDetailActivity extends BaseActivity {
    /**
     * The item on display, taken from the "model" parcelable extra; initViews and loadData both
     * dereference it, so initVariables must have filled it before they run.
     */
    private ToDoModel m_model;
    /**
     * Comes from the "isServer" extra and defaults to false; when true, the server layout is shown
     * even for types other than 17.
     */
    private boolean m_bIsServer;
    private ImageView m_imageTodo;
    private TextView m_textToDoTitle;
    private TextView m_textContent;
    private ImageView m_imageConfirm;
    private TextView m_textConfirm;
    private LinearLayout m_layoutServer;
    private LinearLayout m_layoutChat;
    private LinearLayout m_layoutConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateSuccessView();
        m_imageTodo = ((ImageView) findViewById(R.id.image_to_do));
        m_textToDoTitle = ((TextView) findViewById(R.id.text_to_do_title));
        m_textContent = ((TextView) findViewById(R.id.text_content));
        m_imageConfirm = ((ImageView) findViewById(R.id.image_confirm));
        m_textConfirm = ((TextView) findViewById(R.id.text_confirm));
        m_layoutServer = ((LinearLayout) findViewById(R.id.layout_server));
        m_layoutChat = ((LinearLayout) findViewById(R.id.layout_chat));
        m_layoutConfirm = ((LinearLayout) findViewById(R.id.layout_confirm));


        // Type 6 gets the contract icon and every other type the inform icon; for type 17 the icon
        // is replaced again below.
        if (m_model.type == 6) {
            m_imageTodo.setImageResource(R.mipmap.icon_contract);
        } else {
            m_imageTodo.setImageResource(R.mipmap.icon_inform);
        }

        m_textToDoTitle.setText(m_model.title);
        m_textContent.setText(m_model.message);
        m_textTitle.setText("待办详情");
        // The type 17 block runs after the generic setup, so its title and icon win. It also shows
        // the chat and server layouts and hides the confirm layout.
        if (m_model.type == 17) {
            m_layoutServer.setVisibility(View.VISIBLE);
            m_textTitle.setText("政府通知");
            m_layoutChat.setVisibility(View.VISIBLE);
            m_layoutConfirm.setVisibility(View.GONE);
            m_imageTodo.setImageResource(R.mipmap.icon_inform_org_msg);
        }
        if (m_bIsServer) {
            m_layoutServer.setVisibility(View.VISIBLE);
        }
        m_layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen instead of the sender's
                // contact page.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(ToDoDetailActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(ToDoDetailActivity.this, m_model.fromuid);
                }
            }
        });
        m_layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag meanings: 0 means the item has no order id, 1 means the order is submitted
                // and can be confirmed, 2 done, 3 already dealt, 4 status could not be read, 5
                // status request still running, 6 order not found. Only 1 sends a request, and any
                // other value does nothing.
                switch ((int) v.getTag()) {
                    case 0:
                        toast("订单信息缺失，请重试！");
                        break;
                    case 1:
                        updateStatus();
                        break;
                    case 2:
                        toast("订单已完成！");
                        break;
                    case 3:
                        toast("订单已确认！");
                        break;
                    case 4:
                        toast("获取订单数据异常，请重试！");
                        break;
                    case 5:
                        toast("正在确认订单状态，请稍候！");
                        break;
                    case 6:
                        toast("该订单不存在！");
                        break;
                }
            }
        });
    }

    @Override
    protected void initVariables() {
        m_model = getIntent().getParcelableExtra("model");
        m_bIsServer = getIntent().getBooleanExtra("isServer", false);
    }

    @Override
    protected void loadData() {
        // An empty data string means there is no order id, so no request is made. Tag 5 is set
        // before the asynchronous call, so a tap that comes before the answer shows the waiting
        // message.
        if (m_model.data.length() == 0) {
            m_layoutConfirm.setTag(0);
        } else {
            m_layoutConfirm.setTag(5);
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            Call<Object> call = iServerResource.GetOrderStatus(MyApplication.m_szSessionId, m_model.data);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        // On "ok" the status picks the tag. "submit" keeps the default look, while
                        // "done" and "deal" grey out the button and change its text. Any other
                        // status leaves tag 5 in place.
                        if (result.equals("ok")) {
                            String status = map.get("status");
                            if (status.equals("submit")) {
                                m_layoutConfirm.setTag(1);
                            } else if (status.equals("done")) {
                                m_layoutConfirm.setTag(2);
                                m_textConfirm.setText("已完成");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            } else if (status.equals("deal")) {
                                m_layoutConfirm.setTag(3);
                                m_textConfirm.setText("已确认");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            }
                        } else {
                            // A ret of "error" means the order does not exist and gives tag 6; any
                            // other non-ok ret gives the generic failure tag 4.
                            if (result.equals("error")) {
                                m_layoutConfirm.setTag(6);
                            } else {
                                m_layoutConfirm.setTag(4);
                            }
                        }
                    } else {
                        m_layoutConfirm.setTag(4);
                    }
                }

                @Override
                public void onFailure(String error) {
                    m_layoutConfirm.setTag(4);
                }
            });
        }
    }

    /**
     * Reached only from the confirm button with tag 1. It sends the order id with status "deal",
     * two empty strings and the session id. "ok" closes the screen after a toast, "exist" reports
     * an earlier confirmation, and any other ret reports failure.
     */
    private void updateStatus() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> call = iServerResource.PutStatus(m_model.data, "deal", "", "", MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    if (result.equals("ok")) {
                        toast("确认成功");
                        ToDoDetailActivity.this.finish();
                    } else if (result.equals("exist")) {
                        toast("已经确认过");
                    } else {
                        toast("确认失败");
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
