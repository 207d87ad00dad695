/*
 * Lets the user pick contacts to start a group chat, either from an expandable list of friends
 * grouped by friend group or from a filtered search list. Both adapters and both click listeners
 * read and change the same selection lists, m_listSelect and m_listSelectName. Ids in
 * m_listMemberID get a fixed checkbox look and ignore clicks. Confirming with one pick opens that
 * contact. With two or more, the server is asked to create a group; the returned group is added to
 * the application's group list, an event is posted, and its group conversation is opened by URI.
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class FastCreateGroupActivity extends BaseActivity{
	
	private MyApplication                                   m_application = null;
	private EditTextWithDel                                 m_editSearch;
    private ExpandableListView                              m_listFriend;
    private MyFriendAdapter                                 m_adapterFriend;
    private ListView                                        m_listSearch;
    private SearchAdapter                                   m_adapterSearch;
    /**
     * Static, so it is shared by every instance of this activity. search sets it and
     * SearchAdapter.getView reads it to highlight matches, so it always holds the last key
     * searched.
     */
    private static String                                   m_key = "";
	
    /**
     * Kept in step with m_listSelectName: each click handler adds to or removes from both lists
     * together, and action_Right1 reads the ids by index 0 and the names in order.
     */
    private List<Long>                                      m_listSelect;//选择的成员id
    private List<String>                                    m_listSelectName;//选择的成员名称
    private List<Long>                                      m_listMemberID;//群成员id
	private List<ImsGroupItem>                              m_listUserGroupItems;
	private List<ImsUserInfo>                               m_listSearchFriend;
	
	@Override
	public int getMainLayout() {
		return R.layout.ac_fast_create_group;
	}
	
	/**
	 * The button is disabled first so repeated taps can't send twice. Every path that stays on
	 * this screen enables it again: the empty toast, the dialog's cancel button, cancelling the
	 * dialog, request failure, and CreateSuccessfinish. Zero picks shows a toast, one pick jumps
	 * to that contact and finishes, and two or more ask for confirmation.
	 */
	@Override
	public void action_Right1(View view) {
		m_textRight1.setClickable(false);
		if (m_listSelect.size() == 0) {
			toast("请选择要添加的群成员");
			m_textRight1.setClickable(true);
		} else if (m_listSelect.size() == 1) {
			CMTool.jumpContact(FastCreateGroupActivity.this, m_listSelect.get(0));
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("添加群成员");
	        builder.setMessage("添加所选群成员？");
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which){
	                // The local user always comes first in both strings. For example, local "Ann"
	                // with id 7 and picks "Bo" (12) and "Cy" (15) give names "Ann,Bo,Cy" and ids
	                // "7,12,15". A name string longer than 20 characters is cut to its first 20
	                // plus "...", so 25 characters become 23.
	                m_szUsenames = m_application.GetLocalUserInfo().m_szNickName;
	                m_szUserids = "" + m_application.GetLocalUserID();
	                for (String item : m_listSelectName)
	                    m_szUsenames += "," + item;
	                for (long item : m_listSelect)
	                	m_szUserids += "," + item;
	                if (m_szUsenames.length() > 20)
	                    m_szUsenames = m_szUsenames.substring(0, 20)+"...";
                    FastCreateGroup(m_szUsenames, m_szUserids);
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which){
	                m_textRight1.setClickable(true);
	            }
	        });
	        builder.create();
	        AlertDialog confirmDialog = builder.show();
	        // Dismissing the dialog with back or an outside tap calls neither button listener, so
	        // this listener enables the confirm button again.
	        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	            @Override
	            public void onCancel(DialogInterface dialog){
	                m_textRight1.setClickable(true);
	            }
	        });
		}
	}
	/**
	 * Hold the strings built in the confirm listener; they are written only there, just before
	 * FastCreateGroup is called.
	 */
	private String m_szUserids = "";
    private String m_szUsenames = "";
    /**
     * The ids and name are sent with the session id, and the response is read as a list of command
     * packets. Each packet fills a new ImsGroupInfo, local defaults then overwrite the other
     * fields, and the object is added to the application's group list. Only the last object built
     * is passed to CreateSuccessfinish. An empty packet list shows no toast and stays on this
     * screen.
     */
    private void FastCreateGroup(String szGroupName, String szUserIDs) {
		IGroupResource service = UtilHttpRequest.getIGroupResource();
		Call<Object> call = service.FastCreateGroup(szUserIDs, szGroupName, MyApplication.m_szSessionId);
		UtilModel.FetchList(FastCreateGroupActivity.this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<CmdPacket> listCmdPacket = CmdPacketToModel.onFetchCmdPacket(jsonArray);
				if (listCmdPacket.size() > 0) {
					toast("创建成功");
					ImsGroupInfo imsGroupInfo = null;
					for (CmdPacket cmdPacket : listCmdPacket) {
						imsGroupInfo = new ImsGroupInfo();
						// The group id and any other packet fields come from this call. The lines
						// after it replace creator, name and the remaining fields with local
						// values.
						m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmdPacket, imsGroupInfo);
						imsGroupInfo.m_ulCreatorID = m_application.GetLocalUserID();
						imsGroupInfo.m_szGroupName = szGroupName;
						imsGroupInfo.m_ulGroupType = CMTool.getGroupTypeID("");
						imsGroupInfo.m_ulGroupHeader = 0;
						imsGroupInfo.m_szBulletin = "";
						imsGroupInfo.m_szTheme = "";
						imsGroupInfo.m_szGroupProvince = "";
						imsGroupInfo.m_szGroupCity = "";
						// 104857600 is 100 × 1024 × 1024.
						imsGroupInfo.m_ulGroupFileSpace = 104857600;
						imsGroupInfo.m_ulGroupFileUsed = 0;
						m_application.m_GroupMgrImpl.GetGroupItem().add(imsGroupInfo);
					}
					CreateSuccessfinish(imsGroupInfo);
				}
			}

			@Override
			public void onFailure(String msg) {
				m_textRight1.setClickable(true);
				toast("系统异常，请重试！");
			}
		});
	}
    
    private void CreateSuccessfinish(ImsGroupInfo imsGroupInfo) {
    	m_textRight1.setClickable(true);
    	EventBus.getDefault().post(new EventBaseModel("CreateGroupSuccess"));
    	Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
    			.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
    			.appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID+"")
    			.appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
    	Intent intent = new Intent("android.intent.action.VIEW", uri);
    	intent.putExtra("isGroup", true);
    	jumpActivity(intent);
		finish();
	}

	/**
	 * Redraws the friend list on return, so the checkboxes and rows reflect the current selection
	 * and the application's current user items.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (m_adapterFriend != null)
			m_adapterFriend.notifyDataSetChanged();
	}
	
	/**
	 * A friend passed in the intent is preselected only when the id is above 0 and the name is not
	 * empty. Groups with ids below 0 are dropped. The adapters are created here, so they already
	 * exist when initViews attaches them to the lists.
	 */
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_listSelect = new ArrayList<Long>();
		m_listSelectName = new ArrayList<String>();
		m_listMemberID = new ArrayList<Long>();
		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		m_listSearchFriend = new ArrayList<ImsUserInfo>();
		
		long friendid = getIntent().getLongExtra("friendid", 0);
		String strFriendName = getIntent().getStringExtra("friendname");
		if (friendid > 0 && !StringUtils.isEmpty(strFriendName)) {
			m_listSelect.add(friendid);
			m_listSelectName.add(strFriendName);
		}
		
		for (ImsGroupItem item : m_application.GetUserGroupItem()) {
			if (item.m_ulGroupID > -1)
				m_listUserGroupItems.add(item);
		}
		// move the second group to the end of the list
		if (m_listUserGroupItems.size() > 1) {
			ImsGroupItem item = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(item);
		}
		
		m_adapterFriend = new MyFriendAdapter(m_application, this);
		m_adapterSearch = new SearchAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("发起群聊");
		setShowRight1(true);
        setTvRight1("确认");
        
		m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
		m_listSearch = (ListView) getViewById(R.id.list_search);
		m_listSearch.setAdapter(m_adapterSearch);
		m_listFriend = (ExpandableListView) findViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);
		
		// Hides the soft keyboard when the search box is cleared. The work is posted to the main
		// looper, so it runs after the current event has been handled.
		m_editSearch.setOnClear(new EditTextWithDel.onClear() {
			@Override
			public void onChanged() {
				Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
			}
		});
		// Position indexes m_listSearchFriend directly, which is the same list SearchAdapter
		// shows, so rows and data line up. A second click on a picked user removes both the id and
		// the name.
		m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImsUserInfo imsUserInfo = m_listSearchFriend.get(position);
				if (imsUserInfo != null) {
					long userid = imsUserInfo.m_ulUserID;
					String strUserName = imsUserInfo.m_szNickName;
					if (m_listMemberID.contains(userid))
						return;
					if (m_listSelect.contains(userid)) {
						// Long.valueOf makes remove(Object) run; remove with a plain long would be
						// taken as an index.
						m_listSelect.remove(Long.valueOf(userid));
						m_listSelectName.remove(strUserName);
					} else {
						m_listSelect.add(userid);
						m_listSelectName.add(strUserName);
					}
				}
				m_adapterSearch.notifyDataSetChanged();
			}
		});
		// Same toggle as the search list, but the user comes from the adapter's group and child
		// position. Returning true marks the click as handled.
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);
				if (imsUserInfo != null) {
					long userid = imsUserInfo.m_ulUserID;
					String strUserName = imsUserInfo.m_szNickName;
					if (m_listMemberID.contains(userid))
						return true;
					if (m_listSelect.contains(userid)) {
						m_listSelect.remove(Long.valueOf(userid));
						m_listSelectName.remove(strUserName);
					} else {
						m_listSelect.add(userid);
						m_listSelectName.add(strUserName);
					}
				}
				m_adapterFriend.notifyDataSetChanged();
				return true;
			}
		});
		
		// Only afterTextChanged does work. Non-empty text shows the search list, and empty text
		// brings the grouped friend list back.
		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Length is checked before trimming, so text made only of spaces searches with an
				// empty key. Since every string contains "", that lists every contact.
				if (s.toString().length() > 0) {
					search(s.toString().trim());
					m_listSearch.setVisibility(View.VISIBLE);
					m_listFriend.setVisibility(View.GONE);
				} else {
					m_listSearch.setVisibility(View.GONE);
					m_listFriend.setVisibility(View.VISIBLE);
					m_adapterFriend.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Matching is a case-sensitive substring test on either nickname or user name. When the
	 * contact list is null, the previous results are not cleared but are still redrawn.
	 */
	private void search(String key) {
		m_key = key;
		List<ImsUserInfo> listFriend = m_application.m_IMCImpl.getImsUserInfoList();
		if (listFriend != null) {
			String strKey = key.trim();
			m_listSearchFriend.clear();
			for (ImsUserInfo imsUserInfo : listFriend) {
				if (imsUserInfo.m_szNickName.contains(strKey) || imsUserInfo.m_szUserName.contains(strKey)) {
					m_listSearchFriend.add(imsUserInfo);
				}
			}
		}
		m_adapterSearch.notifyDataSetChanged();
		updateSuccessView();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	/**
	 * When search results are showing, back clears the search and shows the friend list instead of
	 * leaving, and returns false. Otherwise it finishes the activity and still passes the key to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_listSearch.getVisibility() == View.VISIBLE) {
				m_editSearch.setText("");
				m_listSearch.setVisibility(View.GONE);
				m_listFriend.setVisibility(View.VISIBLE);
				m_adapterFriend.notifyDataSetChanged();
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Groups come from the activity's m_listUserGroupItems, and each group's children are the
	 * application's user items for that group id. Checkbox state is read from the activity's
	 * selection lists.
	 */
	public class MyFriendAdapter extends BaseExpandableListAdapter {
		
		private MyApplication m_application = null;
		private FastCreateGroupActivity m_context = null;
		
		public MyFriendAdapter(MyApplication myApplication, FastCreateGroupActivity context) {
			this.m_application = myApplication;
			this.m_context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
			ImsUserInfo imsUserInfo = imsUserItem.m_ImsUserInfo;
			return imsUserInfo;
		}

		/**
		 * Ids are just positions, and hasStableIds returns false, so the list must not rely on ids
		 * staying the same across changes.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Recycled rows keep their old checkbox state, so both the drawable and the checked flag
		 * are set on every call. The drawable marks members, and the checked flag marks current
		 * picks.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			FriendUserHolder holder;
            if (convertView == null) {
            	holder = new FriendUserHolder();
            	convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
            	holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);      
				holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);				
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				convertView.setTag(holder);
            } else {
            	holder = (FriendUserHolder) convertView.getTag();
            }
            
            ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
            ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
            ImsUserInfo imsUserInfo = imsUserItem.m_ImsUserInfo;
            if (imsUserInfo != null) {
            	if (m_listMemberID.contains(imsUserInfo.m_ulUserID))
                	holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
                else
                	holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
            	if (m_listSelect.contains(imsUserInfo.m_ulUserID))
                	holder.m_cbSelect.setChecked(true);
                else
                	holder.m_cbSelect.setChecked(false);
            	
            	ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserInfo);
            	holder.m_textNickName.setText(imsUserInfo.m_szNickName);
            }
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			return m_application.GetUserItem(imsGroupItem.m_ulGroupID).size();
		}

		@Override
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			FriendGroupHolder holder;
            if (convertView == null) {
            	holder = new FriendGroupHolder();
            	convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
            	holder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
				// The message count view is hidden only when a row is first inflated. Recycled
				// rows keep it hidden because they come from this same layout.
				convertView.findViewById(R.id.messages_count).setVisibility(View.GONE);
				convertView.setTag(holder);
            } else {
            	holder = (FriendGroupHolder) convertView.getTag();
            }
            
            // The arrow icon follows the expanded state every time, because recycled group rows
            // may carry another group's icon.
            if (isExpanded) {
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
			} else {
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
			}
            
            ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
            holder.m_textName.setText(imsGroupItem.m_szGroupName);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private final class FriendGroupHolder {
			public ImageView m_textIcon;
			public TextView m_textName;
		}
		
		private final class FriendUserHolder {
			public CheckBox m_cbSelect;
			public ImageView m_viewHeader;
			public TextView m_textNickName;
		}
	}
	
	/**
	 * Shows m_listSearchFriend, which search fills, with the same checkbox rules as the friend
	 * list and with matches highlighted.
	 */
	public class SearchAdapter extends BaseAdapter {
		
		private FastCreateGroupActivity m_context = null;
		
		public SearchAdapter(FastCreateGroupActivity context) {
			this.m_context = context;
		}

		@Override
		public int getCount() {
			return m_listSearchFriend.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listSearchFriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendUserHolder holder = null;
			if (convertView == null) {
				holder = new FriendUserHolder();
				convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
				holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);				
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				convertView.setTag(holder);
			} else {
				holder = (FriendUserHolder) convertView.getTag();
			}
			
			ImsUserInfo imsUserInfo = m_listSearchFriend.get(position);
			if (imsUserInfo != null) {
				if (m_listMemberID.contains(imsUserInfo.m_ulUserID))
                	holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
                else
                	holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
            	if (m_listSelect.contains(imsUserInfo.m_ulUserID))
                	holder.m_cbSelect.setChecked(true);
                else
                	holder.m_cbSelect.setChecked(false);
				
				ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserInfo);
				String strNickName = imsUserInfo.m_szNickName;
				String strUserName = imsUserInfo.m_szUserName;
				// Every match of m_key in the nickname and the user name is replaced by
				// CMTool.SetRedText's markup, and Html.fromHtml then renders the markup. For
				// example, key "o" in nickname "Bob" becomes "B" + SetRedText("o") + "b", and the
				// row shows "nickname(username)".
				strNickName = strNickName.replace(m_key, CMTool.SetRedText(m_key));
				strUserName = strUserName.replace(m_key, CMTool.SetRedText(m_key));
				holder.m_textNickName.setText(Html.fromHtml(strNickName+"("+strUserName+")"));
			}
			
			return convertView;
		}
		
		private final class FriendUserHolder {
			public CheckBox m_cbSelect;
			public ImageView m_viewHeader;
			public TextView m_textNickName;
		}
	}
}
