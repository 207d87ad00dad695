/*
 * Shows one service demand fetched from the server and lets a logged-in user apply for it,
 * favorite or unfavorite it, contact its poster, or share it. The intent supplies either a
 * parceled list entity or, when the collect flag is set, a bare id. Either way, loadData fetches
 * the full record into m_entityDetail, and setData fills the text views and favorite icon from it.
 * Click handlers, the share menu and the order call all read m_entityDetail, and they return early
 * or fail while it is null. The favorite flag is changed by the add and delete calls and is handed
 * back to the caller when the page is cancelled.
 */
package cn.galvorix.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ServerNeedDetailActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * m_entity comes from the launching intent and drives expiry when present; m_entityDetail is
     * only set after the fetch succeeds, so handlers that read it do nothing until then.
     */
    private ServerNeedListEntity m_entity,m_entityDetail;
    private LinearLayout m_layoutEnter,m_layoutFoot;
    /**
     * Read only when m_isCollect is true; otherwise the demand id comes from m_entity.m_szUid.
     */
    private String m_id="";
    /**
     * Chooses the fetch key: true uses the intent's id string, false uses m_entity.m_szUid, so a
     * false value requires the item extra to be present.
     */
    private boolean m_isCollect;
    /**
     * Current favorite state. It is set from the fetched record and flipped only by a successful
     * add or delete reply. It drives the icon and is returned to the caller in onBtnCancel.
     */
    public boolean m_bIsCollection;
    private LinearLayout m_layoutMsg,m_layoutSupply;
    private ImageView m_imageMsg;
    private TextView m_textRequestor, m_textServer, m_textPriceRequest, m_textDescribeSimple, m_textDescribeDetaile;
    /**
     * When set, the footer holding the apply, favorite and contact actions is hidden.
     */
    private boolean m_isGone;
    /**
     * Blocks applying. It is computed from m_entity in initViews when that is present, otherwise
     * from m_entityDetail in setData; until one of those runs it stays false.
     */
    private boolean m_bIsExpireed;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // May be null; initViews and setData handle that case, but FetchFwtdemandId dereferences
        // it unless the isCollect extra is true.
        m_entity = getIntent().getParcelableExtra("item");
        m_id = getIntent().getStringExtra("id");
        m_isCollect = getIntent().getBooleanExtra("isCollect", false);
        m_isGone = getIntent().getBooleanExtra("isGone",false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("需求详情");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_share);
        m_textRequestor = (TextView) findViewById(R.id.text_requestor);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_textPriceRequest = (TextView) findViewById(R.id.text_price_request);
        m_textDescribeSimple = (TextView) findViewById(R.id.text_describe_simple);
        m_textDescribeDetaile = (TextView) findViewById(R.id.text_describe_detaile);
        m_layoutSupply = (LinearLayout) findViewById(R.id.layout_supply);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);
        m_imageMsg = (ImageView) findViewById(R.id.image_msg);
        m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);
        if(m_entity!=null){
            // The remaining time is divided by the milliseconds in a day (86,400,000), and a
            // negative quotient marks the demand expired. For example, a rest time of -172,800,000
            // gives -2, so applying is refused.
            if (m_entity.m_ulResttime/(24 * 60 * 60 * 1000)<0) {
                m_bIsExpireed = true;
            }else{
                m_bIsExpireed = false;
            }
        }
        if(m_isGone){
            m_layoutFoot.setVisibility(View.GONE);
        }
        m_layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, then the service-organization flag, expiry, loaded
                // detail and ownership. Only when all pass is the confirmation dialog shown, and
                // its positive button calls AddDemandOrder.
                if (m_application.IsLogin()) {
                    if (!m_application.m_bIsService) {
                        toast("您不是服务机构，不能申请该需求");
                    } else {
                        if (m_bIsExpireed) {
                            toast("已截止，不能申请该需求");
                        } else {
                            if (m_entityDetail == null) {
                                return;
                            }
                            // Both ids are turned into strings before comparing, so the check
                            // works whatever numeric types they hold; a match means the current
                            // user posted this demand.
                            if((m_application.GetLocalUserID()+"").equals(m_entityDetail.m_ulUserid+"")){
                                toast("不能申请自己的需求");
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                                builder.setTitle("确定申请该需求吗");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AddDemandOrder();
                                    }
                                });
                                builder.setNegativeButton("取消", null);
                                builder.show();
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(ServerNeedDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current m_bIsCollection decides whether the delete or the add call is made;
                // the icon changes only once the server answers.
                if (m_application.IsLogin() == false) {
                    jumpActivity(new Intent(ServerNeedDetailActivity.this,LoginActvity.class));
                }else if (m_entityDetail != null) {
                    if(m_bIsCollection){
                        DeleteFavorite(m_entityDetail.m_szUid);
                    }else{
                        AddFavorite(m_entityDetail.m_szUid);
                    }
                }
            }
        });
        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_application.IsLogin()){
                    if (m_entityDetail == null) {
                        return;
                    }
                    // Opens contact with the demand's poster, identified by the poster's user id.
                    CMTool.jumpContact(ServerNeedDetailActivity.this,m_entityDetail.m_ulUserid);
                }else{
                    jumpActivity(new Intent(ServerNeedDetailActivity.this,LoginActvity.class));
                }
            }
        });
    }

    @Override
    public void action_Right1Image(View view) {
        InitMenuPopWindow();
    }

    @Override
    protected void loadData() {
        FetchFwtdemandId();
    }

    /**
     * Requests the demand with the session id. The callback closes the page on any failure, and on
     * success it uses only the first parsed element.
     */
    public void FetchFwtdemandId() {
        Call<Object> call;
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        if(m_isCollect){
            call = iServerResource.FetchFwtdemandId(m_id,m_application.m_szSessionId);
        }else{
            call = iServerResource.FetchFwtdemandId(m_entity.m_szUid,m_application.m_szSessionId);
        }
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The success view is shown even if the parsed list is empty; in that case the
                // fields stay unfilled and m_entityDetail stays null, so every action stays inert.
                updateSuccessView();
                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    m_entityDetail = list.get(0);
                    setData();
                }
            }

            @Override
            public void onFailure(String erroCode) {
                updateSuccessView();
                // Both failure branches finish the activity; the empty-result code only changes
                // the toast text.
                if (erroCode != null && erroCode.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    toast("获取数据为空");
                    ServerNeedDetailActivity.this.finish();
                } else {
                    toast("该需求不存在");
                    ServerNeedDetailActivity.this.finish();
                }
            }
        });
    }

    private void setData() {
        if (m_entityDetail != null) {
            m_textRequestor.setText(m_entityDetail.m_szEnterprisename);
            if(StringUtils.isEmpty(m_entityDetail.m_szKind2)){
                m_textServer.setText(m_entityDetail.m_szKind1);
            }else{
                m_textServer.setText(m_entityDetail.m_szKind1 + "："+m_entityDetail.m_szKind2);
            }
            m_textPriceRequest.setText("￥"+StringUtils.getFormatDouble(m_entityDetail.m_szPrice));
            m_textDescribeSimple.setText(m_entityDetail.m_szTitle);
            m_textDescribeDetaile.setText(m_entityDetail.m_szContent);
            // The server marks a favorited demand with the string "1"; any other value, including
            // null, counts as not favorited.
            this.m_bIsCollection = "1".equals(m_entityDetail.m_szIsCollection);
            updateFavorite();
            // Expiry is taken from the intent entity when there was one, so the fetched rest time
            // is used only when the page was opened without an item extra.
            if (m_entity == null) {
                m_bIsExpireed = m_entityDetail.m_ulResttime/(24 * 60 * 60 * 1000)<0;
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_need_detail;
    }

    /**
     * 收藏当前需求
     */
    private void AddFavorite(String kid) {
        if (m_application.IsLogin() == false) {
            jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
        } else {
            // The demand uid is posted as the favorite key with the type "demand" and the current
            // session id.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(kid, "demand", m_application.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (mapResult != null) {
                        String ret = mapResult.get("ret");
                        // Both "ok" and "exist" mean the demand is now in the favorites, so each
                        // sets the flag and refreshes the icon; any other reply changes nothing.
                        if (ret.equals("ok")) {
                            toast("收藏成功");
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (ret.equals("exist")) {
                            toast("已经收藏");
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                // A failed call leaves the flag and icon unchanged.
                @Override
                public void onFailure(String errorNo) {
                }
            });
        }
    }

    /**
     * 收藏
     */
    public void updateFavorite() {
        // Swaps the favorite icon to match m_bIsCollection; the flag is called after every change
        // to the flag so the two stay in step.
        if (this.m_bIsCollection) {
            m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageMsg.setImageResource(R.mipmap.icon_collect);
        }
    }

    /**
     * Submits an application for the fetched demand, sending the poster's user id and the demand
     * uid. The footer reaches it only through the confirmation dialog, after its checks pass.
     */
    public void AddDemandOrder() {
        if (m_entityDetail == null) {
            toast("申请失败");
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().AddDemandOrder(m_application.m_szSessionId,
                    m_entityDetail.m_ulUserid+"", m_entityDetail.m_szUid);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (mapResult != null) {
                        String ret = mapResult.get("ret");
                        // The reply selects the outcome. "ok" and "exist" offer a jump to
                        // MyServerOrderActivity with type "3", "deal" shows a message whose button
                        // does nothing, and any other value toasts a failure.
                        if (ret.equals("ok")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                            builder.setMessage("申请成功，请到我的服务通-我申请的需求订单中查看");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ServerNeedDetailActivity.this, MyServerOrderActivity.class);
                                    intent.putExtra("type", "3");
                                    ServerNeedDetailActivity.this.jumpActivity(intent);
                                }
                            });
                            builder.create();
                            builder.show();
                        } else if (ret.equals("deal")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                            builder.setMessage("需求已经完成，申请无效，谢谢！");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create();
                            builder.show();
                        } else if (ret.equals("exist")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                            builder.setMessage("已经申请，请到我的服务通-我申请的需求订单中查看");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ServerNeedDetailActivity.this, MyServerOrderActivity.class);
                                    intent.putExtra("type", "3");
                                    ServerNeedDetailActivity.this.jumpActivity(intent);
                                }
                            });
                            builder.create();
                            builder.show();
                        } else {
                            toast("申请失败");
                        }
                    }
                }

                // Failures are ignored, so no message appears and the page stays as it was.
                @Override
                public void onFailure(String errorNo) {
                }
            });
        }
    }
    private void DeleteFavorite(String kid) {
        if (m_application.IsLogin() == false) {
            jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(kid, m_application.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (mapResult != null) {
                        String ret = mapResult.get("ret");
                        // Only an "ok" reply clears the flag; other replies leave the icon showing
                        // the demand as favorited.
                        if (ret.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo) {
                }
            });
        }
    }

    @Override
    public void onBtnCancel() {
        // The favorite state goes back to the launching screen with RESULT_OK before the base
        // class handles the cancel, so the result is set even if nothing was toggled.
        Intent data = new Intent();
        data.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, data);
        super.onBtnCancel();
    }

    private void InitMenuPopWindow() {
        // Sharing needs the fetched uid, title and content, so nothing opens before the detail has
        // loaded.
        if (m_entityDetail == null) {
            return;
        }
        String url = "http://share.example/Demand/Detail/?id=" + m_entityDetail.m_szUid;

        // The listener passed to the share panel toggles the favorite the same way the footer
        // button does, including the login redirect.
        CMTool.showShare(m_entityDetail.m_szTitle, url, m_entityDetail.m_szContent, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_application.IsLogin() == false){
                    jumpActivity(new Intent(ServerNeedDetailActivity.this,LoginActvity.class));
                }else if(m_bIsCollection){
                    DeleteFavorite(m_entityDetail.m_szUid);
                }else{
                    AddFavorite(m_entityDetail.m_szUid);
                }
            }
        }, null, null,"");
    }

}
