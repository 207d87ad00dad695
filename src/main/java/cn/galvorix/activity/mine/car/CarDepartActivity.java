/*
 * Lets the user pick a car user from the department directory. The list mixes ImsDepartItem and
 * ImsDepartMember objects, first taken from the application's cached department manager and shown
 * through ContactDepartAdapter. Tapping a department fetches its sub-departments and members over
 * HTTP and replaces the list. Tapping a member returns its nickName and userName with RESULT_OK,
 * fetching the user's info first when it is not known locally. Packets arriving at
 * OnC2SReceivedPacket, from the application listener registered in initVariables and removed in
 * onDestroy or from FetchUserBaseInfo, either append list entries or deliver that user info and
 * finish the screen.
 */
package cn.galvorix.activity.mine.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.ContactDepartAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CarDepartActivity  extends BaseActivity implements IPacketNotify
{

	private MyApplication m_application = null;	
	private ListView m_listDepart;
	private ContactDepartAdapter m_adapterDepart;
	private List<Object> m_listDepartMember;
	/**
	 * Set only by OnDepartMemberItem, so a department counts as opened only once a member entry
	 * arrives. While true, back and cancel restore the cached top-level list instead of closing
	 * the screen.
	 */
	private boolean m_bIsOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() 
	{
		return R.layout.activity_car_depart;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean bHandle = true;
        switch(keyCode){
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true keeps the default back handling from
        // running as well.
        case 4:
        {
			if(m_bIsOpen)
			{
				m_bIsOpen = false;
				// Rebuilds the list from the cache and attaches a fresh adapter over it.
				GetDepartItem();
				m_adapterDepart = new ContactDepartAdapter(m_application,this ,m_listDepartMember);
				m_listDepart.setAdapter(m_adapterDepart);
				m_adapterDepart.notifyDataSetChanged(); 
			}
			else
			{
				CarDepartActivity.this.finish();
		        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
            break;
        }
        default:
            bHandle = super.onKeyDown(keyCode, event);
            break;
        }
        return bHandle;
	}	
	@Override
	protected void initVariables() 
	{
		m_application = (MyApplication) this.getApplication();	
		// Registers for pushed packets; onDestroy removes this listener again.
		m_application.AddPacketNotifyListener((IPacketNotify)this);
		m_listDepartMember = new ArrayList<Object>();
        GetDepartItem();
	}

    //加载已缓存的部门与部门成员
    protected void GetDepartItem()
    {
        // Clearing first keeps repeated calls from piling up duplicates. Departments are added
        // before members, so they appear first.
        m_listDepartMember.clear();

        List<ImsDepartItem> listDepartItem;
        listDepartItem = m_application.m_DepartMgrImpl.GetImsDepartItem();
        m_listDepartMember.addAll(listDepartItem);

        List<ImsDepartMember> listDepartMemberItem;
        listDepartMemberItem = m_application.m_DepartMgrImpl.GetImsDepartMemberItem();
        m_listDepartMember.addAll(listDepartMemberItem);
    }

	@Override
	public void onBtnCancel() 
	{
		if(m_bIsOpen)
		{
			m_bIsOpen = false;
			GetDepartItem();
			m_adapterDepart = new ContactDepartAdapter(m_application,this ,m_listDepartMember);
			m_listDepart.setAdapter(m_adapterDepart);
			m_adapterDepart.notifyDataSetChanged(); 
		}
		else
		{
			CarDepartActivity.this.finish();
	        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setTitle("用车人");
		m_listDepart = (ListView)findViewById(R.id.list_depart);
		m_adapterDepart = new ContactDepartAdapter((MyApplication) this.getApplication(), this,m_listDepartMember);
		m_listDepart.setAdapter(m_adapterDepart);
		m_adapterDepart.notifyDataSetChanged(); 
		m_listDepart.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// Any entry that is neither a department nor a member is ignored.
				Object obj = m_adapterDepart.GetDepartItem(position);
				if (obj instanceof ImsDepartItem) 
				{
					ImsDepartItem imsDepartItem = (ImsDepartItem)obj;
					getDepartList(imsDepartItem.m_ulDepartID);
				}
				else if (obj instanceof ImsDepartMember) 
				{
					ImsUserInfo imsUserInfo = null;
					ImsDepartMember imsDepartMember = (ImsDepartMember)obj;
					MyApplication application = (MyApplication)CarDepartActivity.this.getApplication();
					// The local user is looked up through GetLocalUserInfo rather than the general
					// user lookup.
					if(imsDepartMember.m_ImsUserInfo.m_ulUserID==application.GetLocalUserID())
					{
						imsUserInfo = application.GetLocalUserInfo();
					}
					else
					{
						imsUserInfo = application.GetUserInfo(imsDepartMember.m_ImsUserInfo.m_ulUserID);
					}
					if(imsUserInfo!=null)
					{
		                Intent intent = new Intent();
		                intent.putExtra("nickName", imsUserInfo.m_szNickName);
		                intent.putExtra("userName", imsUserInfo.m_szUserName);
		                CarDepartActivity.this.setResult(Activity.RESULT_OK, intent);
		                CarDepartActivity.this.finish();
				        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
					else
					{
				        // The screen stays open; the reply reaches OnAddTempFriend through
				        // OnC2SReceivedPacket, which returns the result and finishes.
				        FetchUserBaseInfo(imsDepartMember.m_ImsUserInfo.m_ulUserID);					
					}
				}
			}
		});
		//获取根部门
		GetDepartRoot();
	}

	private void FetchUserBaseInfo(long userId)
	{
		Call<Object> imsUser = UtilHttpRequest.getIUserResource().FetchUserInfo(userId);
        UtilModel.FetchList(this,imsUser, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
				// The reply packets go through the same dispatcher as pushed packets, so
				// FETCH_USER_INFO or FETCH_USER_BASEINFO replies end in OnAddTempFriend.
				List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
				for(int i=0;i<cmdPackets.size();i++){
					CmdPacket cmdPacket = cmdPackets.get(i);
					OnC2SReceivedPacket(cmdPacket);
				}
            }

            @Override
            public void onFailure(String error) {
                // On failure nothing is returned and the screen stays open.
                updateSuccessView();
            }
        });
	}
    @Override
    protected void loadData() {
        updateSuccessView();
    }

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		m_application.RemovePacketNotifyListener((IPacketNotify)this);
	}

	protected void GetDepartRoot()  //查通讯录
	{
		//根部门尚无子部门和成员时，拉取其子部门与成员
		List<ImsDepartItem> listDepartItem;
		// The first cached item is treated as the root department.
		listDepartItem = m_application.m_DepartMgrImpl.GetImsDepartItem();
		if(listDepartItem==null || listDepartItem.isEmpty())
		{	
			return;
		}
		ImsDepartItem imsDepartRoot = null;
		imsDepartRoot = listDepartItem.get(0);	
		// Fetches children only for a top-level item (parent id 0) that has neither child
		// departments nor child members cached yet.
		if(imsDepartRoot!=null && imsDepartRoot.m_ulParentID==0
                && imsDepartRoot.m_listChildDepart.size()==0
                && imsDepartRoot.m_listChildMember.size()==0)
		{		
			m_application.m_DepartMgrImpl.FetchDepartItem(imsDepartRoot.m_ulDepartID);
			m_application.m_DepartMgrImpl.FetchDepartMemberItem(imsDepartRoot.m_ulDepartID);
		}
	}
	
	private void OnDepartItem(CmdPacket InCmdPacket)
	{
		ImsDepartItem imsDepartItem = new ImsDepartItem();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(InCmdPacket,imsDepartItem);
		imsDepartItem.m_ulLevel = 1; 
        // Appends to whatever is already shown; getDepartList clears the list before feeding
        // replies here.
        m_listDepartMember.add(imsDepartItem);
        m_adapterDepart.notifyDataSetChanged();
	}
	private void OnDepartMemberItem(CmdPacket InCmdPacket)
	{
		m_bIsOpen = true;
		ImsDepartMember imsDepartMember = new ImsDepartMember();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(InCmdPacket,imsDepartMember);
		imsDepartMember.m_ulLevel = 1; 
		m_listDepartMember.add(imsDepartMember);
		m_adapterDepart.notifyDataSetChanged();
	}
	private void OnAddTempFriend(CmdPacket InCmdPacket)
	{
		ImsUserInfo imsUserInfo = null;
		imsUserInfo = new ImsUserInfo(InCmdPacket);
		if(imsUserInfo!=null)
		{
            Intent intent = new Intent();
            intent.putExtra("nickName", imsUserInfo.m_szNickName);
            intent.putExtra("userName", imsUserInfo.m_szUserName);
            setResult(Activity.RESULT_OK, intent);
            finish();
	        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) 
	{
		// Dispatches on namespace, then command; any other combination is ignored. Both user-info
		// commands take the same path.
		String szXNS =InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if(szXNS.equals("XNS_DEPART"))
		{
			if(szCmd.equals("DEPART_ITEM"))
			{
				OnDepartItem(InCmdPacket);
			}
			else if(szCmd.equals("DEPART_MEMBER_ITEM"))
			{
				OnDepartMemberItem(InCmdPacket);
			}
		}
		else if(szXNS.equals("XNS_IM"))
		{
			if(szCmd.equals("FETCH_USER_BASEINFO"))
			{
				OnAddTempFriend(InCmdPacket);
			}
			else if(szCmd.equals("FETCH_USER_INFO"))
			{
				OnAddTempFriend(InCmdPacket);
			}
		}
	}
	private void getDepartList(long id)//获得部门与部门成员数据
	{
		//获取部门
		Call<Object> imsDepartList = UtilHttpRequest.getIContactsResource().FetchDepartMember(id);
        ContactsViewModel.FetchDepartMember(this, imsDepartList, new ResultArrayCallBack()  {
			@Override
			public void onSuccess(List list) {
				// The list is cleared only for a non-empty reply, so an empty one keeps the
				// current entries. Entries are appended in reply order; every command other than
				// DEPART_ITEM is handled as a member, and any entry that throws is skipped.
				if(list.size()>0) {
					m_listDepartMember.clear();
				}
				for(int i = 0;i<list.size();i++){
					try {
						CmdPacket cmdPacket = (CmdPacket)list.get(i);
						if(cmdPacket.GetCmd().equals("DEPART_ITEM")) {
							OnDepartItem(cmdPacket);
						} else {
							OnDepartMemberItem(cmdPacket);
						}
					}
					catch (Exception e){

					}
				}

				// A new adapter is attached after the loop, so the view reflects the whole reply
				// at once.
				m_adapterDepart = new ContactDepartAdapter(m_application, CarDepartActivity.this,m_listDepartMember);
				m_listDepart.setAdapter(m_adapterDepart);
				m_adapterDepart.notifyDataSetChanged();
			}
			// A failed request leaves the current list and m_bIsOpen unchanged.
			@Override
			public void onFailure(String error) {

			}
		});
	}
}
