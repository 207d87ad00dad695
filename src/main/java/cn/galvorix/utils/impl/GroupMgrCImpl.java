/*
 * Keeps the client's cache of groups and group members, sends XNS_GROUP command packets for group
 * actions, and handles incoming XNS_GROUP packets that update that cache and the shared
 * conversation list. Outgoing requests go through the application's SendCmdPacket, and some also
 * make an HTTP call through UtilHttpRequest and UtilModel.FetchMap. Replies arrive later through
 * OnC2SReceivedPacket, which routes each packet by command name to a private handler. The
 * conversation list and the system notify list belong to m_application.m_IMCImpl and are changed
 * in place here, and group and member data are also pushed into the RongIM caches. InitAppData
 * must run before any lookup or handler, because the constructor leaves both collections null.
 */
package cn.galvorix.utils.impl;

import android.media.MediaPlayer;
import android.net.Uri;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.GroupItemComparator;
import cn.galvorix.model.GroupMemberItemComparator;
import cn.galvorix.model.ImRedMessage;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsMessageItemComparator;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class GroupMgrCImpl
{
	private MyApplication		m_application;	// 应用程序对象

	/**
	 * Filled only by OnGroupItem, which updates an entry with a matching m_ulGroupID in place
	 * instead of adding a second one, so each group ID appears at most once through that path.
	 */
	private List<ImsGroupInfo> m_listGroupItems; // 群综合信息(ImsGroupInfo)列表
	/**
	 * Keyed by String.valueOf of the group ID, so a lookup with a long must convert it the same
	 * way. A group's list is created on its first GROUP_MEMBER_ITEM packet.
	 */
	private Map<String, List<ImsGroupMemberItem>> m_listGroupMemberItems; // 群成员信息(ImsGroupMemberItem)列表,按群ID分组
	/**
	 * Set to true after the first offline group message is handled and never reset in this class,
	 * so at most one notification is raised for the whole offline batch.
	 */
	private boolean m_bIsGroupLeaveWordNotified = false;	// 群离线消息是否已经通知(系统刚启动时只对群通知1次即可)

	/**
	 * 构造函数
	 */
	public GroupMgrCImpl(MyApplication application)
	{
		// Only stores the application. The group and member collections stay null until
		// InitAppData runs.
		m_application = application;
	}
	
	// 初始化程序数据
	public void InitAppData()
	{
		// Replaces both collections with empty ones, which drops any groups and members cached
		// earlier.
		m_listGroupItems = new ArrayList<ImsGroupInfo>();
		m_listGroupMemberItems = new HashMap<String, List<ImsGroupMemberItem>>();
	}
	
	// 通用方法 - 发送CmdPacket数据包
	public void SendCmdPacket(CmdPacket OutCmdPacket) {	m_application.SendCmdPacket(OutCmdPacket); }
	public MyApplication GetApplication() { return m_application; }
	
	/**
	 * Linear scan by group ID. Returns null when the group is not cached or when InitAppData has
	 * not run.
	 */
	public ImsGroupInfo GetGroupInfo(long ulGroupID)
	{
		if (m_listGroupItems != null)
		{
			for(ImsGroupInfo imsGroupInfo : m_listGroupItems)
			{
				if (imsGroupInfo.m_ulGroupID == ulGroupID)
				{
					return imsGroupInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * Sorts the cached list in place and returns that same list, so changes a caller makes to it
	 * also change the cache.
	 */
	public List<ImsGroupInfo> GetGroupItem()
	{
		// 排序
		GroupItemComparator comparator = new GroupItemComparator();
		Collections.sort(m_listGroupItems, comparator);
		return m_listGroupItems;
	}
	
	/**
	 * Looks up the group's member list by the string form of the ID, then scans it for the user
	 * ID. Returns null when either the group or the member is unknown.
	 */
	public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID)
	{
		if (m_listGroupMemberItems != null) {
			List<ImsGroupMemberItem> listGroupMemberItems = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
			if (listGroupMemberItems != null) {
				for(ImsGroupMemberItem imsGroupMemberItem : listGroupMemberItems)
				{
					if (imsGroupMemberItem.m_imsUserInfo.m_ulUserID == ulUserID)
					{
						return imsGroupMemberItem;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Takes the group ID already as a string and returns the live cached list. Returns null when
	 * no member packet has arrived for that group.
	 */
	public List<ImsGroupMemberItem> GetGroupMemberList(String groupId)
	{
		if (m_listGroupMemberItems != null) {
			 return m_listGroupMemberItems.get(groupId);
		}
		return null;
	}

	/**
	 * Returns the first conversation entry of type "group" whose latest message belongs to this
	 * group, or null when there is none.
	 */
	public ImsMessageItem GetGroupMessage(long ulGroupID){

		List<ImsMessageItem> imsMessageItems = m_application.m_IMCImpl.GetImsMessageItem();

		for(ImsMessageItem imsMessageItem : imsMessageItems)
		{
			if (imsMessageItem.m_szType.equals("group") && imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
			{
				return imsMessageItem;
			}
		}

		return null;
	}

	/**
	 * Adds up unread counts over "group" entries only. For example, group entries with counts 2
	 * and 3 plus a "sys" entry with 4 give 5.
	 */
	public int GetMessageCount()
	{
		int nCount = 0;

		List<ImsMessageItem> imsMessageItems = m_application.m_IMCImpl.GetImsMessageItem();
		if (imsMessageItems != null)
		{
			for(ImsMessageItem imsMessageItem : imsMessageItems)
			{
				if(imsMessageItem.m_szType.equals("group"))
					nCount += imsMessageItem.m_nMessageCount;
			}
		}

		return nCount;
	}
	
	// 本地主动发出群消息
	public void SendGroupMessage(final ImsGroupMessage imsMessage)
	{
		// 1.发送到服务器
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "GROUP_MSG", 0L, 0L);
		// The local row ID is sent as "ack". A MESSAGE_ACK reply echoes it, and
		// OnC2SReceivedPacket uses it to find the sent message and store the server msgid.
		PushImsGroupMessageToCmdPakcet(imsMessage, OutCmdPacket);
		OutCmdPacket.PutAttribUL("ack", imsMessage.m_ulRowID);
		
		// 发送图片的宽度和高度
		if (StringUtils.isEmpty(imsMessage.m_szImageWidth) == false)
		{
			// Width and height are attached only when width is non-empty, and height goes with it
			// without a check of its own.
			OutCmdPacket.PutAttrib("width", imsMessage.m_szImageWidth);
			OutCmdPacket.PutAttrib("height", imsMessage.m_szImageHeight);
		}
		// The packet is sent before the conversation list is updated. Because the sender is the
		// local user, AddImsMessageItem moves the entry to the front without raising its unread
		// count.
		m_application.SendCmdPacket(OutCmdPacket);

		// 2.添加到本地列表中
		AddImsMessageItem(imsMessage);
	}
	
	// 取群的离线留言
	public void FetchGroupLeaveWord()
	{
		// Asks for one offline group message. OnGroupLeaveWord calls this again after each reply,
		// so the messages are pulled one packet at a time for as long as replies keep arriving.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "GET_LEAVE_WORD", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 取群历史消息
	public void FetchHistoryWord(long ulUserID, String szKey, int nStartRow, int nRowCount)
	{
		// The ulUserID parameter is sent as the group ID. A null key is sent as an empty string,
		// and startrow and rowcount page the results.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "FETCH_HISTORYWORD", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulUserID);
		OutCmdPacket.PutAttrib("key", szKey == null ? "" : szKey);
		OutCmdPacket.PutAttribUL("startrow", nStartRow);
		OutCmdPacket.PutAttribUL("rowcount", nRowCount);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 查询群排行榜
	public void FetchGroupRank(long ulStartRow, long ulRowCount)
	{
		// Pages the rank list with startrow and rowcount. Any reply is not handled in this class.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "FETCH_GROUP_RANK", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("startrow", ulStartRow);
		OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
		m_application.SendCmdPacket(OutCmdPacket);
	}

	/**
	 * Besides sending the acceptance, this removes the notify from the system notify list and
	 * repairs the conversation entry that pointed to it. The entry is moved to another notify, or
	 * it is removed when no notifies remain. The loop stops right after the change, because
	 * iterating on after removing from the list would fail.
	 */
	public void AcceptJoinGroup(ImsSysNotify imsSysNotify)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP",m_application.GetLocalUserID(), imsSysNotify.m_ulFromUID);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		m_application.m_IMCImpl.GetSysNotifyList().remove(imsSysNotify);

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsItem : imsMessageList)
		{
			if (imsItem.m_imsSysNotify == imsSysNotify)
			{
				if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0)
				{
					// Uses the last element of what is left in the notify list.
					imsItem.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
				} else
				{
					m_application.m_IMCImpl.GetImsMessageItem().remove(imsItem);
				}
				break;
			}
		}

	}

	/**
	 * Sends the packet only. It changes no local list, record or HTTP state.
	 */
	public void AcceptJoinGroup(long ulGroupId,long ulFromId)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP",m_application.GetLocalUserID(), ulFromId);
		OutCmdPacket.PutAttribUL("groupid", ulGroupId);
		m_application.SendCmdPacket(OutCmdPacket);

	}
	/**
	 * Stores status 3 on the to-do record through DBMgr. It also adds the requester, identified by
	 * fromuid as a string, through the HTTP group resource. No callback is passed, so the HTTP
	 * result is not observed here.
	 */
	public void AcceptJoinGroup(final ToDoModel imsSysNotify)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP",m_application.GetLocalUserID(), imsSysNotify.fromuid);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupId);
		m_application.SendCmdPacket(OutCmdPacket);

		imsSysNotify.m_nStatus=3;
		DBMgr.UpdateSysMsg(imsSysNotify);

		Call<Object> callback = UtilHttpRequest.getIGroupResource().addGroupMember(imsSysNotify.m_ulGroupId,"",imsSysNotify.fromuid+"");
		UtilModel.FetchMap(null, callback, null);

	}

	/**
	 * Sends the packet only, with no local cleanup.
	 */
	public void RejectJoinGroup(long ulGroupID, long ulFromID)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "REJECT_JOIN_GROUP",m_application.GetLocalUserID(), ulFromID);
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	/**
	 * Same notify-list cleanup as the ImsSysNotify overload of AcceptJoinGroup, after sending the
	 * rejection.
	 */
	public void RejectJoinGroup(ImsSysNotify imsSysNotify)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "REJECT_JOIN_GROUP",m_application.GetLocalUserID(), imsSysNotify.m_ulFromUID);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		m_application.m_IMCImpl.GetSysNotifyList().remove(imsSysNotify);

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsItem : imsMessageList)
		{
			if (imsItem.m_imsSysNotify == imsSysNotify)
			{
				if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0)
				{
					imsItem.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
				} else
				{
					m_application.m_IMCImpl.GetImsMessageItem().remove(imsItem);
				}
				break;
			}
		}
	}

	// 按照ID号进行加群
	public void JoinGroup(long ulGroupID, long ulCreatorID)
	{
		// Sends the application to the creator's ID with a generated message built from the local
		// user's nickname.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "APPLY_JOIN_GROUP",m_application.GetLocalUserID(), ulCreatorID);
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		OutCmdPacket.PutAttrib("msg", String.format("我是%s，申请加入。",m_application.GetLocalUserInfo().m_szNickName));
		m_application.SendCmdPacket(OutCmdPacket);
	}

	public void JoinGroup(long ulGroupID, long ulCreatorID,String msg)
	{
		// A null or empty message falls back to the overload that generates the text.
		if (msg==null||msg.length()==0)
		{
			JoinGroup(ulGroupID,ulCreatorID);
		}else{

			CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "APPLY_JOIN_GROUP",m_application.GetLocalUserID(), ulCreatorID);
			OutCmdPacket.PutAttribUL("groupid", ulGroupID);
			OutCmdPacket.PutAttrib("msg", msg);
			m_application.SendCmdPacket(OutCmdPacket);
		}
	}

	/**
	 * Joins through HTTP only, with no command packet. An empty message is replaced by the same
	 * generated text, and the static session ID from MyApplication is sent along.
	 */
	public void JoinGroup(long ulGroupId,String groupName,String msg,ResultStringCallBack callBack)
	{
		String username = m_application.GetLocalUserInfo().m_szNickName;
		if(msg==null||msg.length()==0)msg=String.format("我是%s，申请加入。",username);
		Call<Object> callback = UtilHttpRequest.getIGroupResource().JoinGroup(ulGroupId,groupName,username,MyApplication.m_szSessionId,msg);
		UtilModel.FetchMap(null, callback, callBack);

	}

	// 按照群名进行查询
	public void SearchGroup(String szGroupName, int nStartRow, int nRowCount)
	{
		// Sends a name search, paged by startrow and rowcount.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "SEARCH_GROUP", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttrib("groupname", szGroupName);
		OutCmdPacket.PutAttribUL("startrow", nStartRow);
		OutCmdPacket.PutAttribUL("rowcount", nRowCount);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 删除群
	public void DeleteGroup(long ulGroupID)
	{
		// Sends DELETE_GROUP and also calls exitRYGroup for the local user with 1 as the last
		// argument, where ExitGroup passes 0. The local cache is cleared only when a DELETE_GROUP
		// packet is received.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_GROUP",m_application.GetLocalUserID(),m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		Call<Object> callback = UtilHttpRequest.getIGroupResource().exitRYGroup(m_application.GetLocalUserID(),ulGroupID,1);
		UtilModel.FetchMap(null, callback, null);
	}
	
	// 删除最新群
	public void DeleteRecentGroup(long ulGroupID)
	{
		// Sends the request only. The local conversation entry is removed in OnDeleteRecentGroup
		// when a DELETE_RECENT_GROUP packet is received.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_RECENT_GROUP", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 删除历史消息
	public void DeleteHistoryWord(String szUID)
	{
		// Identifies a single stored message by its UID string.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_HISTORYWORD",m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttrib("uid", szUID);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 清空历史消息
	public void DeleteAllHistoryWord(long ulGroupID)
	{
		// Clears the stored history for the whole group given.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_ALL_HISTORYWORD",m_application.GetLocalUserID(),m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 获取群基本信息
	public void FetchGroupInfo(long ulGroupID)
	{
		// Requests the group's base info. This method does not touch the cache.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "FETCH_GROUP_BASEINFO",m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	
	// 退出此群
	public void ExitGroup(long ulGroupID)
	{
		// Leaves the local cache unchanged. OnExitGroup clears it when an EXIT_GROUP packet from
		// the local user arrives. The HTTP call passes 0 as the last argument.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "EXIT_GROUP",	m_application.GetLocalUserID(),	m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		Call<Object> callback = UtilHttpRequest.getIGroupResource().exitRYGroup(m_application.GetLocalUserID(),ulGroupID,0);
		UtilModel.FetchMap(null, callback, null);
	}

	public void AcceptInviteGroup(final ToDoModel imsSysNotify)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",m_application.GetLocalUserID(), imsSysNotify.fromuid);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupId);
		m_application.SendCmdPacket(OutCmdPacket);

		imsSysNotify.m_nStatus=5;
		DBMgr.UpdateSysMsg(imsSysNotify);

		Call<Object> callback = UtilHttpRequest.getIGroupResource().addGroupMember(imsSysNotify.m_ulGroupId,"",m_application.GetLocalUserID()+"");
		UtilModel.FetchMap(null, callback, null);

	}

	/**
	 * Sends the packet only, with no record or list update.
	 */
	public void AcceptInviteGroup(long ulGroupId,long ulFromId)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",m_application.GetLocalUserID(), ulFromId);
		OutCmdPacket.PutAttribUL("groupid", ulGroupId);
		m_application.SendCmdPacket(OutCmdPacket);

	}
	
	// 接受加入某群
	public void AcceptInviteGroup(ImsSysNotify imsSysNotify)
	{
		// Same notify-list cleanup as AcceptJoinGroup(ImsSysNotify), so the conversation entry
		// either moves to the last remaining notify or is removed.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",m_application.GetLocalUserID(), imsSysNotify.m_ulFromUID);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		m_application.m_IMCImpl.GetSysNotifyList().remove(imsSysNotify);

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsItem : imsMessageList)
		{
			if (imsItem.m_imsSysNotify == imsSysNotify)
			{
				if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0)
				{
					imsItem.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
				} else
				{
					m_application.m_IMCImpl.GetImsMessageItem().remove(imsItem);
				}
				break;
			}
		}
	}
	// 拒绝加入某群
	public void RejectInviteGroup(long ulGroupId,long ulFromId)
	{
		// Sends the rejection only, with no local cleanup.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "REJECT_INVITE_GROUP",m_application.GetLocalUserID(), ulFromId);
		OutCmdPacket.PutAttribUL("groupid", ulGroupId);
		m_application.SendCmdPacket(OutCmdPacket);
	}
	/**
	 * Sends the rejection, then applies the same notify and conversation-entry cleanup as the
	 * other ImsSysNotify overloads.
	 */
	public void RejectInviteGroup(ImsSysNotify imsSysNotify)
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "REJECT_INVITE_GROUP",m_application.GetLocalUserID(), imsSysNotify.m_ulFromUID);
		OutCmdPacket.PutAttribUL("groupid", imsSysNotify.m_ulGroupID);
		m_application.SendCmdPacket(OutCmdPacket);

		m_application.m_IMCImpl.GetSysNotifyList().remove(imsSysNotify);

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsItem : imsMessageList)
		{
			if (imsItem.m_imsSysNotify == imsSysNotify)
			{
				if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0)
				{
					imsItem.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
				} else
				{
					m_application.m_IMCImpl.GetImsMessageItem().remove(imsItem);
				}
				break;
			}
		}
	}
	// 删除群中某人
	public void DeleteGroupMember(long ulGroupID, long ulMemberID)
	{
		// The HTTP exitRYGroup call passes the removed member's ID, not the local user's. The
		// local member list changes only when a DELETE_GROUP_MEMBER packet is received.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_GROUP_MEMBER",m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		OutCmdPacket.PutAttribUL("memberid", ulMemberID);
		m_application.SendCmdPacket(OutCmdPacket);

		Call<Object> callback = UtilHttpRequest.getIGroupResource().exitRYGroup(ulMemberID,ulGroupID,0);
		UtilModel.FetchMap(null, callback, null);
	}

	public void DeleteGroupMember(long ulGroupID, long ulMemberID,ResultStringCallBack callBack)
	{
		// HTTP-only removal through exitGroup, a different call from exitRYGroup above. The result
		// goes to callBack, and no packet is sent.
		Call<Object> callback = UtilHttpRequest.getIGroupResource().exitGroup(ulMemberID,ulGroupID,0);
		UtilModel.FetchMap(null, callback, callBack);
	}
	
	// 设置某人的管理员类型
	public void SetMemberType(long ulGroupID, long ulMemberID, String szType)
	{
		// Sends the type as a string. The cached member's type changes only in OnSetMemberType.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "SET_MEMBER_TYPE", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", ulGroupID);
		OutCmdPacket.PutAttribUL("memberid", ulMemberID);
		OutCmdPacket.PutAttrib("membertype", szType);
		m_application.SendCmdPacket(OutCmdPacket);
	}

	public void SetMemberType(long ulGroupID, long ulMemberID, int szType,ResultStringCallBack callBack)
	{
		// HTTP-only variant whose type is an int passed to SetManager. The cache is not updated
		// here.
		Call<Object> callback = UtilHttpRequest.getIGroupResource().SetManager(ulMemberID,ulGroupID,szType);
		UtilModel.FetchMap(null, callback, callBack);
	}

	/**
	 * Returns null when the member is not cached.
	 */
	public String GetMemberType(long ulGroupID, long ulMemberID)
	{
		ImsGroupMemberItem imsGroupMemberItem = GetGroupMemberItem(ulGroupID, ulMemberID);
		return (imsGroupMemberItem != null) ? imsGroupMemberItem.m_szMemberType : null;
	}

	/**
	 * Handles packets only in the XNS_GROUP namespace. Other namespaces and unknown commands are
	 * ignored, and MESSAGE_BMP is matched but does nothing.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_GROUP"))
		{
			if (szCmd.equals("GROUP_ITEM"))
			{ // 群信息
				OnGroupItem(InCmdPacket);
			}
			else if (szCmd.equals("GROUP_MEMBER_ITEM"))
			{ // 群成员信息
				OnGroupMemberItem(InCmdPacket);
			}
			else if (szCmd.equals("GROUP_MSG"))
			{ // 群消息
				OnGroupMessage(InCmdPacket);
			}
			else if (szCmd.equals("GET_LEAVE_WORD"))
			{ // 群离线消息
				OnGroupLeaveWord(InCmdPacket);
			}
			else if (szCmd.equals("HAS_BULLETIN"))
			{ // 所有群公告通知
				OnHasBulletin(InCmdPacket);
			}
			else if (szCmd.equals("BULLETIN_ITEM"))
			{ // 群公告信息
				OnFetchBulletin(InCmdPacket);
			}
			else if (szCmd.equals("DELETE_GROUP_MEMBER"))
			{ // 删除群的某个成员信息
				OnDeleteGroupMember(InCmdPacket);
			}
			else if (szCmd.equals("MESSAGE_BMP"))
			{
			}
			else if (szCmd.equals("UPDATE_MEMBER_STATUS"))
			{ // 更新群成员状态信息
				OnUpdateUserStatus(InCmdPacket);
			}
			else if (szCmd.equals("EXIT_GROUP"))
			{ // 删除某人所在群的信息
				OnExitGroup(InCmdPacket);
			}
			else if (szCmd.equals("DELETE_GROUP"))
			{ // 删除群
				OnDeleteGroup(InCmdPacket);
			}
			else if (szCmd.equals("DELETE_RECENT_GROUP"))
			{ // 删除某人的最新群
				OnDeleteRecentGroup(InCmdPacket);
			}
			else if (szCmd.equals("SET_MEMBER_TYPE"))
			{ // 设置群成员的类型
				OnSetMemberType(InCmdPacket);
			}
			else if (szCmd.equals("MESSAGE_ACK"))
			{
				// A positive red-envelope ID marks an ack for a red-envelope message. The message
				// is rebuilt from the ack with the local user as sender, the current Unix time and
				// fixed font values. It is stored, added to the conversation list, and posted on
				// EventBus as an ImRedMessage.
				if (InCmdPacket.GetAttribUL("redenvelopeid") > 0) {
					ImsGroupMessage message = new ImsGroupMessage();

					message.m_ulGroupID         = InCmdPacket.GetAttribUL("groupid");
					message.m_ulFromUserID      = m_application.GetLocalUserID();
					message.m_ulTime            = CMTool.getUnixTime();
					message.m_szMessage         = InCmdPacket.GetAttrib("msg");
					message.m_ulRedenvelopeID   = InCmdPacket.GetAttribUL("redenvelopeid");
					message.m_ulRedenvelopeMoney= InCmdPacket.GetAttribUL("money");
					message.m_szRemark          = InCmdPacket.GetAttrib("remark");
					message.m_ulFontSize        = 9;
					message.m_ulFontColor       = 0;
					message.m_ulMessageStatus   = 0;
					message.m_ulFontFlag        = 0;
					message.m_szFontFace        = "宋体";
					message.m_szUID             = InCmdPacket.GetAttrib("msgid");

					DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), message);
					AddImsMessageItem(message);

					DBMgr.UpdateGroupMsg(message);
					ImRedMessage redMessage = new ImRedMessage();
					redMessage.setGroupMessage(message);
					EventBus.getDefault().post(redMessage);
				}

				// Runs for every ack. Each conversation entry holds only its latest message, so
				// only a latest message from the local user whose row ID equals "ack" gets the
				// server msgid, is saved, and triggers an UpdateContact event.
				List<ImsMessageItem> listMessageItem = m_application.m_IMCImpl.GetImsMessageItem();
				for(ImsMessageItem imsMessageItem : listMessageItem)
				{
					if (imsMessageItem.m_imsGroupMessageItem.m_ulFromUserID == m_application.GetLocalUserID())
					{
						// 更新
						if (imsMessageItem.m_imsGroupMessageItem.m_ulRowID == InCmdPacket.GetAttribUL("ack"))
						{
							imsMessageItem.m_imsGroupMessageItem.m_szUID = InCmdPacket.GetAttrib("msgid");
							DBMgr.UpdateGroupMsg(imsMessageItem.m_imsGroupMessageItem);
							EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
						}
					}
				}
			}
		}
	}

	// 群
	private void OnGroupItem(CmdPacket InCmdPacket)
	{
		// Updates the group with this ID in place, or appends a new one, so repeated GROUP_ITEM
		// packets refresh a group instead of duplicating it.
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");

		ImsGroupInfo imsGroupInfo = null;
		for(ImsGroupInfo imsItem : m_listGroupItems)
		{
			if (ulGroupID == imsItem.m_ulGroupID)
			{
				imsGroupInfo = imsItem;
				break;
			}
		}
		if (imsGroupInfo == null)
		{
			imsGroupInfo = new ImsGroupInfo();
			m_listGroupItems.add(imsGroupInfo);
		}

		PopCmdPacketToImsGroupInfo(InCmdPacket, imsGroupInfo);                     // 取得群组

		String  szPhotoPath;
		// Without a custom image, the header number picks a built-in face padded to two digits:
		// header 7 gives "group07" and header 12 gives "group12". With an image, the URL is built
		// from the group ID, and the image value and header are passed as query parameters.
		if(StringUtils.isEmpty(imsGroupInfo.m_szGroupImage))
		{
			String szFaceID;
			if(imsGroupInfo.m_ulGroupHeader>9)szFaceID = "group" + imsGroupInfo.m_ulGroupHeader;
			else szFaceID = "group0" + imsGroupInfo.m_ulGroupHeader;
			szPhotoPath = CMTool.getGroupHeaderUrl(szFaceID);
		}else{
			szPhotoPath = Cmd.HttpUrl + "v1/image/groupheadericon/"+imsGroupInfo.m_ulGroupID+"?time="+imsGroupInfo.m_szGroupImage+"&header="+imsGroupInfo.m_ulGroupHeader;
		}

		// Refreshes the RongIM group cache with the same name and photo, keyed by the group ID as
		// a string.
		Group group = new Group(ulGroupID + "", imsGroupInfo.m_szGroupName, Uri.parse(szPhotoPath));
		RongIM.getInstance().refreshGroupInfoCache(group);

	}

	// 群成员
	private void OnGroupMemberItem(CmdPacket InCmdPacket)
	{
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		long ulUserID = InCmdPacket.GetAttribUL("userid");
		// Packets with user ID 0 are dropped before any member list is created.
		if (ulUserID == 0) return;


		String szGroupID = String.valueOf(ulGroupID);
		List<ImsGroupMemberItem> listGroupMemberItems = m_listGroupMemberItems.get(szGroupID);
		if (listGroupMemberItems == null)
		{
			listGroupMemberItems = new ArrayList<ImsGroupMemberItem>();
			m_listGroupMemberItems.put(szGroupID, listGroupMemberItems);
		}

		ImsGroupMemberItem imsGroupMemberItem = null;
		// Updates the member with this user ID in place, or appends a new item, so a member
		// appears once per group.
		for(ImsGroupMemberItem imsItem : listGroupMemberItems)
		{
			if (ulUserID == imsItem.m_imsUserInfo.m_ulUserID)
			{
				imsGroupMemberItem = imsItem;
				break;
			}
		}
		if (imsGroupMemberItem == null)
		{
			imsGroupMemberItem = new ImsGroupMemberItem();
			listGroupMemberItems.add(imsGroupMemberItem);
		}

		PopCmdPacketToImsGroupMemberItem(InCmdPacket, imsGroupMemberItem); // 取得群中成员

		// The RongIM display name uses the in-group name and falls back to the nickname when the
		// in-group name is empty.
		GroupUserInfo guinfo = new GroupUserInfo(ulGroupID+"", ulUserID+"",
				(imsGroupMemberItem.m_szMemberName.length()>0 ? imsGroupMemberItem.m_szMemberName : imsGroupMemberItem.m_imsUserInfo.m_szNickName) );
		RongIM.getInstance().refreshGroupUserInfoCache(guinfo);


		if (imsGroupMemberItem.m_imsUserInfo.m_ulHeaderPhoto > 0) {
			String szPhotoPath = CMTool.getHeadPhotoPath(m_application, imsGroupMemberItem.m_imsUserInfo);
			File fileHeadPhoto = new File(szPhotoPath);
			if (!fileHeadPhoto.exists()) {
				// 头像文件不存在
				return;
			}
		}

	}



	/**
	 * Variant that sets the unread count to nMessageCount instead of raising it by one, and does
	 * nothing for groups missing from the cache. A matching entry is swapped to index 0 and a new
	 * one is inserted there, then the whole list is sorted, so the final position comes from
	 * ImsMessageItemComparator. For example, [A, B, G] with G matching becomes [G, B, A] before
	 * the sort.
	 */
	public void AddImsMessageItem(ImsGroupMessage imsGroupMessage,int nMessageCount)
	{
		ImsGroupInfo imsgroup = m_application.m_GroupMgrImpl.GetGroupInfo(imsGroupMessage.m_ulGroupID);
		if(imsgroup==null)return;
		List<ImsMessageItem> listMessageItem = m_application.m_IMCImpl.GetImsMessageItem();
		if (listMessageItem == null || imsGroupMessage == null) return;

		ImsMessageItem imsMessageItem = null;
		int nIndex = 0;
		for(ImsMessageItem imsItem : listMessageItem)
		{
			if (imsItem.m_szType.equals("group") && imsItem.m_imsGroupMessageItem.m_ulGroupID == imsGroupMessage.m_ulGroupID)
			{
				imsMessageItem = imsItem;
				if (nIndex != 0)
				{
					Collections.swap(listMessageItem, nIndex, 0);
				}
				break;
			}
			nIndex ++;
		}
		if (imsMessageItem == null)
		{
			imsMessageItem = new ImsMessageItem();
			listMessageItem.add(0, imsMessageItem);
		}

		// Messages sent by the local user leave the unread count as it was.
		if (imsGroupMessage.m_ulFromUserID != m_application.GetLocalUserID())
		{
			imsMessageItem.m_nMessageCount = nMessageCount;
		}
		imsMessageItem.m_imsGroupMessageItem = imsGroupMessage;                    // 取得群组消息
		imsMessageItem.m_szType = "group";
		ImsMessageItemComparator comparator2 = new ImsMessageItemComparator();
		Collections.sort(listMessageItem,comparator2);


	}

	/**
	 * Same search, swap and sort as the overload above, but the count is raised by one per message
	 * from another user. Two messages from others followed by one from self leave the count at 2.
	 */
	public void AddImsMessageItem(ImsGroupMessage imsGroupMessage)
	{
		List<ImsMessageItem> listMessageItem = m_application.m_IMCImpl.GetImsMessageItem();
		if (listMessageItem == null || imsGroupMessage == null) return;

		ImsMessageItem imsMessageItem = null;
		int nIndex = 0;
		for(ImsMessageItem imsItem : listMessageItem)
		{
			if (imsItem.m_szType.equals("group") && imsItem.m_imsGroupMessageItem.m_ulGroupID == imsGroupMessage.m_ulGroupID)
			{
				imsMessageItem = imsItem;
				if (nIndex != 0)
				{
					Collections.swap(listMessageItem, nIndex, 0);
				}
				break;
			}
			nIndex ++;
		}
		if (imsMessageItem == null)
		{
			imsMessageItem = new ImsMessageItem();
			listMessageItem.add(0, imsMessageItem);
		}

		if (imsGroupMessage.m_ulFromUserID != m_application.GetLocalUserID())
		{
			imsMessageItem.m_nMessageCount ++;
		}
		imsMessageItem.m_imsGroupMessageItem = imsGroupMessage;                    // 取得群组消息
		imsMessageItem.m_szType = "group";

		ImsMessageItemComparator comparator2 = new ImsMessageItemComparator();
		Collections.sort(listMessageItem,comparator2);


	}

	/**
	 * The same message object is added to the conversation list and then inserted into the
	 * database.
	 */
	private void OnGroupMessage(CmdPacket InCmdPacket)
	{
		ImsGroupMessage imsGroupMessage = new ImsGroupMessage();
		PopCmdPakcetToImsGroupMessage(InCmdPacket, imsGroupMessage);
		AddImsMessageItem(imsGroupMessage);
		DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), imsGroupMessage);
		//读取声音设置
		// The prompt sound plays unless the "msg_sound" setting is false. It defaults to on. The
		// MediaPlayer is created only when the sound plays, and is released when it completes.
		boolean playable = SetMgr.GetBoolean("msg_sound", true);
		if (playable) {
			MediaPlayer mediaPlayer = MediaPlayer.create(GetApplication(), R.raw.prompt);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) { mp.release(); }
			});
			mediaPlayer.start();
		}

		// A system notification is raised only for cached groups. It uses the group name as the
		// title and the text after CMTool.EmotionToChianReplace.
		ImsGroupInfo imsGroupInfo = GetGroupInfo(imsGroupMessage.m_ulGroupID);
		if(imsGroupInfo != null)
			m_application.NotifyChat(imsGroupInfo.m_szGroupName, CMTool.EmotionToChianReplace(imsGroupMessage.m_szMessage), "group", imsGroupMessage.m_ulGroupID);
	}
	
	// 群离线消息
	private void OnGroupLeaveWord(CmdPacket InCmdPacket)
	{
		// Each offline message is stored like a live one, but no sound is played.
		ImsGroupMessage imsGroupMessage = new ImsGroupMessage();
		PopCmdPakcetToImsGroupMessage(InCmdPacket, imsGroupMessage);
		AddImsMessageItem(imsGroupMessage);
		DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), imsGroupMessage);
		// 只对群通知1次即可
		if (m_bIsGroupLeaveWordNotified == false)
		{
			ImsGroupInfo imsGroupInfo = GetGroupInfo(imsGroupMessage.m_ulGroupID);
			if (imsGroupInfo != null)
			{
				m_application.NotifyChat(imsGroupInfo.m_szGroupName, CMTool.EmotionToChianReplace(imsGroupMessage.m_szMessage), "group", imsGroupMessage.m_ulGroupID);
			}
			// The flag is set even when the group is not cached, so a first message from an
			// unknown group uses up the single notification.
			m_bIsGroupLeaveWordNotified = true;
		}
		// 继续取群离线消息
		FetchGroupLeaveWord();
	}
	
	// 收到群公告通知
	private void OnHasBulletin(CmdPacket InCmdPacket)
	{
		// Asks for all bulletins with all=1. Each BULLETIN_ITEM reply asks again from
		// OnFetchBulletin, so bulletins are pulled one after another.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "FETCH_BULLETIN", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("all", 1);
		m_application.SendCmdPacket(OutCmdPacket);
	}

	// 收到群公告
	private void OnFetchBulletin(CmdPacket InCmdPacket)
	{
		// The new notify goes to the front of the system notify list. The accept and reject
		// methods later take the last element when they move a conversation entry to another
		// notify.
		ImsSysNotify notify = new ImsSysNotify();
		PopCmdPacketToImsSysNotify(notify, InCmdPacket);

		m_application.m_IMCImpl.GetSysNotifyList().add(0, notify);

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		ImsMessageItem imsSysItem = null;
		// Finds the first "sys" conversation entry, takes it out, and puts it back at index 0
		// pointing at the new notify with its count raised by one. A new entry is made when none
		// exists. The loop stops right after the removal.
		for(ImsMessageItem imsMessageItem : imsMessageList)
		{
			if (imsMessageItem.m_szType.equals("sys"))
			{
				imsSysItem = imsMessageItem;
				imsMessageList.remove(imsMessageItem);
				break;
			}
		}
		if (imsSysItem == null)
		{
			imsSysItem = new ImsMessageItem();
		}
		imsSysItem.m_imsSysNotify = notify;
		imsSysItem.m_nMessageCount++;
		imsSysItem.m_szType = "sys";

		imsMessageList.add(0, imsSysItem);

		// 继续取群公告信息
		FetchBulletin();
	}

	/**
	 * Sends the same request as OnHasBulletin and is called again after each bulletin item to
	 * continue the chain.
	 */
	public void FetchBulletin()
	{
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "FETCH_BULLETIN", m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("all", 1);
		m_application.SendCmdPacket(OutCmdPacket);
	}

	// 收到删除某人所在群的信息
	public void OnDeleteGroupMember(CmdPacket InCmdPacket)
	{
		// When the removed member is the local user, the whole group is dropped: its info, its
		// member list and its first conversation entry. Otherwise only that member leaves the
		// group's list, and unknown groups or members are ignored.
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		long ulMemberID = InCmdPacket.GetAttribUL("memberid");

		// 如果删除自己，则清除群ID
		if (m_application.GetLocalUserID() == ulMemberID)
		{
			for(ImsGroupInfo imsGroupInfo : m_listGroupItems)
			{
				if (ulGroupID == imsGroupInfo.m_ulGroupID)
				{
					m_listGroupItems.remove(imsGroupInfo);
					break;
				}
			}
			m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

			List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
			for(ImsMessageItem imsMessageItem : imsMessageList)
			{
				if (imsMessageItem.m_szType.equals("group") && imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
				{
					imsMessageList.remove(imsMessageItem);
					break;
				}
			}
		} else
		{
			List<ImsGroupMemberItem> listItem = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
			if (listItem != null)
			{
				// 移除该群成员
				for(ImsGroupMemberItem imsItem : listItem)
				{
					if (ulMemberID == imsItem.m_imsUserInfo.m_ulUserID)
					{
						listItem.remove(imsItem);
						break;
					}
				}
			}
		}
	}
	
	// 删除群
	private void OnDeleteGroup(CmdPacket InCmdPacket)
	{
		// Drops the group's info, its member list and its conversation entry, whoever sent the
		// packet.
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");

	    // 清除群
		for(ImsGroupInfo imsGroupInfo : m_listGroupItems)
		{
			if (ulGroupID == imsGroupInfo.m_ulGroupID)
			{
				m_listGroupItems.remove(imsGroupInfo);
				break;
			}
		}
		m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsMessageItem : imsMessageList)
		{
			if (imsMessageItem.m_szType.equals("group") && imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
			{
				imsMessageList.remove(imsMessageItem);
				break;
			}
		}
	}

	// 删除某人的最新群
	private void OnDeleteRecentGroup(CmdPacket InCmdPacket)
	{
		// Removes only the group's conversation entry. The group and its members stay cached.
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");

		// 删除此群对应的信息项
		List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
		for(ImsMessageItem imsMessageItem : imsMessageList)
		{
			if (imsMessageItem.m_szType.equals("group") && imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
			{
				imsMessageList.remove(imsMessageItem);
				break;
			}
		}
	}

	private void OnExitGroup(CmdPacket InCmdPacket) {
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		// The leaving member is the packet's sender UID, while DELETE_GROUP_MEMBER carries it in
		// "memberid". The cleanup that follows matches OnDeleteGroupMember.
		long ulMemberID = InCmdPacket.GetFromUID();

		// 如果删除自己，则清除群ID
		if (m_application.GetLocalUserID() == ulMemberID)
		{
			for(ImsGroupInfo imsGroupInfo : m_listGroupItems)
			{
				if (ulGroupID == imsGroupInfo.m_ulGroupID)
				{
					m_listGroupItems.remove(imsGroupInfo);
					break;
				}
			}
			m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

			List<ImsMessageItem> imsMessageList = m_application.m_IMCImpl.GetImsMessageItem();
			for(ImsMessageItem imsMessageItem : imsMessageList)
			{
				if (imsMessageItem.m_szType.equals("group") && imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
				{
					imsMessageList.remove(imsMessageItem);
					break;
				}
			}
		} else
		{
			List<ImsGroupMemberItem> listItem = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
			if (listItem != null)
			{
				// 移除该群成员
				for(ImsGroupMemberItem imsItem : listItem)
				{
					if (ulMemberID == imsItem.m_imsUserInfo.m_ulUserID)
					{
						listItem.remove(imsItem);
						break;
					}
				}
			}
		}
	}

	// 当群成员状态发生变化的时候
	private void OnUpdateUserStatus(CmdPacket InCmdPacket)
	{
		// A user may be in several groups, so every group's list is checked. The inner break ends
		// only that group's scan, after the status is set and that list is sorted again with
		// GroupMemberItemComparator.
		long ulUserID = InCmdPacket.GetFromUID();
		for(Map.Entry<String, List<ImsGroupMemberItem>> entry: m_listGroupMemberItems.entrySet())
		{
			for(ImsGroupMemberItem imsItem : entry.getValue())
			{
				// 更新群成员的状态
				if (imsItem.m_imsUserInfo.m_ulUserID == ulUserID)
				{
					imsItem.m_imsUserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");

					// 重新排序
					GroupMemberItemComparator comparator = new GroupMemberItemComparator();
					Collections.sort(entry.getValue(), comparator);

					// 更新完毕：退出循环
					break;
				}
			}
		}
	}

	// 设置群成员的类型
	private void OnSetMemberType(CmdPacket InCmdPacket)
	{
		// The change is ignored when the member is not cached.
		long ulGroupID = InCmdPacket.GetAttribUL("groupid");
		long ulMemberID = InCmdPacket.GetAttribUL("memberid");
		String szType = InCmdPacket.GetAttrib("membertype");
		ImsGroupMemberItem imsGroupMemberItem = GetGroupMemberItem(ulGroupID, ulMemberID);
		if (imsGroupMemberItem != null)
		{
			imsGroupMemberItem.m_szMemberType = szType;
		}
	}

	// 将CmdPacket转换成群信息
	public void PopCmdPacketToImsGroupInfo(CmdPacket InCmdPacket, ImsGroupInfo imsGroupInfo)
	{
		// Every listed field is reassigned from the packet on each call, so no field keeps its
		// earlier value.
		imsGroupInfo.m_ulGroupID = InCmdPacket.GetAttribUL("groupid"); // 取得群id
		imsGroupInfo.m_szGroupName = InCmdPacket.GetAttrib("groupname"); // 取得群组名称
		imsGroupInfo.m_ulCreatorID = InCmdPacket.GetAttribUL("groupcreator"); // 取得群主ID
		imsGroupInfo.m_szUserName = InCmdPacket.GetAttrib("groupusername"); // 取得群成员名称
		imsGroupInfo.m_ulCreateTime = InCmdPacket.GetAttribUL("grouptime"); // 取得群创建日期
		imsGroupInfo.m_ulGroupType = InCmdPacket.GetAttribUL("grouptype"); // 取得类型
		imsGroupInfo.m_szBulletin = InCmdPacket.GetAttrib("groupbulletin"); // 取得群公告
		imsGroupInfo.m_szTheme = InCmdPacket.GetAttrib("grouptheme"); // 取得群主题
		imsGroupInfo.m_ucGroupMode = InCmdPacket.GetAttribUC("groupmode"); // 取得群模式
		imsGroupInfo.m_ulGroupFileSpace = InCmdPacket.GetAttribUL("groupfilespace"); // 取得群文件空间
		imsGroupInfo.m_ulGroupFileUsed = InCmdPacket.GetAttribUL("groupfileused"); // 取得已经使用的群文件空间
		imsGroupInfo.m_ulGroupHeader = InCmdPacket.GetAttribUL("groupheader"); // 取得群系统头像
		imsGroupInfo.m_szGroupProvince = InCmdPacket.GetAttrib("groupprovince");
		imsGroupInfo.m_szGroupCity = InCmdPacket.GetAttrib("groupcity");
		imsGroupInfo.m_szGroupImage = InCmdPacket.GetAttrib("groupimage");
		imsGroupInfo.m_szIsShow = InCmdPacket.GetAttrib("isShow");
	}

	// 将CmdPacket转换成群成员信息
	public void PopCmdPacketToImsGroupMemberItem(CmdPacket InCmdPacket, ImsGroupMemberItem imsGroupMemberItem)
	{
		imsGroupMemberItem.m_ulGroupID = InCmdPacket.GetAttribUL("groupid"); // 取得群id
		imsGroupMemberItem.m_szMemberType = InCmdPacket.GetAttrib("membertype"); // 类型
		imsGroupMemberItem.m_szMemberName = InCmdPacket.GetAttrib("membername"); // 群中名称
		imsGroupMemberItem.m_szMemberEmail = InCmdPacket.GetAttrib("memberemail"); // 电子邮件
		imsGroupMemberItem.m_szMemberMobile = InCmdPacket.GetAttrib("membermobile"); // 手机号
		imsGroupMemberItem.m_szMemberRemark = InCmdPacket.GetAttrib("memberremark"); // 群中备注
		imsGroupMemberItem.m_ulMemberChatTime = InCmdPacket.GetAttribUL("memberchattime"); // 群中组发言时间
		// A new ImsUserInfo is built from the same packet and replaces the old one.
		imsGroupMemberItem.m_imsUserInfo = new ImsUserInfo(InCmdPacket); // 基本资料
	}

	// 将CmdPacket转换成群消息
	public void PopCmdPakcetToImsGroupMessage(CmdPacket InCmdPacket, ImsGroupMessage imsMessage)
	{
		imsMessage.m_ulGroupID = InCmdPacket.GetAttribUL("groupid"); // 取得群组ID号
		imsMessage.m_szFromUserName = InCmdPacket.GetAttrib("username"); // 取得发送者名称
		imsMessage.m_szLinkName	= InCmdPacket.GetAttrib("linkname");
		imsMessage.m_ulFromUserID = InCmdPacket.GetFromUID(); // 取得发送者ID号
		// A time of 0 is replaced by the current time in milliseconds from Calendar.
		imsMessage.m_ulTime = InCmdPacket.GetAttribUL("time") == 0 ? Calendar.getInstance().getTimeInMillis() : InCmdPacket.GetAttribUL("time"); // 取得消息发送时间

		imsMessage.m_szMessage = InCmdPacket.GetAttrib("msg"); // 取得消息内容
		imsMessage.m_ulFontSize = InCmdPacket.GetAttribUL("fontsize"); // 取得字体大小
		imsMessage.m_ulFontColor = InCmdPacket.GetAttribUL("fontcolor"); // 取得字体颜色
		imsMessage.m_ulFontFlag = InCmdPacket.GetAttribUL("fontflag"); // 取得字体标志
		imsMessage.m_szFontFace = InCmdPacket.GetAttrib("fontface"); // 取得字体名称

		imsMessage.m_ulAudioCount = InCmdPacket.GetAttribUL("audiocount"); // 取得语音数目
		imsMessage.m_ulBmpCount = InCmdPacket.GetAttribUL("bmpcount"); // 取得位图数目

		imsMessage.m_ulRedenvelopeID    = InCmdPacket.GetAttribUL("redenvelopeid");
		imsMessage.m_ulRedenvelopeMoney = InCmdPacket.GetAttribUL("money");
		imsMessage.m_szRemark           = InCmdPacket.GetAttrib("remark");

		// 取得图片的宽度/高度信息
		imsMessage.m_szImageWidth = InCmdPacket.GetAttrib("width");  imsMessage.m_szImageWidth += ",";
		// A comma is appended to each size value. The single-image branches below treat a width of
		// exactly "," as no width.
		imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("height"); imsMessage.m_szImageHeight += ",";
		//判读单双图位置参数，有消息内容才判断
		if (imsMessage.m_szMessage != null && imsMessage.m_ulBmpCount == 0) {
			String imagelocation = "/:<bo";
			int imageNum = imsMessage.m_szMessage.split(imagelocation, -1).length - 1;
			imsMessage.m_ulBmpCount = imageNum;
			// With one image, the per-image keys bmpdata0.width and bmpdata0.height are read only
			// when the top-level width was empty.
			if (imsMessage.m_ulBmpCount == 1) {//只有一张图
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth = InCmdPacket.GetAttrib("bmpdata0.width");  imsMessage.m_szImageWidth += ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height"); imsMessage.m_szImageHeight += ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {//发送多张图
				// With several images, both strings are rebuilt from bmpdata0 to bmpdata(N-1),
				// each value ending in a comma. Two images of 100x50 and 80x40 give "100,80," and
				// "50,40,".
				imsMessage.m_szImageWidth = "";
				imsMessage.m_szImageHeight = "";
				for (int k = 0; k < imsMessage.m_ulBmpCount; k++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + k + ".width");  imsMessage.m_szImageWidth += ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + k + ".height"); imsMessage.m_szImageHeight += ",";
				}
			}
		}else if(imsMessage.m_ulBmpCount >0){
			if (imsMessage.m_ulBmpCount == 1) {//只有一张图
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth = InCmdPacket.GetAttrib("bmpdata0.width");  imsMessage.m_szImageWidth += ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height"); imsMessage.m_szImageHeight += ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {//发送多张图
				imsMessage.m_szImageWidth = "";
				imsMessage.m_szImageHeight = "";
				for (int k = 0; k < imsMessage.m_ulBmpCount; k++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + k + ".width");  imsMessage.m_szImageWidth += ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + k + ".height"); imsMessage.m_szImageHeight += ",";
				}
			}
		}

		// When the widths hold nothing but commas, both strings become empty, so other code such
		// as SendGroupMessage can test width for emptiness.
		if (StringUtils.isEmpty(imsMessage.m_szImageWidth.replaceAll(",","")))
		{
			imsMessage.m_szImageWidth = "";
			imsMessage.m_szImageHeight = "";
		}
		// The binary payload is read after the image sizes and before the msgid and resources.
		imsMessage.m_data = InCmdPacket.GetAttribDT(); // 取得二进制数据

		imsMessage.m_szUID = InCmdPacket.GetAttrib("msgid");       // 取得消息 ID
		imsMessage.m_szResources = InCmdPacket.GetAttrib("resources");               // 取得消息附加资源

		// 将音频数据写入AMR文件
		if (imsMessage.m_ulAudioCount > 0 && imsMessage.m_data != null)
		{
			// For audio messages, the buffer is reset to span its whole capacity and written to
			// RECORD_DIR as g<group>-<sender>-<time>.amr. For example, group 5, sender 7 and time
			// 1000 give g5-7-1000.amr. File errors are printed and the message keeps its other
			// fields.
			try {
				((Buffer) imsMessage.m_data).position(0);
				((Buffer) imsMessage.m_data).limit(imsMessage.m_data.capacity());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR, imsMessage.m_ulGroupID, imsMessage.m_ulFromUserID, imsMessage.m_ulTime)));
				byte [] bytes = new byte[imsMessage.m_data.capacity()];
				imsMessage.m_data.get(bytes);
				bos.write(bytes, 0, bytes.length);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 将群消息转换成CmdPacket
	public void PushImsGroupMessageToCmdPakcet(ImsGroupMessage imsMessage, CmdPacket OutCmdPacket)
	{
		// The sender UID is taken from the message, not from the packet constructor. httpdata and
		// resources are attached only when both are non-null.
		OutCmdPacket.SetFromUID(imsMessage.m_ulFromUserID);
		OutCmdPacket.PutAttribUL("groupid", imsMessage.m_ulGroupID); // 设置群ID
		OutCmdPacket.PutAttrib("username", imsMessage.m_szFromUserName); // 设置用户名称
		OutCmdPacket.PutAttrib("linkname", imsMessage.m_szLinkName);
		OutCmdPacket.PutAttribUL("time", imsMessage.m_ulTime); // 设置消息时间
		OutCmdPacket.PutAttrib("msg", imsMessage.m_szMessage); // 设置消息内容
		OutCmdPacket.PutAttribUL("fontsize", imsMessage.m_ulFontSize); // 设置字体大小
		OutCmdPacket.PutAttribUL("fontcolor", imsMessage.m_ulFontColor); // 设置字体颜色
		OutCmdPacket.PutAttribUL("fontflag", imsMessage.m_ulFontFlag); // 设置字体标志
		OutCmdPacket.PutAttrib("fontface", imsMessage.m_szFontFace); // 设置字体名称
		OutCmdPacket.PutAttribUL("audiocount", imsMessage.m_ulAudioCount); // 设置音频数目
		OutCmdPacket.PutAttribUL("bmpcount", imsMessage.m_ulBmpCount); // 设置图片数目
		OutCmdPacket.PutAttribDT(imsMessage.m_data); // 设置二进制数据

		if (imsMessage.m_szHttpData != null && imsMessage.m_szResources != null) {
			OutCmdPacket.PutAttrib("httpdata", imsMessage.m_szHttpData);       // 附加HTTP数据
			OutCmdPacket.PutAttrib("resources", imsMessage.m_szResources);     // 附加自定义数据
		}
	}

	// 将CmdPacket转换成系统消息
	public void PopCmdPacketToImsSysNotify(ImsSysNotify imsSysNotify, CmdPacket inCmdPacket)
	{
		// Types 2 and 3 are rewritten to the Cmd bulletin constants for accepted and rejected
		// applications, each with a fixed text. Join applications use the remark when there is
		// one, or else a text that names the group if it is cached. Invitations put m_szMsg where
		// the group name goes, and every other type gets a generic label.
		imsSysNotify.m_usType = inCmdPacket.GetAttribUS("type"); // 取得类型
		imsSysNotify.m_ulUID = inCmdPacket.GetAttribUL("uid"); // 取得UID编号
		imsSysNotify.m_ulFromUID = inCmdPacket.GetAttribUL("fromuid"); // 取得申请用户ID
		imsSysNotify.m_szFromNickName = inCmdPacket.GetAttrib("fromusername"); // 取得申请用户昵称
		imsSysNotify.m_ulToUID = inCmdPacket.GetAttribUL("touid"); // 取得用户ID
		imsSysNotify.m_ulTime = inCmdPacket.GetAttribUL("time"); // 取得时间
		imsSysNotify.m_szMsg = inCmdPacket.GetAttrib("msg"); // 取得对方消息
		imsSysNotify.m_ulGroupID = inCmdPacket.GetAttribUL("groupid"); // 取得群组ID
		imsSysNotify.m_ulStatus = inCmdPacket.GetAttribUL("result"); // 取得审核结果
		imsSysNotify.m_ulUserHeader = inCmdPacket.GetAttribUL("userheader"); // 发送用户头像
		imsSysNotify.m_ulHeaderPhoto = inCmdPacket.GetAttribUL("headerphoto"); // 发送用户头像图片ID
		imsSysNotify.m_szRemark = inCmdPacket.GetAttrib("remark"); // 附带的备注消息

		// 生成文本通知
		if (imsSysNotify.m_usType == 2)
		{
			imsSysNotify.m_usType = Cmd.BULLETIN_ACCEPT_APPLY_GROUP;
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "接受了您的入群请求";
		} else if (imsSysNotify.m_usType == 3)
		{
			imsSysNotify.m_usType = Cmd.BULLETIN_REJECT_APPLY_GROUP;
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "拒绝了您的入群请求";
		} else if (imsSysNotify.m_usType == Cmd.BULLETIN_APPLY_JOIN_GROUP)
		{
			if (StringUtils.isEmpty(imsSysNotify.m_szRemark))
			{
				ImsGroupInfo imsGroupInfo = GetGroupInfo(imsSysNotify.m_ulGroupID);
				if (imsGroupInfo != null)
				{
					imsSysNotify.m_szNotifyText = String.format("%s 申请加入%s群", imsSysNotify.m_szFromNickName, imsGroupInfo.m_szGroupName);
				} else
				{
					imsSysNotify.m_szNotifyText = String.format("%s 申请加入群", imsSysNotify.m_szFromNickName);
				}
			} else
			{
				imsSysNotify.m_szNotifyText = imsSysNotify.m_szRemark;
			}
		} else if (imsSysNotify.m_usType == Cmd.BULLETIN_INVITE_GROUP)
		{
			imsSysNotify.m_szNotifyText = String.format("%s 邀请您加入%s群", imsSysNotify.m_szFromNickName, imsSysNotify.m_szMsg);
		} else
		{
			imsSysNotify.m_szNotifyText = "群通知";
		}
	}

	/**
	 * Sends the item's editable in-group fields, but memberid is always the local user, whichever
	 * user the item belongs to.
	 */
	public void setGroupPersonalInfo (ImsGroupMemberItem mImsGroupMemberItem) {
		CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "SET_MEMBER_INFO",m_application.GetLocalUserID(), m_application.GetLocalUserID());
		OutCmdPacket.PutAttribUL("groupid", mImsGroupMemberItem.m_ulGroupID);
		OutCmdPacket.PutAttribUL("memberid", m_application.GetLocalUserID());
		OutCmdPacket.PutAttrib("membername", mImsGroupMemberItem.m_szMemberName);
		OutCmdPacket.PutAttrib("memberemail", mImsGroupMemberItem.m_szMemberEmail);
		OutCmdPacket.PutAttrib("membermobile", mImsGroupMemberItem.m_szMemberMobile);
		OutCmdPacket.PutAttrib("memberremark", mImsGroupMemberItem.m_szMemberRemark);
		m_application.SendCmdPacket(OutCmdPacket);
	};

	/**
	 * HTTP-only exit for the local user's ID. isCreate is passed straight through as the third
	 * argument, and the result goes to callBack.
	 */
	public void DeleteExitGroup(long groupid,int isCreate,ResultStringCallBack callBack)
	{
		Call<Object> callback = UtilHttpRequest.getIGroupResource().exitGroup(m_application.GetLocalUserInfo().m_ulUserID,groupid,isCreate);
		UtilModel.FetchMap(null, callback, callBack);
	}
}
