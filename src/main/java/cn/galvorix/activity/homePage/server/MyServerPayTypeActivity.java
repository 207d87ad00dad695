/*
 * Shows an order passed in by intent, lets the user pick one of four payment rows, and starts
 * payment through the Ping++ SDK. initVariables reads the intent extras and preselects the Alipay
 * channel. initViews fills the order texts and wires the rows that set m_sSetType and m_szChannel.
 * The pay button calls FetchIsPayPassword, which asks the server for a charge and hands it to
 * Pingpp.createPayment; the outcome returns in onActivityResult, where success posts an
 * EventBaseModel and closes the screen. loadData fills the wallet balance text that the pay click
 * parses.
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
import cn.galvorix.interfaces.IMyWealth;
import cn.galvorix.interfaces.IRedbagResource;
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

public class MyServerPayTypeActivity extends BaseActivity {
	public static PopupWindow m_menuWindow;
	private MyApplication m_application;
	private RelativeLayout m_layoutRemainder;
	private RelativeLayout m_layoutBankCard;
	private RelativeLayout m_layoutWechat;
	private RelativeLayout m_layoutAlipay;
	private ImageView m_viewRemainder;
	private ImageView m_viewBankCard;
	private ImageView m_viewWechat;
	private ImageView m_viewAlipay;
	private ImageView m_userHeader;
	private TextView m_textTitle;
	private TextView m_textCompany;
	private TextView m_textType;
	private TextView m_textNumber;
	private TextView m_textMoney;
	private TextView m_textBalance;
	private TextView m_btnPay;
	private ServerListEntity m_Entity;
	private String m_szMoney;
	private String m_szRemark;
	private String m_szNickName;
	/**
	 * Wallet balance from the first MyWealthEntity returned by FetchMoney; stays null until that
	 * request succeeds with a non-empty list.
	 */
	private Double m_szBalance;
	private int m_nCount;
	private long m_ulGroupID;
	private long m_ulFriendID;
	/**
	 * Selected payment row: 0 remainder, 1 upacp, 2 wx, 3 alipay. Each row click sets it together
	 * with the matching m_szChannel string, so the two always change as a pair.
	 */
	private short m_sSetType = 0;
	private String m_szChannel;
	private boolean m_bIsgroup;
	private boolean m_isPayOK = false;
	@Override
	public int getMainLayout() {
		return R.layout.layout_server_paytype;
	}
	@Override
	protected void initVariables()
	{
		setTitle("选择支付方式");
		m_application = (MyApplication) getApplication();
		m_Entity = getIntent().getParcelableExtra("item");
		Intent intent=getIntent();
		// amount is divided by 100.0, so an amount of 1250 becomes "12.5". String.valueOf on a
		// double gives no fixed two decimals, and this text is shown at the money label and parsed
		// again at payment time.
		m_szMoney = String.valueOf(m_Entity.amount/100.0);
		m_szRemark = intent.getStringExtra("remark");
		m_szNickName=intent.getStringExtra("nickname");
		// Missing extras fall back to a count of 1, group mode true, and friend and group ids of
		// 0.
		m_nCount=intent.getIntExtra("count",1);
		m_bIsgroup=intent.getBooleanExtra("isgroup",true);
		m_ulFriendID=intent.getLongExtra("friendid",0);
		m_ulGroupID=intent.getLongExtra("groupid",0);
		PingppLog.DEBUG = true;
		// Starts on the Alipay selection, type 3 with channel "alipay", so pressing pay without
		// tapping a row uses Alipay.
		m_sSetType = 3;
		m_szChannel = "alipay";
	}
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_textCompany = (TextView) findViewById(R.id.text_company);
		m_textTitle = (TextView) findViewById(R.id.text_title);
		m_textType = (TextView) findViewById(R.id.text_type);
		m_textNumber = (TextView) findViewById(R.id.text_number);
		m_textMoney = (TextView) findViewById(R.id.text_money);
		m_layoutRemainder = (RelativeLayout)findViewById(R.id.layout_remainder);
		m_layoutBankCard = (RelativeLayout) findViewById(R.id.layout_bank_card);
		m_layoutWechat = (RelativeLayout) findViewById(R.id.layout_wechat);
		m_layoutAlipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		m_viewRemainder=(ImageView) findViewById(R.id.image_remainder);
		m_viewBankCard = (ImageView) findViewById(R.id.image_bank_card);
		m_viewWechat = (ImageView) findViewById(R.id.image_wechat);
		m_viewAlipay = (ImageView) findViewById(R.id.image_alipay);
		m_btnPay = (TextView) findViewById(R.id.btn_pay);
		m_textBalance = getViewById(R.id.text_balance);
		m_userHeader = getViewById(R.id.image_head);
		// Needs the parcelled entity to carry a non-null fwService, since its image and kindFirst
		// are read without a check.
		ImageLoaderUtil.defaultImage(m_userHeader, m_Entity.fwService.image);
		if(m_Entity.sysAuthentication != null)
		{
			m_textCompany.setText(m_Entity.sysAuthentication.base_Name);
		}
		else
		{
			m_textCompany.setText("暂无");
		}
		m_textTitle.setText(m_Entity.product_Name);
		if(m_Entity.fwService.kindFirst != null)
		{
			m_textType.setText(m_Entity.fwService.kindFirst.base_Name);
		}
		else
		{
			m_textType.setText("");
		}
		m_textNumber.setText("订单号：" + m_Entity.order_No);
		m_textMoney.setText("￥ " + m_szMoney);
		// Every row listener checks its own icon and unchecks the other three, so exactly one icon
		// shows as checked after any tap.
		m_layoutRemainder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
			public void onClick(View v) {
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
			public void onClick(View v) {
				m_sSetType = 2;
				m_szChannel = "wx";
				m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
				m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
				m_viewWechat.setImageResource(R.mipmap.ic_pay_checked);
				m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
			}
		});
		m_layoutAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_sSetType = 3;
				m_szChannel = "alipay";
				m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
				m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
				m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
				m_viewAlipay.setImageResource(R.mipmap.ic_pay_checked);
			}
		});
		m_btnPay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Float.parseFloat throws NumberFormatException on text that is not a number, so
				// the balance text must hold a parsable value before the button is pressed.
				float f_money = Float.parseFloat(m_textBalance.getText().toString().trim());
				float f_money_1 = Float.parseFloat(m_szMoney);
				// The remainder row only shows a toast here; the button stays enabled and no
				// request is sent.
				if(m_sSetType == 0)
				{
					toast("创业券支付暂时不能使用");
				}
				else
				{
					// The button is disabled and the progress dialog shown before the request
					// starts, which keeps a second tap from sending a duplicate charge; the
					// callbacks below re-enable it.
					m_btnPay.setClickable(false);
					m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn_ban);
					CMTool.progressDialogShow(MyServerPayTypeActivity.this, "正在付款，请稍等...", false);
					FetchIsPayPassword();
				}
			}
		});
	}
	//请求支付凭据并发起支付
	private  void FetchIsPayPassword()
	{

		// Converts the yuan text back to integer cents, e.g. "12.5" becomes 12.5f * 100 and then
		// 1250 after the int cast, which truncates any fraction.
		float f_money = Float.parseFloat(m_szMoney);
		int money = (int)(f_money * 100);
		// Local order number: the current time in milliseconds followed by seven base-32
		// characters from randomString.
		final String orderNo = new Date().getTime() + randomString(7);

		if(m_sSetType == 0)
		{
			Call<Object> call = UtilHttpRequest.getIRedbagResource().GetPayCharge(money, MyApplication.m_szSessionId, "张掖双创红包", 4, orderNo, "张掖双创红包", m_szChannel, m_szRemark, m_nCount, m_ulFriendID, m_ulGroupID, m_szNickName);
			UtilModel.FetchMap(MyServerPayTypeActivity.this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map)
				{
					// A "ok" ret means the balance charge went through; code 10 on the posted
					// event carries the paid amount to subscribers before the screen closes.
					if (map.get("ret").equals("ok"))
					{
						CMTool.progressDialogDismiss();
						EventBus.getDefault().post(new EventBaseModel(m_szMoney, 10));
						finish();
						toast("支付成功！");
					}
					else
					{
						toast("支付失败！");
						CMTool.progressDialogDismiss();
						m_btnPay.setClickable(true);
						m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
					}
				}

				@Override
				public void onFailure(String msg)
				{
					toast("支付失败！");
					CMTool.progressDialogDismiss();
					m_btnPay.setClickable(true);
					m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
				}
			});
		}
		else
		{
			// Maps the selection to the server's type code: 2 gives "21" and 3 gives "32". Type 1
			// keeps the empty string.
			String type = "";
			if(m_sSetType == 2)
			{
				type = "21";
			}
			else if(m_sSetType == 3)
			{
				type = "32";
			}
			// Charges the entity's own order_No, not the orderNo generated above.
			Call<Object> call = UtilHttpRequest.getIPayResource().GetMoneyCharge(m_Entity.order_No, type, "2");
			UtilModel.FetchMap(MyServerPayTypeActivity.this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					String ret = map.get("ret");
					// A reply without a "ret" key is taken as the charge object itself, rebuilt as
					// JSON and passed to Pingpp.createPayment. That call opens the payment flow
					// and reports back through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
					// The button stays disabled until then.
					if (ret == null) {
						try {
							JSONObject jsonObject = new JSONObject(map);
							String charge = jsonObject.toString();
							PingppLog.DEBUG = true;
							Pingpp.createPayment(MyServerPayTypeActivity.this, charge);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CMTool.progressDialogDismiss();
					} else {
						CMTool.progressDialogDismiss();
						m_btnPay.setClickable(true);
						m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
					}
				}

				@Override
				public void onFailure(String msg) {
					CMTool.progressDialogDismiss();
					m_btnPay.setClickable(true);

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the Ping++ request code with RESULT_OK are handled; the SDK puts its
		// outcome string in the "pay_result" extra.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			//处理返回值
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
					// Posts the same amount event, with code 10, as the remainder path, so
					// subscribers see one kind of message for either payment route.
					EventBus.getDefault().post(new EventBaseModel(m_szMoney, 10));
					finish();
				}
				else
				{
					// Any result other than "success" restores the button. The three known failure
					// values each show a dialog, and any other value only restores the button.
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
	 * Shows the title as the dialog message under a fixed heading, with one button that just
	 * closes the dialog.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}
	@Override
	protected void loadData()
	{
		// Starts the balance request and the application's GetRedbagLimite call together on screen
		// load.
		FetchMoney();
		m_application.m_IMCImpl.GetRedbagLimite();
	}
	private void FetchMoney()
	{
		Call<Object> call = UtilHttpRequest.getIMyWealth().FetchMyMoney(MyApplication.m_szSessionId);
		MyWealthViewModel.FetchMyMoney(MyServerPayTypeActivity.this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List t)
			{
				// An empty or missing list leaves the balance text unchanged; the content view is
				// shown either way.
				if(!StringUtils.isEmpty(t))
				{
					ArrayList<MyWealthEntity> lists = new ArrayList<MyWealthEntity>();
					lists.addAll(t);
					// Only the first entity's sum is used. The "######0.00" pattern always prints
					// two decimals, e.g. 3.5 as "3.50" and 0 as "0.00".
					m_szBalance = lists.get(0).sum;
					DecimalFormat df = new DecimalFormat("######0.00");
					m_textBalance.setText(df.format(m_szBalance));
				}
				// Called on both success and failure, so the screen leaves its loading state even
				// when the balance could not be fetched.
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				updateSuccessView();
			}
		});
	}
	/**
	 * One shared SecureRandom serves every call to randomString.
	 */
	private static SecureRandom random = new SecureRandom();
	public static String randomString(int length) {
		// BigInteger(130, random) is uniform over 0 to 2^130 - 1, so its base-32 text has at most
		// 26 digits. substring throws StringIndexOutOfBoundsException when that text is shorter
		// than length, which always happens for a length above 26.
		return new BigInteger(130, random).toString(32).substring(0, length);
	}
}
