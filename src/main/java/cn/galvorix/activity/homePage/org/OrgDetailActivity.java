/*
 * Shows one company's details, loaded from the server for the user id passed in the "userid"
 * extra. initVariables seeds m_company with only that id, and loadData requests the full record.
 * On success, OnFetchCompanyInfo replaces m_company, builds three row groups (basic info, contact,
 * about) and gives them to a pinned-header expandable list. Three tab layouts above the list and
 * the list's position callback both call setPageSelected. m_isSelected makes the list skip one
 * position callback after a tab tap. Row actions come back through m_listener as codes 0 to 3.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.PinnedHeaderExpandableAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.PinnedHeaderExpandableListView;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OrgDetailActivity extends BaseActivity {

	private PinnedHeaderExpandableListView m_listView;
	private PinnedHeaderExpandableAdapter m_adapter;
	
	/**
	 * Parallel lists: group i's rows are m_childrenData entry i. Both are filled only in
	 * OnFetchCompanyInfo, by appending; nothing clears them.
	 */
	private ArrayList<String> m_groupData = new ArrayList<String>();
	private ArrayList<ArrayList<String>> m_childrenData = new ArrayList<ArrayList<String>>();
	
	private TextView m_textName;
	private TextView m_textIm;
	
	private LinearLayout m_layoutInfo;
	private TextView m_textInfo;
	private ImageView m_lineInfo;
	
	private LinearLayout m_layoutContact;
	private TextView m_textContact;
	private ImageView m_lineContact;
	
	private LinearLayout m_layoutAbout;
	private TextView m_textAbout;
	private ImageView m_lineAbout;
	
	private ImsCompany m_company;
	private MyApplication m_application;
	/**
	 * Set by a tab tap so that the next list position callback only clears it and does not
	 * re-highlight a tab over the one just chosen.
	 */
	private boolean m_isSelected = false;
	
	/**
	 * Handles row actions passed to the adapter. Code 0 composes an email, 1 dials the mobile, 2
	 * dials the telephone, and 3 opens a contact for the company's user. Every case is skipped
	 * while m_company is null.
	 */
	private ICustomListener m_listener = new ICustomListener() {
		
		@Override
		public void onCustomListener(int action, Object arg1, int pos) {
			if (m_company != null) {
				switch (action) {
					case 0:{
						// Subject and body are empty. Any exception thrown while building or
						// launching the mail intent is caught and dropped, so a missing mail app
						// does not end the screen.
						try {
							Intent intent = new Intent(Intent.ACTION_SENDTO); 
							intent.setData(Uri.parse("mailto:" + m_company.m_strEmail)); 
							intent.putExtra(Intent.EXTRA_SUBJECT, ""); 
							intent.putExtra(Intent.EXTRA_TEXT, "");
							jumpActivity(intent);
						} catch (Exception e) {
							
						}
					} break;
					case 1:{
						// Dials only when a number exists. Empty numbers are shown as "无" in the
						// row, and tapping that row does nothing.
						if (!StringUtils.isEmpty(m_company.m_strMobile)) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_company.m_strMobile));
							jumpActivity(intent);
						}
					} break;
					case 2:{
						if (!StringUtils.isEmpty(m_company.m_strTelephone)) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_company.m_strTelephone));
							jumpActivity(intent);
						}
					} break;
					case 3:{
						// A guest is sent to login. A logged-in user whose id equals the company's
						// user id gets no action, so nobody opens a contact with themself.
						if (m_application.IsLogin()) {
							long ulUserId = m_company.m_ulUserID;
							if (ulUserId != m_application.GetLocalUserID()) {
								CMTool.jumpContact(OrgDetailActivity.this, ulUserId);
							}
						} else {
							Intent intent = new Intent(OrgDetailActivity.this, LoginActvity.class);
							jumpActivity(intent);
						}
					} break;
				}
			}
		}
		
	};
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_org_detail;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
		m_company = new ImsCompany();
		
		// A missing extra gives 0, and that 0 is sent as-is to FetchCompanyInfo.
		m_company.m_ulUserID = getIntent().getLongExtra("userid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("企业详情");
		
		m_listView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelistview);
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textIm = (TextView) findViewById(R.id.text_im);
		
		m_layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		m_textInfo = (TextView) findViewById(R.id.text_info);
		m_lineInfo = (ImageView) findViewById(R.id.line_info);
		
		m_layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
		m_textContact = (TextView) findViewById(R.id.text_contact);
		m_lineContact = (ImageView) findViewById(R.id.line_contact);
		
		m_layoutAbout = (LinearLayout) findViewById(R.id.layout_about);
		m_textAbout = (TextView) findViewById(R.id.text_about);
		m_lineAbout = (ImageView) findViewById(R.id.line_about);
		
		// Each tab tap scrolls the list to its group (0, 1 or 2), highlights the tab, and raises
		// m_isSelected.
		m_layoutInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_listView.setSelectedGroup(0);
				setPageSelected(0);
				m_isSelected = true;
			}
		});
		
		m_layoutContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_listView.setSelectedGroup(1);
				setPageSelected(1);
				m_isSelected = true;
			}
		});
		
		m_layoutAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_listView.setSelectedGroup(2);
				setPageSelected(2);
				m_isSelected = true;
			}
		});
		
		// The info tab starts highlighted, before any data arrives.
		setPageSelected(0);
		
		// Opens the notice screen with a one-item list holding the current company and empty
		// message fields. Before the fetch succeeds, m_company carries only the user id.
		m_textIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_company != null) {
					ArrayList<ImsCompany> listSel = new ArrayList<>();
					listSel.add(m_company);
					
					Intent intent = new Intent(OrgDetailActivity.this, OrgSendNoticeActivity.class);
					intent.putExtra("list", listSel);
					intent.putExtra("member", "");
					intent.putExtra("msgtitle", "");
					intent.putExtra("msgintro", "");
					intent.putExtra("url", "");
					intent.putExtra("isPost", true);
					
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		GetCompanyInfo();
	}

	/**
	 * onSuccess uses only element 0 of the returned list. onFailure refreshes the view only when
	 * the message equals Cmd.HttpResultEmpty as a string; other failures leave the view untouched.
	 */
	private void GetCompanyInfo() {
		Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchCompanyInfo(m_company.m_ulUserID);
		
		TechnologyViewModel.FetchCompanyInfo(this, call, new ResultArrayCallBack() {
			
			@Override
			public void onSuccess(List list) {
				m_company = (ImsCompany) list.get(0);
				OnFetchCompanyInfo();
				
				updateSuccessView();
			}
			
			@Override
			public void onFailure(String szMessage) {
				if (szMessage != null && szMessage.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					updateSuccessView();
				}
			}
		});
	}
	
	/**
	 * Fills the parallel group and child lists, builds the adapter over them and expands every
	 * group. Calling it more than once would append a second copy of each group.
	 */
	private void OnFetchCompanyInfo() {
		m_textName.setText(m_company.m_strCorpname);
		
		//basic info
		m_groupData.add("基本信息");
		m_groupData.add("联系方式");
		m_groupData.add("关于我们");
		
		ArrayList<String> childData = new ArrayList<>();
		childData.add(m_company.m_strIndustry);
		childData.add(m_company.m_strTechfield);
		childData.add(m_company.m_strScope);
		childData.add(m_company.m_strRegAddress);
		
		m_childrenData.add(childData);
		
		//contact method
		childData = new ArrayList<>();
		childData.add(m_company.m_strContactname);
		childData.add(m_company.m_strEmail);
		// Empty mobile and telephone values are shown as "无" instead of a blank row.
		childData.add(StringUtils.isEmpty(m_company.m_strMobile)? "无" : m_company.m_strMobile);
		childData.add(StringUtils.isEmpty(m_company.m_strTelephone)? "无" : m_company.m_strTelephone);
		// "1".equals tolerates a null status. Only "1" gives the online label; null or any other
		// value gives the offline one.
		childData.add("1".equals(m_company.m_strUserstatus)? "在线消息" : "离线留言");
		
		m_childrenData.add(childData);
		
		//about us
		childData = new ArrayList<>();
		childData.add(m_company.m_strIntro);
		
		m_childrenData.add(childData);
		
		//set adapter
		m_listView.setHeaderView(getLayoutInflater().inflate(R.layout.list_item_org_detail_group_head, m_listView, false));
		m_adapter = new PinnedHeaderExpandableAdapter(m_childrenData, m_groupData, OrgDetailActivity.this, m_listView, m_listener);
		
		m_listView.setAdapter(m_adapter);
		
		// Expands all three groups so every row shows at once.
		for(int i=0; i<m_groupData.size(); i++) {
			m_listView.expandGroup(i);
		}
		// The list reports a group index in arg0. A pending tab tap swallows exactly one report;
		// otherwise the matching tab is highlighted as the list moves.
		m_listView.setSelectPosition(new ICustomListener() {
			
			@Override
			public void onCustomListener(int arg0, Object arg1, int arg2) {
				if (m_isSelected) {
					m_isSelected = false;
				} else {
					setPageSelected(arg0);
				}
			}
		}); 
		
		// Returning true consumes child clicks, so the list does no default click handling for
		// rows.
		m_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		
		// Returning true consumes group clicks, which stops ExpandableListView from collapsing the
		// groups expanded above.
		m_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Resets all three tabs to unselected: tvc6 text colour and hidden underline. It then
	 * highlights the tab at nIndex in red. An index outside 0 to 2 leaves every tab unselected.
	 */
	private void setPageSelected(int nIndex) {
		m_textInfo.setSelected(false);
		m_textInfo.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineInfo.setVisibility(View.INVISIBLE);
		m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textContact.setSelected(false);
		m_textContact.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineContact.setVisibility(View.INVISIBLE);
		m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textAbout.setSelected(false);
		m_textAbout.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineAbout.setVisibility(View.INVISIBLE);
		m_lineAbout.setBackgroundColor(getResources().getColor(R.color.red));
		
		if (nIndex == 0) {
			m_textInfo.setSelected(true);
			m_textInfo.setTextColor(getResources().getColor(R.color.red));
			m_lineInfo.setVisibility(View.VISIBLE);
			m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (nIndex == 1) {
			m_textContact.setSelected(true);
			m_textContact.setTextColor(getResources().getColor(R.color.red));
			m_lineContact.setVisibility(View.VISIBLE);
			m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (nIndex == 2) {
			m_textAbout.setSelected(true);
			m_textAbout.setTextColor(getResources().getColor(R.color.red));
			m_lineAbout.setVisibility(View.VISIBLE);
			m_lineAbout.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

}
