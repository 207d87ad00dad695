/*
 * Shows the user's friend groups in an expandable list, with group management and friend deletion
 * reached by a long press. initVariables registers the fragment as a packet listener on the
 * application, which onDestroy removes, and builds the group list. updateList rebuilds that list
 * the same way whenever an "UpdateFriend" bus event or one of several XNS_IM packets arrives. Both
 * builds keep only groups with an ID above -1 and move the second group to the end. Long-pressing
 * a group opens a popup leading to ManagerUserGroupActivity, long-pressing a friend asks to delete
 * them, and tapping a friend opens their profile.
 */
package cn.galvorix.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.ManagerUserGroupActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.adapter.MyFriendAdapter;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FriendFragment extends BaseFragment implements  IPacketNotify {

	private ExpandableListView    m_listFriend;
	private MyFriendAdapter       m_adapterFriend;
	private MyApplication         m_application;
	/**
	 * Filtered, reordered copy of the application's groups; updateList replaces it rather than
	 * changing it, so the adapter has to be handed the new list each time.
	 */
	private List<ImsGroupItem>    m_listUserGroupItems;
	private PopupWindow           m_popupWindow;
	private TextView              m_textManager;


	@Override
	protected void initVariables() {

		m_application = (MyApplication) getActivity().getApplication();
		m_application.AddPacketNotifyListener(this);
		m_listUserGroupItems =  new ArrayList<ImsGroupItem>();
		List<ImsGroupItem> listGroupItem = m_application.GetUserGroupItem();
		for (ImsGroupItem imsGroupItem : listGroupItem) {
			// Groups with an ID of -1 or below are left out of this view.
			if (imsGroupItem.m_ulGroupID > -1) {
				m_listUserGroupItems.add(imsGroupItem);
			}
		}
		// 把第二个分组移到最后
		if (m_listUserGroupItems.size() > 1) {
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(imsGroupItem);

		}
		m_adapterFriend = new MyFriendAdapter(m_application, 
				(ContactsActivity) getActivity(), m_listUserGroupItems);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_listFriend = (ExpandableListView) getViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		GetPopupWindowsInstance();
		SetContact();
		receiver();
	}

	@Override
	protected void loadData() {

		updateSuccessView();

	}
	

	@Override
	public int getMainLayout() {
		return R.layout.fragment_friend_list;
	}

	
	/**
	 * Called once from initViews, where no popup exists yet, so it creates one; when a popup
	 * already exists it only dismisses it.
	 */
	private void GetPopupWindowsInstance(){

		if(m_popupWindow!=null){
			m_popupWindow.dismiss();
		}else{
			InitPopuptWindow();
		}
	}

	
	private void InitPopuptWindow(){

		View popupWindow = LayoutInflater.from((ContactsActivity)getActivity()).inflate(R.layout.popup_window, null);
		m_textManager = (TextView) popupWindow.findViewById(R.id.text_delete);
		m_textManager.setText("分组管理");
		m_textManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						ManagerUserGroupActivity.class);
				startActivity(intent);
				getActivity().getParent().overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
				DismissPopupWindowInstance();
			}
		});

		m_popupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable is set together with outside-touchable so that a touch outside
		// the popup dismisses it.
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popupWindow.setOutsideTouchable(true);
		m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {

			}
		});
	}
	
	private void DismissPopupWindowInstance(){

		if(m_popupWindow!=null){
			m_popupWindow.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
	
	
	/**
	 * Rebuilds the list with the same filter and reordering as initVariables, then either creates
	 * and binds an adapter or swaps the new list into the existing one before notifying it.
	 */
	private void updateList(){
		
		m_listUserGroupItems =  new ArrayList<ImsGroupItem>();
		List<ImsGroupItem> listGroupItem = m_application.GetUserGroupItem();
		for (ImsGroupItem imsGroupItem : listGroupItem) {
			if (imsGroupItem.m_ulGroupID > -1) {
				m_listUserGroupItems.add(imsGroupItem);
			}
		}
		if (m_listUserGroupItems.size() > 1) {
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(imsGroupItem);
			
		}
		if (m_adapterFriend == null) {
			m_adapterFriend = new MyFriendAdapter(m_application,
					(ContactsActivity)getActivity(),m_listUserGroupItems);
			m_listFriend.setAdapter(m_adapterFriend);
		} else {
			m_adapterFriend.setListUserGroup(m_listUserGroupItems);
		}
		m_adapterFriend.notifyDataSetChanged();
	}

	private void receiver() { 

		
	}
	
	@Subscribe
	public void onEventMainThread(EventBaseModel event) {
		
		if (event.getMsg().equals(
				"UpdateFriend")) {
			updateList();
		} 
	}

	private void SetContact() {

		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);
		m_listFriend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				//分组管理菜单
				if (position != 0) {
					if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
						long packedPos = ((ExpandableListView) parent)
								.getExpandableListPosition(position);

						int groupPosition = ExpandableListView
								.getPackedPositionGroup(packedPos);
						// Only groups strictly between the first and the last entry get the menu;
						// with 4 groups that means positions 1 and 2, so the first group and the
						// group moved to the end are excluded.
						if (groupPosition > 0&& groupPosition < m_listUserGroupItems.size() - 1) {
							int height = view.getHeight();
							int width = view.getWidth();
							// The drop-down is shifted right by half the row width and up by the
							// row height plus 60 pixels, which places it over the pressed row.
							m_popupWindow.showAsDropDown(view, width / 2,-height - 60);
						}
					}
					//删除好友
					if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						
						long packedPos = ((ExpandableListView) parent)
								.getExpandableListPosition(position);
						int groupPosition = ExpandableListView
								.getPackedPositionGroup(packedPos);
						int childPosition = ExpandableListView
								.getPackedPositionChild(packedPos);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						// A null child skips the dialog entirely.
						final ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend
								.getChild(groupPosition, childPosition);
						if (imsUserInfo != null) {

							builder.setMessage("确定删除该好友("
									+ imsUserInfo.m_szNickName + ")?");
							builder.setTitle("提示");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											// Deletion is only requested here; the list is
											// refreshed when a DELETE_FRIEND packet reaches
											// OnC2SReceivedPacket.
											m_application.m_IMCImpl.DeleteFriend(imsUserInfo.m_ulUserID);
										}
									}).setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {

													dialog.dismiss();
												}
											});
							builder.setCancelable(false);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}
				// Returning true consumes every long press, including ignored ones, so no item
				// click follows it.
				return true;
			}
		});
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Unlike the department screens, this opens the profile even for the local user.
				ImsUserInfo imsUserInfo = (ImsUserInfo) 
						m_adapterFriend.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getActivity(), UserInfosActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("cn.zhenghe.ImsUserInfo",imsUserInfo);
				intent.putExtras(bundle);
				jumpActivity(intent);
				return true;
			}
		});
	}

	@Override
	public void jumpActivity(Intent intent) {
		startActivity(intent);
        getActivity().getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {

		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		// Any of the listed XNS_IM commands triggers a full rebuild of the group list; other
		// namespaces and commands are ignored.
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD")
					|| szCmd.equals("FETCH_BULLETIN")
					|| szCmd.equals("DELETE_FRIEND")
					|| szCmd.equals("SET_USERINFO")
					|| szCmd.equals("USER_ITEM")
					|| szCmd.equals("SET_THEME")
					|| szCmd.equals("UPDATE_USER_STATUS")
					|| szCmd.equals("UPDATE_FRIEND_GROUP")
					|| szCmd.equals("GET_HEADER_PHOTO")
					|| szCmd.equals("SET_PICTURE")) {
				updateList();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in initVariables, so packets stop reaching this fragment
		// once it is destroyed.
		m_application.RemovePacketNotifyListener(this);
	}

	
}
