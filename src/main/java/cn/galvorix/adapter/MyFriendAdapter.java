/*
 * Expandable contacts list. The groups come from m_listUserGroupItems, and each call fetches the
 * group's members again from m_application.GetUserItem(groupId), so counts and child rows follow
 * the application's current membership data. A group header shows an arrow for its expanded state
 * and the member total. A child row shows the avatar, nickname and theme, plus a mobile icon when
 * the user's status is neither 0 nor 4 and the client string is "android" or "iphone".
 */
package cn.galvorix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.ContactsActivity;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyFriendAdapter extends BaseExpandableListAdapter {
	private ContactsActivity m_context;
	private MyApplication m_application;
	private List<ImsGroupItem> m_listUserGroupItems;

	public MyFriendAdapter(MyApplication application, ContactsActivity context, List<ImsGroupItem> listUserGroupItems) {
		m_application = application;
		m_context = context;
		m_listUserGroupItems = listUserGroupItems;
	}

	public Object getGroup(int groupPosition) {
		return m_listUserGroupItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_listUserGroupItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 更新用户分组
	 */
	public void setListUserGroup(List<ImsGroupItem> listUserGroupItems) {
		// Only swaps the reference, so the caller has to call notifyDataSetChanged for the list to
		// redraw.
		this.m_listUserGroupItems = listUserGroupItems;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		FriendGroupHolder holder;
		if (convertView == null) {
			holder = new FriendGroupHolder();
			convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
			holder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.m_textCount = (TextView) convertView.findViewById(R.id.messages_count);
			holder.m_textCountTag = (TextView) convertView.findViewById(R.id.text_count1);
			convertView.setTag(holder);
		} else {
			holder = (FriendGroupHolder) convertView.getTag();
		}
		// The arrow is set on every bind, so recycled headers follow the current expanded state.
		if (isExpanded) {
			holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
		} else {
			holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
		}
		ImsGroupItem imsGroupItem = (ImsGroupItem) getGroup(groupPosition);
		holder.m_textName.setText(imsGroupItem.m_szGroupName);
		int nOnline = 0;
		int nTotal = 0;
		// Walks the group's current members. For example, a group with five members shows "(5)"
		// whatever their statuses are.
		for (ImsUserItem imsUserItem : m_application.GetUserItem(imsGroupItem.m_ulGroupID)) {
			if (imsUserItem.m_ImsUserInfo.m_usStatus != 0
					&& imsUserItem.m_ImsUserInfo.m_usStatus != 4) {
				nOnline++;
			}
			nTotal++;
		}
		// The secondary count label is always hidden.
		holder.m_textCountTag.setVisibility(View.GONE);
		holder.m_textCount.setText(String.format("(%d)", nTotal));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
		// Counts children live from the application data, never from a copy held here.
		return m_application.GetUserItem(imsGroupItem.m_ulGroupID).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
		ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
		// Returns the user's info object, not the ImsUserItem that wraps it.
		return imsUserItem.m_ImsUserInfo;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they are not stable when the data changes.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FriendUserHolder holder;
		if (convertView == null) {
			holder = new FriendUserHolder();
			convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_user_list, null);
			holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
			holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);
			holder.m_textCount = (TextView) convertView.findViewById(R.id.messages_count);
			holder.m_imageClient = (ImageView) convertView.findViewById(R.id.image_client);
			holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(holder);
		} else {
			holder = (FriendUserHolder) convertView.getTag();
		}
		ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
		// Looked up by position, so this depends on the member list matching the counts from
		// getChildrenCount.
		ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
		if (imsUserItem != null) {
			holder.m_viewHeader.setBackgroundColor(m_context.getResources().getColor(
					R.color.white));
			ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserItem.m_ImsUserInfo);
			holder.m_textNickName.setText(imsUserItem.m_ImsUserInfo.m_szNickName);
			// Users with status 0 or 4 get no client icon. For the others, szClient must not be
			// null, and only the exact strings "android" or "iphone" show the mobile icon.
			if (imsUserItem.m_ImsUserInfo.m_usStatus == 0
					|| imsUserItem.m_ImsUserInfo.m_usStatus == 4) {
				holder.m_imageClient.setVisibility(View.GONE);
			} else {
				if (imsUserItem.m_ImsUserInfo.szClient.equals("android") || imsUserItem.m_ImsUserInfo.szClient.equals("iphone")) {
					holder.m_imageClient.setImageResource(R.mipmap.client_mobile);
					holder.m_imageClient.setVisibility(View.VISIBLE);
				} else {
					holder.m_imageClient.setVisibility(View.GONE);
				}
			}
			if (imsUserItem.m_ImsUserInfo.m_usStatus == 1) {
				CMTool.getOnlineClient(imsUserItem.m_ImsUserInfo.szClient);
			}
			// The time text is cleared on every bind, so recycled rows show none.
			holder.m_textTime.setText("");
			// An empty theme clears the text, so a recycled row never shows another user's theme.
			if (StringUtils.isEmpty(imsUserItem.m_ImsUserInfo.m_szTheme)) {
				holder.m_textTheme.setText("");
			} else {
				holder.m_textTheme.setText(String.format("%s", imsUserItem.m_ImsUserInfo.m_szTheme));
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the header's views. m_textIcon is an ImageView used for the expand arrow.
	 */
	private final class FriendGroupHolder {
		public ImageView m_textIcon;
		public TextView m_textName;
		public TextView m_textCount;
		public TextView m_textCountTag;
	}

	private final class FriendUserHolder {
		public ImageView m_viewHeader;
		public TextView m_textNickName;
		public TextView m_textTheme;
		public TextView m_textCount;
		public ImageView m_imageClient;
		public TextView m_textTime;
	}
}
