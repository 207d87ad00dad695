/*
 * Shows one service order that the buyer has placed, and lets the buyer act on it according to its
 * status. The order arrives as a ServerListEntity under the intent extra "item" and is stored in
 * m_entityDetail. SetData draws the fields and picks the footer buttons from the trio of
 * order_Status, pay_Status and comment_Status. Some buttons open other screens and pass the entity
 * along. Others confirm in a dialog and then call PutStatus, which sends the new status trio to
 * the server; on "ok" it writes the same trio into m_entityDetail and calls SetData again, so the
 * screen redraws in the new state without reloading.
 */
package cn.galvorix.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class MyServerBuyOrderDetailActivity extends BaseActivity{
    /**
     * Every view field is filled in initViews, and SetData reads them, so SetData must not run
     * before the lookups. m_activity is a public static that initVariables points at the current
     * instance, so other classes can reach this screen.
     */
    private TextView m_textNumber;
    //订单状态
    private TextView m_textState;
    //公司
    private TextView m_textCompany;
    //标题
    private TextView m_textTitle;
    //头像
    private ImageView m_imageHead;
    //型号
    private TextView m_textType;
    //价格
    private TextView m_textMoney;
    //联系卖家
    private LinearLayout m_layoutContanct;
    //共计(价款+优惠)
    private TextView m_textTotalMoney;
    //优惠价款(会员优惠)
    private TextView m_textBenefitType;
    //需付款
    private TextView m_textNeedPay;
    //时间
    private TextView m_textTime;
    //剩余付款信息
    private TextView m_textRemain;
    // 取消订单
    private TextView m_textCancle;
    // 付款
    private TextView m_textPay;
    //layout_foot
    private LinearLayout m_layoutFoot;
    //数据源
    private ServerListEntity m_entityDetail;
    //全局变量
    private MyApplication m_application;
    //保存当前activity 供其他类使用
    public static MyServerBuyOrderDetailActivity m_activity;
    //机构
    private RelativeLayout m_layoutOrg;
    //价款
    private RelativeLayout m_rlPayNum;

    @Override
    public int getMainLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The whole screen draws from this parcelable; nothing is fetched from the server for
        // display.
        m_entityDetail = (ServerListEntity) getIntent().getParcelableExtra("item");
        m_activity = this;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订单详情");
        m_textNumber = (TextView) getViewById(R.id.text_number);
        m_textState = (TextView) getViewById(R.id.text_state);
        m_textCompany = (TextView) getViewById(R.id.text_company);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_imageHead = (ImageView) getViewById(R.id.image_head);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_textMoney = (TextView) getViewById(R.id.text_money);
        m_layoutContanct = (LinearLayout) getViewById(R.id.layout_contanct);
        m_textTotalMoney = (TextView) getViewById(R.id.text_total_money);
        m_textBenefitType = (TextView) getViewById(R.id.text_benefit_type);
        m_textNeedPay = (TextView) getViewById(R.id.text_need_pay);
        m_textTime = (TextView) getViewById(R.id.text_time);
        m_textRemain = (TextView) getViewById(R.id.text_remain);
        m_textCancle = (TextView) getViewById(R.id.text_cancle);
        m_textPay = (TextView) getViewById(R.id.text_pay);
        m_layoutFoot = (LinearLayout) getViewById(R.id.layout_foot);
        m_layoutOrg = (RelativeLayout) getViewById(R.id.layout_org);
        m_rlPayNum = (RelativeLayout) getViewById(R.id.rl_pay_num);
        // SetData runs after all views are looked up; the listeners below don't depend on status,
        // so they are set only once.
        SetData();
        m_layoutContanct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Contacting the seller needs a session; a logged-out user is sent to the login
                // screen and the contact call is skipped.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(MyServerBuyOrderDetailActivity.this, LoginActvity.class));
                    return;
                }
                // The seller's user id comes from sysAuthentication.createUser; when the entity
                // has no sysAuthentication, 0 is passed to CMTool.jumpContact instead.
                long ulUserId = m_entityDetail.sysAuthentication == null ? 0 : m_entityDetail.sysAuthentication.createUser;
                CMTool.jumpContact(MyServerBuyOrderDetailActivity.this, ulUserId);
            }
        });
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 机构
                Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, QYDetailActivity.class);
                // QYDetailActivity gets the organisation name and authentication_Id under the keys
                // "orgname" and "uid"; the receiving screen reads these exact keys.
                intent.putExtra("orgname", m_entityDetail.base_Name);
                intent.putExtra("uid", m_entityDetail.authentication_Id);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.ll_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyServerBuyOrderDetailActivity.this, ServerDetailActivity.class);
                // The product row opens ServerDetailActivity with product_Id under "serverid".
                intent.putExtra("serverid", m_entityDetail.product_Id);
                jumpActivity(intent);
            }
        });
    }

    /**
     * Redraws every field from m_entityDetail and resets the footer buttons and their listeners
     * for the current status. PutStatus calls it again after a successful update, and each call
     * replaces the click listeners it sets, so old handlers don't stack up.
     */
    private void SetData() {
        m_textNumber.setText("订单号：" + m_entityDetail.order_No);
        // 供应商
        if (m_entityDetail.sysAuthentication != null) {
            // If sysAuthentication is null, the supplier name falls back to a fixed placeholder
            // text.
            m_textCompany.setText(m_entityDetail.sysAuthentication.base_Name);
        } else {
            m_textCompany.setText("暂无");
        }
        // pic
        ImageLoaderUtil.defaultImage(m_imageHead, m_entityDetail.product_Pic);
        // 商品名称
        m_textTitle.setText(m_entityDetail.product_Name);
        // 商品型号
        if (m_entityDetail.fwService.kindFirst != null) {
            m_textType.setText(m_entityDetail.fwService.kindFirst.base_Name);
        } else {
            m_textType.setText("");
        }
        // 优惠类型
        m_textBenefitType.setText(m_entityDetail.prefer_Info);
        // 商品价格
        m_textMoney.setText("￥ " + String.valueOf( m_entityDetail.price / (double)100));
        // 共计(价款+优惠)优惠总计
        m_textTotalMoney.setText("￥ " + String.valueOf( m_entityDetail.amount / (double)100));
        // 价款
        m_textNeedPay.setText("￥ " + String.valueOf( m_entityDetail.amount / (double)100));
        // 时间
        long formatedTimes = CMTool.getFormatedTimes(m_entityDetail.create_Date) / 1000L;
        m_textTime.setText(CMTool.getAllTime(formatedTimes));
        // 根据订单状态显示底部按钮
        if (m_entityDetail.order_Status.equals("1") & m_entityDetail.pay_Status.equals("1")
                & m_entityDetail.comment_Status.equals("0")) {
            m_textState.setText("待付款");
            m_layoutFoot.setVisibility(View.VISIBLE);
            m_textPay.setVisibility(View.VISIBLE);
            m_textPay.setBackgroundResource(R.drawable.shape_confirm_btn);
            m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
            m_textCancle.setVisibility(View.VISIBLE);
            m_textPay.setText("去支付");
            m_textCancle.setText("取消订单");
            // Payment is handed to MyServerPayTypeActivity with the full entity; this screen does
            // not change the status itself for this step.
            m_textPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, MyServerPayTypeActivity.class);
                    intent.putExtra("item", m_entityDetail);
                    jumpActivity(intent);
                }

            });
            m_textCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 取消订单
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyServerBuyOrderDetailActivity.this);
                    builder.setTitle("确定取消付款？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling sends the trio (4, 1, 0); on success PutStatus redraws
                            // into the closed-by-buyer branch under order status 4.
                            PutStatus(m_entityDetail.base_Id, "4", "1", "0");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });

        } else if (m_entityDetail.order_Status.equals("2") & m_entityDetail.pay_Status.equals("2")
                & m_entityDetail.comment_Status.equals("0")) {
            // For trio (2, 2, 0) only the confirm button is shown; the second button gets a label
            // and a refund listener but is set to GONE, so it is not shown in this state.
            m_textState.setText("待确认服务");
            m_textPay.setVisibility(View.VISIBLE);
            m_layoutFoot.setVisibility(View.VISIBLE);
            m_textPay.setBackgroundResource(R.drawable.shape_confirm_btn);
            m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
            m_textCancle.setVisibility(View.GONE);
            m_textPay.setText("确认服务");
            m_textCancle.setText("申请退款");
            m_textPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 确认已收到服务
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyServerBuyOrderDetailActivity.this);
                    builder.setTitle("确认已收到服务？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the service sends (3, 5, 0), which moves the order into
                            // the branch that offers an evaluation.
                            PutStatus(m_entityDetail.base_Id, "3", "5", "0");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
            m_textCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 申请退款
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyServerBuyOrderDetailActivity.this);
                    builder.setTitle("确定申请退款？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A refund request sends (2, 3, 0), which moves the order into the
                            // refund-requested branch handled below.
                            PutStatus(m_entityDetail.base_Id, "2", "3", "0");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
        } else if (m_entityDetail.order_Status.equals("2") & m_entityDetail.pay_Status.equals("3")
                & m_entityDetail.comment_Status.equals("0")) {
            m_textState.setText("已申请退款");
            m_textPay.setText("已收到退款");
            m_textPay.setVisibility(View.VISIBLE);
            m_layoutFoot.setVisibility(View.VISIBLE);
            // The grey cancel-style shape and dark text mark this as a secondary action, though it
            // still opens a confirm dialog.
            m_textPay.setBackgroundResource(R.drawable.shape_cancel_btn);
            m_textPay.setTextColor(Color.parseColor("#3d4245"));
            m_textCancle.setVisibility(View.GONE);
            m_textPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyServerBuyOrderDetailActivity.this);
                    builder.setTitle("确认已收到退款？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming that the refund arrived sends (4, 4, 0), the
                            // refund-success branch under order status 4.
                            PutStatus(m_entityDetail.base_Id, "4", "4", "0");
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
        } else if (m_entityDetail.order_Status.equals("3")) {
            // The outer test already fixes order_Status to "3", so these inner tests only tell pay
            // and comment states apart.
            if (m_entityDetail.order_Status.equals("3") & m_entityDetail.pay_Status.equals("5")
                    & m_entityDetail.comment_Status.equals("0")) {
                m_textState.setText("订单成功");
                m_textPay.setText("评价订单");
                m_textPay.setVisibility(View.VISIBLE);
                m_layoutFoot.setVisibility(View.VISIBLE);
                m_textPay.setBackgroundResource(R.drawable.shape_confirm_btn);
                m_textPay.setTextColor(Color.parseColor("#FFFFFFFF"));
                m_textCancle.setVisibility(View.GONE);
                m_textPay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The evaluation screen gets the whole entity under "item".
                        Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, EvaluateServerActivity.class);
                        intent.putExtra("item", m_entityDetail);
                        jumpActivity(intent);
                    }
                });
            } else if (m_entityDetail.order_Status.equals("3") & m_entityDetail.pay_Status.equals("5")
                    & m_entityDetail.comment_Status.equals("1")) {
                m_textState.setText("交易完成");
                m_textPay.setText("查看评价");
                m_textPay.setVisibility(View.VISIBLE);
                m_textPay.setBackgroundResource(R.drawable.shape_cancel_btn);
                m_textPay.setTextColor(Color.parseColor("#3d4245"));
                m_textCancle.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.VISIBLE);
                m_textPay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, ServerSeeEvaluate.class);
                        intent.putExtra("item", m_entityDetail);
                        jumpActivity(intent);
                    }
                });
            } else {
                // Any other trio with order status 3 is shown as complete with the footer hidden.
                // The listener does nothing and replaces any handler left from an earlier draw.
                m_textState.setText("交易完成");
                m_textPay.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.GONE);
                m_textPay.setBackgroundResource(R.drawable.shape_cancel_btn);
                m_textPay.setTextColor(Color.parseColor("#3d4245"));
                m_textCancle.setVisibility(View.GONE);
                m_textPay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }

        } else if (m_entityDetail.order_Status.equals("4")) {
            // Both closed states hide the whole footer. The button text and colours set here
            // matter only if the button is shown again in a later redraw.
            if (m_entityDetail.order_Status.equals("4") & m_entityDetail.pay_Status.equals("1")
                    & m_entityDetail.comment_Status.equals("0")) {
                m_textState.setText("交易关闭");
                m_textPay.setText("买家已取消订单");
                m_textPay.setBackgroundResource(R.drawable.shape_cancel_btn);
                m_textPay.setTextColor(Color.parseColor("#3d4245"));
                m_textPay.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.GONE);
                m_textCancle.setVisibility(View.GONE);
                // The payment amount row is hidden only here, and no branch sets it visible again,
                // so it stays hidden for the life of this screen once shown in this state.
                m_rlPayNum.setVisibility(View.GONE);
            } else if (m_entityDetail.order_Status.equals("4") & m_entityDetail.pay_Status.equals("4")
                    & m_entityDetail.comment_Status.equals("0")) {
                m_textState.setText("交易关闭");
                m_textPay.setText("退款成功");
                m_textPay.setBackgroundResource(R.drawable.shape_cancel_btn);
                m_textPay.setTextColor(Color.parseColor("#3d4245"));
                m_textPay.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.GONE);
                m_textCancle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void loadData() {
        // The screen needs no network load, so loadData only calls updateSuccessView from
        // BaseActivity.
        updateSuccessView();
    }

    //修改订单状态
    private void PutStatus(String orderid, final String orderStatus, final String payStatus, final String commentStatus) {
        // The dialog is created as not cancellable (false), so the user can't touch the buttons
        // while the request runs; each callback path that handles a reply dismisses it.
        CMTool.progressDialogShow(MyServerBuyOrderDetailActivity.this, "请稍候...", false);
        Call<Object> call = UtilHttpRequest.getIServerResource().PutStatus(
                orderid, orderStatus, payStatus, commentStatus,MyApplication.m_szSessionId);
        UtilModel.FetchMap(MyServerBuyOrderDetailActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> ulResultCode) {
                if (ulResultCode != null) {
                    // The server's reply is read from the "ret" key of the returned map; only the
                    // exact string "ok" counts as success.
                    String result = ulResultCode.get("ret");
                    CMTool.progressDialogDismiss();
                    if (result.equals("ok")) {
                        // Each success case matches one of the four trios the dialogs send, shows
                        // its own toast, and copies the same trio into m_entityDetail. A trio
                        // outside these four still triggers SetData, but the entity is left as it
                        // was.
                        if(orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)){
                            toast("取消成功");
                            // Writing the status locally lets SetData redraw at once without
                            // fetching the order again; m_entityDetail is the only copy of the
                            // status this screen keeps.
                            m_entityDetail.order_Status = "4";
                            m_entityDetail.pay_Status = "1";
                            m_entityDetail.comment_Status = "0";
                        }else if(orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)){
                            toast("申请成功");
                            m_entityDetail.order_Status = "2";
                            m_entityDetail.pay_Status = "3";
                            m_entityDetail.comment_Status = "0";
                        }
                        else if(orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)){
                            toast("确认成功");
                            m_entityDetail.order_Status = "3";
                            m_entityDetail.pay_Status = "5";
                            m_entityDetail.comment_Status = "0";
                        }else if(orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)){
                            toast("确认成功");
                            m_entityDetail.order_Status = "4";
                            m_entityDetail.pay_Status = "4";
                            m_entityDetail.comment_Status = "0";
                        }
                        // The redraw runs after the entity fields change, so it picks the branch
                        // for the new state. For example, after (3, 5, 0) it shows the evaluate
                        // button.
                        SetData();
                    } else {
                        // On a non-ok reply the entity is left alone and the screen isn't redrawn,
                        // so the old buttons stay active and the user can try again.
                        if(orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)){
                            toast("取消失败");
                        }else if(orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)){
                            toast("申请失败");
                        }
                        else if(orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)){
                            toast("确认失败");
                        }else if(orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)){
                            toast("确认失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                // On a failed request the progress dialog is only dismissed: no toast is shown and
                // neither the entity nor the screen changes.
                CMTool.progressDialogDismiss();
            }
        });
    }
}
