/*
 * Lists the members of one group, using the list the application holds for that group id, and
 * opens a member detail screen when a row is tapped. The activity registers for server packets in
 * initVariables and unregisters in onDestroy. While it is registered, member, group or role change
 * commands in the "XNS_GROUP" namespace redraw the list. Deletion and exit commands also set
 * m_isUpdate, so that cancelling returns result code 20 to the caller. Rows for the local user do
 * nothing when tapped; any other row passes that member's fields and the local user's own role to
 * the detail screen.
 */
package cn.galvorix.activity.contacts.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class GroupMemberActivity extends BaseActivity implements
		IPacketNotify {

	@Override
	public void onBtnCancel() {
		if (m_isUpdate){
			// Code 20 is only set if a DELETE_GROUP_MEMBER, EXIT_GROUP or DELETE_GROUP packet
			// arrived while this screen was open; otherwise the base cancel runs with no result
			// set here.
			setResult(20);
		}
		super.onBtnCancel();
	}

	private GroupMemberAdapter m_adapter;
	private List<ImsGroupMemberItem> m_listMemberItem;
	private ListView m_listView;
	private MyApplication m_application;
	private long m_ulGroupID;
	private ImsGroupMemberItem imsGroup = null;
	private boolean m_isUpdate;

	@Override
	public int getMainLayout() {
		return R.layout.activity_group_member;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_application.AddPacketNotifyListener(this);

		// The default here is -1, unlike the 0 used by the file helper screen; the lookup then
		// receives the text "-1".
		m_ulGroupID = getIntent().getLongExtra("groupid", -1);
		// The list is fetched once and kept. Every later notifyDataSetChanged re-reads this same
		// reference, so a different list returned by the application afterwards would not be
		// shown.
		m_listMemberItem = m_application
				.GetGroupMemberList(String.valueOf(m_ulGroupID));
		m_adapter = new GroupMemberAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listView = (ListView) findViewById(R.id.list_group_menber);
		setTitle("群成员");
		m_listView.setAdapter(m_adapter);
		
		//群成员点击事件
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping your own row is ignored, because only members whose user id differs from
				// the local user's id open the detail screen.
				long ulUserID = ((ImsGroupMemberItem) m_adapter.getItem(position)).m_imsUserInfo.m_ulUserID;

				if (ulUserID != m_application.GetLocalUserID()) {
					// The member is read by position from m_listMemberItem, which is the same list
					// that getItem used for the id check above.
					imsGroup = m_listMemberItem.get(position);
					ImsUserInfo imsUserInfo = imsGroup.m_imsUserInfo;
					if (imsUserInfo != null) {
						// This is the viewer's own role in the group (looked up with the local
						// user id), not the tapped member's role, which is sent separately as
						// "membertype".
						String szType = m_application.m_GroupMgrImpl
								.GetMemberType(imsGroup.m_ulGroupID,
										m_application.GetLocalUserID());

						Intent intent = new Intent(GroupMemberActivity.this,
								GroupMemberInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsUserInfo",
								imsUserInfo);
						intent.putExtras(bundle);
						intent.putExtra("membername", imsGroup.m_szMemberName);
						intent.putExtra("memberemail", imsGroup.m_szMemberEmail);
						intent.putExtra("membermobile",
								imsGroup.m_szMemberMobile);
						intent.putExtra("memberremark",
								imsGroup.m_szMemberRemark);
						intent.putExtra("groupid", imsGroup.m_ulGroupID);
						intent.putExtra("membertype",
								imsGroup.m_szMemberType);
						intent.putExtra("localmembertype", szType);
						intent.putExtra("memberid", imsUserInfo.m_ulUserID);

						startActivity(intent);
						//左右进出的动画
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	protected void onDestroy() {
		m_application.RemovePacketNotifyListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return to the foreground so that changes made while another screen was
		// in front are shown.
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_GROUP")) {
			if (szCmd.equals("UPDATE_MEMBER_STATUS")
					|| szCmd.equals("GROUP_ITEM")
					|| szCmd.equals("GROUP_MEMBER_ITEM")
					|| szCmd.equals("SET_MEMBER_TYPE")) {
				m_adapter.notifyDataSetChanged();
			}else if (szCmd.equals("DELETE_GROUP_MEMBER") || szCmd.equals("EXIT_GROUP") 
					|| szCmd.equals("DELETE_GROUP")){
				// Records that membership shrank, so that onBtnCancel reports result 20.
				m_isUpdate = true;
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	private class GroupMemberAdapter extends BaseAdapter {

		public GroupMemberAdapter(Activity context) {
			m_Inflater = LayoutInflater.from(context);
		}

		private LayoutInflater m_Inflater;

		@Override
		public int getCount() {
			return m_listMemberItem.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listMemberItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; no stable member id is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated and their child views looked up only once; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {

				convertView = m_Inflater.inflate(R.layout.group_member_list,
						null);
				holder = new ViewHolder();
				holder.m_userHeader = (ImageView) convertView
						.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView
						.findViewById(R.id.text_nickname);
				holder.m_textTheme = (TextView) convertView
						.findViewById(R.id.text_theme);
				holder.m_textType = (TextView) convertView
						.findViewById(R.id.text_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImsGroupMemberItem memberItem = m_listMemberItem
					.get(position);
			// 成员昵称显示：优先显示群成员名称
			if (memberItem.m_szMemberName == null
					|| memberItem.m_szMemberName.equals("")) {
				holder.m_textNickName
						.setText(memberItem.m_imsUserInfo.m_szNickName);
			} else {
				holder.m_textNickName.setText(memberItem.m_szMemberName);
			}

			// 成员头像显示
			ImageLoaderUtil.setHeader(holder.m_userHeader,
					memberItem.m_imsUserInfo);

			/*
			 * 设置成员群中身份
			 */
			if (memberItem.m_szMemberType.equals("creator")) {
				holder.m_textType.setText("[群主]");
			} else if (memberItem.m_szMemberType.equals("manager")) {
				holder.m_textType.setText("[管理员]");
			} else {
				holder.m_textType.setText("");
			}
			// 成员头衔
			holder.m_textTheme.setText(String.format("%s",
					memberItem.m_imsUserInfo.m_szTheme));

			return convertView;
		}

		/**
		 * Caches a row's four child views so that getView avoids repeated findViewById calls.
		 */
		private final class ViewHolder {
			public ImageView m_userHeader;
			public TextView m_textNickName;
			public TextView m_textTheme;
			public TextView m_textType;
		}
	}
}
