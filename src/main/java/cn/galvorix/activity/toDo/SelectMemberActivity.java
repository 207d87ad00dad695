/*
 * Lets the user pick recipients from two tabs and then either forwards a chat message to them or
 * passes them on to SendNoticeActivity. One tab lists friends grouped by contact group. The other
 * shows a department tree whose children are fetched from the server when a department is first
 * expanded. Both tabs read and write one shared selection, m_listSelectMemberID with names in
 * m_mapSelectMemberName, keyed by user ID, so a person picked in one tab shows as picked in the
 * other. The ischat extra switches modes: in chat mode only the friend tab exists and tapping a
 * friend forwards at once, otherwise rows toggle selection and the Next button confirms. The
 * department adapter rebuilds a flat row list from the tree's expand flags after each change, and
 * server replies append children to tree nodes before that rebuild.
 */
package cn.galvorix.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.ImageLoadingDialog;
import cn.galvorix.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SelectMemberActivity extends BaseActivity {

	/**
	 * Static reference to the running screen, assigned just before SendNoticeActivity is started
	 * in notice mode; it stays null until then.
	 */
	public static SelectMemberActivity m_instance = null;
	/**
	 * True when forwarding a chat message (extra ischat). It hides the tab bar, footer and
	 * checkboxes, and makes a friend tap send immediately.
	 */
	private boolean m_bIsChat;
	/**
	 * Chooses SendBmpMessage over SendMessage for every forwarded copy.
	 */
	private boolean m_bIsImage;
	/**
	 * Template cloned once per recipient; it is built from m_groupMessage when only a group
	 * message was passed in.
	 */
	private ImsMessage m_message;
	private ImsGroupMessage m_groupMessage;
	/**
	 * Title, intro and url are handed unchanged to SendNoticeActivity; they stay empty strings
	 * when the extras are absent.
	 */
	private String m_szMsgTitle = "";
	private String m_szMsgIntro = "";
	private String m_szUrl = "";
	private ViewPager m_ViewPager;
	private ArrayList<View> m_arrayViews;
	private PagerAdapter m_pagerAdaper;
	private Button m_btnContact;
	private Button m_btnDepartment;
	private Button m_btnNext;
	private MyApplication m_application;
	private View m_viewContact;
	private View m_viewDepart;
	private ExpandableListView m_listFriend;
	private ListView m_listDepart;
	private MyFriendAdapter m_adapterFriend;
	private MyDepartAdapter m_adapterDepart;
	/**
	 * Selected user IDs in the order they were picked, which is also the order of the JSON array
	 * handed on. Every add or remove is paired with the same change in m_mapSelectMemberName, so
	 * both hold the same keys.
	 */
	private ArrayList<Long> m_listSelectMemberID;
	/**
	 * Display name stored at selection time: the nickname from the friend tab, the real name from
	 * the department tab.
	 */
	private HashMap<Long, String> m_mapSelectMemberName;
	/**
	 * Friend groups shown as the expandable list's groups, filtered and reordered in
	 * initVariables; group positions in MyFriendAdapter index into this list.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;
	/**
	 * Shown while a department's children are fetched, and dismissed by the department list's
	 * layout-change listener.
	 */
	private ImageLoadingDialog m_dialog;

	/**
	 * Handles the right title button. With a non-empty selection it asks for confirmation, then
	 * clears both the ID list and the name map and redraws both tabs. With nothing selected it
	 * does nothing.
	 */
	@Override
	public void action_Right1(View v) {
		if (m_listSelectMemberID.size() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("清空已选" + ((m_bIsChat) ? "好友" : "收件人") + "？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_listSelectMemberID.clear();
					m_mapSelectMemberName.clear();
					GetRefresh();
				}

			});
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_select_member;
	}

	/**
	 * Redraws both tabs each time the screen returns, so the checkboxes match the current
	 * selection.
	 */
	protected void onResume() {
		super.onResume();
		GetRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getBooleanExtra("type", true)) {
			m_ViewPager.setCurrentItem(0, true);
		} else {
			m_ViewPager.setCurrentItem(1, true);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Friend rows are redrawn directly, while department rows need a full rebuild of the flat
	 * list, which updateList schedules.
	 */
	protected void GetRefresh() {
		if (m_adapterFriend != null) {
			m_adapterFriend.notifyDataSetChanged();
		}
		if (m_adapterDepart != null) {
			m_adapterDepart.updateList();
		}
	}

	@Override
	protected void initVariables() {
		m_bIsChat = getIntent().getBooleanExtra("ischat", false);
		m_bIsImage = getIntent().getBooleanExtra("isimage", false);
		m_message = (ImsMessage) getIntent().getParcelableExtra("message");
		m_groupMessage = (ImsGroupMessage) getIntent().getParcelableExtra("groupmessage");
		if ((m_message == null) && (m_groupMessage != null)) {
			m_message = new ImsMessage(m_groupMessage);
		}
		m_application = (MyApplication) getApplication();
		m_listSelectMemberID = new ArrayList<>();
		m_mapSelectMemberName = new HashMap<>();
		m_listUserGroupItems = new ArrayList<>();
		// Only groups with an ID above -1 are listed; for example, IDs [-1, 0, 3] leave groups 0
		// and 3.
		for (ImsGroupItem item : m_application.GetUserGroupItem()) {
			if (item.m_ulGroupID > -1) {
				m_listUserGroupItems.add(item);
			}
		}
		// 将第二个分组移到末尾
		if (m_listUserGroupItems.size() > 1) {
			// For example, [A, B, C, D] becomes [A, C, D, B]; with one group or none, nothing
			// moves.
			ImsGroupItem item = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(item);
		}
		m_adapterFriend = new MyFriendAdapter(m_application, this);
		m_adapterDepart = new MyDepartAdapter(m_application, this);

		// The intro is read only when a title is present, so an intro without a title is ignored.
		if (getIntent().getStringExtra("msgtitle") != null) {
			m_szMsgTitle = getIntent().getStringExtra("msgtitle");
			m_szMsgIntro = getIntent().getStringExtra("msgintro");
		}
		if (getIntent().getStringExtra("url") != null) {
			m_szUrl = getIntent().getStringExtra("url");
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_ViewPager = (ViewPager) this.findViewById(R.id.viewpager);
		m_btnContact = (Button) this.findViewById(R.id.btn_contact);
		m_btnDepartment = (Button) this.findViewById(R.id.btn_department);
		m_btnNext = (Button) this.findViewById(R.id.button_next);
		setTitle("选择收件人");
		setTvRight1("清空");
		// Both pages are inflated by hand and served by MyPagerAdapter through m_arrayViews.
		m_viewContact = getLayoutInflater().inflate(R.layout.view_notice_contact, null);
		m_listFriend = (ExpandableListView) m_viewContact.findViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);
		m_viewDepart = getLayoutInflater().inflate(R.layout.view_notice_depart, null);
		m_listDepart = (ListView) m_viewDepart.findViewById(R.id.list_depart);
		m_listDepart.setAdapter(m_adapterDepart);
		m_dialog = new ImageLoadingDialog(this);

		m_btnContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(0, true);
			}

		});
		m_btnDepartment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(1, true);
			}

		});
		// Next button. It refuses an empty selection with a toast; otherwise it asks the user to
		// confirm the recipient count before acting.
		m_btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_listSelectMemberID.size() == 0) {
					toast("请选择要发送的" + ((m_bIsChat) ? "好友" : "收件人"));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectMemberActivity.this);
					builder.setTitle("选择" + ((m_bIsChat) ? "好友" : "收件人"));
					builder.setMessage("共发送给" + m_listSelectMemberID.size() + "位" + ((m_bIsChat) ? "好友" : "收件人") + "？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// In chat mode, one copy is sent per selected ID. Each copy is stamped
							// with the sender, the recipient and the current Unix time, and posted
							// on the EventBus before the screen closes.
							if (m_bIsChat) {
								if (m_message == null || m_listSelectMemberID == null) {
									toast("转发失败，请稍后重试！");
								} else {
									long m_userid = m_application.GetLocalUserID();
									if (m_listSelectMemberID != null) {
										for (long ulUserID : m_listSelectMemberID) {
											ImsMessage message = m_message.clone();
											message.m_ulFromUserID = m_userid;
											message.m_ulToUserID = ulUserID;
											message.m_ulTime = CMTool.getUnixTime();
											if (m_bIsImage) {
												SendBmpMessage(message);
											} else {
												SendMessage(message);
											}
											EventBus.getDefault().post(message);
										}
									}
									finish();
								}
							} else {
								m_instance = SelectMemberActivity.this;
								// Builds an array of objects with userid and username in selection
								// order. A JSONException on one person skips only that person.
								JSONArray jsonArray = new JSONArray();
								if (m_listSelectMemberID != null) {
									for (long ulUserID : m_listSelectMemberID) {
										try {
											JSONObject person = new JSONObject();
											person.put("userid", ulUserID);
											person.put("username", m_mapSelectMemberName.get(ulUserID));
											jsonArray.put(person);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								// Notice mode does not finish this screen, so coming back from
								// SendNoticeActivity shows the same selection.
								Intent intent = new Intent(SelectMemberActivity.this, SendNoticeActivity.class);
								intent.putExtra("member", jsonArray.toString());
								intent.putExtra("msgtitle", m_szMsgTitle);
								intent.putExtra("msgintro", m_szMsgIntro);
								intent.putExtra("url", m_szUrl);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}

					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}

		});
		// In chat mode a child click forwards to that one friend and closes the screen; otherwise
		// it toggles that user in the shared selection. The click is always consumed by returning
		// true.
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);
				if (imsUserInfo != null) {
					if (m_bIsChat) {
						if (m_message == null || m_listSelectMemberID == null) {
							toast("转发失败，请稍后重试！");
						} else {
							long m_userid = m_application.GetLocalUserID();
							ImsMessage message = m_message.clone();
							message.m_ulFromUserID = m_userid;
							message.m_ulToUserID = imsUserInfo.m_ulUserID;
							message.m_ulTime = CMTool.getUnixTime();
							if (m_bIsImage) {
								SendBmpMessage(message);
							} else {
								SendMessage(message);
							}
							toast("转发成功");
							EventBus.getDefault().post(message);
							finish();
						}
						return true;
					} else {
						long ulUserID = imsUserInfo.m_ulUserID;
						String szUserName = imsUserInfo.m_szNickName;
						// ulUserID is a primitive long, so it is boxed and remove(Object) is
						// called, which drops the entry by value rather than treating the number
						// as an index.
						if (m_listSelectMemberID.contains(ulUserID)) {
							m_listSelectMemberID.remove(ulUserID);
							m_mapSelectMemberName.remove(ulUserID);
						} else {
							m_listSelectMemberID.add(ulUserID);
							m_mapSelectMemberName.put(ulUserID, szUserName);
						}
					}
				}
				m_adapterFriend.notifyDataSetChanged();
				return true;
			}

		});
		// Any relayout of the department list, such as the one after a rebuild, closes the loading
		// dialog opened when a department was expanded.
		m_listDepart.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				m_dialog.dismiss();
			}
		});
		// Rows are either departments or members, so the raw object is taken from the flat list
		// and handled according to its type.
		m_listDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = m_adapterDepart.GetDepartItem(position);
				if (obj instanceof ImsDepartItem) {
					ImsDepartItem imsDepartItem = (ImsDepartItem) obj;
					// Expanding reuses children already loaded. Only a department with no child
					// departments and no members triggers a server fetch, and the rebuild after
					// the reply shows its children.
					if (!imsDepartItem.m_bExpand) {
						imsDepartItem.m_bExpand = true;
						if ((imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() != 0)
								|| (imsDepartItem.m_listChildMember != null && imsDepartItem.m_listChildMember.size() != 0)) {
							m_adapterDepart.updateList();
						} else {
							m_dialog.show();
							imsDepartItem.m_listChildDepart.clear();
							getDepartList(imsDepartItem);
						}
					} else {
						// Collapsing keeps the loaded children, so expanding again needs no fetch.
						imsDepartItem.m_bExpand = false;
						m_adapterDepart.updateList();
					}
				} else if (obj instanceof ImsDepartMember) {
					ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
					if (imsDepartMember != null) {
						// Department members are stored with their real name, friends with their
						// nickname.
						long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
						String szUserName = imsDepartMember.m_ImsUserInfo.m_szRealName;
						if (m_listSelectMemberID.contains(ulUserID)) {
							m_listSelectMemberID.remove(ulUserID);
							m_mapSelectMemberName.remove(ulUserID);
						} else {
							m_listSelectMemberID.add(ulUserID);
							m_mapSelectMemberName.put(ulUserID, szUserName);
						}
					}
					m_adapterDepart.updateList();
				}
			}

		});

		m_arrayViews = new ArrayList<>();
		m_arrayViews.add(m_viewContact);
		// In chat mode the department page is never added, so the pager has one page.
		if (!m_bIsChat) {
			m_arrayViews.add(m_viewDepart);
		}
		m_pagerAdaper = new MyPagerAdapter();
		m_ViewPager.setAdapter(m_pagerAdaper);
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updatetTitle(position);
			}

		});
		// The opening tab comes from the type extra, with true or absent meaning friends, and the
		// tab highlight is set directly alongside it.
		if (getIntent().getBooleanExtra("type", true)) {
			m_ViewPager.setCurrentItem(0, false);
			updatetTitle(0);
		} else {
			m_ViewPager.setCurrentItem(1, false);
			updatetTitle(1);
		}
		// Chat mode hides the tab bar and footer; notice mode shows the clear button and Next.
		if (m_bIsChat) {
			findViewById(R.id.tabar).setVisibility(View.GONE);
			setTitle("选择好友");
			findViewById(R.id.layout_foot).setVisibility(View.GONE);
		} else {
			this.setShowRight1(true);
			m_btnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets status 1, stores the message in the local database under the current user, then sends
	 * it. The write comes before the send, so the stored row already carries status 1.
	 */
	private void SendMessage(ImsMessage message) {
		message.m_ulMessageStatus = 1;
		DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
		m_application.m_IMCImpl.SendMessage(message);
	}

	/**
	 * Image forwards go through the same store-and-send path. Only afterwards is the bitmap count
	 * set to 1 and the message registered with the IM implementation, so the database insert
	 * happens before those two updates.
	 */
	private void SendBmpMessage(ImsMessage message) {
		SendMessage(message);
		message.m_ulBmpCount = 1;
		m_application.m_IMCImpl.AddImsMessageItem(message);
	}

	/**
	 * Serves the pre-inflated views in m_arrayViews. Each page object is the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return m_arrayViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_arrayViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_arrayViews.get(position));
			return m_arrayViews.get(position);
		}
	}

	/**
	 * Highlights the active tab: position 0 marks the friend button, position 1 the department
	 * button, and any other position changes nothing.
	 */
	private void updatetTitle(int position) {
		if (position == 0) {
			m_btnContact.setBackgroundResource(R.drawable.bg_related);
			m_btnDepartment.setBackgroundColor(Color.TRANSPARENT);
			m_btnContact.setTextColor(getResources().getColor(R.color.red));
			m_btnDepartment.setTextColor(getResources().getColor(R.color.black));
		} else if (position == 1) {
			m_btnDepartment.setBackgroundResource(R.drawable.bg_related);
			m_btnContact.setBackgroundColor(Color.TRANSPARENT);
			m_btnDepartment.setTextColor(getResources().getColor(R.color.red));
			m_btnContact.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Handles one packet from a department fetch. In the XNS_DEPART namespace, DEPART_ITEM appends
	 * a child department and DEPART_MEMBER_ITEM appends a member to the given department; any
	 * other packet is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket, ImsDepartItem imsDepartItem) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_DEPART")) {
			if (szCmd.equals("DEPART_ITEM")) {
				OnDepartItem(InCmdPacket, imsDepartItem);
			} else if (szCmd.equals("DEPART_MEMBER_ITEM")) {
				OnDepartMemberItem(InCmdPacket, imsDepartItem);
			}
		}
	}

	/**
	 * Parses the packet into a new department and appends it to the parent. For a nested parent,
	 * the level written here is replaced by AddListObject on the next rebuild.
	 */
	private void OnDepartItem(CmdPacket InCmdPacket, ImsDepartItem imsDepartItem) {
		ImsDepartItem imsDepartItem1 = new ImsDepartItem();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(InCmdPacket, imsDepartItem1);
		imsDepartItem.m_ulLevel = 1l;
		imsDepartItem.m_listChildDepart.add(imsDepartItem1);
	}

	/**
	 * Fetched members get level 1. AddListObject overwrites this with the nesting depth for
	 * members of nested departments, while members of a top-level department keep level 1 and are
	 * indented 10 dp.
	 */
	private void OnDepartMemberItem(CmdPacket InCmdPacket, ImsDepartItem imsDepartItem) {
		ImsDepartMember imsDepartMember = new ImsDepartMember();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(InCmdPacket, imsDepartMember);
		imsDepartMember.m_ulLevel = 1l;
		imsDepartItem.m_listChildMember.add(imsDepartMember);
	}

	/**
	 * 获取数据
	 */
	private void getAdapterDepartList(final ImsDepartItem imsDepartItem) {
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
		ContactsViewModel.FetchDepartMember(SelectMemberActivity.this, call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				for (int i = 0; i < list.size(); i++) {
					CmdPacket cmdPacket = (CmdPacket) list.get(i);
					OnC2SReceivedPacket(cmdPacket, imsDepartItem);
				}
				// 保存子部门成员的选择状态
				if (imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() > 0) {
					for (ImsDepartItem imsdepartment1 : imsDepartItem.m_listChildDepart) {
						getDepartList(imsdepartment1);
					}
				}
				saveDepartSelectMember(imsDepartItem.m_listChildDepart);
				saveUserSelectMember(imsDepartItem.m_listChildMember);
				m_adapterDepart.updateList();
			}

			@Override
			public void onFailure(String string) {

			}
		});
	}

	/**
	 * Fetches one department's children, appends them through OnC2SReceivedPacket, then rebuilds
	 * the list. On failure nothing is appended or rebuilt.
	 */
	private void getDepartList(final ImsDepartItem imsDepartItem) {
		Call<Object> call = UtilHttpRequest.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
		ContactsViewModel.FetchDepartMember(SelectMemberActivity.this, call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				for (int i = 0; i < list.size(); i++) {
					CmdPacket cmdPacket = (CmdPacket) list.get(i);
					OnC2SReceivedPacket(cmdPacket, imsDepartItem);
				}
				m_adapterDepart.updateList();
			}

			@Override
			public void onFailure(String string) {

			}
		});
	}

	/**
	 * Adapter over a flat list, m_listObject, that holds ImsDepartItem and ImsDepartMember rows in
	 * display order; updateList rebuilds it from the shared tree.
	 */
	public class MyDepartAdapter extends BaseAdapter {

		private MyApplication m_application;
		private SelectMemberActivity m_context;
		private List<Object> m_listObject;

		public MyDepartAdapter(MyApplication application, SelectMemberActivity context) {
			m_application = application;
			m_context = context;
			m_listObject = new ArrayList<>();
		}

		/**
		 * Returns the raw row object. getItem returns null, so click handlers use this method
		 * instead.
		 */
		public Object GetDepartItem(int nPos) {
			return m_listObject.get(nPos);
		}

		@Override
		public int getCount() {
			return m_listObject.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A department counts as fully selected in one of two cases: it has at least one member
		 * with user info and all such members are selected, or it has no members but some child
		 * departments. In both cases every child department must also pass the same test
		 * recursively. For example, 3 members with 3 selected and no children gives true, 3
		 * members with 2 selected gives false, and no members with no children gives false.
		 */
		private boolean checkSelect(ImsDepartItem imsDepartItem) {
			int nAllDepartMemberCounter = 0;
			int nDepartMemberCounter = 0;
			boolean checkSelect = false;

			List<ImsDepartMember> imsDepartMemberList = imsDepartItem.m_listChildMember;
			for (ImsDepartMember imsDepartMember : imsDepartMemberList) {
				if (imsDepartMember.m_ImsUserInfo != null) {
					nAllDepartMemberCounter++;
					long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
					if (m_listSelectMemberID.contains(ulUserID)) {
						nDepartMemberCounter++;
					}
				}
			}
			// 通过已选部门成员和父部门成员的数量判断是否全选
			if (nAllDepartMemberCounter != 0 && nAllDepartMemberCounter == nDepartMemberCounter) {
				checkSelect = true;
			}
			// 没有成员但有子部门时先视为选中，再由子部门决定
			if (imsDepartItem.m_listChildMember.size() == 0 && imsDepartItem.m_listChildDepart.size() > 0) {
				checkSelect = true;
			}
			// 判断子部门是否全选
			if (checkSelect) {
				List<ImsDepartItem> imsDepartList = imsDepartItem.m_listChildDepart;
				for (ImsDepartItem imsDepart : imsDepartList) {
					checkSelect = checkSelect(imsDepart);
					if (checkSelect == false) {
						break;
					}
				}
			}
			return checkSelect;
		}

		/**
		 * Selects a whole subtree. If the department already has children loaded, it recurses and
		 * adds its direct members at once; otherwise it fetches first and does the same in the
		 * reply. Child departments that are not loaded yet run their own fetches, so the selection
		 * grows asynchronously.
		 */
		private void selectDepart(ImsDepartItem imsDepartItem) {
			if ((imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() != 0)
					|| (imsDepartItem.m_listChildMember != null && imsDepartItem.m_listChildMember.size() != 0)) {
				List<ImsDepartItem> listChildDepart = imsDepartItem.m_listChildDepart;
				for (ImsDepartItem depart : listChildDepart) {
					selectDepart(depart);
				}
				saveUserSelectMember(imsDepartItem.m_listChildMember);
				m_adapterDepart.updateList();
			} else {
				Call<Object> call = UtilHttpRequest.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
				ContactsViewModel.FetchDepartMember(SelectMemberActivity.this, call, new ResultArrayCallBack() {

					@Override
					public void onSuccess(List list) {
						for (int i = 0; i < list.size(); i++) {
							CmdPacket cmdPacket = (CmdPacket) list.get(i);
							OnC2SReceivedPacket(cmdPacket, imsDepartItem);
						}
						List<ImsDepartItem> listChildDepart = imsDepartItem.m_listChildDepart;
						for (ImsDepartItem depart : listChildDepart) {
							selectDepart(depart);
						}
						saveUserSelectMember(imsDepartItem.m_listChildMember);
						m_adapterDepart.updateList();
					}

					@Override
					public void onFailure(String string) {

					}
				});
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both row kinds share the default single view type, so a recycled view may belong to
			// the other kind. The holder type is checked, and a new view is inflated when it does
			// not match.
			Object obj = m_listObject.get(position);
			if (obj instanceof ImsDepartItem) {
				DepartHolder departHolder;
				if (convertView == null) {
					departHolder = new DepartHolder();
					convertView = m_context.getLayoutInflater().inflate(R.layout.select_group_list, null);
					departHolder.textName = (TextView) convertView.findViewById(R.id.text_name);
					departHolder.textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
					departHolder.m_cbAllSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
					departHolder.m_layoutSelect = (LinearLayout) convertView.findViewById(R.id.layout_select);
					convertView.setTag(departHolder);
				} else {
					if (convertView.getTag() instanceof DepartHolder) {
						departHolder = (DepartHolder) convertView.getTag();
					} else {
						departHolder = new DepartHolder();
						convertView = m_context.getLayoutInflater().inflate(R.layout.select_group_list, null);
						departHolder.textName = (TextView) convertView.findViewById(R.id.text_name);
						departHolder.textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
						departHolder.m_cbAllSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
						departHolder.m_layoutSelect = (LinearLayout) convertView.findViewById(R.id.layout_select);
						convertView.setTag(departHolder);
					}
				}
				final ImsDepartItem imsDepartItem = (ImsDepartItem) obj;
				// Department indent is (level - 1) * 10 dp; for example, level 3 gives 20 dp.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) departHolder.textIcon.getLayoutParams();
				lp.leftMargin = CMTool.dip2px((imsDepartItem.m_ulLevel - 1) * 10);
				departHolder.textIcon.setLayoutParams(lp);
				if (imsDepartItem.m_bExpand) {
					departHolder.textIcon.setImageResource(R.mipmap.arrow_group_expand);
				} else {
					departHolder.textIcon.setImageResource(R.mipmap.arrow_group);
				}
				departHolder.textName.setText(imsDepartItem.m_szDepartName);
				// The layout's tag records the state the click handler reads: 1 means not fully
				// selected, 2 means fully selected according to checkSelect.
				departHolder.m_cbAllSelect.setSelected(false);
				departHolder.m_layoutSelect.setTag(1);
				if (checkSelect(imsDepartItem)) {
					departHolder.m_cbAllSelect.setSelected(true);
					departHolder.m_layoutSelect.setTag(2);
				}
				departHolder.m_layoutSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A fully selected department is cleared by removing the members of all
						// nested departments and its own members; otherwise the whole subtree is
						// selected.
						if (((Integer) v.getTag()) == 2) {
							List<ImsDepartItem> imsDepartList;
							List<ImsDepartMember> imsDepartMemberList;
							if (imsDepartItem.m_ulLevel == 0) {
								imsDepartList = imsDepartItem.m_listChildDepart;
								removeDepartSelectMember(imsDepartList);
								imsDepartMemberList = imsDepartItem.m_listChildMember;
								removeUserSelectMember(imsDepartMemberList);
							} else {
								imsDepartList = imsDepartItem.m_listChildDepart;
								removeDepartSelectMember(imsDepartList);
								imsDepartMemberList = imsDepartItem.m_listChildMember;
								removeUserSelectMember(imsDepartMemberList);
							}
						} else {
							selectDepart(imsDepartItem);
						}
						m_adapterDepart.updateList();
					}

				});
			} else {
				DepartItemHolder departItemHolder;
				if (convertView == null) {
					departItemHolder = new DepartItemHolder();
					convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
					departItemHolder.viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
					departItemHolder.textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
					departItemHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
					convertView.setTag(departItemHolder);
				} else {
					if (convertView.getTag() instanceof DepartItemHolder) {
						departItemHolder = (DepartItemHolder) convertView.getTag();
					} else {
						departItemHolder = new DepartItemHolder();
						convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
						departItemHolder.viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
						departItemHolder.textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
						departItemHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
						convertView.setTag(departItemHolder);
					}
				}
				ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) departItemHolder.viewHeader.getLayoutParams();
				// Member indent is level * 10 dp, so root-level members (level 0) sit flush and
				// members of a level-2 department get 20 dp.
				lp.leftMargin = CMTool.dip2px(imsDepartMember.m_ulLevel * 10);
				departItemHolder.viewHeader.setLayoutParams(lp);
				if (m_listSelectMemberID.contains(imsDepartMember.m_ImsUserInfo.m_ulUserID)) {
					departItemHolder.cbSelect.setChecked(true);
				} else {
					departItemHolder.cbSelect.setChecked(false);
				}
				ImageLoaderUtil.setHeader(departItemHolder.viewHeader, imsDepartMember.m_ImsUserInfo);
				departItemHolder.textNickName.setText(imsDepartMember.m_ImsUserInfo.m_szRealName);
			}
			return convertView;
		}

		/**
		 * Each call schedules a full rebuild. The rebuild reads the tree only when onPostExecute
		 * runs, so callers change the tree first and call this afterwards.
		 */
		public void updateList() {
			new mTask().execute();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Rebuilds the flattened row list on the main thread and refreshes the list afterwards.
		 * The list is cleared before rebuilding, so every call reproduces the whole tree from the
		 * expand flags.
		 */
		private class mTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				m_listObject.clear();
				// Departments are listed first, then the members that sit directly under the root.
				makeListObject(m_application.GetImsDepartItem());
				makeListObjectItem(m_application.m_DepartMgrImpl.GetImsDepartMemberItem());
				notifyDataSetChanged();
			}
		}

		// 将List<ImsDepartItem>转换成ImsDepartItem
		private void makeListObject(List<ImsDepartItem> listDepartItems) {
			for (ImsDepartItem imsDepartItem : listDepartItems) {
				m_listObject.add(imsDepartItem);
				int nlevel = 1;
				if (imsDepartItem.m_bExpand) {
					AddListObject(imsDepartItem.m_listChildDepart, nlevel);
					m_listObject.addAll(imsDepartItem.m_listChildMember);
				}
			}
		}

		/**
		 * The level is incremented once for the whole sibling list, so siblings share a level:
		 * children of a top-level department get 2, their children 3. Each expanded child lists
		 * its own sub-departments before its members.
		 */
		private void AddListObject(List<ImsDepartItem> m_listChildDepart, int nLevel) {
			nLevel++;
			for (ImsDepartItem imsdepartmentChild : m_listChildDepart) {
				imsdepartmentChild.m_ulLevel = nLevel;
				m_listObject.add(imsdepartmentChild);
				if (imsdepartmentChild.m_bExpand) {
					if (imsdepartmentChild.m_listChildDepart != null && imsdepartmentChild.m_listChildDepart.size() > 0) {
						AddListObject(imsdepartmentChild.m_listChildDepart, nLevel);
					}
					for (ImsDepartMember member : imsdepartmentChild.m_listChildMember) {
						member.m_ulLevel = nLevel;
						m_listObject.add(member);
					}
				}
			}
		}

		// 将List<ImsDepartMember>转换成ImsDepartMember
		private void makeListObjectItem(List<ImsDepartMember> listDepartItems) {
			for (ImsDepartMember imsDepartItem : listDepartItems) {
				imsDepartItem.m_ulLevel = 0l;
				m_listObject.add(imsDepartItem);
			}
		}

		private final class DepartHolder {
			public ImageView textIcon;
			public TextView textName;
			public CheckBox m_cbAllSelect;
			public LinearLayout m_layoutSelect;
		}

		private final class DepartItemHolder {
			public ImageView viewHeader;
			public TextView textNickName;
			public CheckBox cbSelect;
		}
	}

	/**
	 * Expandable adapter over m_listUserGroupItems. Each group's children are looked up from the
	 * application by group ID on every call, so counts and rows follow the current contact data.
	 */
	public class MyFriendAdapter extends BaseExpandableListAdapter {
		private MyApplication m_application;
		private SelectMemberActivity m_context;
		public FriendGroupHolder groupHolder;

		public MyFriendAdapter(MyApplication application, SelectMemberActivity context) {
			m_application = application;
			m_context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
			return imsUserItem.m_ImsUserInfo;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Checkboxes are hidden in chat mode; the checked state mirrors the shared selection.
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
			if (m_bIsChat) {
				holder.m_cbSelect.setVisibility(View.INVISIBLE);
			}
			ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			ImsUserItem imsUserItem = m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition);
			ImsUserInfo imsUserInfo = imsUserItem.m_ImsUserInfo;
			if (imsUserInfo != null) {
				holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				if (m_listSelectMemberID.contains(imsUserInfo.m_ulUserID)) {
					holder.m_cbSelect.setChecked(true);
				} else {
					holder.m_cbSelect.setChecked(false);
				}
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

		/**
		 * A group shows as fully selected only when it has at least one child and every child's
		 * user ID is selected. For example, 4 friends with 4 selected gives tag 2, while an empty
		 * group stays at tag 1.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			groupHolder = null;
			if (convertView == null) {
				groupHolder = new FriendGroupHolder();
				convertView = m_context.getLayoutInflater().inflate(R.layout.select_group_list, null);
				groupHolder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				groupHolder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
				groupHolder.m_layoutSelect = (LinearLayout) convertView.findViewById(R.id.layout_select);
				groupHolder.m_cbAllSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (FriendGroupHolder) convertView.getTag();
			}
			if (m_bIsChat) {
				groupHolder.m_cbAllSelect.setVisibility(View.INVISIBLE);
			}
			if (isExpanded) {
				groupHolder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
			} else {
				groupHolder.m_textIcon.setImageResource(R.mipmap.arrow_group);
			}
			final ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
			groupHolder.m_textName.setText(imsGroupItem.m_szGroupName);
			groupHolder.m_cbAllSelect.setChecked(false);
			groupHolder.m_layoutSelect.setTag(1);
			int nCounter = 0;
			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				ImsUserInfo imsUserInfo = (ImsUserInfo) getChild(groupPosition, i);
				if (imsUserInfo != null) {
					long ulUserID = imsUserInfo.m_ulUserID;
					if (m_listSelectMemberID.contains(ulUserID)) {
						nCounter++;
					}
				}
			}
			if (nCounter != 0 && nCounter == getChildrenCount(groupPosition)) {
				groupHolder.m_cbAllSelect.setChecked(true);
				groupHolder.m_layoutSelect.setTag(2);
			}
			// Tag 1 adds every friend of the group not yet selected, skipping duplicates; tag 2
			// removes every selected friend of the group.
			groupHolder.m_layoutSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((Integer) v.getTag()) == 1) {
						for (int j = 0; j < getChildrenCount(groupPosition); j++) {
							ImsUserInfo imsUser = (ImsUserInfo) getChild(groupPosition, j);
							if (imsUser != null) {
								long ulUserID = imsUser.m_ulUserID;
								String szUserName = imsUser.m_szNickName;
								if (!m_listSelectMemberID.contains(ulUserID)) {
									m_listSelectMemberID.add(ulUserID);
									m_mapSelectMemberName.put(ulUserID, szUserName);
								}
							}
						}
					} else {
						for (int j = 0; j < getChildrenCount(groupPosition); j++) {
							ImsUserInfo imsUser = (ImsUserInfo) getChild(groupPosition, j);
							if (imsUser != null) {
								long ulUserID = imsUser.m_ulUserID;
								if (m_listSelectMemberID.contains(ulUserID)) {
									m_listSelectMemberID.remove(ulUserID);
									m_mapSelectMemberName.remove(ulUserID);
								}
							}
						}
					}
					m_adapterFriend.notifyDataSetChanged();
				}

			});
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

		private final class FriendUserHolder {
			public ImageView m_viewHeader;
			public TextView m_textNickName;
			public CheckBox m_cbSelect;
		}

		private final class FriendGroupHolder {
			public LinearLayout m_layoutSelect;
			public CheckBox m_cbAllSelect;
			public ImageView m_textIcon;
			public TextView m_textName;
		}
	}

	// 保存部门成员选定状态
	private void saveUserSelectMember(List<ImsDepartMember> imsDepartMemberList) {
		for (ImsDepartMember imsDepartMember : imsDepartMemberList) {
			if (imsDepartMember.m_ImsUserInfo != null) {
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				String szUserName = imsDepartMember.m_ImsUserInfo.m_szRealName;
				if (!m_listSelectMemberID.contains(ulUserID)) {
					m_listSelectMemberID.add(ulUserID);
					m_mapSelectMemberName.put(ulUserID, szUserName);
				}
			}
		}
	}

	private void saveDepartSelectMember(List<ImsDepartItem> imsDepartList) {
		for (ImsDepartItem imsDepart : imsDepartList) {
			if (imsDepart.m_listChildDepart != null && imsDepart.m_listChildDepart.size() > 0) {
				saveDepartSelectMember(imsDepart.m_listChildDepart);
			} else {
				List<ImsDepartMember> imsDepartMemberList = imsDepart.m_listChildMember;
				saveUserSelectMember(imsDepartMemberList);
			}
		}
	}

	// 移除部门成员选定状态
	private void removeUserSelectMember(List<ImsDepartMember> imsDepartMemberList) {
		for (ImsDepartMember imsDepartMember : imsDepartMemberList) {
			if (imsDepartMember.m_ImsUserInfo != null) {
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				if (m_listSelectMemberID.contains(ulUserID)) {
					m_listSelectMemberID.remove(ulUserID);
					m_mapSelectMemberName.remove(ulUserID);
				}
			}
		}
	}

	/**
	 * Deselects the members of every department in the subtree, including departments that have
	 * child departments.
	 */
	private void removeDepartSelectMember(List<ImsDepartItem> imsDepartList) {
		for (ImsDepartItem imsDepart : imsDepartList) {
			if (imsDepart.m_listChildDepart != null && imsDepart.m_listChildDepart.size() > 0) {
				removeDepartSelectMember(imsDepart.m_listChildDepart);
				removeUserSelectMember(imsDepart.m_listChildMember);
			} else {
				List<ImsDepartMember> imsDepartMemberList = imsDepart.m_listChildMember;
				removeUserSelectMember(imsDepartMemberList);
			}
		}
	}

	// 统计部门成员数量
	private void CountSelectMember(ImsDepartItem imsDepartItem, int nAllDepartMemberCounter, int nDepartMemberCounter) {
		List<ImsDepartItem> imsDepartList = imsDepartItem.m_listChildDepart;
		for (ImsDepartItem imsDepart : imsDepartList) {
			if (imsDepart.m_listChildDepart.size() > 0) {
				CountSelectMember(imsDepart, nAllDepartMemberCounter, nDepartMemberCounter);
			}
		}
		List<ImsDepartMember> imsDepartMemberList = imsDepartItem.m_listChildMember;
		for (ImsDepartMember imsDepartMember : imsDepartMemberList) {
			if (imsDepartMember.m_ImsUserInfo != null) {
				nAllDepartMemberCounter++;
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				if (m_listSelectMemberID.contains(ulUserID)) {
					nDepartMemberCounter++;
				}
			}
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
}
