/*
 * Shows one received service order, whose ServerListEntity arrives in the launching Intent under
 * "item". No network fetch happens, so loadData only switches to the content view. initVariables
 * stores the entity, and initViews binds the views and calls SetData, which fills the texts and
 * picks the status label from the three status strings. PutStatus sends a new status triple to the
 * server. When the reply's "ret" is "ok", it writes the same triple into m_entityDetail and reruns
 * SetData, so the page redraws from the updated entity.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

/**
 * 订单详情页面
 */
public class MyServerReceiveOrderDetailActivity extends BaseActivity
{
	
	/**
	 * Static handle to the most recently created instance, assigned in initVariables so code
	 * outside the activity can reach it.
	 */
	public static MyServerReceiveOrderDetailActivity m_activity;	
	private MyApplication m_application;
	private TextView m_textNumber;
	private TextView m_textState;;
	private TextView m_textCompany,m_textTitle;
	private ImageView m_imageHead;
	private TextView m_textType;
	private TextView m_textBenefitType;
	private TextView m_textMoney;
	private TextView m_textTotalMoney;
	private TextView m_textNeedPay;
	private TextView m_textTime;
	private TextView m_textRemain;
	private TextView m_textCancle,m_textPay;
	private RelativeLayout m_layoutOrg;
	private LinearLayout m_layoutContanct,m_layoutFoot;
	/**
	 * Order being shown; every view text and every status branch reads from it, and PutStatus
	 * changes its status fields in place.
	 */
	private ServerListEntity m_entityDetail;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_order_detail;
	}
	
	@Override
	protected void initVariables()
	{
		m_application=(MyApplication) getApplication();		
		// Parcelable extra "item"; SetData dereferences it during initViews, so initVariables must
		// run first and the extra must be present.
		m_entityDetail=(ServerListEntity) getIntent().getParcelableExtra("item");
		m_activity=this;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("订单详情");
		m_textNumber=getViewById(R.id.text_number);
		m_textState=getViewById(R.id.text_state);;
		m_textCompany=getViewById(R.id.text_company);
		m_textTitle	=getViewById(R.id.text_title);
		m_imageHead	=getViewById(R.id.image_head);
		m_textType	=getViewById(R.id.text_type);
		m_textMoney	=getViewById(R.id.text_money);
		m_layoutContanct	=getViewById(R.id.layout_contanct);
		m_textTotalMoney	=getViewById(R.id.text_total_money);
		m_textBenefitType	=getViewById(R.id.text_benefit_type);
		 m_textNeedPay	=getViewById(R.id.text_need_pay);
		 m_textTime	=getViewById(R.id.text_time);
		 m_textRemain	=getViewById(R.id.text_remain);
		  m_textCancle	=getViewById(R.id.text_cancle);
		  m_textPay	=getViewById(R.id.text_pay);
		  m_layoutFoot=getViewById(R.id.layout_foot);
		  m_layoutOrg=getViewById(R.id.layout_org);
		  
		  // Runs only after every view field above is bound, because SetData writes to all of
		  // them.
		  SetData();		

				m_layoutContanct.setOnClickListener(new View.OnClickListener(){ 
						@Override 
						public void onClick(View v) 
					 {  
							// Contacting the creator needs a login. Without one the user is sent
							// to LoginActvity; otherwise CMTool.jumpContact opens contact with the
							// order's create_id.
							if(!m_application.IsLogin())
							{
								Intent mIntent=new Intent(MyServerReceiveOrderDetailActivity.this, LoginActvity.class);
				    			jumpActivity(mIntent);	
							}
							else
							{
								CMTool.jumpContact(MyServerReceiveOrderDetailActivity.this, m_entityDetail.create_id);
							}
					}  
				});
			

				  m_layoutOrg.setOnClickListener(new View.OnClickListener(){ 
						@Override 
						public void onClick(View v) 
					 {  
							
							
					}  
				});
			
	
		  
	}
	/**
	 * 加载数据
	 */
	private void SetData()
	{
		m_textNumber.setText("订单号："+m_entityDetail.order_No);
		m_textCompany.setText(m_entityDetail.agencyName);
		ImageLoaderUtil.defaultImage(m_imageHead, m_entityDetail.fwService.image);
		m_textTitle.setText(m_entityDetail.product_Name);
		// When kind1 is empty the type view is cleared explicitly, so a rerun of SetData after a
		// status change does not leave old text behind.
		if(!StringUtils.isEmpty(m_entityDetail.kind1))
		{
			  m_textType.setText(m_entityDetail.kind1);
		}
		else
		{
			  m_textType.setText("");
		}	
	
		m_textBenefitType.setText(m_entityDetail.prefer_Info);
		// Amounts are divided by 100.0 for display, e.g. price 12345 becomes "￥ 123.45" and 1500
		// becomes "￥ 15.0", since String.valueOf prints a double with at least one decimal.
		m_textMoney.setText("￥ "+String.valueOf(m_entityDetail.price/100.0));
		m_textTotalMoney.setText("￥ "+String.valueOf(m_entityDetail.amount/100.0));	
		// The amount due shows the same value as the total; prefer_Info is shown only as text and
		// nothing is subtracted.
		m_textNeedPay.setText("￥ "+String.valueOf(m_entityDetail.amount/100.0));
		// getFormatedTimes turns create_Date into a number that is divided by 1000 before
		// getAllTime formats it for display.
		m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_entityDetail.create_Date)/1000));
		
		
		
		
		// The label is chosen by matching order_Status, pay_Status and comment_Status together.
		// Using & instead of && evaluates all three equals calls, so none of the three fields may
		// be null. Every branch hides the pay and cancel buttons, and the footer is visible only
		// for a completed order with comment_Status "1". A triple that matches no branch leaves
		// the previous label and listeners in place.
		if(
				(m_entityDetail.order_Status.equals("1")&m_entityDetail.pay_Status.equals("1")&m_entityDetail.comment_Status.equals("0"))
				)
		{
			//文字，状态
			m_textState.setText("等待买家付款");
			m_textPay.setText("提醒买家付款");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);	
			m_layoutFoot.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					
				}
			});
			
		}
		else if((m_entityDetail.order_Status.equals("2")&m_entityDetail.pay_Status.equals("2")&m_entityDetail.comment_Status.equals("0"))
				
				)
		{
			//文字，状态
			m_textState.setText("等待买家确认");
			m_textPay.setText("提醒确认服务");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);	
			m_layoutFoot.setVisibility(View.GONE);
			m_textPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
		}
		else if(
				(m_entityDetail.order_Status.equals("2")&m_entityDetail.pay_Status.equals("3")&m_entityDetail.comment_Status.equals("0"))
			)
		{
			//文字，状态
			m_textState.setText("待退款");
			m_textPay.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);		
			m_layoutFoot.setVisibility(View.GONE);
			//拒绝退款，同意退款
			m_textPay.setText("拒绝退款");
			m_textCancle.setText("同意退款");
	
			m_textPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
			m_textCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
		}
		//已确认服务
		else if((m_entityDetail.order_Status.equals("3")))
		{
			
			//等待买家评价
			if(
					(m_entityDetail.order_Status.equals("3")&m_entityDetail.pay_Status.equals("5")&m_entityDetail.comment_Status.equals("0"))
					)
			{
				//文字，状态
				m_textState.setText("等待买家评价");
				m_textPay.setText("提醒买家评价");
				m_textPay.setVisibility(View.GONE);
				m_layoutFoot.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);				
				m_textPay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
					}
				});
			}
			else
				if(
					(m_entityDetail.order_Status.equals("3")&m_entityDetail.pay_Status.equals("5")&m_entityDetail.comment_Status.equals("1"))
					)
			{
				//文字，状态
				m_textState.setText("交易完成");
				m_textPay.setText("查看评价");
				m_textPay.setVisibility(View.GONE);
				// Only branch that shows the footer; m_textPay itself stays GONE, so its
				// review-viewing handler runs only if the button is made visible elsewhere.
				m_layoutFoot.setVisibility(View.VISIBLE);
				m_textCancle.setVisibility(View.GONE);	
				m_textPay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Hands the whole entity under "item" to ServerSeeEvaluate.
						Intent mIntent=new Intent(MyServerReceiveOrderDetailActivity.this, ServerSeeEvaluate.class);
						mIntent.putExtra("item", m_entityDetail);
						jumpActivity(mIntent);	
					}
				});
			}
			else
			{
				//文字，状态
				m_textState.setText("交易完成");
				m_textPay.setVisibility(View.GONE);	
				m_layoutFoot.setVisibility(View.GONE);
				m_textCancle.setVisibility(View.GONE);	
				m_textPay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
					
						
					}
				});
			}
		}
		//已关闭
		else	if(
			(m_entityDetail.order_Status.equals("4"))
			)
		{
			//文字，状态
			m_textState.setText("交易关闭");
			m_textPay.setText("删除订单");
			m_textPay.setVisibility(View.GONE);	
			m_layoutFoot.setVisibility(View.GONE);
			m_textCancle.setVisibility(View.GONE);	
			m_textPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
			
		}
		
	}
	/**
	 * The entity already came with the Intent, so the base class is told right away that content
	 * is ready.
	 */
	@Override
	protected void loadData()
	{	
		
		updateSuccessView();
	}
	
	
	/**
	 * Parameters are final because the anonymous callback compares them after the reply arrives,
	 * to pick the toast and the local update.
	 */
	private void PutStatus(String id,final String orderStatus,final String payStatus,final String commentStatus)
	{
		CMTool.progressDialogShow(this, "请稍候...", false);
		// Sends the requested triple together with the session id kept in
		// MyApplication.m_szSessionId.
		Call<Object> call = UtilHttpRequest.getIServerResource().PutStatus(id,orderStatus,payStatus,commentStatus,(MyApplication.m_szSessionId));
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onFailure(String string) {
				CMTool.progressDialogDismiss();
			}

			@Override
			public void onSuccess(final Map<String, String> map) {
				if (map == null) {
					return;
				}
				// The reply's "ret" value decides the outcome; only "ok" counts as success.
				String result = map.get("ret");
				CMTool.progressDialogDismiss();
				if (result.equals("ok"))
				{
					
					// Four triples are handled. ("4","1","0") cancels, ("2","3","0") requests a
					// refund, and ("3","5","0") and ("4","4","0") confirm. Each copies its triple
					// into m_entityDetail, so SetData then shows e.g. "待退款" for the refund case.
					if(orderStatus.equals("4")&"1".equals(payStatus)&"0".equals(commentStatus))
			    	{
			    		toast("取消成功");
			    		
			    		 m_entityDetail.order_Status="4";
			    		 m_entityDetail.pay_Status="1";
			    		 m_entityDetail.comment_Status="0";
			    	}
					else if(
							orderStatus.equals("2")&"3".equals(payStatus)&"0".equals(commentStatus)
							)
					{
						toast("申请成功");					
						 m_entityDetail.order_Status="2";
			    		 m_entityDetail.pay_Status="3";
			    		 m_entityDetail.comment_Status="0";
					}
			    	else if(orderStatus.equals("3")&"5".equals(payStatus)&"0".equals(commentStatus))
			    	{
			    		toast("确认成功");
			    		
			    		 m_entityDetail.order_Status="3";
			    		 m_entityDetail.pay_Status="5";
			    		 m_entityDetail.comment_Status="0";
			    		
			    	}
			    	else if(
			    			 orderStatus.equals("4")&"4".equals(payStatus)&"0".equals(commentStatus)
			    			)
			    	{
			    		toast("确认成功");
			    		
			    		 m_entityDetail.order_Status="4";
			    		 m_entityDetail.pay_Status="4";
			    		 m_entityDetail.comment_Status="0";
			    	}
					// Redraws from the entity; for a triple not listed above the entity is
					// unchanged, so the page looks as before.
					SetData();

				}
				else
				{
					// On a reply other than "ok" nothing changes locally; only the matching
					// failure toast appears.
					if(orderStatus.equals("4")&"1".equals(payStatus)&"0".equals(commentStatus))
			    	{
			    		toast("取消失败");
			    		
			    	}
					else if(
							orderStatus.equals("2")&"3".equals(payStatus)&"0".equals(commentStatus)
							)
					{
						toast("申请失败");					
			    		
					}
			    	else if(orderStatus.equals("3")&"5".equals(payStatus)&"0".equals(commentStatus))
			    	{
			    		toast("确认失败");
			    		
			    		
			    	}
			    	else if(
			    			 orderStatus.equals("4")&"4".equals(payStatus)&"0".equals(commentStatus)
			    			)
			    	{
			    		toast("确认失败");
			    		
			    	}
				}
				

				

			}
		});
		
	}
	 
}
