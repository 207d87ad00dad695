/*
 * Shows one combined list of departments and department members taken from the application's
 * department manager, with departments first, and opens a detail screen when a row is tapped.
 * initVariables creates the backing list and the adapter, initViews binds them to the ListView,
 * and loadData fills the list and shows or hides the empty-state layout. An "UpdateGroup" event
 * from the event bus repeats the fill and installs a fresh adapter over the same list. Tapping a
 * department opens DepartMemberActivity for it, and tapping a member opens their profile unless
 * that member is the local user.
 */
package cn.galvorix.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.adapter.ContactDepartAdapter;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactsDepartFragment extends BaseFragment {
    private MyApplication  m_application;
    private BroadcastReceiver     m_broadcastReceiver;
	
	/**
	 * Backing list owned by this fragment; it holds ImsDepartItem and ImsDepartMember objects side
	 * by side, so each reader branches with instanceof.
	 */
	private List<Object>          m_listDepart;
	private ListView              m_listviewDepart;
	private ContactDepartAdapter  m_DepartAdapter;	
	
	@Override
	protected void initVariables() {

		m_application = (MyApplication) getActivity().getApplication();
		m_listDepart = new ArrayList<Object>();
		m_DepartAdapter = new ContactDepartAdapter(m_application, getActivity(), m_listDepart);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listviewDepart = (ListView) getViewById(R.id.list_depart);
		m_listviewDepart.setAdapter(m_DepartAdapter);
		
		m_listviewDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row's type comes from the adapter's item, not the raw list entry; a
				// department row opens DepartMemberActivity, which reads the "departid" and
				// "departname" extras set here.
				Object object = m_DepartAdapter.GetDepartItem(position);
				if (object instanceof ImsDepartItem) {
					ImsDepartItem imsDepartItem = (ImsDepartItem) object;
					Intent intent = new Intent(getActivity(), DepartMemberActivity.class);
					intent.putExtra("departid", imsDepartItem.m_ulDepartID);
					intent.putExtra("departname", imsDepartItem.m_szDepartName);
					startActivity(intent);
					// The slide transition is set on the parent of the hosting activity rather
					// than on the hosting activity itself.
					getActivity().getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				} else if (object instanceof ImsDepartMember) {
					ImsDepartMember imsDepartMember = (ImsDepartMember) object;
					ImsUserInfo imsUserInfo = imsDepartMember.m_ImsUserInfo;
					// 点击自己时不打开资料页
					if (imsUserInfo.m_ulUserID != m_application.GetLocalUserID()) {

						Intent intent = new Intent(getActivity(), UserInfosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
						intent.putExtras(bundle);
						jumpActivity(intent);
					}
				}
			}
		});
		receiver();
	}
	
	@Override
	protected void loadData() {
		GetDepartItem();
		// An empty result, with no departments and no members, shows the no-data layout; a single
		// entry of either kind hides it.
		if(m_listDepart.size() == 0){
			getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
		}else{
			getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
		}
		updateSuccessView();
	}

	
	@Override
	public int getMainLayout() {
		return R.layout.fragment_depart_list;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}


	private void receiver() {

	}


	@Subscribe
	public void onEventMainThread(EventBaseModel event) {

		if (event.getMsg().equals("UpdateGroup")) {
			GetDepartItem();
			if(m_listDepart.size() == 0){
				getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
			}else{
				getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
			}

			// A new adapter is bound over the refilled list instead of notifying the old one, so
			// the ListView rebuilds its rows from scratch.
			m_DepartAdapter = new ContactDepartAdapter(
					m_application, getActivity(), m_listDepart); 
			m_listviewDepart.setAdapter(m_DepartAdapter);
		}
	}
	

	/**
	 * Clears and refills the list in place, so the adapter built in initVariables keeps reading
	 * the same object; departments are appended before members, which sets their display order.
	 */
	protected void GetDepartItem(){
		m_listDepart.clear();
		m_listDepart.addAll(m_application.m_DepartMgrImpl.GetImsDepartItem());
		m_listDepart.addAll(m_application.m_DepartMgrImpl.GetImsDepartMemberItem());
	}
}
