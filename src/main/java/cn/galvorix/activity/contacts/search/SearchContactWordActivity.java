/*
 * Implements a global search screen that rebuilds a sectioned result list each time the search box
 * text changes. Local contacts and groups are filtered synchronously from the application's
 * managers and shown at once. Colleagues are then fetched over HTTP, and chat records are searched
 * through RongIMClient, with each callback appending its own section. Each section shows at most
 * four rows plus a "view more" row, and callbacks whose captured key no longer equals the static
 * m_Key are dropped. Row clicks are routed by the row's m_flag, or by its label text, to detail,
 * conversation or "more results" screens.
 */
package cn.galvorix.activity.contacts.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.DepartMemberActivity;
import cn.galvorix.activity.contacts.group.SearchGroupActivity;
import cn.galvorix.activity.contacts.user.ChatHistoryActivity;
import cn.galvorix.activity.contacts.user.SearchFriendActivity;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.adapter.SearchListViewAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.SearchContactModel;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.view.PinnedSectionListView;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * 全局搜索界面
 */
public class SearchContactWordActivity extends BaseActivity {
	/**
	 * Gives access to the managers used as data sources: m_IMCImpl for contacts, m_GroupMgrImpl
	 * for groups and m_DepartMgrImpl for parsing departments.
	 */
	private MyApplication m_application;
	/**
	 * Static, so it is shared across instances. It holds the last non-empty text typed, and it is
	 * not reset when the box is cleared. Async callbacks compare their captured key against it,
	 * and it is forwarded to the "more results" screens.
	 */
	public static String m_Key = "";
	private SearchListViewAdapter m_adapter;
	/**
	 * The adapter is built on this same instance and all updates mutate it in place before
	 * notifyDataSetChanged, so it must never be reassigned.
	 */
	private ArrayList<SearchContactModel> m_list = new ArrayList<SearchContactModel>();
	private PinnedSectionListView m_listview;
	private EditTextWithDel m_editSearch;
	// list flags
	private boolean m_isFastScroll;
	/**
	 * Read only by initializePadding. It and the neighbouring flags round-trip through the
	 * saved-state bundle.
	 */
	private boolean m_addPadding;
	private boolean m_isShadowVisible = true;
	private boolean m_hasHeaderAndFooter;
	/**
	 * Assigned on the Timer's background thread, not the UI thread.
	 */
	private InputMethodManager m_inputMethodManager;
	
	/**
	 * 搜索消息列表
	 */
	private List<SearchConversationResult> mSearchConversationResultsList;
	
	/**
	 * 搜索消息列表
	 */
	private ArrayList<SearchConversationResult> mSearchConversationResultsArrayList;
	
	// 搜索到的部门和同事
	private List<Object> m_departList = new ArrayList<Object>();
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read back in onRestoreInstanceState.
		outState.putBoolean("isFastScroll", m_isFastScroll);
		outState.putBoolean("addPadding", m_addPadding);
		outState.putBoolean("isShadowVisible", m_isShadowVisible);
		outState.putBoolean("hasHeaderAndFooter", m_hasHeaderAndFooter);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getBoolean returns false for any key that is absent from the bundle.
		m_isFastScroll = savedInstanceState.getBoolean("isFastScroll");
		m_addPadding = savedInstanceState.getBoolean("addPadding");
		m_isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
		m_hasHeaderAndFooter = savedInstanceState.getBoolean("hasHeaderAndFooter");

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_search_contact;
	}

	@Override
	protected void initVariables() {
		// The cast requires the manifest's Application class to be MyApplication.
		m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("搜索");
		// Order matters: initView looks up m_listview, which initAdapter and initializePadding
		// both use.
		initView();
		initAdapter();
		initializePadding();
	}

	@Override
	protected void loadData() {
		// No data is loaded up front; results appear only once the user types.
		updateSuccessView();
	}

	/**
	 * 初始化Adapter进行数据展示
	 */
	private void initAdapter() {
		m_adapter = new SearchListViewAdapter(SearchContactWordActivity.this, m_list);
		m_listview.setAdapter(m_adapter);
		// Click routing depends on rows built by search, so it reads m_adapter rather than m_list
		// directly.
		m_listview.setOnItemClickListener(getListenerForListView());
	}

	/**
	 * @return ListView Item 点击事件监听器
	 */
	private AdapterView.OnItemClickListener getListenerForListView() {

		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				final SearchContactModel bean = m_adapter.getItem(position);
				// Only ITEM rows react to clicks; SECTION headers and any other type fall to
				// default and do nothing.
				switch (bean.m_type) {
				case SearchContactModel.ITEM:
					// item点击
					if (bean.m_flag == 0) {
						// 查看更多联系人
						if (bean.m_text.contains("联系人")) {
							// Rows with m_flag 0 are resolved by substring of their label. For
							// example, "查看更多联系人>" contains "联系人" and opens the full contact search
							// with the current key.
							Intent intent = new Intent();
							intent.setClass(SearchContactWordActivity.this, SearchFriendActivity.class);
							intent.putExtra("key", m_Key);
							jumpActivity(intent);
						}
						// 查看更多群组
						else if (bean.m_text.contains("群组")) {
							Intent intent = new Intent();
							intent.setClass(SearchContactWordActivity.this, SearchGroupActivity.class);
							intent.putExtra("key", m_Key);
							jumpActivity(intent);
						}
						// 查看更多同事
						else if (bean.m_text.contains("同事")) {
							Intent intent = new Intent();
							intent.setClass(SearchContactWordActivity.this, SearchDepartmentMemberActivity.class);
							intent.putExtra("key", m_Key);
							jumpActivity(intent);
						}
						//查看更多聊天记录
						else if (bean.m_text.contains("聊天记录")) {
							// Passes every chat-record result from the last accepted callback, not
							// just the four shown. It uses startActivity directly rather than
							// jumpActivity.
							Intent intent = new Intent(SearchContactWordActivity.this, SearchMoreChattingRecordsActivity.class);
							intent.putExtra("filterString", m_Key);
							intent.putParcelableArrayListExtra("conversationRecords", mSearchConversationResultsArrayList);
							startActivity(intent);
						}
					} else if (bean.m_flag == 1) {
						// 联系人
						Intent intent = new Intent(SearchContactWordActivity.this, UserInfosActivity.class);
						// Flags 1 (local contact) and 3 (colleague from the server) open the same
						// user-info screen with the same extra. They differ only in which search
						// produced the row.
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsUserInfo",
		                        bean.m_imsUserInfo);
						intent.putExtras(bundle);
						jumpActivity(intent);
					} else if (bean.m_flag == 3) {
						// 同事
						Intent intent = new Intent(SearchContactWordActivity.this, UserInfosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsUserInfo",
								bean.m_imsUserInfo);
						intent.putExtras(bundle);
						jumpActivity(intent);
					} else if (bean.m_flag == 2) {
						// 群组
						ImsGroupInfo imsGroupInfo = bean.m_imsGroupInfo;
						
						Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
								.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
								.appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID + "")
								.appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
						Intent intent = new Intent("android.intent.action.VIEW", uri);
						intent.putExtra("isGroup", true);
						jumpActivity(intent);
					}else if (bean.m_flag == 4) {
						// 聊天记录
						SearchConversationResult result = bean.m_result;
						result.getMatchCount();
						Conversation conversation = result.getConversation();
						Intent intent = new Intent(SearchContactWordActivity.this, ChatHistoryActivity.class);
						intent.putExtra("TargetId", conversation.getTargetId());
						// Any conversation type other than GROUP is sent as PRIVATE; the search
						// only requests those two types.
						if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
							intent.putExtra("type", Conversation.ConversationType.GROUP);
						} else {
							intent.putExtra("type", Conversation.ConversationType.PRIVATE);
						}
						intent.putExtra("key", m_Key);
						jumpActivity(intent);
					} else if (bean.m_flag == 5) {
						// 部门
						ImsDepartItem imsDepartItem = bean.m_imsDepartmentItem;
						Intent intent = new Intent(SearchContactWordActivity.this, DepartMemberActivity.class);
						// Flag 5 rows come from DEPART_ITEM packets and open that department's
						// member list.
						intent.putExtra("departid", imsDepartItem.m_ulDepartID);
						intent.putExtra("departname", imsDepartItem.m_szDepartName);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					break;
				default:
					// 不做操作
					break;
				}
			}
		};
	}

	/**
	 * 初始化View ，设置Listview 各种监听器
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// Listview 实例化
		m_listview = (PinnedSectionListView) findViewById(R.id.pinnedSectionListView1);
		// Leaves the list without an adapter until initAdapter attaches one.
		m_listview.setAdapter(null);

		// 放大镜的搜索输入框
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
		m_editSearch.requestFocus();
		m_editSearch.findFocus();
		// The task runs on a Timer thread after 500 ms. toggleSoftInput shows the keyboard if it
		// is hidden, so the box is already focused when it appears.
		Timer timer = new Timer();
		// 500毫秒后切换键盘显示
		timer.schedule(new TimerTask() {
			public void run() {
				m_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m_inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
		// 搜索框的清空按钮被点击之后
		m_editSearch.setOnClear(new EditTextWithDel.onClear() {
			@Override
			public void onChanged() {
				// Hiding the keyboard is posted to the main looper so it runs on the UI thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				// 清空
				m_list.clear();
				// 更新
				m_adapter.notifyDataSetChanged();
			}
		});

		// 搜索框输入监听
		m_editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Every non-empty edit, including each keystroke, runs a full search. Emptying the
				// box clears the list instead.
				if (!StringUtils.isEmpty(s.toString())) {
					m_Key = s.toString();
					search(m_Key);
				} else {
					m_list.clear();
					m_adapter.notifyDataSetChanged();
				}
			}
		});

		m_listview.setFastScrollEnabled(false);
		// setFastScrollAlwaysVisible exists only from API 11, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_listview.setFastScrollAlwaysVisible(false);
		}

	}

	/**
	 * 搜索数据
	 */
	private void search(String s) {
		// Clearing first means the synchronous sections always start from an empty list. Late
		// async rows from an older key are rejected by the key checks below.
		m_list.clear();
		// The trimmed key drives local matching and the chat search, while the HTTP query and the
		// stale checks use the untrimmed text. Typing "ab " matches "ab" locally but sends "ab "
		// to the server.
		String szKey = s.trim();
		final String szSearchKey = s;

		if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
			List<ImsUserInfo> list = new ArrayList<ImsUserInfo>();
			for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList()) {
				// 昵称或者用户名
				String szNickName = imsUserInfo.m_szNickName;
				String szUserName = imsUserInfo.m_szUserName;
				// Matching is case-sensitive substring on nickname or username. A key of only
				// spaces trims to "", which every string contains, so all contacts match.
				if (szNickName.contains(szKey) || szUserName.contains(szKey)) {
					list.add(imsUserInfo);
				}
			}

			// More than four matches shows four rows plus a "view more" row; four or fewer shows
			// them all. For example, 5 matches gives 4 rows plus "查看更多联系人>", while 4 matches gives
			// 4 rows and no extra row.
			if (list.size() > 0) {
				SearchContactModel m = null;
				m = new SearchContactModel(SearchContactModel.SECTION, "联系人");
				m_list.add(m);
				if (list.size() > 4) {
					for (int i = 0; i < 4; i++) {
						// Flag 1 marks local contact rows for the click handler.
						m_list.add(new SearchContactModel(SearchContactModel.ITEM, list.get(i), 1));
					}
					m_list.add(new SearchContactModel(SearchContactModel.ITEM, "查看更多联系人>"));
				} else {
					for (int i = 0; i < list.size(); i++) {
						m_list.add(new SearchContactModel(SearchContactModel.ITEM, list.get(i), 1));
					}
				}
			}
		}

		if (m_application.m_GroupMgrImpl.GetGroupItem() != null) {
			List<ImsGroupInfo> list = new ArrayList<ImsGroupInfo>();
			for (ImsGroupInfo imsGroupInfo : m_application.m_GroupMgrImpl.GetGroupItem()) {
				if (imsGroupInfo.m_szGroupName.contains(szKey)) {
					list.add(imsGroupInfo);
				}
			}

			if (list.size() > 0) {
				// A blank ITEM row separates this section from earlier ones and is added only when
				// something is already listed.
				if (m_list.size() > 0) {
					m_list.add(new SearchContactModel(SearchContactModel.ITEM));
				}
				SearchContactModel m = null;
				m = new SearchContactModel(SearchContactModel.SECTION, "群组");
				m_list.add(m);
				if (list.size() > 4) {
					for (int i = 0; i < 4; i++) {
						m_list.add(new SearchContactModel(SearchContactModel.ITEM, list.get(i)));
					}
					m_list.add(new SearchContactModel(SearchContactModel.ITEM, "查看更多群组>"));
				} else {
					for (int i = 0; i < list.size(); i++) {
						m_list.add(new SearchContactModel(SearchContactModel.ITEM, list.get(i)));
					}
				}
			}
		}
		
		// Local sections are shown immediately, before the two async searches report.
		m_adapter.notifyDataSetChanged();

		//搜索同事
		Call<Object> call = UtilHttpRequest.getIUserResource().FetchDepartMemberList(MyApplication.m_szSessionId, m_Key, 0, 5);
		UtilModel.FetchList(null, call , new ResultArrayCallBackNew() {
			
			@Override
			public void onSuccess(ArrayList qs) {
				// Drops the response if the user has typed something else since the request was
				// made.
				if (!szSearchKey.equals(m_Key)) {
					return;
				}
				// Reset per accepted response because OnC2SReceivedPacket appends to this list as
				// a side effect.
				m_departList.clear();
				for (int i = 0; i < qs.size(); i++) {
		            // Each element is expected to be a JSON string. It is parsed into a packet and
		            // routed to build department or member objects.
		            String strJson = (String) qs.get(i);
		            CmdPacket tempCmdPacket = new CmdPacket();
		            tempCmdPacket.SetString(strJson);
		            OnC2SReceivedPacket(tempCmdPacket);
		        }
				// The colleague and chat-record sections are appended in whichever order their
				// callbacks arrive, so their relative order can vary.
				if (m_departList.size() > 0) {
					if (m_list.size() > 0) {
						m_list.add(new SearchContactModel(SearchContactModel.ITEM));
					}
					SearchContactModel m = null;
					m = new SearchContactModel(SearchContactModel.SECTION, "同事");
					m_list.add(m);
					if (m_departList.size() > 4) {
						for (int i = 0; i < 4; i++) {
							Object tObject = m_departList.get(i);
							// Departments get flag 5 and members get flag 3, matching the click
							// handler's branches.
							if (tObject instanceof ImsDepartItem) {
								m_list.add(new SearchContactModel(SearchContactModel.ITEM, (ImsDepartItem)tObject, 5));
							} else if (tObject instanceof ImsUserInfo) {
								m_list.add(new SearchContactModel(SearchContactModel.ITEM, (ImsUserInfo)tObject, 3));
							}
						}
						m_list.add(new SearchContactModel(SearchContactModel.ITEM, "查看更多同事>"));
					} else {
						for (int i = 0; i < m_departList.size(); i++) {
							 Object tObject = m_departList.get(i);
							 if (tObject instanceof ImsDepartItem) {
								 m_list.add(new SearchContactModel(SearchContactModel.ITEM, (ImsDepartItem)tObject, 5));
							 } else if (tObject instanceof ImsUserInfo) {
								 m_list.add(new SearchContactModel(SearchContactModel.ITEM, (ImsUserInfo)tObject, 3));
							 }
						}
					}
				}
				m_adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String msg) {
				
			}
		});

		//搜索聊天记录
		RongIMClient.getInstance().searchConversations(szKey, new Conversation.ConversationType[] {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
				new String[] {"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {

					@Override
					public void onSuccess(List<SearchConversationResult> searchConversationResults) {
						if (!szSearchKey.equals(m_Key)) {
							return;
						}
						mSearchConversationResultsList = searchConversationResults;
						// Copied into an ArrayList because putParcelableArrayListExtra requires
						// that type when opening the "more chat records" screen.
						mSearchConversationResultsArrayList = new ArrayList<>();
						for (SearchConversationResult result : mSearchConversationResultsList) {
							mSearchConversationResultsArrayList.add(result);
						}
						if(mSearchConversationResultsList.size() > 0) {
							if(m_list.size() > 0) {
								m_list.add(new SearchContactModel(SearchContactModel.ITEM));
							}
							SearchContactModel m = null;
							m = new SearchContactModel(SearchContactModel.SECTION, "聊天记录");
							m_list.add(m);
							if(mSearchConversationResultsList.size() > 4) {
								for (int i = 0; i < 4; i++) {
									m_list.add(new SearchContactModel(SearchContactModel.ITEM, mSearchConversationResultsList.get(i)));
								}
								m_list.add(new SearchContactModel(SearchContactModel.ITEM, "查看更多聊天记录>"));
							} else {
								for (int i = 0; i < mSearchConversationResultsList.size(); i++) {
									m_list.add(new SearchContactModel(SearchContactModel.ITEM, mSearchConversationResultsList.get(i)));
								}
							}
						}
						m_adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});

	}

	/**
	 * initialize listview padding
	 */
	private void initializePadding() {
		// Converts 16 dp to pixels, so density 2.0 gives 32 px of padding on each side. When
		// m_addPadding is false, the padding is 0.
		final float scale = getResources().getDisplayMetrics().density;
		int padding = 0;
		if (m_addPadding) {
			padding = (int) (16.0f * scale);
		}
		m_listview.setPadding(padding, padding, padding, padding);
	}

    public void OnC2SReceivedPacket(final CmdPacket tempCmdPacket){
    	// Only the XNS_DEPART namespace is handled: DEPART_ITEM becomes a department and
    	// DEPART_MEMBER_ITEM becomes a user. Any other packet is ignored. Callers must clear
    	// m_departList first, since results are appended.
    	final String szXNS = tempCmdPacket.GetXns();
    	final String szCmd = tempCmdPacket.GetCmd();
    	
    	if(szXNS.equals("XNS_DEPART")) {
    		if(szCmd.equals("DEPART_ITEM")) {
                OnDepartItem(tempCmdPacket);
            }else if(szCmd.equals("DEPART_MEMBER_ITEM")) {
            	ImsUserInfo tempMemberItem = new ImsUserInfo(tempCmdPacket);
                m_departList.add(tempMemberItem);
            }
    	}
    }
    
    private void OnDepartItem(CmdPacket tempCmdPacket) {
		ImsDepartItem tempDepartItem = new ImsDepartItem();
		// The department manager fills the item from the packet, and the level is then forced to
		// 1.
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(tempCmdPacket, tempDepartItem);
        tempDepartItem.m_ulLevel = 1;
        m_departList.add(tempDepartItem);
    }
}
