package cn.galvorix.utils.impl;
import android.net.Uri;

import cn.galvorix.MyApplication;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsMessageItemComparator;
import cn.galvorix.model.ImsSysMsgItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.model.UserItemComparator;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class IMCImpl {
	//记录用户信息
	private ImsUserInfo m_localUserInfo;					//本地用户
	private Map<String, List<ImsUserItem>> m_listUserItems;	//好友列表 key：groupid
	private List<ImsMessageItem> m_listMessageItem;			// 最近联系人列表
	private ImsSysMsgItem m_imsSysMsgItem;
	public static boolean isNoData=false;
	private MyApplication m_application;


	public void OnLocalUserInfo(CmdPacket InCmdPacket)
	{
		m_localUserInfo = new ImsUserInfo(InCmdPacket);
		// The user id is passed to RongIM as a decimal string, and the header URL is built from
		// the photo, header and user id fields.
		UserInfo userInfo=new UserInfo(m_localUserInfo.m_ulUserID+"",
				m_localUserInfo.m_szNickName, Uri.parse(CMTool
				.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto,
						m_localUserInfo.m_ulUserHeader,
						m_localUserInfo.m_ulUserID)));
		//刷新本地用户信息
		RongIM.getInstance().refreshUserInfoCache(userInfo);
	}

	public void OnLogin(CmdPacket InCmdPacket)
	{
		short shRet = InCmdPacket.GetAttribUS("ret");
		// Only a "ret" of zero counts as a successful login; any other value leaves all state
		// unchanged and posts no "login" event.
		if(shRet == 0)
		{
			//User LogIn OK;
			m_listMessageItem.clear();//初始化最近通话内容列表
			//更新用户位置信息
			UpdateUserLoaction();
			//获取用户分组信息
			GetFriendGroupList();
			//获取系统消息
			GetSysMsg();
			//清除本地发送消息记录
			DBMgr.ClearSendMsg(GetLocalUserID());
			// "login" is posted as soon as the requests are issued, before their callbacks run, so
			// listeners cannot rely on contacts or groups being loaded yet.
			EventBus.getDefault().post(new EventBaseModel("login"));
		}
	}


	//获取系统消息
	private void GetSysMsg() {

		Call<Object> call= UtilHttpRequest.getIToDoResource().FetchSysMsg(GetLocalUserID());
		UtilModel.FetchList((BaseActivity)null, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					String strJson=(String) cmds.get(i);
					CmdPacket packet=new CmdPacket();
					packet.SetString(strJson);
					// Each string from the response is wrapped as a packet and sent through the
					// application's normal receive path, so it is handled the same way as a pushed
					// packet.
					m_application.OnC2SReceivedPacket(packet);
				}
			}
			@Override
			public void onFailure(String errorEvent) {
			}
		});
	}

	/**
	 * 获取服务站服务是否开启
	 */
	private void GetIsService() {
		Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtIsService(GetLocalUserID());
		UtilModel.FetchMap(null, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> strHashMap) {
				// Only the exact value "ok" turns the service flag on; any other value, or a
				// failed request, turns it off.
				if(strHashMap.get("ret").equals("ok"))
					m_application.m_bIsService=true;
				else
					m_application.m_bIsService=false;
			}

			@Override
			public void onFailure(String errorEvent) {
				m_application.m_bIsService=false;
			}
		});
	}
	private void GetFriendGroupList() {

		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchUserGroup(GetLocalUserID());
		ContactsViewModel.FetchUserGroup(null, call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnC2SReceivedPacket(packet);
				}
				// The friend list is fetched only after the groups have been applied, so friends
				// can be placed into known groups; on failure the chain skips friends and goes
				// straight to the group list.
				GetFriendList();
			}
			@Override
			public void onFailure(String errorEvent) {
				GetGroupList();
			}
		});
	}

	//获取好友列表
	private void GetFriendList() {
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchUserFriend(GetLocalUserID());
		ContactsViewModel.FetchUserFriend(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnC2SReceivedPacket(packet);
				}
				// Groups are fetched whether or not friends load, and "UpdateFriend" is posted on
				// both paths so the UI always refreshes.
				GetGroupList();
				EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
			}
			@Override
			public void onFailure(String errorEvent) {
				GetGroupList();
				EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
			}
		});
	}

	//获取联系人列表
	private void GetFriendContactList() {

		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchUserContactList(GetLocalUserID());

		ContactsViewModel.FetchUserContactList(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnRecentUserItem(packet);
				}
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
				EventBus.getDefault().post(new EventBaseModel("nodata"));
				// isNoData is set on success and failure alike; it marks that the load finished,
				// not that the list is empty.
				isNoData=true;
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
				EventBus.getDefault().post(new EventBaseModel("nodata"));
				isNoData=true;
			}
		});
	}

	/**获取用户留言信息
	 */
	private void GetLeavewordInfo() {
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchUserLeaveword(GetLocalUserID());
		ContactsViewModel.FetchUserLeaveword(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				// Packets are walked from last to first, so the first packet in the response is
				// the last one added to the recent list.
				for(int i=cmds.size()-1;i>-1;i--)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					ImsMessage imsMessage=new ImsMessage();
					PopCmdPakcetToImsMessage(packet,imsMessage);
					// The per-conversation unread count comes from the packet's "count" attribute
					// and is narrowed from long to int.
					AddImsMessageItem(imsMessage,(int)packet.GetAttribUL("count"));
				}
				EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));

			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
			}
		});
	}

	//获得群组信息
	public void GetGroupList() {
		// The group items are cleared before the request, so while it runs and after a failure the
		// list is empty; "UpdateGroup" is still posted on failure.
		m_application.m_GroupMgrImpl.GetGroupItem().clear();

		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroup(GetLocalUserID());

		ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					m_application.m_GroupMgrImpl.OnC2SReceivedPacket(packet);
				}
				EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
			}
		});
	}


	//获取最近联系的联系人列表，list排序
	public void GetGroupContactList() {

		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroupContactList(GetLocalUserID());

		ContactsViewModel.FetchGroupContactList(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnRecentGroupItem(packet);
				}
				// Group unread messages are requested only after the recent group items exist,
				// because the group messages are added against those items.
				GetGroupLeavewordInfo();
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
				EventBus.getDefault().post(new EventBaseModel("nodata"));
				isNoData=true;
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
				EventBus.getDefault().post(new EventBaseModel("nodata"));
				isNoData=true;
			}
		});
	}

	/**获取群组留言信息
	 */
	private void GetGroupLeavewordInfo() {
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroupLeaveword(GetLocalUserID());
		ContactsViewModel.FetchGroupLeaveword(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					ImsGroupMessage imsMessage=new ImsGroupMessage();
					m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(packet, imsMessage);
					m_application.m_GroupMgrImpl.AddImsMessageItem(imsMessage,(int)packet.GetAttribUL("count"));

				}
				EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
			}
		});
	}
    /*
    通知列表 系统消息
     */
	private void GetBulletinList() {
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchBulletin(GetLocalUserID());
		ContactsViewModel.FetchBulletin(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnC2SReceivedPacket(packet);
					// Each bulletin packet goes to both this class and the group manager, so both
					// can pick out the kinds they handle.
					m_application.m_GroupMgrImpl.OnC2SReceivedPacket(packet);
				}
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
			}
		});
	}

	//获取部门信息
	private void GetDepartList() {
		// Both department lists are cleared up front, so a failed fetch leaves them empty;
		// "UpdateDepart" is posted either way.
		m_application.m_DepartMgrImpl.GetImsDepartItem().clear();
		m_application.m_DepartMgrImpl.GetImsDepartMemberItem().clear();
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchDepart(GetLocalUserID());
		ContactsViewModel.FetchDepart(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					m_application.m_DepartMgrImpl.OnC2SReceivedPacket(packet);
				}
				EventBus.getDefault().post(new EventBaseModel("UpdateDepart"));
			}

			@Override
			public void onFailure(String errorEvent) {
				EventBus.getDefault().post(new EventBaseModel("UpdateDepart"));
			}
		});
	}

	private void OnAddPolicyAlert(CmdPacket InCmdPacket) {
	}

	private void OnRecentGroupItem(CmdPacket InCmdPacket) {
		ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
				.GetGroupInfo(InCmdPacket.GetAttribUL("groupid"));
		// A recent group is shown only if the group is already known locally, so group data must
		// be loaded before this packet is handled.
		if (imsGroupInfo != null) {
			ImsMessageItem item = new ImsMessageItem();
			item.m_imsGroupMessageItem = new ImsGroupMessage();
			item.m_imsGroupMessageItem.m_ulGroupID = InCmdPacket
					.GetAttribUL("groupid");
			item.m_imsGroupMessageItem.m_szMessage = InCmdPacket
					.GetAttrib("msg");
			item.m_imsGroupMessageItem.m_ulAudioCount = InCmdPacket
					.GetAttribUL("audiocount");
			// A positive audio count replaces the text preview with the voice label followed by
			// the count, for example a count of 2 shows "语音：2".
			if (item.m_imsGroupMessageItem.m_ulAudioCount > 0)
				item.m_imsGroupMessageItem.m_szMessage = "语音："
						+ item.m_imsGroupMessageItem.m_ulAudioCount;
			item.m_imsGroupMessageItem.m_ulTime = InCmdPacket
					.GetAttribUL("chattime");
			item.m_imsGroupMessageItem.m_ulFromUserID = InCmdPacket
					.GetAttribUL("fromuid");
			item.m_imsGroupMessageItem.m_ulRedenvelopeID = InCmdPacket
					.GetAttribUL("redenvelopeid");
			item.m_imsGroupMessageItem.m_szRemark = InCmdPacket.GetAttrib("remark");
			item.m_imsGroupMessageItem.m_szFromUserName = InCmdPacket
					.GetAttrib("username");
			// Recent items from this list start with no unread count; counts are added later from
			// the leave-word responses.
			item.m_nMessageCount=0;
			item.m_szType="group";
			item.m_imsGroupMessageItem.m_szUID=InCmdPacket
					.GetAttrib("msgid");
			 List<ImsMessageItem> listMessageItem = m_application
					.m_IMCImpl.GetImsMessageItem();
			for (ImsMessageItem imsMessageItem : listMessageItem) {
				if (imsMessageItem.m_szType.equals("group")) {
					if (imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == item.m_imsGroupMessageItem.m_ulGroupID) {
						// The loop breaks right after removing, so the for-each iterator is never
						// advanced past a structural change; dropping the break would throw
						// ConcurrentModificationException on the next step.
						listMessageItem.remove(imsMessageItem);
						break;
					}
				}
			}
			// The new item is appended and the whole list is re-sorted, so its position comes only
			// from ImsMessageItemComparator and not from the order packets arrive in.
			listMessageItem.add(item);
			ImsMessageItemComparator comparator = new ImsMessageItemComparator();
			Collections.sort(listMessageItem, comparator);
		}
	}

	private void OnRecentUserItem(CmdPacket InCmdPacket){
		OnRecentUser(InCmdPacket);

		ImsUserItem imsUserItem = new ImsUserItem();
		PopCmdPacketToImsUserItem(InCmdPacket, imsUserItem);

		// A contact without a chat time still goes into the friend list but gets no recent entry.
		if(imsUserItem.m_ulChatTime > 0)
		{
			ImsMessageItem item = new ImsMessageItem();
			item.m_imsMessage = new ImsMessage();
			PopCmdPakcetToImsMessage(InCmdPacket, item.m_imsMessage);
			item.m_szType="user";
			if (item.m_imsMessage.m_ulAudioCount > 0)
				item.m_imsMessage.m_szMessage="语音:"+item.m_imsMessage.m_ulAudioCount;
			for (ImsMessageItem imsMessageItem : m_listMessageItem) {
				if (imsUserItem.m_ImsUserInfo == null)
					return;
				if(imsMessageItem.m_szType.equals("user")){
					// An entry counts as the same conversation if the user appears as sender,
					// receiver or stored peer id, so only one recent item per contact survives.
					if(imsMessageItem.m_imsMessage.m_ulFromUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							||imsMessageItem.m_imsMessage.m_ulToUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							||imsMessageItem.m_imsMessage.m_ulUserId == imsUserItem.m_ImsUserInfo.m_ulUserID)
					{
						// Breaking at once after remove keeps the enhanced for loop from touching
						// the iterator again, which would otherwise throw
						// ConcurrentModificationException. At most one earlier "user" entry is
						// dropped per call.
						m_listMessageItem.remove(imsMessageItem);
						break;
					}

				}
			}
			// The peer id and time are set after the old entry is removed and before sorting,
			// because the comparator and later matching read them.
			item.m_imsMessage.m_ulUserId = imsUserItem.m_ImsUserInfo.m_ulUserID;
			item.m_imsMessage.m_ulTime = imsUserItem.m_ulChatTime;
			m_listMessageItem.add(item);
			ImsMessageItemComparator  comparator = new ImsMessageItemComparator();
			Collections.sort(m_listMessageItem,comparator);
		}
	}

	public void SendSysMsg(Long ulTime, String szTitle, String szIntro,
						   String szUrl, String szType, String szRecvUserID) {
	}

	private void OnFetchSysMsg(CmdPacket InCmdPacket) {
		long ulMsgCount = InCmdPacket.GetAttribUL("count");

		// One FETCH_NEW_SYSMSG request is sent per id in "msgid0" to "msgid{count-1}"; for a count
		// of 3 that is msgid0, msgid1 and msgid2. A count of zero sends nothing.
		for (int i = 0; i < ulMsgCount; i++) {
			long ulMsgID = InCmdPacket.GetAttribUL(String.format
					("msgid%d",i));
			CmdPacket OutCmdPacket = new CmdPacket("XNS_IM",
					"FETCH_NEW_SYSMSG", GetLocalUserID(),
					GetLocalUserID());
			OutCmdPacket.PutAttribUL("msgid", ulMsgID);
			m_application.SendCmdPacket(OutCmdPacket);
		}
	}

	private void OnFetchNewSysMsg(CmdPacket InCmdPacket) {
		// The item is rebuilt when it or its message is missing; otherwise the count keeps growing
		// across calls and the message is overwritten in place.
		if(m_imsSysMsgItem == null || m_imsSysMsgItem.m_imsSysMsg == null){
			m_imsSysMsgItem = new ImsSysMsgItem();
		}
		m_imsSysMsgItem.m_nMsgCount++;
		PopCmdPacketToImsSysMsg(InCmdPacket,m_imsSysMsgItem.m_imsSysMsg);
		m_application.NotifySysMsg();
		// The message is stored only after the UI has been notified, so listeners see it before it
		// is written to the database.
		DBMgr.InsertSysMsg(GetLocalUserID(),m_imsSysMsgItem.m_imsSysMsg);
	}

	/**
	 * 根据最近联系人回包更新好友列表 m_listUserItems，沿用已有的分组
	 * @param InCmdPacket
	 */
	private void OnRecentUser(CmdPacket InCmdPacket){
		ImsUserItem imsUserItem = new ImsUserItem();
		PopCmdPacketToImsUserItem(InCmdPacket, imsUserItem);

		//如果取出的ImsUserItem中包含的ImsuserInfo在tempImsuserItem中存在，则从中删除，否则不删除；使得重复的好友名字或群组名字不显示
		for(Map.Entry<String, List<ImsUserItem>> item : m_listUserItems.entrySet()){
			for(ImsUserItem tempImsuserItem : item.getValue()){
				if(tempImsuserItem.m_ImsUserInfo.m_ulUserID == imsUserItem.m_ImsUserInfo.m_ulUserID)
				{
					imsUserItem.m_ulGroupID = tempImsuserItem.m_ulGroupID;
					// The earlier group id is copied before removal, so a contact that is already
					// known stays in its existing group instead of moving to the group the packet
					// reports. Only the first match in each group list is removed.
					item.getValue().remove(tempImsuserItem);
					break;
				}
			}
		}
		// Group lists are keyed by the group id as a decimal string, and a missing list is created
		// on first use.
		List<ImsUserItem> listUserItem = m_listUserItems.get(String.valueOf(imsUserItem.m_ulGroupID));

		if (listUserItem == null) {
			listUserItem = new ArrayList<>();
			m_listUserItems.put(String.valueOf(imsUserItem.m_ulGroupID),
					listUserItem);
		}

		//检查本地头像文件
		if(imsUserItem.m_ImsUserInfo.m_ulHeaderPhoto>0)
		{
			String szPath=CMTool.getHeadPhotoPath(m_application,imsUserItem.m_ImsUserInfo);
			File file  = new File(szPath);
			if(!file .exists()){//文件不存在
			}
		}
		listUserItem.add(imsUserItem);

		// The list is re-sorted after each insert, so its order comes from UserItemComparator
		// alone.
		UserItemComparator comparator = new UserItemComparator();
		Collections.sort(listUserItem, comparator);
	}

	/**
	 * @param InCmdPacket
	 */

	private void OnUserItem(CmdPacket InCmdPacket) {
		ImsUserItem imsUserItem = new ImsUserItem();
		PopCmdPacketToImsUserItem(InCmdPacket, imsUserItem);

		UserInfo userInfo=new UserInfo(""+imsUserItem.m_ImsUserInfo.m_ulUserID,
				imsUserItem.m_ImsUserInfo.m_szNickName,Uri.parse(CMTool.getUserHeaderImageUrl(imsUserItem.m_ImsUserInfo.m_ulHeaderPhoto,imsUserItem.m_ImsUserInfo.m_ulUserHeader,imsUserItem.m_ImsUserInfo.m_ulUserID)));
		//刷新用户信息
		RongIM.getInstance().refreshUserInfoCache(userInfo);
		//如果取出的ImsUserItem中包含的ImsuserInfo在tempImsuserItem中存在，则从中删除，否则不删除；使得重复的好友名字或群组名字不显示
		for(Map.Entry<String, List<ImsUserItem>> item : m_listUserItems.entrySet()){
			for(ImsUserItem tempImsuserItem : item.getValue()){
				if(tempImsuserItem.m_ImsUserInfo.m_ulUserID == imsUserItem.m_ImsUserInfo.m_ulUserID)
				{
					// Unlike OnRecentUser, this keeps the group id from the packet, so the user is
					// moved into whatever group the server now reports.
					item.getValue().remove(tempImsuserItem);
					break;
				}
			}
		}
		List<ImsUserItem> listUserItem = m_listUserItems.get(String.valueOf(imsUserItem.m_ulGroupID));

		if (listUserItem == null) {
			listUserItem = new ArrayList<>();
			m_listUserItems.put(String.valueOf(imsUserItem.m_ulGroupID),
					listUserItem);
		}

		//检查本地头像文件
		if(imsUserItem.m_ImsUserInfo.m_ulHeaderPhoto>0)
		{
			String szPath=CMTool.getHeadPhotoPath(m_application,imsUserItem.m_ImsUserInfo);
			File file  = new File(szPath);
			if(!file .exists()){//文件不存在
			}
		}


		listUserItem.add(imsUserItem);
		UserItemComparator comparator = new UserItemComparator();
		Collections.sort(listUserItem, comparator);

		if (imsUserItem.m_ulChatTime > 0) {
			ImsMessageItem item = new ImsMessageItem();
			item.m_imsMessage = new ImsMessage();
			item.m_szType="user";
			item.m_imsMessage.m_ulUserId = imsUserItem.m_ImsUserInfo.m_ulUserID;
			for (ImsMessageItem imsMessageItem : m_listMessageItem) {
				if (imsUserItem.m_ImsUserInfo == null)
					return;
				if(imsMessageItem.m_szType.equals("user")) {
					if (imsMessageItem.m_imsMessage.m_ulFromUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							|| imsMessageItem.m_imsMessage.m_ulToUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							|| imsMessageItem.m_imsMessage.m_ulUserId == imsUserItem.m_ImsUserInfo.m_ulUserID) {
						// Same rule as in OnRecentUserItem: remove one matching entry, then leave
						// the loop before the iterator moves on.
						m_listMessageItem.remove(imsMessageItem);
						break;
					}
				}
			}
			item.m_imsMessage.m_ulUserId = imsUserItem.m_ImsUserInfo.m_ulUserID;
			item.m_imsMessage.m_ulTime = imsUserItem.m_ulChatTime;
			m_listMessageItem.add(item);
			ImsMessageItemComparator  comparator2 = new ImsMessageItemComparator();
			Collections.sort(m_listMessageItem,comparator2);
		}
	}
}
