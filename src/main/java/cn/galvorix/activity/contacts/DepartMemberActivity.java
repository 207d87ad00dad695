/*
 * Lists the sub-departments and members of one department fetched over HTTP, and filters them live
 * by a search box. The department ID and name arrive as intent extras; a missing ID, which
 * defaults to -1, ends the screen with a toast in loadData. getDepartList's success callback
 * routes each returned CmdPacket through OnC2SReceivedPacket, which puts departments into
 * m_listDepart and members into m_listDepartMember. The two lists are then copied into
 * m_listDepartMemberShow, the list the adapter displays. The search watcher rebuilds that display
 * list from the two source lists, and tapping a department opens another instance of this activity
 * for it.
 */
package cn.galvorix.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.adapter.ContactDepartAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DepartMemberActivity extends BaseActivity   {
	
	private MyApplication          m_application;
	private long                   m_ulDepartId;
	private String                 m_szDepartName;
	private ListView               m_listMember;
	private ContactDepartAdapter   m_DepartAdapter;
    /**
     * This list and m_listDepart are the unfiltered results, filled only by the packet handlers;
     * the search filter reads them but never changes them.
     */
    private List<Object>           m_listDepartMember;
    /**
     * What the adapter actually shows: either the full results or the current search matches.
     */
    private List<Object>           m_listDepartMemberShow;
    private List<Object>           m_listDepart;
    private EditText               m_editSearch;

	@Override
	public int getMainLayout() {
		return R.layout.activity_depart_member;
	}

	@Override
	protected void initVariables() {

		m_listDepartMember = new ArrayList<Object>();
		m_listDepartMemberShow = new ArrayList<Object>();
		m_listDepart       = new ArrayList<Object>();
		m_application = (MyApplication) getApplication();
		m_ulDepartId = getIntent().getLongExtra("departid",-1);
		m_szDepartName = getIntent().getStringExtra("departname");
		// A null or empty name falls back to a default title text.
		if(m_szDepartName == null || m_szDepartName.length() == 0){
			m_szDepartName = "成员列表";
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listMember = (ListView) findViewById(R.id.list_member);
		m_editSearch = (EditText) findViewById(R.id.edit_search_history);
		
		setTitle(m_szDepartName);
		
		m_editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering is skipped until at least one result has arrived, so typing before the
				// fetch completes leaves the display list untouched.
				if(m_listDepartMember.size() != 0 || m_listDepart.size() != 0 ){

					m_listDepartMemberShow.clear();

					// Matching uses String.contains, which is case-sensitive and treats empty text
					// as a match, so clearing the box restores every entry; members are added
					// before departments here, the reverse of the order used after the initial
					// load.
					for (Object object : m_listDepartMember) {
						ImsDepartMember imsDepartMember = (ImsDepartMember) object;
						if(imsDepartMember.m_ImsUserInfo.m_szRealName.contains(s.toString())){
							m_listDepartMemberShow.add(imsDepartMember);
						}
					}
					for (Object object : m_listDepart) {
						ImsDepartItem imsDepart = (ImsDepartItem) object;
						if(imsDepart.m_szDepartName.contains(s.toString())){
							m_listDepartMemberShow.add(imsDepart);
						}
					}
					// The adapter is created here only if no fetch result has installed one yet;
					// otherwise the existing adapter already reads m_listDepartMemberShow, which
					// was refilled in place.
					if(m_DepartAdapter == null){
						m_DepartAdapter = new ContactDepartAdapter(m_application, 
								DepartMemberActivity.this, m_listDepartMemberShow);
						m_listMember.setAdapter(m_DepartAdapter);	
					}
					m_DepartAdapter.notifyDataSetChanged();
				}
			}
		});
		
		m_listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				Object object = m_DepartAdapter.GetDepartItem(position);
				if (object instanceof ImsDepartItem) {
					ImsDepartItem imsDepartItem = (ImsDepartItem) object;
					// Opening a department starts a new DepartMemberActivity, so nested
					// departments stack one screen per level.
					Intent intent = new Intent(DepartMemberActivity.this, DepartMemberActivity.class);
					intent.putExtra("departid", imsDepartItem.m_ulDepartID);
					intent.putExtra("departname", imsDepartItem.m_szDepartName);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				} else if (object instanceof ImsDepartMember) {
					ImsDepartMember imsDepartMember = (ImsDepartMember) object;
					ImsUserInfo imsUserInfo = imsDepartMember.m_ImsUserInfo;
					// 点击自己时不打开资料页
					if (imsUserInfo.m_ulUserID != m_application.GetLocalUserID()) {

						Intent intent = new Intent(DepartMemberActivity.this, UserInfosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsUserInfo",imsUserInfo);
						intent.putExtras(bundle);
						jumpActivity(intent);
						
					}
				}
			}
		});
	}
	
	
	@Override
	protected void loadData() {

		// -1 is the default used in initVariables when no "departid" extra was supplied.
		if (m_ulDepartId==-1) {
			toast("程序异常请重试!");
			finish();
		} else {
			getDepartList();
		}
		
	}
	
	
	private void getDepartList() {

		Call<Object> call = UtilHttpRequest.getIContactsResource()
				.FetchDepartMember(m_ulDepartId);

		ContactsViewModel.FetchDepartMember(this,call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List value) {

				// Every element is cast to CmdPacket; OnC2SReceivedPacket ignores packets outside
				// XNS_DEPART and packets with other commands.
				for(int idx= 0; idx < value.size(); idx++){
					CmdPacket cmdPacket = (CmdPacket) value.get(idx);
					OnC2SReceivedPacket(cmdPacket);
				}
				// Departments are added ahead of members; for example, two sub-departments and
				// three members give rows 0-1 as departments and rows 2-4 as members.
				m_listDepartMemberShow.addAll(m_listDepart);
				m_listDepartMemberShow.addAll(m_listDepartMember);
				m_DepartAdapter = new ContactDepartAdapter(m_application,
						DepartMemberActivity.this, m_listDepartMemberShow);
				m_listMember.setAdapter(m_DepartAdapter);
				m_DepartAdapter.notifyDataSetChanged();

				updateSuccessView();

			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}
	

	/**
	 * Dispatches a packet by namespace and command; only DEPART_ITEM and DEPART_MEMBER_ITEM under
	 * XNS_DEPART change state.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket){
        String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		
		if(szXNS.equals( "XNS_DEPART")){
			if (szCmd.equals("DEPART_ITEM")) {
					OnDepartItem(InCmdPacket);
			}else if(szCmd.equals("DEPART_MEMBER_ITEM")){
				OnDepartMemberItem(InCmdPacket);
			}
		}

	}
	
	private void  OnDepartItem(CmdPacket InCmdPacket){
		ImsDepartItem imsDepartItem = new ImsDepartItem();
		// The department manager fills the new item from the packet, and the level is then set to
		// 1 for every entry shown here.
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(InCmdPacket,imsDepartItem);
		imsDepartItem.m_ulLevel = 1;
		m_listDepart.add(imsDepartItem);
	}

	private void  OnDepartMemberItem(CmdPacket InCmdPacket){
		ImsDepartMember imsDepartMember =  new ImsDepartMember();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(InCmdPacket,imsDepartMember);
		imsDepartMember.m_ulLevel = 1;
		m_listDepartMember.add(imsDepartMember);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	
}
