/*
 * Lets the user pick a payment method for a service order and starts the payment. initVariables
 * reads the order and amount from the launching intent, and initViews fills in the order summary
 * and wires four option rows that set m_sSetType and m_szChannel together. loadData fetches the
 * wallet balance shown on screen. Pressing pay locks the button and calls FetchIsPayPassword,
 * which either charges the balance endpoint or asks the server for a charge object and hands it to
 * Ping++, whose outcome comes back in onActivityResult. On success an EventBaseModel carrying the
 * amount is posted on EventBus and the screen closes; on failure the button is unlocked again.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.MyWealthEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MyWealthViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class ServerPayTypeActivity extends BaseActivity {

    private RelativeLayout m_layoutRemainder;
    private RelativeLayout m_layoutBankCard;
    private RelativeLayout m_layoutWechat;
    private RelativeLayout m_layoutAlipay;
    private TextView m_textBalance;

    private TextView m_textCompany;
    private TextView m_textTitle;
    private TextView m_textType;
    private TextView m_textNumber;
    private TextView m_textMoney;


    private short m_sSetType = 0;// 0=余额 1=银行卡 2=微信 3=支付宝
    /**
     * Channel string sent with balance charges, kept in step with m_sSetType by the option click
     * listeners (for example 3 goes with "alipay").
     */
    private String m_szChannel;
    private String m_szRemark;
    private String m_szNickName;
    private boolean m_bIsgroup;
    private int m_nCount;
    private long m_ulFriendID;
    private long m_ulGroupID;

    private ImageView m_viewRemainder;
    private ImageView m_viewBankCard;
    private ImageView m_viewWechat;
    private ImageView m_viewAlipay;

    private ImageView m_userHeader;


    private TextView m_btnPay;
    /**
     * Amount in yuan as a decimal string; it is shown on screen, posted in the success event and
     * converted to cents for the balance charge.
     */
    private String m_szMoney;
    /**
     * Wallet balance from FetchMoney; stays null until that request succeeds with a non-empty
     * list.
     */
    private Double m_szBalance;
    /**
     * Order passed in as the "item" extra; initViews reads its fields without a null check, so the
     * caller must always supply it.
     */
    private ServerListEntity m_Entity;
    private MyApplication m_application;

    public static PopupWindow m_menuWindow;
    private boolean m_isPayOK = false;

    /**
     * Chooses where the amount comes from: the order's own amount when true, or the "money" extra
     * when false.
     */
    private boolean m_isMyserverOrder=false;

    /**
     * Shared generator behind randomString, used to build order numbers for balance charges.
     */
    private static SecureRandom random = new SecureRandom();

    @Override
    public int getMainLayout() {
        return R.layout.layout_server_paytype;
    }

    @Override
    protected void initVariables() {
        setTitle("选择支付方式");
        m_application = (MyApplication) getApplication();

        m_Entity = (ServerListEntity) getIntent().getParcelableExtra("item");
        // Defaults to true when the extra is absent, so callers that send only "item" get the
        // amount from the order.
        m_isMyserverOrder = getIntent().getBooleanExtra("isMyserverOrder",true);

        Intent intent = getIntent();
        if (m_isMyserverOrder){
            // m_dAmount is in cents: 1999 becomes "19.99" and 2000 becomes "20.0".
            m_szMoney = String.valueOf(m_Entity.m_dAmount/100.0);
        }else{
            m_szMoney = intent.getStringExtra("money");
        }
        m_szRemark = intent.getStringExtra("remark");
        m_szNickName = intent.getStringExtra("nickname");
        // Count, friend id, group id and nickname are only forwarded to the balance charge
        // request.
        m_nCount = intent.getIntExtra("count",1);
        m_bIsgroup = intent.getBooleanExtra("isgroup",true);
        m_ulFriendID = intent.getLongExtra("friendid",0);
        m_ulGroupID = intent.getLongExtra("groupid",0);
        PingppLog.DEBUG = true;
        // Alipay is preselected, so pressing pay without touching an option pays through Alipay.
        m_sSetType = 3;
        m_szChannel = "alipay";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {



        m_textCompany = (TextView) findViewById(R.id.text_company);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textNumber = (TextView) findViewById(R.id.text_number);
        m_textMoney = (TextView) findViewById(R.id.text_money);

        m_layoutRemainder = (RelativeLayout) findViewById(R.id.layout_remainder);
        m_layoutBankCard = (RelativeLayout) findViewById(R.id.layout_bank_card);
        m_layoutWechat = (RelativeLayout) findViewById(R.id.layout_wechat);
        m_layoutAlipay = (RelativeLayout) findViewById(R.id.layout_alipay);

        m_viewRemainder = (ImageView) findViewById(R.id.image_remainder);
        m_viewBankCard = (ImageView) findViewById(R.id.image_bank_card);
        m_viewWechat = (ImageView) findViewById(R.id.image_wechat);
        m_viewAlipay = (ImageView) findViewById(R.id.image_alipay);

        m_btnPay = (TextView) findViewById(R.id.btn_pay);
        m_textBalance = getViewById(R.id.text_balance);

        m_userHeader = getViewById(R.id.image_head);
        // Fills the header with the order's image, company, product name, first-level kind name
        // (blank when missing), order number and amount.
        ImageLoaderUtil.defaultImage(m_userHeader,m_Entity.image);
        m_textCompany.setText(m_Entity.agencyName);
        m_textTitle.setText(m_Entity.product_Name);
        if (m_Entity.kindFirst != null){
            m_textType.setText(m_Entity.kindFirst.base_Name);
        }else{
            m_textType.setText("");
        }
        m_textNumber.setText( "订单号：" + m_Entity.order_No);
        m_textMoney.setText("￥ "+m_szMoney);

        // Each option listener sets the type and channel as a pair and redraws all four check
        // icons, so exactly one shows as checked.
        m_layoutRemainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_sSetType = 0;
                m_szChannel = "remainder";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_checked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });

        m_layoutBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_sSetType = 1;
                m_szChannel = "upacp";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_checked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });
        m_layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_sSetType = 2;
                m_szChannel =  "wx";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_checked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });
        m_layoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_sSetType = 3;
                m_szChannel = "alipay";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_checked);
            }
        });
        m_btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Float fChange = Float.parseFloat(m_textBalance.getText().toString().trim());
                Float fMoney = Float.parseFloat(m_szMoney);
                // Balance payment is refused with a "voucher payment temporarily unavailable"
                // toast, so only the other three types reach the server.
                if (m_sSetType==0){
                    toast("创业券支付暂时不能使用");
                }else  {
                    // Locking the button and showing a non-cancelable progress dialog stops a
                    // second charge from being requested while one is in flight; every failure
                    // path unlocks the button.
                    m_btnPay.setClickable(false);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn_ban);
                    CMTool.progressDialogShow(ServerPayTypeActivity.this, "正在付款，请稍等...", false);
                    FetchIsPayPassword();
                }
            }
        });
    }

    private void FetchIsPayPassword(){
        // Converts yuan to whole cents by truncation, e.g. "12.5" gives 1250; only the balance
        // request uses this value.
        float f_money = Float.parseFloat(m_szMoney);
        int money = (int) (f_money * 100);
        // Order number is the current time in milliseconds followed by seven random base-32
        // characters.
        String orderNo = new Date().getTime() + randomString(7);
        if(m_sSetType == 0){//余额支付
            Call<Object> call = UtilHttpRequest.getIRedbagResource().GetPayCharge(money, MyApplication.m_szSessionId, "示例平台红包", 4, orderNo,"示例平台红包",  m_szChannel, m_szRemark,m_nCount,m_ulFriendID,m_ulGroupID,m_szNickName);
            UtilModel.FetchMap(ServerPayTypeActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // A "ret" of "ok" means the balance charge went through; any other value is
                    // treated as a failure.
                    String ret = map.get("ret");
                    if(ret.equals("ok")){
                        CMTool.progressDialogDismiss();
                        EventBus.getDefault().post(new EventBaseModel(m_szMoney, 10));
                        finish();
                        toast("支付成功！");
                    }else{
                        toast("支付失败！");
                        CMTool.progressDialogDismiss();
                        m_btnPay.setClickable(true);
                        m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    toast("支付失败！");
                    CMTool.progressDialogDismiss();
                    m_btnPay.setClickable(true);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);

                }
            });
        }else{//其他支付
            // Type code sent to the server: "21" for WeChat, "32" for Alipay, and an empty string
            // for bank card.
            String type = "";
            if(m_sSetType == 2){//微信
                type = "21";
            }else if(m_sSetType == 3){//支付宝
                type = "32";
            }
            // Charge is requested for the existing order number rather than the generated one.
            Call<Object> call = UtilHttpRequest.getIPayResource().GetMoneyCharge(m_Entity.order_No,type,"2");
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    try {
                        String ret = map.get("ret");
                        // A reply without "ret" is the charge object itself: the whole map is
                        // serialized to JSON and passed to Ping++, which opens the payment flow
                        // and reports back through onActivityResult.
                        if(ret == null) {
                            JSONObject jsonObject = new JSONObject(map);
                            String charge = jsonObject.toString();
                            PingppLog.DEBUG = true;
                            Pingpp.createPayment(ServerPayTypeActivity.this, charge);
                        } else {
                            toast("支付失败！");
                            m_btnPay.setClickable(true);
                            m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed after both branches and after any exception, so the dialog never
                    // stays up once the server has answered.
                    CMTool.progressDialogDismiss();
                }

                @Override
                public void onFailure(String msg) {
                    CMTool.progressDialogDismiss();
                    m_btnPay.setClickable(true);
                }
            });
        }
    }


    //Ping++
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the Ping++ payment request are handled, and only when the plugin
        // returned RESULT_OK with a result string in its extras.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                if ("success".equals(result)) {
                    // Same event as a successful balance payment, so listeners react the same
                    // whatever channel paid.
                    EventBus.getDefault().post(new EventBaseModel(m_szMoney, 10));
                    finish();
                } else {
                    // Unlocks the button so the user can retry after a failed, canceled or
                    // uninstalled-plugin result; an unknown result string only unlocks it.
                    m_btnPay.setClickable(true);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                    if ("fail".equals(result)) {
                        showMsg("支付失败", errorMsg, extraMsg);
                    } else if ("cancel".equals(result)) {
                        showMsg("取消支付", errorMsg, extraMsg);
                    } else if ("invalid".equals(result)) {
                        showMsg("支付插件未安装", errorMsg, extraMsg);
                    }
                }
            }
        }
    }
    /**
     * Shows a dialog whose message is the title argument alone; the error and extra texts are not
     * displayed.
     */
    public void showMsg(String title, String msg1, String msg2) {

        String message = title;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }


    @Override
    protected void loadData() {
        FetchMoney();
        m_application.m_IMCImpl.GetRedbagLimite();
    }


    /**
     * Loads the wallet and shows the first entry's sum in the balance view; an empty list leaves
     * the view and the loading state untouched.
     */
    private void FetchMoney() {
        Call<Object> call = UtilHttpRequest.getIMyWealth().FetchMyMoney(MyApplication.m_szSessionId);
        MyWealthViewModel.FetchMyMoney(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (!StringUtils.isEmpty(list)) {
                    ArrayList<MyWealthEntity> lists = new ArrayList<MyWealthEntity>();
                    lists.addAll(list);
                    m_szBalance = lists.get(0).sum;
                    // Always two decimals: 5.0 shows as "5.00" and 1234.567 as "1234.57".
                    DecimalFormat df = new DecimalFormat("######0.00");
                    m_textBalance.setText(df.format(m_szBalance));
                    updateSuccessView();
                }
            }
            @Override
            public void onFailure(String msg) {
                updateSuccessView();
            }
        });
    }
    /**
     * 130 random bits printed in base 32 give about 26 characters, of which the first length
     * characters are kept.
     */
    public static String randomString(int length) {
        return new BigInteger(130, random).toString(32).substring(0, length);
    }
}
