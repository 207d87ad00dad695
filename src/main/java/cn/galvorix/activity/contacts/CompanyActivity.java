/*
 * Shows a company's profile for the user id passed in. loadData requests the profile from the
 * server, takes the first returned record as m_company and writes its fields into the text views.
 * Three buttons act on the current m_company: one opens the dialer, one opens a text message, and
 * one starts an in-app chat or sends a logged-out user to login. Until the fetch succeeds,
 * m_company holds only the user id, so the call and SMS buttons do nothing.
 */
package cn.galvorix.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.List;

import retrofit2.Call;

public class CompanyActivity extends BaseActivity {
	/**
	 * Replaced wholesale by the fetched record on success.
	 */
	private ImsCompany m_company;
	private TextView m_textName, m_textBrief, m_textIndustry, m_textField, m_textScope, m_textProduct;
	private TextView m_textAddress;
	private LinearLayout m_layoutCall,m_layoutSMS,m_layoutIM;
	
	private MyApplication m_application;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_company;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		
		m_company = new ImsCompany();
		// A missing extra gives id 0, which is still sent to the server.
		m_company.m_ulUserID = getIntent().getLongExtra("userid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("企业详情");
		
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textBrief = (TextView) findViewById(R.id.text_brief);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		m_textScope = (TextView) findViewById(R.id.text_scope);
		m_textProduct = (TextView) findViewById(R.id.text_product);
		m_textAddress = (TextView) findViewById(R.id.text_address);
		
		m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
		m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
		m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);
		
		m_layoutCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Landline is preferred over mobile. For example, with telephone null and mobile
				// set, the mobile number is used. ACTION_DIAL opens the dialer without placing the
				// call.
				if (!StringUtils.isEmpty(m_company.m_strTelephone) || !StringUtils.isEmpty(m_company.m_strMobile)) {
					String szDialNum="";
					if (m_company.m_strTelephone != null && !m_company.m_strTelephone.equals(""))
						szDialNum = m_company.m_strTelephone;
					else if (!m_company.m_strMobile.equals(""))
						szDialNum = m_company.m_strMobile;
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + szDialNum));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
		m_layoutSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty mobile number enables SMS, which opens the messaging app with
				// an empty body.
				if (m_company.m_strMobile != null && !m_company.m_strMobile.equals("")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", "");
					it.putExtra("address", m_company.m_strMobile);
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
		m_layoutIM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user who taps on their own company gets no action.
				if (m_application.IsLogin()) {
					long ulUserID = m_company.m_ulUserID;
					if (ulUserID != m_application.GetLocalUserID()) {
						CMTool.jumpContact(CompanyActivity.this, ulUserID);
					}
				}else{
					Intent intent = new Intent(CompanyActivity.this,LoginActvity.class);
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		GetCompanyInfo();
	}
	
	private void GetCompanyInfo() {
		Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchCompanyInfo(m_company.m_ulUserID);
		TechnologyViewModel.FetchCompanyInfo(this, call, new ResultArrayCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List list) {
				// Only the first element is used, and the list is assumed to be non-empty.
				m_company = (ImsCompany) list.get(0);
				OnFetchCompanyInfo();
				updateSuccessView();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				// An empty result still shows the screen, with blank fields. Any other failure
				// leaves the view state unchanged.
				if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					updateSuccessView();
				} 
			}
		});
	}
	
	/**
	 * Copies the fetched fields into the views, and runs only after m_company has been replaced.
	 */
	private void OnFetchCompanyInfo() {
		m_textName.setText(m_company.m_strCorpname);
		m_textBrief.setText(m_company.m_strIntro);
		m_textIndustry.setText(m_company.m_strIndustry);
		m_textField.setText(m_company.m_strTechfield);
		m_textScope.setText(m_company.m_strScope);
		m_textProduct.setText(m_company.m_strProduct);
		m_textAddress.setText(m_company.m_strRegAddress);
	}
}
