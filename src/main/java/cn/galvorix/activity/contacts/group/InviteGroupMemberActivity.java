/*
 * Lets the user pick friends to invite into one chat group and sends the chosen user IDs to the
 * server in one request. initVariables copies the friend groups and the group's current member IDs
 * out of MyApplication before the views are built, and both adapters read those lists directly.
 * Friends are shown either in an expandable list by friend group or, while the search box has
 * text, in a flat search list. Both lists toggle IDs in the shared m_listSelect and show existing
 * members as locked. The confirm button stays unclickable from its tap until the request returns,
 * the dialog is cancelled or nothing is selected.
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class InviteGroupMemberActivity extends BaseActivity
{
	private MyFriendAdapter m_adapterFriend;
	private MyApplication m_application;
	private SearchAdapter m_adapterSearch;
	private EditTextWithDel m_editSearch;
	private ExpandableListView m_listFriend;
	private ListView m_listSearch;

	/**
	 * Filled by search() with friends whose nickname or username contains the query; SearchAdapter
	 * renders it by position.
	 */
	private List<ImsUserInfo> m_listSearchFriend;
	/**
	 * Friend groups with an ID above -1, in the order initVariables leaves them; MyFriendAdapter's
	 * group positions index into this list.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;
	private List<ImsGroupMemberItem> m_listMemberItem;
	/**
	 * IDs the user has ticked, with no duplicates because each click either adds or removes;
	 * joined into m_userIds when the user confirms.
	 */
	private List<Long> m_listSelect;
	/**
	 * IDs of users already in the group; clicks on these rows are ignored and their checkbox gets
	 * a separate drawable.
	 */
	private List<Long> m_listMemberID;

	private static String m_key = "";

	/**
	 * Read from the "groupid" extra, falling back to -1 when the extra is absent, and sent with
	 * the invite.
	 */
	private long m_ulGroupID;

	private String m_szGroupName = "";

	private String m_userIds = "";

	@Override
	public int getMainLayout()
	{
		return R.layout.ac_fast_create_group;
	}

	@Override
	public void action_Right1(View v)
	{
		// Disabled first so a second tap cannot open another dialog or send a second request;
		// every path below that ends without a request turns it back on.
		m_textRight1.setClickable(false);

		if (m_listSelect.size() == 0)
		{
			toast("请选择要添加的群成员");

			m_textRight1.setClickable(true);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("添加群成员");
			builder.setMessage("添加所选群成员？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Cleared each time so a repeated confirm does not append to an earlier join.
					m_userIds = "";

					for (Long item : m_listSelect)
					{
						m_userIds = m_userIds + item + ",";
					}

					// Always true here because the dialog only opens with a non-empty selection;
					// the trailing comma is cut, e.g. IDs 3 and 7 give "3,7," then "3,7".
					if (m_userIds.length() > 0)
					{
						m_userIds = m_userIds.substring(0, m_userIds.length() - 1);

						inviteGroupMembers(m_userIds);
					}
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_textRight1.setClickable(true);
				}
			});
			// Not cancelable, so the dialog can only close through a button, and each button path
			// re-enables or submits.
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
	}

	private void inviteGroupMembers(String userIds)
	{
		// Sends the comma-joined IDs along with the group ID, group name, the local user's
		// nickname and the session ID.
		Call<Object> call = UtilHttpRequest.getIGroupResource().InviteMember(
				userIds,
				m_ulGroupID,
				m_szGroupName,
				m_application.GetLocalUserInfo().m_szNickName,
				MyApplication.m_szSessionId);

		UtilModel.FetchMap(this, call, new ResultStringCallBack()
		{
			@Override
			public void onSuccess(Map<String, String> map)
			{
				try
				{
					// A missing "ret" key throws a NullPointerException, which the catch below
					// reports with the same message as a non-"ok" reply.
					if (map.get("ret").equals("ok"))
					{
						toast("邀请已发送，等待好友验证通过...");

						finish();
					}
					else
					{
						toast("系统异常，请重试！");
					}
				}
				catch (Exception ex)
				{
					toast("系统异常，请重试！");
				}

				// Re-enabled even after finish(), so the button is usable again whenever the
				// activity stays open.
				m_textRight1.setClickable(true);
			}

			@Override
			public void onFailure(String error)
			{
				m_textRight1.setClickable(true);

				toast("系统异常，请重试！");
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Redraws the friend list in case the application's friend data changed while the screen
		// was hidden.
		if (m_adapterFriend != null)
		{
			m_adapterFriend.notifyDataSetChanged();
		}
	}

	@Override
	protected void initVariables()
	{
		m_application = (MyApplication) getApplication();
		m_listMemberItem = new ArrayList<ImsGroupMemberItem>();
		m_listSelect = new ArrayList<Long>();
		m_listMemberID = new ArrayList<Long>();
		m_listSearchFriend = new ArrayList<ImsUserInfo>();

		m_ulGroupID = getIntent().getLongExtra("groupid", -1);
		m_szGroupName = getIntent().getStringExtra("groupname");

		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		for (ImsGroupItem item : m_application.GetUserGroupItem())
		{
			// Only groups with an ID of -1 or higher are kept; those below -1 never appear in the
			// friend list.
			if (item.m_ulGroupID > -1)
			{
				m_listUserGroupItems.add(item);
			}
		}

		// 将第二个分组移到列表末尾
		if (m_listUserGroupItems.size() > 1)
		{
			// With groups [A, B, C] this leaves [A, C, B]; a single group is left untouched.
			ImsGroupItem item = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(item);
		}

		// Current members are fetched by the group ID as a string; their user IDs feed
		// m_listMemberID so those friends cannot be selected again.
		m_listMemberItem = m_application.GetGroupMemberList(String.valueOf(m_ulGroupID));

		for (ImsGroupMemberItem item : m_listMemberItem)
		{
			m_listMemberID.add(item.m_imsUserInfo.m_ulUserID);
		}

		// Both adapters are built here, before initViews attaches them to the lists.
		m_adapterFriend = new MyFriendAdapter(m_application, this);
		m_adapterSearch = new SearchAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("邀请群成员");
		setShowRight1(true);
		setTvRight1("确认");

		m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
		m_listSearch = (ListView) getViewById(R.id.list_search);
		m_listSearch.setAdapter(m_adapterSearch);

		m_listFriend = (ExpandableListView) findViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);

		m_editSearch.setOnClear(new EditTextWithDel.onClear()
		{
			@Override
			public void onChanged()
			{
				// Hiding the keyboard is posted to the main looper so it runs on the UI thread
				// after the clear callback returns.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
		});

		m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImsUserInfo imsUserInfo = m_listSearchFriend.get(position);

				if (imsUserInfo != null)
				{
					long userID = imsUserInfo.m_ulUserID;
					String name = imsUserInfo.m_szNickName;

					// Existing members cannot be toggled.
					if (m_listMemberID.contains(userID))
					{
						return;
					}

					if (m_listSelect.contains(userID))
					{
						// userID is a primitive long, which cannot convert to int, so it is boxed
						// and remove(Object) deletes the ID rather than treating it as an index.
						m_listSelect.remove(userID);
					}
					else
					{
						m_listSelect.add(userID);
					}
				}

				m_adapterSearch.notifyDataSetChanged();
			}
		});

		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The adapter reads the child from the application's live list, so it matches the
				// row the user tapped.
				ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);

				if (imsUserInfo != null)
				{
					long userID = imsUserInfo.m_ulUserID;

					if (m_listMemberID.contains(userID))
					{
						return true;
					}

					if (m_listSelect.contains(userID))
					{
						m_listSelect.remove(userID);
					}
					else
					{
						m_listSelect.add(userID);
					}
				}

				m_adapterFriend.notifyDataSetChanged();

				// Returning true marks the click as handled by this listener.
				return true;
			}
		});

		m_editSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any text, even only spaces, swaps to the search list; the query is trimmed, so
				// spaces alone match every friend because every string contains "".
				if (s.toString().length() > 0)
				{
					search(s.toString().trim());

					m_listSearch.setVisibility(View.VISIBLE);
					m_listFriend.setVisibility(View.GONE);
				}
				else
				{
					m_listSearch.setVisibility(View.GONE);
					m_listFriend.setVisibility(View.VISIBLE);

					// Redraws the grouped list so ticks made in search mode show up there.
					m_adapterFriend.notifyDataSetChanged();
				}
			}
		});
	}

	private void search(String mFriend)
	{
		// When the application has no friend list, the old results are neither cleared nor
		// refreshed, but the adapter is still notified.
		if (m_application.m_IMCImpl.getImsUserInfoList() != null)
		{
			String szNickName = mFriend.trim();

			m_listSearchFriend.clear();

			for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList())
			{
				// Matching is a plain case-sensitive substring test on either the nickname or the
				// username.
				if (imsUserInfo.m_szNickName.contains(szNickName) || imsUserInfo.m_szUserName.contains(szNickName))
				{
					m_listSearchFriend.add(imsUserInfo);
				}
			}
		}

		m_adapterSearch.notifyDataSetChanged();

		updateSuccessView();
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back while searching clears the query and returns to the grouped list; returning
			// false there skips finish() and the superclass handling.
			if (m_listSearch.getVisibility() == View.VISIBLE)
			{
				m_editSearch.setText("");

				m_listSearch.setVisibility(View.GONE);
				m_listFriend.setVisibility(View.VISIBLE);

				m_adapterFriend.notifyDataSetChanged();

				return false;
			}

			// Otherwise the activity finishes here before the superclass also handles the key.
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 普通好友Adapter
	public class MyFriendAdapter extends BaseExpandableListAdapter
	{
		private InviteGroupMemberActivity m_context;
		private MyApplication m_application;

		public MyFriendAdapter(MyApplication application, InviteGroupMemberActivity context)
		{
			m_application = application;
			m_context = context;
		}

		private final class FriendGroupHolder
		{
			public TextView m_textName;
			public ImageView m_textIcon;
		}

		private final class FriendUserHolder
		{
			public CheckBox m_cbSelect;
			public TextView m_textNickName;
			public ImageView m_viewHeader;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return m_listUserGroupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return m_listUserGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Positions double as IDs, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View myView, ViewGroup parent)
		{
			FriendGroupHolder holder;
			if (myView == null)
			{
				holder = new FriendGroupHolder();

				myView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
				holder.m_textIcon = (ImageView) myView.findViewById(R.id.image_icon);
				holder.m_textName = (TextView) myView.findViewById(R.id.text_name);

				// The message-count badge in the shared group-row layout is hidden for every row.
				myView.findViewById(R.id.messages_count).setVisibility(View.GONE);
				myView.setTag(holder);
			}
			else
			{
				holder = (FriendGroupHolder) myView.getTag();
			}

			if (isExpanded)
			{
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
			}
			else
			{
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
			}

			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			holder.m_textName.setText(imsGroupItem.m_szGroupName);

			return myView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			// Children are looked up from the application by friend-group ID on every call, so
			// counts follow the application's current data.
			List<ImsUserItem> userItems = m_application.GetUserItem(imsGroupItem.m_ulGroupID);

			return userItems.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			List<ImsUserItem> userItems = m_application.GetUserItem(imsGroupItem.m_ulGroupID);

			ImsUserItem imsUserItem = userItems.get(childPosition);

			return imsUserItem.m_ImsUserInfo;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			FriendUserHolder holder;
			if (convertView == null)
			{
				holder = new FriendUserHolder();

				convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
				holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);

				convertView.setTag(holder);
			}
			else
			{
				holder = (FriendUserHolder) convertView.getTag();
			}

			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			// Recycled rows have their checkbox drawable, checked state, avatar and name all reset
			// here so a reused view shows no stale state.
			ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
			ImsUserInfo imsUserInfo = imsUserItem.m_ImsUserInfo;

			if (imsUserInfo != null)
			{
				// 已在群成员中的成员状态
				if (m_listMemberID.contains(imsUserInfo.m_ulUserID))
				{
					holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
				}
				else
				{
					holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				}

				// Checked state comes only from m_listSelect; existing members are distinguished
				// by their drawable, not by being checked.
				if (m_listSelect.contains(imsUserInfo.m_ulUserID))
				{
					holder.m_cbSelect.setChecked(true);
				}
				else
				{
					holder.m_cbSelect.setChecked(false);
				}

				ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserInfo);

				holder.m_textNickName.setText(imsUserInfo.m_szNickName);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	// 搜索好友Adapter
	public class SearchAdapter extends BaseAdapter
	{
		private InviteGroupMemberActivity m_context;

		public SearchAdapter(InviteGroupMemberActivity context)
		{
			m_context = context;
		}

		private final class FriendUserHolder
		{
			public CheckBox m_cbSelect;
			public TextView m_textNickName;
			public ImageView m_viewHeader;
		}

		public int getCount()
		{
			return m_listSearchFriend.size();
		}

		public Object getItem(int position)
		{
			return m_listSearchFriend.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View myView, ViewGroup parent)
		{
			FriendUserHolder holder;
			if (myView == null)
			{
				holder = new FriendUserHolder();

				myView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
				holder.m_cbSelect = (CheckBox) myView.findViewById(R.id.cb_select);
				holder.m_viewHeader = (ImageView) myView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) myView.findViewById(R.id.text_nickname);

				myView.setTag(holder);
			}
			else
			{
				holder = (FriendUserHolder) myView.getTag();
			}

			ImsUserInfo imsUserInfo = m_listSearchFriend.get(position);

			if (imsUserInfo != null)
			{
				if (m_listMemberID.contains(imsUserInfo.m_ulUserID))
				{
					holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
				}
				else
				{
					holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				}

				if (m_listSelect.contains(imsUserInfo.m_ulUserID))
				{
					holder.m_cbSelect.setChecked(true);
				}
				else
				{
					holder.m_cbSelect.setChecked(false);
				}

				ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserInfo);

				String nickName = imsUserInfo.m_szNickName;
				String userName = imsUserInfo.m_szUserName;

				// Every occurrence of the static m_key in both names is replaced with
				// CMTool.SetRedText's output before the text is parsed as HTML.
				nickName = nickName.replace(m_key, CMTool.SetRedText(m_key));
				userName = userName.replace(m_key, CMTool.SetRedText(m_key));

				// Shown as "nickname(username)" so a match in either field is visible.
				holder.m_textNickName.setText(Html.fromHtml(nickName + "(" + userName + ")"));
			}

			return myView;
		}
	}
}
