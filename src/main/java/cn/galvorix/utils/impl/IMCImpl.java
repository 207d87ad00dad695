/*
 * Keeps the client's instant-messaging state in memory and talks to the server for it. Most
 * requests are CmdPackets on the XNS_IM namespace handed to MyApplication.SendCmdPacket. Incoming
 * packets reach OnC2SReceivedPacket, which routes them by command name to handlers that update
 * shared lists: friends by group, friend-group headers, conversation entries, system
 * notifications, news and policy alerts, and meeting tickets. Login runs in steps: OnLoginSession
 * stores the session ID that many HTTP calls here read, and OnLogin starts the friend-group fetch.
 * That fetch starts the friend fetch, which starts the chat-group fetch, which starts the
 * recent-contact and group leave-word fetches, so each step finds what the earlier ones stored.
 * The Pop* helpers copy packet attributes into model objects for these handlers.
 */
package cn.galvorix.utils.impl;

import cn.galvorix.MyApplication;
import cn.galvorix.db.DBMgr;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMeetingTicketComparator;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsMessageItemComparator;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsNewsSubscribeComparator;
import cn.galvorix.model.ImsPolicyAlert;
import cn.galvorix.model.ImsPolicyAlertMark;
import cn.galvorix.model.ImsSysMsg;
import cn.galvorix.model.ImsSysMsgItem;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.app.Activity;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.viewModel.UtilModel;
import io.rong.imkit.RongIM;
import retrofit2.Call;
import cn.galvorix.interfaces.IContactsResource;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.interfaces.IRedbagResource;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImRedMessage;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.viewModel.MeetingViewModel;
import com.igexin.sdk.PushManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import android.net.Uri;
import cn.galvorix.model.ImsGroupMessage;
import cn.galvorix.model.UserItemComparator;
import cn.galvorix.viewModel.ContactsViewModel;
import io.rong.imlib.model.UserInfo;
import java.io.File;
import android.graphics.Bitmap;
import android.view.View;
import cn.galvorix.model.ImsPolicyAlertComparator;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingPlace;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.RedEnvelopeGetMoney;
import java.io.FileNotFoundException;
import java.util.Calendar;
import cn.galvorix.model.ImsCorpInfo;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsMeetingSignIn;
import cn.galvorix.model.ImsPolicy;
import cn.galvorix.model.ImsPolicyNotify;
import cn.galvorix.model.ImsPolicyType;
import cn.galvorix.model.ImsServicerInfo;
import cn.galvorix.model.ImsWechatNews;
import java.nio.ByteBuffer;

/**
 * Instant-messaging data holder: user and group lookups, meeting tickets, news and
 * policy alerts, system messages, and outgoing command packets.
 *
 * Most methods here build a CmdPacket on the "XNS_IM" channel and send it through m_application
 * without waiting. Replies come back through the application's packet handling, not as return
 * values. A few methods use HTTP calls with callbacks instead. The class also keeps the local
 * message and system-notification lists in step when friend requests are answered.
 *
 * Thin client-side gateway for the IM service. Most requests are built as CmdPacket objects on the
 * "XNS_IM" namespace and sent through the application; their replies come back later through
 * OnC2SReceivedPacket. The rest go over HTTP with the current session ID.
 *
 * Handles incoming instant-messaging commands and keeps the local lists of users, groups,
 * messages, alerts and meeting tickets up to date.
 *
 * Turns incoming command packets into model objects, builds outgoing user-profile packets, and
 * keeps the recommended news and policy lists plus the local user's profile.
 */
public class IMCImpl
{
    /**
     * Set to true when either recent-contact fetch (user or group) finishes, whether it succeeded
     * or failed. It is public and static, so every instance shares it, and nothing in this class
     * sets it back to false.
     */
    public static boolean isNoData = false;
	
    /**
     * Set once in the constructor. Outgoing packets, notifications, the group and department
     * managers and several global flags are all reached through this object.
     */
    private MyApplication m_application = null;

    /**
     * GetSysMsgItem() replaces this with a fresh item on every call, which drops any count that
     * OnFetchNewSysMsg has added up. OnFetchNewSysMsg recreates it when it or its message is
     * missing.
     */
    private ImsSysMsgItem m_imsSysMsgItem; // 系统消息缓存
    /**
     * A snapshot rebuilt by GetImsSysMessageItem. ClearImsSysMessageItem removes exactly these
     * objects from the main list, so it depends on this snapshot being current.
     */
    private List<ImsMessageItem> m_listSysMessageItem; // 系统消息列表
	/**
	 * Rebuilt on every GetImsRecentMessageItem call and returned by reference. A list a caller
	 * already holds is therefore cleared and refilled when anyone asks again.
	 */
	private List<ImsMessageItem> m_listRecentMessageItem;   //最近消息列表
    /**
     * Holds three kinds of conversation entries, told apart by m_szType: "user" with one entry per
     * chat partner, "group" with one per chat group, and "sys", which points at the newest system
     * notification. Most handlers re-sort it with ImsMessageItemComparator after a change, so its
     * order comes from the comparator, not from insertion.
     */
    private List<ImsMessageItem> m_listMessageItem;	//消息列表
	/**
	 * Keys are friend-group IDs written as decimal strings; group 0, for example, is stored under
	 * "0". InitAppData creates keys "0" and "1" but not "-1", although group -1 has a header in
	 * m_listUserGroupItems.
	 */
	private Map<String, List<ImsUserItem>> m_listUserItems;	//好友列表，Map实现
    /**
     * InitAppData seeds the headers with IDs -1, 0 and 1 in that order. OnUserGroupItem renames
     * existing headers or appends new ones, and OnDeleteUserGroup removes them.
     */
    private List<ImsGroupItem> m_listUserGroupItems; //好友分组列表
	/**
	 * The newest notification sits at index 0, because OnFetchBulletin inserts at the front. The
	 * last element is therefore the oldest.
	 */
	private List<ImsSysNotify> m_listSysNotify; //系统通知列表
	private List<ImsNewsAlertMark> m_listNewsAlert; //新闻订阅列表
	private List<ImsPolicyAlertMark> m_listPolicyAlert; //政策订阅列表
	private ImsUserInfo m_localUserInfo;    //本地用户信息
	private boolean     m_bIsLeaveWordNotified; //是否留言通知过
	/**
	 * Kept sorted with ImsMeetingTicketComparator after every insert and every refill.
	 */
	private List<ImsMeetingTicket> m_listMeetingTickets; //门票列表
	private List<Long>	m_listAgreeNews;  //我的点赞列表
	private List<Long>	m_listDisAgreeNews;//我的拍砖列表

    /**
     * The same list object for the life of the instance. SetRecommendNewsList swaps its contents,
     * not the reference, so references returned by the getter stay valid.
     */
    private List<ImsNewsAlert> m_recommendNewsList;	//为我推荐列表

    private List<ImsPolicyAlert> m_recommendPolicyList;	//为我推荐列表

    /**
     * The recommendation lists and the leave-word flag are set only here. InitAppData, which can
     * be called again later, leaves them alone. InitAppData runs last because most methods read
     * the lists it creates.
     */
    public IMCImpl(MyApplication application)
	{
        m_bIsLeaveWordNotified = false;
		m_recommendNewsList = new ArrayList<ImsNewsAlert>();
		m_recommendPolicyList = new ArrayList<ImsPolicyAlert>();
        m_application = application;
		InitAppData();
	}
	/**
	 * Replaces the conversation, friend, group, notification, alert, ticket and like/dislike lists
	 * with empty ones and re-seeds the three built-in friend-group headers. The local user, the
	 * recommendation lists, the snapshot lists and the leave-word flag keep their values, so a
	 * user switch through this method leaves them as they were.
	 */
	public void InitAppData()
	{
		m_imsSysMsgItem = null;
		m_listMessageItem = new ArrayList<ImsMessageItem>();
		m_listUserItems = new HashMap<String, List<ImsUserItem>>();
		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		m_listSysNotify = new ArrayList<ImsSysNotify>(); 
		m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();
		m_listPolicyAlert = new ArrayList<ImsPolicyAlertMark>();
		m_listMeetingTickets = new ArrayList<ImsMeetingTicket>(); 
		m_listAgreeNews = new ArrayList<Long>();
		m_listDisAgreeNews = new ArrayList<Long>();
		// Headers are added in display order -1, 0, 1. Only IDs 0 and 1 also get an empty member
		// list in the map, so GetUserItemList(-1) returns null until something files a user under
		// "-1".
		ImsGroupItem imsFriendGroup = new ImsGroupItem(-1, "最近联系人");
		m_listUserGroupItems.add(imsFriendGroup);		
        ImsGroupItem imsStrangerGroup = new ImsGroupItem(0, "我的好友");
        m_listUserGroupItems.add(imsStrangerGroup); 
        m_listUserItems.put(String.valueOf(imsStrangerGroup.m_ulGroupID), new ArrayList<ImsUserItem>());
        ImsGroupItem imsLatestContactFriendGroup = new ImsGroupItem(1, "陌生人");
        m_listUserGroupItems.add(imsLatestContactFriendGroup);
        m_listUserItems.put(String.valueOf(imsLatestContactFriendGroup.m_ulGroupID), new ArrayList<ImsUserItem>());
	}
		
	public void SendCmdPacket(CmdPacket outPacket)
	{
		m_application.SendCmdPacket(outPacket);
	}
	
	public MyApplication GetApplication()
	{
		return m_application;
	}	
	
    /**
     * Creates an empty ImsUserInfo on first use, so this never returns null. OnLocalUserInfo and
     * OnSetUserInfo later replace the object instead of filling it, so a reference taken from here
     * before login stops tracking the real local user.
     */
    public ImsUserInfo GetLocalUserInfo()
    {
    	if(m_localUserInfo==null)
		{
			m_localUserInfo = new ImsUserInfo();
		}
    	return m_localUserInfo;
    }
    
    /**
     * Returns 0 while no local user object exists, and unlike GetLocalUserInfo it never creates
     * one. Packets built before login therefore carry 0 as sender and receiver.
     */
    public long GetLocalUserID()
    {
		if(m_localUserInfo==null)
		{
			return 0;
		}else
		{
			return m_localUserInfo.m_ulUserID;
		}
    }
    
    /**
     * Flattens every member list except the one stored under "-1" into a new list, returning the
     * stored info objects themselves. The order follows HashMap iteration over the groups, so it
     * is not guaranteed between calls or runs.
     */
    public List<ImsUserInfo> getImsUserInfoList(){
    	List<ImsUserInfo> imsUserInfos = new ArrayList<ImsUserInfo>();
    	if(m_listUserItems != null)
		{
			for( Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet())
			{
				if(!entry.getKey().equals("-1"))
				{
					for(ImsUserItem imsUserItem : entry.getValue())
					{
						imsUserInfos.add(imsUserItem.m_ImsUserInfo);
					}
				}
			}			
		}
    	return imsUserInfos;
    }
    
    /**
     * Searches every group, including "1", and returns the first stored info whose user ID
     * matches, or null. The returned object is the one held in the map, so changing it changes
     * what every other lookup sees.
     */
    public ImsUserInfo GetUserInfo(long ulUserID)
	{
		if(m_listUserItems != null)
		{
			for( Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet())
			{
				for(ImsUserItem imsUserItem : entry.getValue())
				{
					if(imsUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
					{
						return imsUserItem.m_ImsUserInfo;
					}
				}
			}
		}
		return null;
	}
    
    /**
     * The same search as GetUserInfo but returns the wrapping item, which also carries the group
     * ID, inviter, accept flag and chat time read by PopCmdPacketToImsUserItem.
     */
    public ImsUserItem GetUserItem(long ulUserID)
	{
		if(m_listUserItems != null)
		{
			for( Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet())
			{
				for(ImsUserItem imsUserItem : entry.getValue())
				{
					if(imsUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
					{
						return imsUserItem;
					}
				}
			}
		}
		return null;
	}
    
    /**
     * Counts a user as a friend when they are found under any key except "1"; a user listed only
     * in group 1 gives false. AddFriend relies on this to decide whether an invitation may be
     * sent.
     */
    public boolean IsMyFriend(long ulUserID)
    {
    	if(m_listUserItems != null)
		{
			for( Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet())
			{
				if(!entry.getKey().equals("1"))
				{
					for(ImsUserItem imsUserItem : entry.getValue())
					{
						if(imsUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
						{
							return true;
						}
					}
				}				
			}
		}
    	return false;
    }
    
    /**
     * Returns the live member list for that group, or null when the group has no entry, as with -1
     * right after InitAppData.
     */
    public List<ImsUserItem> GetUserItemList(long ulGroupID)
	{
		if(m_listUserItems != null)
        {
            return m_listUserItems.get(String.valueOf(ulGroupID));
        }
		return null;
	}
    
    /**
     * Recreates an empty list if the field is null. Unlike InitAppData, it does not re-seed the
     * built-in groups.
     */
    public List<ImsGroupItem> GetUserGroupItem()
	{
		if(m_listUserGroupItems==null)
		{
			m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		}
		return m_listUserGroupItems;
	}
	
	public Map<String, List<ImsUserItem>> GetUserItems()
	{
		if(m_listUserItems==null)
		{
			m_listUserItems = new HashMap<String,List<ImsUserItem>>();
		}
		return m_listUserItems;
	}
	
	public List<ImsNewsAlertMark> GetNewsAlertMark()
    {
    	if(m_listNewsAlert==null)
    	{
    		m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();
    	}
    	return m_listNewsAlert;
    } 
    /**
     * Appends without checking for alerts already present, then re-sorts the whole list. Adding
     * the same alert twice therefore keeps two entries.
     */
    public void AddNewsAlertMark(List<ImsNewsAlertMark> list)
    {
    	if(m_listNewsAlert==null)
    	{
    		m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();
    	}
    	m_listNewsAlert.addAll(list);

		final ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
		Collections.sort(m_listNewsAlert, comparator);
    }
    
    /**
     * Matches on alert ID, not on object identity, and removes only the first match. The break is
     * needed because continuing a for-each over an ArrayList after removing from it throws
     * ConcurrentModificationException. m_listNewsAlert must already exist.
     */
    public void DeleteNewsAlertMark(ImsNewsAlertMark ims)
    {
    	for(ImsNewsAlertMark imsNews : m_listNewsAlert)
		{
			if(imsNews.m_imsNewsAlert.m_ulAlertID == ims.m_imsNewsAlert.m_ulAlertID)
			{
				m_listNewsAlert.remove(imsNews);
				break;
			}
		}
    }
    
	public List<ImsMeetingTicket> GetMeetingTicket()  {
        if(m_listMeetingTickets==null){
            m_listMeetingTickets = new ArrayList<ImsMeetingTicket>();
        }
        return m_listMeetingTickets;
    }

    /**
     * Finds a ticket by its string base_Id and returns the first match, or null when none matches
     * or the list is missing.
     */
    public ImsMeetingTicket GetMeetingTicketInfo(String ulMeetingTicketID){
    	if(m_listMeetingTickets != null)
    	{
    		for(ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets)
    		{
    			if(imsMeetingTicket.base_Id.equals(ulMeetingTicketID)) 
    				return imsMeetingTicket;
    		}
    	}
    	return null;
    }
    
    /**
     * The same lookup keyed by the numeric oriID.
     */
    public ImsMeetingTicket GetMeetingTicketInfoLong(long ulMeetingTicketID){
    	if(m_listMeetingTickets != null)
    	{
    		for(ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets)
    		{
    			if(imsMeetingTicket.oriID == ulMeetingTicketID) 
    				return imsMeetingTicket;
    		}
    	}
    	return null;
    }

    /**
     * Works as an upsert keyed by m_ulTicketID. A stored ticket with the same ID is dropped, the
     * new one is appended, and the sort sets its final position. For example, re-adding ticket 8
     * with a new status leaves one ticket 8, placed by the comparator.
     */
    public void AddMeetingTicket(ImsMeetingTicket meetingTicket)
    {
		for(ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets)
		{
			if(imsMeetingTicket.m_ulTicketID == meetingTicket.m_ulTicketID)
			{
				m_listMeetingTickets.remove(imsMeetingTicket);
				break;
			}
		}
    	m_listMeetingTickets.add(meetingTicket);

		final ImsMeetingTicketComparator comparator = new ImsMeetingTicketComparator();
		Collections.sort(m_listMeetingTickets, comparator);
    }
    
    /**
     * True only when one ticket has both the given mobile and the given meeting base_Id. A match
     * on just one of them is not enough.
     */
    public boolean GetMeetingTicketMobile(String ulMeetingID,String ulMoblie)
    {
    	if(m_listMeetingTickets != null)
    	{
    		for(ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets)
    		{
    			if(imsMeetingTicket.mobile.equals(ulMoblie) && imsMeetingTicket.base_Id.equals(ulMeetingID)) return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Finds the local user's ticket for a meeting. GetLocalUserID is read again for each ticket;
     * before login it is 0, so only tickets whose user ID is 0 could match.
     */
    public ImsMeetingTicket GetMeetingTicketExist(long ulMeetingID)
	{
		ImsMeetingTicket memberMeetingTicket = null;
	    for(ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets)
	    {
	    	if(imsMeetingTicket.m_ulUserID == GetLocalUserID() && imsMeetingTicket.m_ulTicketMeetingID == ulMeetingID)
	    	{
	    		memberMeetingTicket = imsMeetingTicket;
	    		break;
	    	}
	    }
		return memberMeetingTicket;
	}
    
    public List<ImsPolicyAlertMark> GetPolicyAlertMark()
    {
    	if(m_listPolicyAlert==null)
    	{
    		m_listPolicyAlert = new ArrayList<ImsPolicyAlertMark>();
    	}
    	return m_listPolicyAlert;
    }    
  
    /**
     * Returns the live list, not a copy, so callers see later inserts and removals.
     */
    public List<ImsSysNotify> GetSysNotifyList()
    {
    	return m_listSysNotify;
    }
    
    /**
     * Drops the notification and fixes the "sys" conversation entry that pointed at it. If
     * notifications remain, the entry is repointed to the last one, which is the oldest because
     * new ones are inserted at index 0; if none remain, the entry is removed. The comparison is by
     * reference, so the argument must be the object taken from this list. Example: [C, B, A] and
     * confirming C leaves [B, A], and the entry then shows A.
     */
    public void ConfirmSysNotify(ImsSysNotify sysNotify)
    {
    	m_listSysNotify.remove(sysNotify);
    	Iterator<ImsMessageItem> iterator = m_listMessageItem.iterator();//迭代器；
		while (iterator.hasNext()) 
		{
			ImsMessageItem item = iterator.next();
			if(item.m_imsSysNotify==sysNotify)
			{
				if(m_listSysNotify.size()>0)
				{
					item.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size()-1);					
				}else				
				{
					m_listMessageItem.remove(item);
				}	
				return;							
			}
		}
    }
    
    /**
     * Builds a new cached item each time, holding the newest system message stored in the database
     * for the local user. Any count that OnFetchNewSysMsg added to the previous cached item is
     * lost.
     */
    public ImsSysMsgItem GetSysMsgItem()
    {
    	m_imsSysMsgItem = new ImsSysMsgItem();
    	m_imsSysMsgItem.m_imsSysMsg = DBMgr.GetLatestSysMsg(GetLocalUserID());
        return m_imsSysMsgItem;
    }
    /**
     * These database reads are scoped to GetLocalUserID, so before login they query user 0.
     */
    public int GetAllSysMsgCount(){
        return DBMgr.GetAllSysMsgCount(GetLocalUserID());
    }
    public int GetSysMsgCount(String type){
        return DBMgr.GetSysMsgCount(GetLocalUserID(), type);
    }
    public ImsSysMsg GetSysMsgItem(String type){
        return DBMgr.GetLatestSysMsg(GetLocalUserID(), type);
    }
    public List<ImsMessageItem> GetImsMessageItem()
	{
		if(m_listMessageItem==null)
		{
			m_listMessageItem = new ArrayList<ImsMessageItem>();
		}
		return m_listMessageItem;
	}
    /**
     * Builds the recent-conversation view from the main list. "sys" entries are skipped, "group"
     * entries are always kept, and "user" entries are kept only when the application knows the
     * partner. The partner is m_ulUserId when it is set; when it is 0, it is whichever side of the
     * message is not the local user. Example: local user 5 and a message from 5 to 9 with
     * m_ulUserId 0 gives partner 9, kept if user 9 is known. The order follows the main list.
     */
    public List<ImsMessageItem> GetImsRecentMessageItem()
    {
        if(m_listRecentMessageItem==null)
        {
            m_listRecentMessageItem = new ArrayList<ImsMessageItem>();
        }else{
            m_listRecentMessageItem.clear();
        }
		for (ImsMessageItem messageItem : GetImsMessageItem()) {
			if(messageItem != null && !messageItem.m_szType.equals("sys")){
				if(messageItem.m_szType.equals("group")){
					m_listRecentMessageItem.add(messageItem);
				}else{
                    long userid = messageItem.m_imsMessage.m_ulUserId;
                    if(userid == 0){
                        if(messageItem.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID()){
                            userid = messageItem.m_imsMessage.m_ulToUserID;
                        }else{
                            userid = messageItem.m_imsMessage.m_ulFromUserID;
                        }
                    }
                    ImsUserInfo imsUserInfo = m_application.GetUserInfo(userid);
                    if(imsUserInfo != null){
                        m_listRecentMessageItem.add(messageItem);
                    }
				}
			}
		}
        return m_listRecentMessageItem;
    }
    /**
     * Clears the previous snapshot and fills the same list object with the current "sys" entries,
     * in main-list order.
     */
    public List<ImsMessageItem> GetImsSysMessageItem()
    {
        if(m_listSysMessageItem==null)
        {
            m_listSysMessageItem = new ArrayList<ImsMessageItem>();
        }else{
            m_listSysMessageItem.clear();
        }
        for (ImsMessageItem messageItem : GetImsMessageItem()) {
			if(messageItem != null && messageItem.m_szType.equals("sys")){
                m_listSysMessageItem.add(messageItem);
			}
        }
        return m_listSysMessageItem;
    }
    /**
     * Removes from the main list exactly the entries captured by the last GetImsSysMessageItem
     * call, then empties the snapshot. A "sys" entry added after that snapshot was taken stays in
     * the main list. GetImsSysMessageItem must have run at least once so the snapshot list exists.
     */
    public void ClearImsSysMessageItem()
    {
        List<ImsMessageItem> imsMessageItems = GetImsMessageItem();
        imsMessageItems.removeAll(m_listSysMessageItem);
        m_listSysMessageItem.clear();
    }

    /**
     * Adds up unread counts over "user" entries only. Group and system entries are not counted
     * here.
     */
    public int GetMessageCount()
    {
    	int nTotal = 0;
    	if(m_listMessageItem!=null)
    	{
	    	for(ImsMessageItem item : m_listMessageItem)
	    	{
	    		if(item.m_szType.equals("user"))
	    		{
	    			nTotal += item.m_nMessageCount;	    			
	    		}
	    	}
    	}   
    	return nTotal;
    }

    /**
     * Returns 0 when the notification list is null, otherwise its size.
     */
    public int GetSysNotifyCount()
    {
    	int nTotal = 0;
    	if(m_listSysNotify!=null)
    	{
    		nTotal = m_listSysNotify.size();
    	}   	
    	return nTotal;
    }
    
    /**
     * Upserts the conversation entry for the other party of a message. The unread count is set to
     * nMessageCount, but only when the message is addressed to the local user; for outgoing
     * messages the count stays as it was. Example: local user 5 and a message from 9 to 5 with
     * count 4 gives partner 9 and count 4. Matching compares sender and receiver of the stored
     * message but, unlike the one-argument overload, not m_ulUserId. A null message or list is
     * ignored.
     */
    public void AddImsMessageItem(ImsMessage imsMessage, int nMessageCount)
    {
    	if(m_listMessageItem==null || imsMessage==null) return; 
    	long ulUserID;
    	if(imsMessage.m_ulFromUserID==GetLocalUserID())
    	{
    		ulUserID = imsMessage.m_ulToUserID;    		
    	}else
    	{ 
    		ulUserID = imsMessage.m_ulFromUserID;
    	}
    	ImsMessageItem messageItem = null;
		int nIndex = 0;
		// A matching entry is swapped to the front, and a new entry is inserted at index 0. The
		// sort at the end then decides where it finally sits.
		for(ImsMessageItem item : m_listMessageItem)
		{
			if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID==ulUserID || item.m_imsMessage.m_ulToUserID==ulUserID))
			{
				messageItem = item;
				if(nIndex!=0)
				{
					Collections.swap(m_listMessageItem,nIndex,0);
				}
                break;
			}
			nIndex++;
		}

		if(messageItem==null)
		{
			messageItem = new ImsMessageItem();
			m_listMessageItem.add(0, messageItem);
		}
        if(imsMessage.m_ulToUserID==GetLocalUserID())
        {
            messageItem.m_nMessageCount = nMessageCount;
        }
		messageItem.m_imsMessage = imsMessage;
    	messageItem.m_szType = "user";
		final ImsMessageItemComparator comparator2 = new ImsMessageItemComparator();
		Collections.sort(m_listMessageItem, comparator2);
    }
    
    /**
     * The same upsert for live traffic. An incoming message adds one to the unread count instead
     * of setting it, and an entry also matches through m_ulUserId, the field the contact-list
     * handlers set on the entries they create. Example: such an entry with m_ulUserId 9 receives a
     * message from 9 to the local user; it takes that message and its count goes up by one.
     */
    public void AddImsMessageItem(ImsMessage imsMessage)
    {
    	if(m_listMessageItem==null || imsMessage==null) return; 
    	long ulUserID;
    	if(imsMessage.m_ulFromUserID==GetLocalUserID())
    	{
    		ulUserID = imsMessage.m_ulToUserID;    		
    	}else
    	{ 
    		ulUserID = imsMessage.m_ulFromUserID;
    	}
    	ImsMessageItem messageItem = null;
		int nIndex = 0;
		for(ImsMessageItem item : m_listMessageItem)
		{
			if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID==ulUserID || item.m_imsMessage.m_ulToUserID==ulUserID || item.m_imsMessage.m_ulUserId==ulUserID))
			{
				messageItem = item;
				if(nIndex!=0)
				{
					Collections.swap(m_listMessageItem,nIndex,0);
				}
                break;
			}
			nIndex++;
		}

		if(messageItem==null)
		{
			messageItem = new ImsMessageItem();
			m_listMessageItem.add(0, messageItem);
		}
        if(imsMessage.m_ulToUserID==GetLocalUserID())
        {
            messageItem.m_nMessageCount++;
        }
		messageItem.m_imsMessage = imsMessage;
    	messageItem.m_szType = "user";
		final ImsMessageItemComparator comparator2 = new ImsMessageItemComparator();
		Collections.sort(m_listMessageItem, comparator2);
    }
    
    /**
     * Returns the first "user" entry whose stored message was sent by or to the given ID. Entries
     * that can only be matched through m_ulUserId are not found here.
     */
    public ImsMessageItem GetFriendMessage(long ulFromUID)
	{
	    for(ImsMessageItem item : m_listMessageItem)
		{
			if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID == ulFromUID || item.m_imsMessage.m_ulToUserID == ulFromUID))
			{
				return item;
			}
		}
	    return null;
	}
	
	/**
	 * Reports the local user's status with the client tag "android". m_localUserInfo is read
	 * directly, not through GetLocalUserInfo, so it must already be set.
	 */
	public void UpdateUserStatus()
	{
		
		CmdPacket outPacket = new CmdPacket("XNS_IM", "UPDATE_USER_STATUS", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttribUS("status", m_localUserInfo.m_usStatus);	
		outPacket.PutAttrib("client", "android");
		m_application.SendCmdPacket(outPacket);
	}

    /**
     * Sends a chat message and records it in the conversation list at once, before any reply. The
     * ack attribute carries the message's local row ID; when a MESSAGE_ACK with the same ack value
     * is handled, OnC2SReceivedPacket stores the server msgid on this message and updates the
     * database. The 0 sender and receiver given to the constructor are replaced by
     * PushImsMessageToCmdPakcet.
     */
    public void SendMessage(ImsMessage message){
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "MESSAGE", 0L, 0L);
        PushImsMessageToCmdPakcet(message, OutCmdPacket);
        OutCmdPacket.PutAttribUL("ack", message.m_ulRowID);
        // Width and height go out only when a width string is set. PopCmdPakcetToImsMessage
        // empties both when no image size is known.
        if(!StringUtils.isEmpty(message.m_szImageWidth)){
            OutCmdPacket.PutAttrib("width", message.m_szImageWidth);
            OutCmdPacket.PutAttrib("height", message.m_szImageHeight);
        }
        m_application.SendCmdPacket(OutCmdPacket);
        AddImsMessageItem(message);
    }

    /**
     * Sends the same body under MESSAGE_VIDEO, but without an ack attribute and without touching
     * the conversation list. The MESSAGE_ACK row matching therefore has nothing to link to this
     * message.
     */
    public void SendVideoMessage(ImsMessage message){
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "MESSAGE_VIDEO", 0L, 0L);
        PushImsMessageToCmdPakcet(message, OutCmdPacket);
        m_application.SendCmdPacket(OutCmdPacket);
    }
	
    /**
     * This and the fetch requests below use the local user as both sender and receiver of the
     * packet and return at once. Any reply is handled later by packet dispatch.
     */
    public void AddNewsComment(long ulWebNewsID,String ulUserName,String ulNickName,String ulComment)
	{
    	CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ADD_NEWS_COMMENT", GetLocalUserID(), GetLocalUserID());
		outCmdPacket.PutAttribUL("web_newsid", ulWebNewsID);
		outCmdPacket.PutAttrib("username", ulUserName);
		outCmdPacket.PutAttrib("nickname", ulNickName);
		outCmdPacket.PutAttrib("comment", ulComment);
		m_application.SendCmdPacket(outCmdPacket);
	}
    
    /**
     * startrow and rowcount select a page of comments for one web news ID; for example, 20 and 10
     * ask for up to ten rows starting at row 20.
     */
    public void FetchNewsComment(long ulWebNewsID,long ulStartRow,long ulRowCount)
   	{
       	CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS_COMMENT", GetLocalUserID(), GetLocalUserID());
   		outCmdPacket.PutAttribUL("web_newsid", ulWebNewsID);
   		outCmdPacket.PutAttribUL("startrow", ulStartRow);
   		outCmdPacket.PutAttribUL("rowcount", ulRowCount);
   		m_application.SendCmdPacket(outCmdPacket);
   	}
    
    public void FetchNewsAlert()
	{
    	CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
		m_application.SendCmdPacket(outCmdPacket);
	}
    
    public List<Long> getListAgreeNews()
    {
    	return m_listAgreeNews;
    }
    
    public List<Long> getListDisAgreeNews()
    {
    	return m_listDisAgreeNews;
    }
    
    public void FetchNewsCount()
    {
    	CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS_COUNT", GetLocalUserID(), GetLocalUserID());
		m_application.SendCmdPacket(outCmdPacket);
    }
    /**
     * Every filter is sent even when unset: a null argument becomes the empty string, so the
     * packet always carries the same attribute names.
     */
    public void FetchNewsList(long ulStartRow,long ulRowCount,String szType,String szPlace,
    		String szDepartment,String szProvince,String szCity,String szDistrict,
    		String szIndustry,String szField,String szScale,String szTopNews)
	{
    	CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
		OutCmdPacket.PutAttribUL("startrow", ulStartRow);
		OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
		OutCmdPacket.PutAttrib("type", szType==null?"":szType);
		OutCmdPacket.PutAttrib("place", szPlace==null?"":szPlace);
		OutCmdPacket.PutAttrib("department", szDepartment==null?"":szDepartment);
		OutCmdPacket.PutAttrib("province", szProvince==null?"":szProvince);
		OutCmdPacket.PutAttrib("city", szCity==null?"":szCity);
		OutCmdPacket.PutAttrib("district", szDistrict==null?"":szDistrict);
		OutCmdPacket.PutAttrib("industry", szIndustry==null?"":szIndustry);
		OutCmdPacket.PutAttrib("field", szField==null?"":szField);
		OutCmdPacket.PutAttrib("scale", szScale==null?"":szScale);
		OutCmdPacket.PutAttrib("topnews", szTopNews==null?"":szTopNews);
		m_application.SendCmdPacket(OutCmdPacket);
	} 
    




    /**
     * Uses the same filter set as FetchNewsList, but positions the request by a news ID and its
     * date instead of by row numbers.
     */
    public void FetchNextNews(long ulNewsID, long ulDate, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict, String szIndustry, String szField, String szScale, String szTopNews) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEXT_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);
        OutCmdPacket.PutAttribUL("date", ulDate);
        OutCmdPacket.PutAttrib("type", szType == null ? "" : szType);
        OutCmdPacket.PutAttrib("place", szPlace == null ? "" : szPlace);
        OutCmdPacket.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        OutCmdPacket.PutAttrib("province", szProvince == null ? "" : szProvince);
        OutCmdPacket.PutAttrib("city", szCity == null ? "" : szCity);
        OutCmdPacket.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        OutCmdPacket.PutAttrib("industry", szIndustry == null ? "" : szIndustry);
        OutCmdPacket.PutAttrib("field", szField == null ? "" : szField);
        OutCmdPacket.PutAttrib("scale", szScale == null ? "" : szScale);
        OutCmdPacket.PutAttrib("topnews", szTopNews == null ? "" : szTopNews);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Follows the same null-to-empty rule but has no topnews filter. The news ID names the article
     * whose related items are wanted.
     */
    public void FetchRelatedNews(long ulNewsID, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict, String szIndustry, String szField, String szScale) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_RELATED_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);
        OutCmdPacket.PutAttrib("type", szType == null ? "" : szType);
        OutCmdPacket.PutAttrib("place", szPlace == null ? "" : szPlace);
        OutCmdPacket.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        OutCmdPacket.PutAttrib("province", szProvince == null ? "" : szProvince);
        OutCmdPacket.PutAttrib("city", szCity == null ? "" : szCity);
        OutCmdPacket.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        OutCmdPacket.PutAttrib("industry", szIndustry == null ? "" : szIndustry);
        OutCmdPacket.PutAttrib("field", szField == null ? "" : szField);
        OutCmdPacket.PutAttrib("scale", szScale == null ? "" : szScale);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Adds a newstype attribute to the narrower place and region filters. Industry, field, scale
     * and topnews are not sent.
     */
    public void FetchTypeNewsList(long ulStartRow, long ulRowCount, String szNewsType, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_TYPE_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
        OutCmdPacket.PutAttrib("newstype", szNewsType == null ? "" : szNewsType);
        OutCmdPacket.PutAttrib("type", szType == null ? "" : szType);
        OutCmdPacket.PutAttrib("place", szPlace == null ? "" : szPlace);
        OutCmdPacket.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        OutCmdPacket.PutAttrib("province", szProvince == null ? "" : szProvince);
        OutCmdPacket.PutAttrib("city", szCity == null ? "" : szCity);
        OutCmdPacket.PutAttrib("district", szDistrict == null ? "" : szDistrict);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Sends the same place and region filters as FetchTypeNewsList, but without newstype.
     */
    public void FetchRegionNewsList(long ulStartRow, long ulRowCount, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_REGION_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
        OutCmdPacket.PutAttrib("type", szType == null ? "" : szType);
        OutCmdPacket.PutAttrib("place", szPlace == null ? "" : szPlace);
        OutCmdPacket.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        OutCmdPacket.PutAttrib("province", szProvince == null ? "" : szProvince);
        OutCmdPacket.PutAttrib("city", szCity == null ? "" : szCity);
        OutCmdPacket.PutAttrib("district", szDistrict == null ? "" : szDistrict);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Copies a listen-item packet into the model in place. The creation time comes from the
     * addtime attribute, and the file size is read with GetAttribUL from fileSize.
     */
    public void PopCmdPacketToImsEverydayListen(CmdPacket InCmdPacket, ImsEverydayListen imsEverydayListen) {
        imsEverydayListen.title = InCmdPacket.GetAttrib("title");
        imsEverydayListen.sourceForm = InCmdPacket.GetAttrib("sourceForm");
        imsEverydayListen.base_CreateTime = InCmdPacket.GetAttrib("addtime");
        imsEverydayListen.fileName = InCmdPacket.GetAttrib("fileName");
        imsEverydayListen.filePath = InCmdPacket.GetAttrib("filePath");
        imsEverydayListen.filSize = InCmdPacket.GetAttribUL("fileSize");
    }

    /**
     * Pages news items tied to one policy ID, which is sent in the policy attribute.
     */
    public void FetchPolicyNewsList(long ulStartRow, long ulRowCount, long ulPolicyID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_POLICY_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
        OutCmdPacket.PutAttribUL("policy", ulPolicyID);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void FetchNews(long ulNewsID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * A paged meeting list; FetchMeeting below asks for a single meeting by ID.
     */
    public void FetchMeetingList(long ulStartRow, long ulRowCount) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_MEETING_LIST", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void FetchMeeting(long ulMeetingID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_MEETING", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("meetingid", ulMeetingID);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * A packet request for the local user's tickets. FetchMeetingTicket further down is the HTTP
     * call that refills m_listMeetingTickets.
     */
    public void FetchMeetingTicketList() {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_MEETING_TICKET", GetLocalUserID(), GetLocalUserID());

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Registers for a meeting. The dispatcher passes JOIN_MEETING packets to OnMeetingTickets,
     * which adds a ticket not already listed.
     */
    public void JoinMeeting(String szName, String szMobile, String szEmail, String szOther, long ulMeetingID, long ulMajorTicketID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "JOIN_MEETING", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("ticket_name", szName);
        outPacket.PutAttrib("ticket_mobile", szMobile);
        outPacket.PutAttrib("ticket_email", szEmail);
        outPacket.PutAttrib("ticket_other", szOther);
        outPacket.PutAttribUL("ticket_meetingid", ulMeetingID);
        outPacket.PutAttribUL("ticket_majorticketid", ulMajorTicketID);


        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Sends the ticket ID that already exists together with the JoinMeeting contact fields, and no
     * major ticket ID.
     */
    public void RejoinMeeting(long ulTicketID, String szName, String szMobile, String szEmail, String szOther, long ulMeetingID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "REJOIN_MEETING", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("ticket_id", ulTicketID);
        outPacket.PutAttrib("ticket_name", szName);
        outPacket.PutAttrib("ticket_mobile", szMobile);
        outPacket.PutAttrib("ticket_email", szEmail);
        outPacket.PutAttrib("ticket_other", szOther);
        outPacket.PutAttribUL("ticket_meetingid", ulMeetingID);

        m_application.SendCmdPacket(outPacket);
    }

    public void FetchTechnology(String szTechnologyId) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_TECHNOLOGY", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttrib("technologyid", szTechnologyId);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Only the key is null-guarded. A null type goes to PutAttrib as it is.
     */
    public void SearchTechnology(String szKey, String szType, long ulStartRow, long ulRowCount) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "SEARCH_TECHNOLOGY", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttrib("key", szKey == null ? "" : szKey);
        OutCmdPacket.PutAttrib("type", szType);
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void FetchNewsFile(long ulNewsID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void FetchWebNews(long ulWebNewsID) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_WEB_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("web_newsid", ulWebNewsID);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Province and city are passed through unchanged, including null.
     */
    public void FetchShakeNews(String szProvince, String szCity) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "SHAKE_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttrib("province", szProvince);
        OutCmdPacket.PutAttrib("city", szCity);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * The news-alert counter is keyed by alertid, while UpdatePolicyAlertMatchNum uses the
     * attribute name id.
     */
    public void UpdateNewsAlertMatchNum(long ulAlertID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "UPDATE_ALERT_MATCHNUM", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("alertid", ulAlertID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    public void UpdatePolicyAlertMatchNum(long ulAlertID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "UPDATE_POLICY_MATCHNUM", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("id", ulAlertID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    public void FetchUserBaseInfo(long ulUserID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_USER_BASEINFO", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("userid", ulUserID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * A null key becomes the empty string, in line with the news list fetchers.
     */
    public void SearchNews(long ulStartRow, long ulRowCount, String szKey) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "SEARCH_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
        OutCmdPacket.PutAttrib("key", szKey == null ? "" : szKey);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * Accepts the requester named in the notification. Without waiting for a reply, it removes the
     * notification and repoints or removes the "sys" entry just as ConfirmSysNotify does. The
     * break right after removing from m_listMessageItem stops the for-each before it can step over
     * the changed list.
     */
    public void AcceptFriend(ImsSysNotify sysNotify) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), sysNotify.m_ulFromUID);

        m_application.SendCmdPacket(outCmdPacket);

        m_listSysNotify.remove(sysNotify);

        for (ImsMessageItem item : m_listMessageItem) {
            if (item.m_imsSysNotify == sysNotify) {
                if (m_listSysNotify.size() > 0) {
                    item.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                } else {
                    m_listMessageItem.remove(item);
                }

                break;
            }
        }
    }

    /**
     * Only sends the acceptance; unlike the ImsSysNotify overload, no local list changes.
     */
    public void AcceptFriend(long ulFromId) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), ulFromId);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Marks the to-do item as handled (status 1) right after sending. Nothing here waits for or
     * checks the server's answer.
     */
    public void AcceptFriend(ToDoModel toDoModel) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), toDoModel.fromuid);

        m_application.SendCmdPacket(outCmdPacket);

        toDoModel.m_nStatus = 1L;
    }

    /**
     * Only sends the rejection; no local list changes.
     */
    public void RejectFriend(long ulFromId) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), ulFromId);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Rejects the requester and then does the same notification and "sys" entry cleanup as the
     * accepting overload.
     */
    public void RejectFriend(ImsSysNotify sysNotify) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), sysNotify.m_ulFromUID);

        m_application.SendCmdPacket(outCmdPacket);

        m_listSysNotify.remove(sysNotify);

        for (ImsMessageItem item : m_listMessageItem) {
            if (item.m_imsSysNotify == sysNotify) {
                if (m_listSysNotify.size() > 0) {
                    item.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                } else {
                    m_listMessageItem.remove(item);
                }

                break;
            }
        }
    }

    /**
     * Only sends the request. The local alert is removed when a DELETE_NEWS_ALERT packet reaches
     * OnDeleteNewsAlert with the result that method checks for.
     */
    public void DeleteNewsAlert(long ulAlertID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "DELETE_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("alertid", ulAlertID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Sends the alert's filters but adds nothing locally. Alerts enter m_listNewsAlert when
     * NEWS_ALERT packets are handled by OnNewsAlert.
     */
    public void AddNewsAlert(ImsNewsAlert newsAlert) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ADD_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttrib("place", newsAlert.m_strPlace);
        outCmdPacket.PutAttrib("department", newsAlert.m_strDepartment);
        outCmdPacket.PutAttrib("province", newsAlert.m_strProvince);
        outCmdPacket.PutAttrib("city", newsAlert.m_strCity);
        outCmdPacket.PutAttrib("district", newsAlert.m_strDistrict);
        outCmdPacket.PutAttrib("type", newsAlert.m_strType);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * 添加好友
     */
    public void AddFriend(long ulUserID, String message, long ngroupid, ResultStringCallBack callBack) {
        // Users found only in group "1" count as non-friends here, so they can still be invited.
        if (!IMCImpl.this.IsMyFriend(ulUserID)) {

            // An empty message is replaced with a default greeting built from the local nickname,
            // so m_localUserInfo must already be set.
            if (StringUtils.isEmpty(message)) {
                message = String.format("我是%s，想加您为好友。", this.m_localUserInfo.m_szNickName);
            }

            // The invitation goes over HTTP with the session ID and the chosen friend group. The
            // outcome goes straight to the caller's callback, and no local list changes here.
            Call<Object> call = UtilHttpRequest.getIContactsResource().userInviteFriend(MyApplication.m_szSessionId, this.m_application.GetLocalUserInfo().m_szNickName, message, ulUserID + "", ngroupid);
            UtilModel.FetchMap(null, call, callBack);
        } else {
            CMTool.toast("对方已是您好友！");
        }
    }

    /**
     * 添加到临时会话
     */
    public void AddTempFriend(Activity mContext, long ulUserID) {
        // Registers a temporary contact over HTTP, then handles the reply as if a USER_ITEM packet
        // had arrived. The user is filed in the friend map by the usual path before the private
        // chat opens.
        Call<Object> call = UtilHttpRequest.getIUserResource().addTemp(MyApplication.m_szSessionId, ulUserID);
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Only the first element is used. It is a JSON string that CmdPacket.SetString
                // parses into attributes.
                if (jsonArray.size() > 0) {
                    String strJson = (String) jsonArray.get(0);
                    CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "USER_ITEM", m_application.GetLocalUserID(), m_application.GetLocalUserID());
                    OutCmdPacket.SetString(strJson);
                    long userID = OutCmdPacket.GetAttribUL("userid");
                    // The packet's own userid is copied into friendid before dispatch, so handlers
                    // that read either attribute find the same user.
                    OutCmdPacket.PutAttribUL("friendid", userID);
                    // Routed through the application's dispatch rather than OnUserItem directly,
                    // so whatever the application does with XNS_IM packets applies here too.
                    m_application.OnC2SReceivedPacket(OutCmdPacket);
                    String nickname = OutCmdPacket.GetAttrib("nickname");

                    RongIM.getInstance().startPrivateChat(mContext, userID + "", nickname);
                } else {
                    CMTool.toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String string) {
                // This exact error text is handled as its own case and opens the contact page for
                // Cmd.OnlineUserId. Any other failure, and an empty success list, only shows a
                // retry toast.
                if (string != null && string.equals("Execution Error:java.lang.NullPointerException")) {
                    CMTool.jumpContact(mContext, Cmd.OnlineUserId);
                } else {
                    CMTool.toast("系统异常，请重试！");
                }
            }
        });
    }

    private void finish(Activity mContext) {
        mContext.finish();
        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The friend-group HTTP calls here report only to the callback. The local group lists change
     * only when GROUP_ITEM, UPDATE_FRIEND_GROUP or DELETE_GROUP packets are dispatched.
     */
    public void AddUserGroup(String szGroupName, long ulGroupID, String ssid, ResultMapCallBack mcb) {
        Call<Object> call = UtilHttpRequest.getIUserResource().AddUserGroup(ssid, szGroupName, ulGroupID);
        UtilModel.FetchMapObject(null, call, mcb);
    }

    public void UpdateFriendGroup(Long ulUserID, Long ulGroupID, String ssid, ResultStringCallBack callBack) {
        Call<Object> call = UtilHttpRequest.getIUserResource().updateFriendGroup(ulUserID, ulGroupID, ssid);
        UtilModel.FetchMap(null, call, callBack);
    }

    public void DeleteUserGroup(Long ulGroupID, String ssid, ResultStringCallBack callBack) {
        Call<Object> call = UtilHttpRequest.getIUserResource().DeleteUserGroup(ulGroupID, ssid);
        UtilModel.FetchMap(null, call, callBack);
    }

    /**
     * The int paging values are widened to long for PutAttribUL.
     */
    public void SearchFriend(String szUserName, int nStartRow, int nRowCount) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SEARCH_FRIEND", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("username", szUserName);
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);

        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Tags the feedback with the platform "android" next to the caller's product, text and email.
     */
    public void SendFeedback(String szFeedback, String szEmail, String szProduct) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "ADD_USER_FEEDBACK", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("product", szProduct);
        outPacket.PutAttrib("feedback", szFeedback);
        outPacket.PutAttrib("email", szEmail);
        outPacket.PutAttrib("platform", "android");

        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Adds nothing locally. OnAddPolicyAlert is the dispatcher's target for the reply.
     */
    public void AddPolicyAlert(long ulPolicyId, String strTitle) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ADD_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("policyid", ulPolicyId);
        outCmdPacket.PutAttrib("title", strTitle);

        m_application.SendCmdPacket(outCmdPacket);
    }







    //删除政策定制
    public void DeletePolicyAlert(long ulID) {
        // Sends the alert's id. OnDeletePolicyAlert, however, matches its reply by policyid
        // against each mark's m_ulPolicyID.
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "DELETE_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("id", ulID);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /*
	 * 功能：请求获取服务商列表
	 */
    public void FetchServicerList(int nStartRow, int nRowCount,
                                  String szServname, String szServtype, String szProvince,
                                  String szCity) {
        // Unlike the news fetchers, null filter values are passed through unchanged.
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SEARCH_SERVICER",
                GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);
        outPacket.PutAttrib("servname", szServname);
        outPacket.PutAttrib("servtype", szServtype);
        outPacket.PutAttrib("province", szProvince);
        outPacket.PutAttrib("city", szCity);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Industry and technology type are sent as given, with the type under the attribute name type.
     */
    public void FetchTechnologyList(int nStartRow, int nRowCount,
                                    String szTechType, String szIndustry) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "FETCH_TECHNOLOGY_LIST",
                GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);
        outPacket.PutAttrib("industry", szIndustry);
        outPacket.PutAttrib("type", szTechType);
        m_application.SendCmdPacket(outPacket);
    }

    // 获取政策列表
    public void FetchPolicyList(String strCentralID, String strLocalID) {
        // Central and local IDs are passed as strings; PopCmdPacketToImsPolicyType reads the same
        // two names back from policy-type packets.
        CmdPacket outPacket = new CmdPacket("XNS_IM", "FETCH_POLICY_LIST",
                GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("centralid", strCentralID);
        outPacket.PutAttrib("localid", strLocalID);
        m_application.SendCmdPacket(outPacket);
    }

    //获取政府政策类型
    public void FetchPolicyType() {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "FETCH_POLICY_TYPE",
                GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(outPacket);
    }

    //获取政策订阅展示
    public void FetchPolicyAlert() {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "FETCH_POLICY_ALERT",
                GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * The service-provider, company and expert profile requests send the profile owner in userid,
     * while the packet itself goes from and to the local user.
     */
    public void FetchServicerInfo(long ulUserID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_USER_SERVICERINFO", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("userid", ulUserID);
        m_application.SendCmdPacket(outPacket);
    }

    //获取微信公共账号列表
    public void FetchWechatNewsList() {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_WECHAT_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(outCmdPacket);
    }

    //微信公共账号-- 获取微信公共新闻
    public void FetchWechatNews(long newsid) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_WECHAT_NEWS", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(outCmdPacket);
    }

    public void FetchImsCorpInfo(long ulUserID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_USER_CORPORATIONINFO", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("userid", ulUserID);
        m_application.SendCmdPacket(outPacket);
    }

    public void FetchImsExpertInfo(long ulUserID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_USER_EXPERTINFO", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("userid", ulUserID);
        m_application.SendCmdPacket(outPacket);
    }

    /*
	 * 功能：请求获取通讯录好友
	 */
    public void FetchAddressBookFriend(String szNumbers) {
        // All numbers travel in one telephone attribute, in whatever joined form the caller built.
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_ADDRESS_BOOK_FRIEND", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("telephone", szNumbers);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * The expert type is sent as field and the name as expertpname.
     */
    public void FetchExpert(long startrow, long rowcount, String szExpertType, String szExpertName) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "SEARCH_EXPERT", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("startrow", startrow);
        outPacket.PutAttribUL("rowcount", rowcount);
        outPacket.PutAttrib("field", szExpertType);
        outPacket.PutAttrib("expertpname", szExpertName);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Favourites are paged with startrow and rowcount. The add, delete and delete-all requests
     * below change nothing locally.
     */
    public void FetchFavoriteNewsList(long ulStartRow, long ulRowCount) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_FAVORITE", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("startrow", ulStartRow);
        outPacket.PutAttribUL("rowcount", ulRowCount);
        m_application.SendCmdPacket(outPacket);
    }

    public void AddFavorite(long ulNewsID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "ADD_FAVORITE", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("newsid", ulNewsID);
        m_application.SendCmdPacket(outPacket);
    }

    // 搜索政策列表
    public void SearchPolicyList(String strKey) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "SEARCH_POLICY_LIST", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("key", strKey);
        m_application.SendCmdPacket(outPacket);
    }

    //政策添加定制
    public void AddPolicyInfomation(long ulNewsID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "ADD_POLICY_INFORMATION", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("newsid", ulNewsID);
        m_application.SendCmdPacket(outPacket);
    }

    public void DelFavoriteNews(long ulNewsID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "DEL_FAVORITE", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("newsid", ulNewsID);
        m_application.SendCmdPacket(outPacket);
    }

    public void OnDelAllFavorite() {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DEL_ALL_FAVORITE",
                GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * The friend is the packet's receiver, not an attribute. The local entry is removed when
     * DELETE_RECENT_FRIEND is dispatched to OnDeleteRecentFriend.
     */
    public void DeleteRecentFriend(long ulFriendID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_RECENT_FRIEND",
                GetLocalUserID(), ulFriendID);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Deletes over HTTP, and the local lists change only on success. Listeners get DeleteFriend
     * before the map is changed and UpdateFriend after, and the RongIM private conversation with
     * the friend is removed last. A failure changes nothing and notifies no one.
     */
    public void DeleteFriend(final long ulFriendID) {
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        Call<Object> call = iUserResource.deleteFrirnd(ulFriendID, MyApplication.m_szSessionId);
        UtilModel.FetchMap(null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                EventBus.getDefault().post(new EventBaseModel("DeleteFriend", ulFriendID + ""));

                // 删除好友列表
                for (Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet()) {
                    // The break leaves only the current group's list. The outer loop goes on, so a
                    // copy of the user in another group is removed too.
                    for (ImsUserItem imsItem : entry.getValue()) {
                        if (imsItem.m_ImsUserInfo.m_ulUserID == ulFriendID) {
                            entry.getValue().remove(imsItem);
                            break;
                        }
                    }
                }

                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
                        ulFriendID + "", new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * Deletes one stored message by its uid string; DeleteAllHistoryWord clears the whole history
     * with one friend.
     */
    public void DeleteHistoryWord(String szUID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_HISTORYWORD",
                GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("uid", szUID);
        m_application.SendCmdPacket(outPacket);
    }

    public void DeleteAllHistoryWord(long ulFriendID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_ALL_HISTORYWORD",
                GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttribUL("friendid", ulFriendID);
        m_application.SendCmdPacket(outPacket);
    }

    public void GetLoginUser() {
    }

    /**
     * Routes one packet by command name. Packets from any namespace other than XNS_IM, and unknown
     * commands, are dropped. The HTTP loaders in this class also call it with packets parsed from
     * JSON, so a handler cannot assume the packet was pushed by the server.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("LOCAL_USER_INFO")) {
                OnLocalUserInfo(InCmdPacket);
            } else if (szCmd.equals("LOGIN")) {
                OnLogin(InCmdPacket);
            } else if (szCmd.equals("FETCH_SYSMSG")) {
                OnFetchSysMsg(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEW_SYSMSG")) {
                OnFetchNewSysMsg(InCmdPacket);
            } else if (szCmd.equals("USER_ITEM")) {
                OnUserItem(InCmdPacket);
            } else if (szCmd.equals("GROUP_ITEM")) {
                OnUserGroupItem(InCmdPacket);
            } else if (szCmd.equals("DELETE_GROUP")) {
                OnDeleteUserGroup(InCmdPacket);
            } else if (szCmd.equals("UPDATE_FRIEND_GROUP")) {
                OnUpdateFriendGroup(InCmdPacket);
            } else if (szCmd.equals("SET_USERINFO")) {
                OnSetUserInfo(InCmdPacket);
            } else if (szCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(InCmdPacket);
            } else if (szCmd.equals("DELETE_FRIEND")) {
                OnDeleteFriend(InCmdPacket);
            } else if (szCmd.equals("MESSAGE")) {
                OnMessage(InCmdPacket);
            } else if (szCmd.equals("SET_THEME")) {
                OnSetTheme(InCmdPacket);
            } else if (szCmd.equals("HAS_BULLETIN")) {
                OnHasBulletin(InCmdPacket);
            } else if (szCmd.equals("FETCH_BULLETIN")) {
                OnFetchBulletin(InCmdPacket);
                // Meeting-approval bulletins: a ticket whose ID, written as a decimal string,
                // equals the data attribute gets Cmd.MEETING_STATUS_PASS. For every ticket,
                // approved or not, whose meeting group the group manager does not know, the whole
                // group list is requested again, once per such ticket.
                if (InCmdPacket.GetAttribUS("type") == Cmd.BULLETIN_MEETING_THROUGH) {
                    for (int i = 0; i < GetMeetingTicket().size(); i++) {
                        ImsMeetingTicket meetingTicket = GetMeetingTicket().get(i);
                        if ((meetingTicket.m_ulTicketID + "").equals(InCmdPacket.GetAttrib("data"))) {
                            meetingTicket.m_ulTicketStatus = Cmd.MEETING_STATUS_PASS;
                        }
                        ImsGroupInfo group = m_application.m_GroupMgrImpl.GetGroupInfo(meetingTicket.m_imsMeeting.m_ulGroupID);
                        if (group == null) {
                            GetGroupList();
                        }
                    }
                }
            } else if (szCmd.equals("FETCH_LEAVEWORD")) {
                OnFetchLeaveWord(InCmdPacket);
            } else if (szCmd.equals("DELETE_RECENT_FRIEND")) {
                OnDeleteRecentFriend(InCmdPacket);
            } else if (szCmd.equals("MESSAGE_BMP")) {
                // 不处理
            } else if (szCmd.equals("GET_HEADER_PHOTO")) {
                onGetHeaderPhoto(InCmdPacket);
            } else if (szCmd.equals("SET_PICTURE")) {
                onSetPicture(InCmdPacket);
            } else if (szCmd.equals("LOGIN_SESSION")) {
                OnLoginSession(InCmdPacket);
            } else if (szCmd.equals("NEWS_ALERT")) {
                OnNewsAlert(InCmdPacket);
            } else if (szCmd.equals("DELETE_NEWS_ALERT")) {
                OnDeleteNewsAlert(InCmdPacket);
            } else if (szCmd.equals("DELETE_POLICY_ALERT")) {
                OnDeletePolicyAlert(InCmdPacket);
            } else if (szCmd.equals("FETCH_POLICY_ALERT")) {
                ;
            } else if (szCmd.equals("ADD_POLICY_ALERT")) {
                OnAddPolicyAlert(InCmdPacket);
            } else if (szCmd.equals("JOIN_MEETING")) {
                OnMeetingTickets(InCmdPacket);
            } else if (szCmd.equals("MESSAGE_ACK")) {
                // A red-envelope acknowledgement becomes a local outgoing message from the local
                // user to friendid with fixed font values. It is written to the database, added to
                // the conversations, updated again in the database, and posted on EventBus as an
                // ImRedMessage. m_localUserInfo must be set, since its user ID is read directly.
                if (InCmdPacket.GetAttribUL("redenvelopeid") > 0) {
                    ImsMessage message = new ImsMessage();
                    message.m_ulToUserID = InCmdPacket.GetAttribUL("friendid");
                    message.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                    message.m_ulTime = CMTool.getUnixTime();
                    message.m_szMessage = InCmdPacket.GetAttrib("msg");
                    message.m_ulRedenvelopeID = InCmdPacket.GetAttribUL("redenvelopeid");
                    message.m_ulRedenvelopeMoney = InCmdPacket.GetAttribUL("money");
                    message.m_szRemark = InCmdPacket.GetAttrib("remark");
                    message.m_ulFontSize = 9;
                    message.m_ulFontColor = 0;
                    message.m_ulMessageStatus = 0;
                    message.m_ulFontFlag = 0;
                    message.m_szFontFace = "宋体";
                    message.m_szUID = InCmdPacket.GetAttrib("msgid");

                    // AddImsMessageItem files this as outgoing, because its receiver is the
                    // friend, so the unread count of that conversation does not change.
                    DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
                    AddImsMessageItem(message);

                    DBMgr.UpdateImsMsg(message);

                    ImRedMessage redMessage = new ImRedMessage();
                    redMessage.setMessage(message);
                    EventBus.getDefault().post(redMessage);
                }
                // Every MESSAGE_ACK, red envelope or not, then matches its ack value against the
                // row IDs of messages the local user sent, which SendMessage put in ack. Each
                // match gets the server msgid, is saved, and triggers an UpdateContact event.
                for (ImsMessageItem item : GetImsMessageItem()) {
                    if (item.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID()) {
                        if (item.m_imsMessage.m_ulRowID == InCmdPacket.GetAttribUL("ack")) {
                            item.m_imsMessage.m_szUID = InCmdPacket.GetAttrib("msgid");
                            DBMgr.UpdateImsMsg(item.m_imsMessage);
                            // 更新联系人
                            EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                        }
                    }
                }
            }
        }
    }

    /**
     * The session ID is stored first because the red-bag, government, meeting-ticket and push-ID
     * calls that follow all read MyApplication.m_szSessionId. Listeners get the SessionId event
     * once those requests have been started, not after they finish.
     */
    public void OnLoginSession(CmdPacket inCmdPacket) {
        // 会话ID
        MyApplication.m_szSessionId = inCmdPacket.GetAttrib("session");

        GetTodayDate();

        //判断红包总额度
        GetRedbagLimite();

        GetLoginUser();

        //判断是否为政务用户
        GetIsGovernment();

        //获取会议列表信息
        FetchMeetingTicket(null);

        //推送
        SetGetuiClientID();

        EventBus.getDefault().post(new EventBaseModel("SessionId"));
    }

    // 获取当前日期
    private void GetTodayDate() {
        // Stores today's date in the device's default time zone as eight digits: four for the
        // year, two for the month, two for the day, with no separators.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd");
        m_application.m_szTodayDate = sdf.format(date);
    }

    // 获取红包限额
    public void GetRedbagLimite() {
        IRedbagResource iRedbagResource = UtilHttpRequest.getIRedbagResource();
        Call<Object> call = iRedbagResource.GetLimit(MyApplication.m_szSessionId);
        UtilModel.FetchMap(null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // On an ok reply both limits are divided by 100 with integer division, so 5000
                // gives 50 and 199 gives 1. A reply that is not ok, or a failed request, falls
                // back to 50 and 200.
                if (map.get("ret").equals("ok")) {
                    m_application.m_nLimitMoney = Integer.parseInt(map.get("limit")) / 100;
                    m_application.m_nDayLimitMoney = Integer.parseInt(map.get("daylLimit")) / 100;
                } else {
                    m_application.m_nLimitMoney = 50;
                    m_application.m_nDayLimitMoney = 200;
                }

            }

            @Override
            public void onFailure(String error) {
                m_application.m_nLimitMoney = 50;
                m_application.m_nDayLimitMoney = 200;
            }
        });
    }

    // 判断是否为政务用户
    private void GetIsGovernment() {
        // An ok reply marks the user as government and copies province, city and area, with each
        // null replaced by an empty string. Any other reply, and a failed request, clears the
        // flag.
        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        Call<Object> call = iOrgResource.FetchGovInfo(MyApplication.m_szSessionId);
        UtilModel.FetchMap(null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map.get("ret").equals("ok")) {
                    m_application.m_bIsGov = true;
                    try {
                        m_application.m_szGovProvince = map.get("province") == null ? "" : map.get("province");
                        m_application.m_szGovCity = map.get("city") == null ? "" : map.get("city");
                        m_application.m_szGovArea = map.get("area") == null ? "" : map.get("area");

                    } catch (Exception e) {
                        m_application.m_bIsGov = false;
                    }
                } else {
                    m_application.m_bIsGov = false;
                }

            }

            @Override
            public void onFailure(String error) {
                m_application.m_bIsGov = false;
            }
        });
    }

    // 设置推送标识码
    public void SetGetuiClientID(String szClientID) {
        // Uploads a given push client ID with the current session. A null ID sends nothing, and
        // the reply is not used.
        if (szClientID != null) {
            IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
            Call<Object> call = iContactsResource.updateClientId(MyApplication.m_szSessionId, szClientID);
            UtilModel.FetchMap(null, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }

    }

    // 使用SDK把返回的客户端标识码发送到服务器
    public void SetGetuiClientID() {
        // Initialises the push SDK and uploads whatever client ID it reports at that moment. When
        // it reports null, nothing is sent.
        PushManager.getInstance().initialize(m_application);
        String szClientID = PushManager.getInstance().getClientid(m_application);
        System.out.println("---------------------" + szClientID);
        if (szClientID != null) {
            IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
            Call<Object> call = iContactsResource.updateClientId(MyApplication.m_szSessionId, szClientID);
            UtilModel.FetchMap(null, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    //获取会议列表信息
    public void FetchMeetingTicket(final ResultArrayCallBack callBack) {
        // On success, replaces the ticket list's contents in place, so the list object stays the
        // same. It then recomputes each ticket's add time from base_CreateTime with
        // CMTool.getFormatedTimes and re-sorts. The optional callback receives the list as the
        // server delivered it, not the sorted local list. A null reply list gives onFailure(null),
        // and a failed request passes its error on.
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        Call<List<ImsMeetingTicket>> call = iMeetingResources.FetchMeetingTicket(MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeetingTicket(call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_listMeetingTickets != null && list != null) {
                    m_listMeetingTickets.clear();
                    m_listMeetingTickets.addAll(list);
                    for (ImsMeetingTicket ticket : m_listMeetingTickets) {
                        ticket.m_ulTicketAddTime = CMTool.getFormatedTimes(ticket.base_CreateTime);
                    }
                    //创建一个排序
                    ImsMeetingTicketComparator comparator = new ImsMeetingTicketComparator();
                    Collections.sort(m_listMeetingTickets, comparator);
                    if (callBack != null) {
                        callBack.onSuccess(list);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure(string);
                }
            }
        });


    }

	//记录用户信息


	public void OnLocalUserInfo(CmdPacket InCmdPacket)
	{
		// Replaces the local user object rather than updating it, so references from
		// GetLocalUserInfo taken earlier stop tracking it. The nickname and avatar URL are then
		// pushed into RongIM's user cache under the user ID as a string.
		m_localUserInfo = new ImsUserInfo(InCmdPacket);
		UserInfo userInfo=new UserInfo(m_localUserInfo.m_ulUserID+"",
				m_localUserInfo.m_szNickName, Uri.parse(CMTool
				.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto,
						m_localUserInfo.m_ulUserHeader,
						m_localUserInfo.m_ulUserID)));
		//刷新本地用户信息
		RongIM.getInstance().refreshUserInfoCache(userInfo);
	}

	/**
	 * Acts only when ret is 0. The conversation list is emptied first because the loaders started
	 * below rebuild it from the server. The friend-group fetch starts the chained contact loading,
	 * while departments and system messages load on their own. Stored sent-message records for
	 * this user are cleared before the login event is posted.
	 */
	public void OnLogin(CmdPacket InCmdPacket)
	{
		short shRet = InCmdPacket.GetAttribUS("ret");
		if(shRet == 0)
		{
			//User LogIn OK;
			m_listMessageItem.clear();//初始化最近通话内容列表
			//更新用户位置信息
			UpdateUserLoaction();
			//获取用户分组信息
			GetFriendGroupList();
			GetDepartList();
			//获取系统消息
			GetSysMsg();
			//清除本地发送消息记录
			DBMgr.ClearSendMsg(GetLocalUserID());
			EventBus.getDefault().post(new EventBaseModel("login"));
		}
	}


	//获取系统消息
	private void GetSysMsg() {

		// Each element is a JSON string parsed into a CmdPacket and dispatched through the
		// application, so stored system messages take the same path as pushed packets. A failure
		// is dropped without notice.
		Call<Object> call= UtilHttpRequest.getIToDoResource().FetchSysMsg(GetLocalUserID());
		UtilModel.FetchList((BaseActivity)null, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					String strJson=(String) cmds.get(i);
					CmdPacket packet=new CmdPacket();
					packet.SetString(strJson);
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
	/**
	 * The first step of the contact loading. Group headers are handled before GetFriendList
	 * starts, so friends are filed into groups that already exist. On failure the friend list is
	 * skipped and loading goes on with GetGroupList.
	 */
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
		// Friend packets go through OnC2SReceivedPacket. Whether the request succeeds or fails,
		// loading moves on to GetGroupList and UpdateFriend is posted.
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchUserFriend(GetLocalUserID());
		ContactsViewModel.FetchUserFriend(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnC2SReceivedPacket(packet);
				}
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

		// Each recent-contact packet goes to OnRecentUserItem, which files the user and creates
		// the conversation entry. Success and failure both post UpdateContact and nodata and set
		// isNoData.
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
				for(int i=cmds.size()-1;i>-1;i--)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					ImsMessage imsMessage=new ImsMessage();
					PopCmdPakcetToImsMessage(packet,imsMessage);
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
		// The group manager's list is cleared before the request, so the reply replaces it instead
		// of adding to it. Both outcomes then start the user and group recent-contact fetches.
		// OnRecentGroupItem only accepts groups loaded here, so this order matters.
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
				GetFriendContactList();
				GetGroupContactList();
				EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
			}

			@Override
			public void onFailure(String errorEvent) {
				GetFriendContactList();
				GetGroupContactList();
				EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
			}
		});
	}


	//获取最近联系的联系人列表，list排序
	public void GetGroupContactList() {

		// Each recent group packet goes to OnRecentGroupItem. On success the group leave-word
		// fetch follows; on failure it is skipped, but UpdateContact and nodata are posted and
		// isNoData is set either way.
		Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroupContactList(GetLocalUserID());

		ContactsViewModel.FetchGroupContactList(null, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List cmds) {
				for(int i=0;i<cmds.size();i++)
				{
					CmdPacket packet=(CmdPacket)cmds.get(i);
					OnRecentGroupItem(packet);
				}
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
		// Each packet becomes a group message, handed with its unread count from the count
		// attribute to the group manager, which files it.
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
		// Both department lists are cleared before the request. After success or failure,
		// UpdateDepart is posted so views reload either way.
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

	/**
	 * Builds a "group" conversation entry only for groups the group manager already knows; packets
	 * for unknown groups are dropped. Any existing entry for the same group is replaced, and the
	 * new entry starts with a count of 0 and is sorted into place.
	 */
	private void OnRecentGroupItem(CmdPacket InCmdPacket) {
		ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
				.GetGroupInfo(InCmdPacket.GetAttribUL("groupid"));
		if (imsGroupInfo != null) {
			ImsMessageItem item = new ImsMessageItem();
			item.m_imsGroupMessageItem = new ImsGroupMessage();
			item.m_imsGroupMessageItem.m_ulGroupID = InCmdPacket
					.GetAttribUL("groupid");
			item.m_imsGroupMessageItem.m_szMessage = InCmdPacket
					.GetAttrib("msg");
			item.m_imsGroupMessageItem.m_ulAudioCount = InCmdPacket
					.GetAttribUL("audiocount");
			// When the message has audio, the preview text becomes a voice label followed by the
			// count; for example, 3 gives "语音：3".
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
			item.m_nMessageCount=0;
			item.m_szType="group";
			item.m_imsGroupMessageItem.m_szUID=InCmdPacket
					.GetAttrib("msgid");
			 List<ImsMessageItem> listMessageItem = m_application
					.m_IMCImpl.GetImsMessageItem();
			for (ImsMessageItem imsMessageItem : listMessageItem) {
				if (imsMessageItem.m_szType.equals("group")) {
					if (imsMessageItem.m_imsGroupMessageItem.m_ulGroupID == item.m_imsGroupMessageItem.m_ulGroupID) {
						listMessageItem.remove(imsMessageItem);
						break;
					}
				}
			}
			listMessageItem.add(item);
			ImsMessageItemComparator comparator = new ImsMessageItemComparator();
			Collections.sort(listMessageItem, comparator);
		}
	}

	/**
	 * Files the user through OnRecentUser, which keeps any group the user already had. It then
	 * parses the same packet again into a separate item. If chattime is positive, it builds a
	 * "user" entry from the packet's message fields, removes any older entry for that user, and
	 * sorts. m_ulUserId and m_ulTime come from the user item, so the entry can be matched by user
	 * and ordered by chat time.
	 */
	private void OnRecentUserItem(CmdPacket InCmdPacket){
		OnRecentUser(InCmdPacket);

		ImsUserItem imsUserItem = new ImsUserItem();
		PopCmdPacketToImsUserItem(InCmdPacket, imsUserItem);

		if(imsUserItem.m_ulChatTime > 0)
		{
			ImsMessageItem item = new ImsMessageItem();
			item.m_imsMessage = new ImsMessage();
			PopCmdPakcetToImsMessage(InCmdPacket, item.m_imsMessage);
			item.m_szType="user";
			// An audio message shows a voice label and the count instead of its text; for example,
			// 2 gives "语音:2".
			if (item.m_imsMessage.m_ulAudioCount > 0)
				item.m_imsMessage.m_szMessage="语音:"+item.m_imsMessage.m_ulAudioCount;
			for (ImsMessageItem imsMessageItem : m_listMessageItem) {
				if (imsUserItem.m_ImsUserInfo == null)
					return;
				if(imsMessageItem.m_szType.equals("user")){
					if(imsMessageItem.m_imsMessage.m_ulFromUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							||imsMessageItem.m_imsMessage.m_ulToUserID == imsUserItem.m_ImsUserInfo.m_ulUserID
							||imsMessageItem.m_imsMessage.m_ulUserId == imsUserItem.m_ImsUserInfo.m_ulUserID)
					{
						m_listMessageItem.remove(imsMessageItem);
						break;
					}

				}
			}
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

	/**
	 * Turns a list of message IDs into one FETCH_NEW_SYSMSG request per ID, read from attributes
	 * msgid0 up to msgid{count-1}. For example, count 3 sends three requests, for msgid0, msgid1
	 * and msgid2, whose replies arrive one by one in OnFetchNewSysMsg.
	 */
	private void OnFetchSysMsg(CmdPacket InCmdPacket) {
		long ulMsgCount = InCmdPacket.GetAttribUL("count");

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

	/**
	 * Each reply adds one to the cached count, copies the packet into the cached message, raises a
	 * notification and stores the message in the database.
	 */
	private void OnFetchNewSysMsg(CmdPacket InCmdPacket) {
		if(m_imsSysMsgItem == null || m_imsSysMsgItem.m_imsSysMsg == null){
			m_imsSysMsgItem = new ImsSysMsgItem();
		}
		m_imsSysMsgItem.m_nMsgCount++;
		PopCmdPacketToImsSysMsg(InCmdPacket,m_imsSysMsgItem.m_imsSysMsg);
		m_application.NotifySysMsg();
		DBMgr.InsertSysMsg(GetLocalUserID(),m_imsSysMsgItem.m_imsSysMsg);
	}

	/**
	 * 根据最近联系人回包更新好友列表 m_listUserItems，沿用已有的分组
	 * @param InCmdPacket
	 */
	private void OnRecentUser(CmdPacket InCmdPacket){
		// The packet's groupid does not win here. If the user is already listed, the old item's
		// group ID is copied over before the old item is removed. Example: user 7 listed under "3"
		// and a packet with groupid 0 leaves user 7 under "3". A new user goes into the packet's
		// group, whose list is created if missing, and that list is re-sorted.
		ImsUserItem imsUserItem = new ImsUserItem();
		PopCmdPacketToImsUserItem(InCmdPacket, imsUserItem);

		//如果取出的ImsUserItem中包含的ImsuserInfo在tempImsuserItem中存在，则从中删除，否则不删除；使得重复的好友名字或群组名字不显示
		for(Map.Entry<String, List<ImsUserItem>> item : m_listUserItems.entrySet()){
			for(ImsUserItem tempImsuserItem : item.getValue()){
				if(tempImsuserItem.m_ImsUserInfo.m_ulUserID == imsUserItem.m_ImsUserInfo.m_ulUserID)
				{
					imsUserItem.m_ulGroupID = tempImsuserItem.m_ulGroupID;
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
	}

	/**
	 * @param InCmdPacket
	 */

	private void OnUserItem(CmdPacket InCmdPacket) {
		// Handles one friend record. It refreshes RongIM's cached name and avatar, removes any
		// earlier copy of the user from every group, and files the new item under the packet's
		// groupid, creating that list if needed. Unlike OnRecentUser, this moves a user whose
		// group changed.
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

		// A positive chattime creates an entry holding only the partner ID and chat time, with no
		// message text. Any older entry for that user is replaced and the list re-sorted.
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




    /**
     * Copies every alert field in place. The match number and add time are read with GetAttribUL.
     */
    public void PopCmdPacketToImsNewsAlert(CmdPacket InCmdPacket,ImsNewsAlert imsNewsAlert)
    {
        imsNewsAlert.m_ulAlertID = InCmdPacket.GetAttribUL("alertid");
        imsNewsAlert.m_strPlace = InCmdPacket.GetAttrib("place");
        imsNewsAlert.m_strDepartment = InCmdPacket.GetAttrib("department");
        imsNewsAlert.m_strProvince = InCmdPacket.GetAttrib("province");
        imsNewsAlert.m_strCity = InCmdPacket.GetAttrib("city");
        imsNewsAlert.m_strDistrict = InCmdPacket.GetAttrib("district");
        imsNewsAlert.m_ulMatchNum = InCmdPacket.GetAttribUL("matchnum");
        imsNewsAlert.m_ulAddTime = InCmdPacket.GetAttribUL("addtime");
        imsNewsAlert.m_ulUserID = InCmdPacket.GetAttribUL("userid");
        imsNewsAlert.m_strType = InCmdPacket.GetAttrib("type");
    }


    /**
     * Upserts by the id attribute. The loop has no break, so with duplicate IDs the last match is
     * updated; with no match a new mark is appended. The list is re-sorted after every call.
     */
    public void OnFetchPolicyAlert(CmdPacket InCmdPacket) {
        ImsPolicyAlertMark imsPolicyAlert =null;
        long ulID = InCmdPacket.GetAttribUL("id");

        for (ImsPolicyAlertMark alert: m_listPolicyAlert){
            if(alert.m_ImsPolicyAlert.m_ulID == ulID){
                imsPolicyAlert = alert;
            }
        }
        if(imsPolicyAlert == null){
            imsPolicyAlert = new ImsPolicyAlertMark();
            m_listPolicyAlert.add(imsPolicyAlert);
        }
        m_application.m_IMCImpl.PopCmdPacketToImsPolicyAlert(InCmdPacket,imsPolicyAlert.m_ImsPolicyAlert);

        ImsPolicyAlertComparator comparator = new ImsPolicyAlertComparator();
        Collections.sort(m_listPolicyAlert,comparator);
    }

    /**
     * Acts only on an ok reply and removes the first mark whose policy ID equals the reply's
     * policyid. The index loop returns right after the removal, so it never reads the shifted
     * elements.
     */
    public void OnDeletePolicyAlert(CmdPacket InCmdPacket) {
        if (InCmdPacket.GetAttrib("ret").equals("ok")) {
            long ulID =  InCmdPacket.GetAttribUL("policyid");
            for(int index=0;index<m_listPolicyAlert.size();index++){
                ImsPolicyAlertMark imsPolicyAlertMark = m_listPolicyAlert.get(index);
                if(imsPolicyAlertMark.m_ImsPolicyAlert.m_ulPolicyID == ulID){
                    m_listPolicyAlert.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * Goes out on XNS_GROUP. OnC2SReceivedPacket in this class handles only XNS_IM, so replies to
     * this are not processed here.
     */
    public void AddGroup(long ulGroupHeader,String szGroupName,long ulGroupType,String szGroupProvince,
                         String szGroupCity,String szGroupTheme,String szGroupBulletion){
        CmdPacket outCmdPacket = new CmdPacket("XNS_GROUP", "ADD_GROUP", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("groupheader", ulGroupHeader);
        outCmdPacket.PutAttrib("groupname", szGroupName);
        outCmdPacket.PutAttribUL("grouptype", ulGroupType);
        outCmdPacket.PutAttrib("groupprovince", szGroupProvince);
        outCmdPacket.PutAttrib("groupcity", szGroupCity);
        outCmdPacket.PutAttrib("grouptheme", szGroupTheme);
        outCmdPacket.PutAttrib("groupbulletin", szGroupBulletion);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Addressed to the invited friend, with the group name carried in the msg attribute.
     */
    public void InviteGroupMember(long ulFriendID, long ulGroupID, String szGroupName){
        CmdPacket outCmdPacket = new CmdPacket("XNS_GROUP", "INVITE_GROUP_MEMBER", GetLocalUserID(), ulFriendID);
        outCmdPacket.PutAttribUL("groupid", ulGroupID);
        outCmdPacket.PutAttrib("msg", szGroupName);
        m_application.SendCmdPacket(outCmdPacket);
    }


    /**
     * A known group ID only updates the stored name. An unknown one adds a header and, if no
     * member list exists under that key, an empty one.
     */
    private void OnUserGroupItem(CmdPacket InCmdPacket) {
        ImsGroupItem imsGroupItem = new ImsGroupItem();
        PopCmdPacketToImsGroupItem(InCmdPacket, imsGroupItem);

        boolean bFoundGroup = false;
        for (ImsGroupItem groupItem : m_listUserGroupItems) {
            if (groupItem.m_ulGroupID == imsGroupItem.m_ulGroupID) {
                groupItem.m_szGroupName = imsGroupItem.m_szGroupName;
                bFoundGroup = true;
                break;
            }
        }

        if (!bFoundGroup) {
            m_listUserGroupItems.add(imsGroupItem);

            if (m_listUserItems.get(String.valueOf(imsGroupItem.m_ulGroupID)) == null) {
                List<ImsUserItem> listUserItem = new ArrayList<>();
                m_listUserItems.put(String.valueOf(imsGroupItem.m_ulGroupID), listUserItem);
            }
        }
    }

    /**
     * Removes the header and the whole member list under that key. Members still in the group are
     * dropped from the map, not moved elsewhere.
     */
    private void OnDeleteUserGroup(CmdPacket InCmdPacket) {
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");
        for (ImsGroupItem groupItem : m_listUserGroupItems) {
            if (groupItem.m_ulGroupID == ulGroupID) {
                m_listUserGroupItems.remove(groupItem);
                break;
            }
        }

        if (m_listUserItems != null) {
            m_listUserItems.remove(String.valueOf(ulGroupID));
        }
    }

    /**
     * Moves a user. The item is taken out of whichever list holds it, its group ID is updated, and
     * it is appended to the target list, created if missing. The target list is not re-sorted, and
     * an unknown user ID changes nothing.
     */
    private void OnUpdateFriendGroup(CmdPacket InCmdPacket){
        long ulUserID = InCmdPacket.GetAttribUL("userid");
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");

        if(m_listUserItems != null){
            ImsUserItem imsGroupUserItem = null;
            for (Map.Entry<String, List<ImsUserItem>> entry :
                    m_listUserItems.entrySet()) {
                for (ImsUserItem imsUserItem : entry.getValue()){
                    if(imsUserItem.m_ImsUserInfo.m_ulUserID == ulUserID){
                        imsGroupUserItem = imsUserItem;
                        entry.getValue().remove(imsUserItem);
                        break;
                    }
                }
            }
            if(imsGroupUserItem != null){
                imsGroupUserItem.m_ulGroupID = ulGroupID;
                List<ImsUserItem> listUserItems = m_listUserItems.get(String.valueOf(ulGroupID));
                if(listUserItems == null){
                    listUserItems = new ArrayList<>();
                    m_listUserItems.put(String.valueOf(ulGroupID),listUserItems);
                }

                listUserItems.add(imsGroupUserItem);
            }
        }
    }

    /**
     * The packet's info replaces the stored object rather than its fields. For the local ID it
     * becomes the local user; otherwise it replaces the first match in each group list. RongIM's
     * cache is refreshed in both cases.
     */
    private void OnSetUserInfo(CmdPacket InCmdPacket){
        ImsUserInfo imsUserInfo = new ImsUserInfo(InCmdPacket);
        UserInfo info=new UserInfo(""+imsUserInfo.m_ulUserID,imsUserInfo.m_szNickName,
                Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto,imsUserInfo.m_ulUserHeader,imsUserInfo.m_ulUserID)));
        RongIM.getInstance().refreshUserInfoCache(info);
        if(imsUserInfo.m_ulUserID == GetLocalUserID()){
            m_localUserInfo =imsUserInfo;
        }else {
            for (Map.Entry<String, List<ImsUserItem>> entry :
                    m_listUserItems.entrySet()) {
                for (ImsUserItem imsItem : entry.getValue()) {
                    if (imsItem.m_ImsUserInfo.m_ulUserID == imsUserInfo.m_ulUserID) {
                        imsItem.m_ImsUserInfo = imsUserInfo;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the packet's sender as the user whose status changed. For a friend, the status and
     * client tag are updated and that group's list is re-sorted. For the local user,
     * m_localUserInfo must already exist.
     */
    private void OnUpdateUserStatus(CmdPacket InCmdPacket){
        long ulUserID = InCmdPacket.GetFromUID();
        if(ulUserID == GetLocalUserID()){
            m_localUserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");
            m_localUserInfo.szClient = InCmdPacket.GetAttrib("client");
        }else {
            for (Map.Entry<String, List<ImsUserItem>> entry :
                    m_listUserItems.entrySet()) {
                for (ImsUserItem imsItem : entry.getValue()) {
                    if (imsItem.m_ImsUserInfo.m_ulUserID == ulUserID) {
                        imsItem.m_ImsUserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");
                        imsItem.m_ImsUserInfo.szClient = InCmdPacket.GetAttrib("client");
                        UserItemComparator comparator = new UserItemComparator();
                        Collections.sort(entry.getValue(),comparator);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Removes the user from every group, then removes the first "user" conversation entry that
     * matches them by sender, receiver or m_ulUserId.
     */
    private void OnDeleteFriend(CmdPacket InCmdPacket){
        long ulUserID =InCmdPacket.GetAttribUL("userid");

        for (Map.Entry<String, List<ImsUserItem>> entry :
                m_listUserItems.entrySet()) {
            for (ImsUserItem imsItem : entry.getValue()){
                if(imsItem.m_ImsUserInfo.m_ulUserID == ulUserID){
                    entry.getValue().remove(imsItem);
                    break;
                }
            }
        }

        for(ImsMessageItem item : m_listMessageItem){
            if(item.m_szType.equals("user") &&
                    (item.m_imsMessage.m_ulFromUserID ==ulUserID || item.m_imsMessage.m_ulToUserID ==ulUserID||item.m_imsMessage.m_ulUserId == ulUserID)){
                m_listMessageItem.remove(item);
                break;
            }
        }
    }

    /**
     * Turns a pushed chat message into a RongIM local message in the private conversation with the
     * sender, who serves as both target and sender ID. Images, meaning a bmpcount above 0 and a
     * non-empty resources name, are fetched and saved first. Audio comes from or is downloaded to
     * a local .amr file, and anything else is inserted as text. Parsing already writes the audio
     * file when the packet carries the audio bytes, so the audio branch then finds it.
     */
    private void OnMessage(CmdPacket InCmdPacket) {
        final ImsMessage imsMessage = new ImsMessage();
        PopCmdPakcetToImsMessage(InCmdPacket, imsMessage);
        if (imsMessage.m_ulBmpCount > 0 && imsMessage.m_szResources.length() > 0) {
           // The thumbnail URL is built from msgid and the image number. The full-size URL below
           // uses the same inputs plus two zero arguments.
           final String thumUrl = ImageLoaderUtil.GetChatImageUrl(imsMessage.m_szUID, "user", imsMessage.m_ulBmpNum);
           ImageLoader.getInstance().loadImage(thumUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {


                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    System.out.println(failReason.toString());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    //存储外接sdcard中
                    try {
                        /**小图**/
                        File imageFileThumb = new File(CMTool.PIC_DIR, imsMessage.m_szResources);
                        // The resources value comes from the packet and is used as a file name. A
                        // name that resolves outside PIC_DIR, for example through "..", makes the
                        // handler return before any file is created.
                        if (!isInsideDir(new File(CMTool.PIC_DIR, "."), imageFileThumb)) {
                            return;
                        }

                        imageFileThumb.createNewFile();
                        FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
                        // Saved as JPEG at quality 60 on the 0 to 100 scale of Bitmap.compress.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);

                        /**大图**/
                        Uri s= Uri.parse(ImageLoaderUtil.GetChatImageUrl(imsMessage.m_szUID, "user", imsMessage.m_ulBmpNum, 0, 0));

                        MessageContent messageContent = ImageMessage.obtain(Uri.fromFile(imageFileThumb), s, true);
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, imsMessage.m_ulFromUserID + "", imsMessage.m_ulFromUserID + "", messageContent, null);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (imsMessage.m_ulAudioCount > 0) {
            // Uses the same name as the file written by PopCmdPakcetToImsMessage: RECORD_DIR, then
            // sender-receiver-time. For example, sender 12, receiver 34 and time 1000 give
            // 12-34-1000.amr. If the file exists, the voice message is inserted at once with no
            // download.
            final String filePath = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, imsMessage.m_ulFromUserID, imsMessage.m_ulToUserID, imsMessage.m_ulTime);

            final File picFile = new File(filePath);
            if (!picFile.exists()) {

                Call<Object> call = UtilHttpRequest.getIContactsResource().FetchChatVoice("user", imsMessage.m_szUID);
                ContactsViewModel.FetchChatVoice(null, call, new ResultStringCallBack() {

                    @Override
                    public void onFailure(String string) {

                    }

                    @Override
                    public void onSuccess(Map<String, String> map) {
                        try {
                            String base64String = map.get("ret");
                            // The reply's ret value is Base64 audio. An empty value, or one
                            // containing "Execution Error", is skipped and nothing is inserted.
                            if (base64String != null && base64String.length() > 0 && !base64String.contains("Execution Error")) {
                                byte[] bytes = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);

                                BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(filePath));
                                outFile.write(bytes, 0, bytes.length);
                                outFile.flush();
                                outFile.close();

                                MessageContent messageContent = VoiceMessage.obtain(Uri.fromFile(picFile), (int) imsMessage.m_ulAudioCount);
                                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, imsMessage.m_ulFromUserID + "", imsMessage.m_ulFromUserID + "", messageContent, null);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                MessageContent messageContent = VoiceMessage.obtain(Uri.fromFile(picFile), (int) imsMessage.m_ulAudioCount);
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, imsMessage.m_ulFromUserID + "", imsMessage.m_ulFromUserID + "", messageContent, null);
            }

        } else {
            MessageContent messageContent = TextMessage.obtain(imsMessage.m_szMessage);
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, imsMessage.m_ulFromUserID + "", imsMessage.m_ulFromUserID + "", messageContent, null);
        }
    }


    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first, and a separator is
     * appended to the base. Example: with base /sd/pic, /sd/pic/a.jpg passes, /sd/pic/../a.jpg
     * resolves to /sd/a.jpg and fails, and /sd/pictures/a.jpg fails because of the separator.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The theme goes to the local user when the sender is the local ID, otherwise to the matching
     * friend. An unknown sender is ignored.
     */
    private void OnSetTheme(CmdPacket InCmdPacket)
    {
        if(InCmdPacket.GetFromUID() == GetLocalUserID())
        {
            m_localUserInfo.m_szTheme = InCmdPacket.GetAttrib("theme");
        }else {
            ImsUserInfo imsUserInfo = GetUserInfo(InCmdPacket.GetFromUID());
            if(imsUserInfo != null) {
                imsUserInfo.m_szTheme = InCmdPacket.GetAttrib("theme");
            }
        }
    }

    /**
     * A notice that bulletins exist is answered by requesting them with all set to 1.
     * m_localUserInfo must exist, since it supplies the IDs.
     */
    private void OnHasBulletin(CmdPacket InCmdPacket) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_BULLETIN", m_localUserInfo.m_ulUserID, m_localUserInfo.m_ulUserID);
        outCmdPacket.PutAttribUL("all", 1L);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Vibrates, parses the bulletin and puts it at the front of the notification list, then
     * updates the "sys" conversation entry to point at it.
     */
    private void OnFetchBulletin(CmdPacket InCmdPacket) {
        m_application.VibrateNotice();
        ImsSysNotify noitify = new ImsSysNotify();
        PopCmdPacketToImsSysNotify(InCmdPacket, noitify);
        m_listSysNotify.add(0,noitify);

        ImsMessageItem imsSysItem=null;
        // Only one "sys" entry is kept. An existing one is taken out and put back at the front, so
        // its count keeps growing across bulletins.
        for(ImsMessageItem imsMessageItem : m_listMessageItem){
            if(imsMessageItem.m_szType.equals("sys")){
                imsSysItem = imsMessageItem;
                m_listMessageItem.remove(imsMessageItem);
                break;
            }
        }
        if(imsSysItem == null){
            imsSysItem = new ImsMessageItem();
        }
        imsSysItem.m_imsSysNotify =noitify;
        imsSysItem.m_nMessageCount ++;
        imsSysItem.m_szType ="sys";
        m_listMessageItem.add(0,imsSysItem);

        // Each handled bulletin requests bulletins again, so bulletins arrive one reply at a time.
        FetchBulletin();
    }

    /**
     * Stores an offline message: it is added to the conversation list, which increments the unread
     * count for incoming messages, and then written to the database.
     */
    private void OnFetchLeaveWord(CmdPacket InCmdPacket) {

        ImsMessage imsMessage = new ImsMessage();
        PopCmdPakcetToImsMessage(InCmdPacket, imsMessage);
        AddImsMessageItem(imsMessage);

        DBMgr.InsertImsMsg(GetLocalUserID(), imsMessage);

        // The chat notification fires only for the first leave-word this instance handles, since
        // only the constructor clears the flag. A sender missing from the friend map gets no
        // notification but still sets the flag.
        if (!m_bIsLeaveWordNotified) {
            ImsUserInfo imsUserInfo = GetUserInfo(imsMessage.m_ulFromUserID);
            if (imsUserInfo != null) {
                m_application.NotifyChat(imsUserInfo.m_szNickName,
                CMTool.EmotionToChianReplace(imsMessage.m_szMessage), "user", imsUserInfo.m_ulUserID);
            }
            m_bIsLeaveWordNotified = true;
        }

        // Another FETCH_LEAVEWORD is sent after every message, which pulls the next one.
        FetchLeaveWord();
    }

    /**
     * Removes only the first "user" entry matching the friend by sender, receiver or m_ulUserId;
     * the friend stays in the friend map.
     */
    private void OnDeleteRecentFriend(CmdPacket InCmdPacket){
        long ulFriendID = InCmdPacket.GetAttribUL("friendid");
        for(ImsMessageItem item : m_listMessageItem){
            if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID == ulFriendID || item.m_imsMessage.m_ulToUserID == ulFriendID || item.m_imsMessage.m_ulUserId == ulFriendID) ){
                m_listMessageItem.remove(item);
                break;
            }
        }
    }

    /**
     * Upserts by alert ID. The wrapper stays in the list and only its alert object is replaced
     * with one built from the packet. The loop has no break, so with duplicate IDs the last match
     * is used.
     */
    private void OnNewsAlert(CmdPacket InCmdPacket){
        ImsNewsAlertMark imsNewsSubAlertMark =null;
        long ulAlertID = InCmdPacket.GetAttribUL("alertid");
        for(ImsNewsAlertMark item : m_listNewsAlert){
            if(item.m_imsNewsAlert.m_ulAlertID == ulAlertID){
               imsNewsSubAlertMark = item;
            }
        }

        if(imsNewsSubAlertMark == null){
            imsNewsSubAlertMark = new ImsNewsAlertMark();
            m_listNewsAlert.add(imsNewsSubAlertMark);
        }

        imsNewsSubAlertMark.m_imsNewsAlert = new ImsNewsAlert(InCmdPacket);

        ImsNewsSubscribeComparator comparator= new ImsNewsSubscribeComparator();
        Collections.sort(m_listNewsAlert, comparator);
    }

    /**
     * Ignores a ticket whose ticket_ticketid is already listed. Otherwise it adds the ticket and
     * re-sorts, so a second JOIN_MEETING for the same ticket does not update the stored one.
     */
    private void OnMeetingTickets(CmdPacket InCmdPacket){
        ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
        PopCmdPacketToImsMeetingTicket(InCmdPacket,imsMeetingTicket);

        long ulTicketID = InCmdPacket.GetAttribUL("ticket_ticketid");

        for(ImsMeetingTicket item : m_listMeetingTickets){
            if(item.m_ulTicketID == ulTicketID)
                return;
        }

        m_listMeetingTickets.add(imsMeetingTicket);
        PopCmdPacketToImsMeetingTicket(InCmdPacket,imsMeetingTicket);

        ImsMeetingTicketComparator comparator= new ImsMeetingTicketComparator();
        Collections.sort(m_listMeetingTickets, comparator);
    }

    /**
     * Removes the matching alert only when ret equals "err_no". Any other value leaves the list
     * unchanged.
     */
    private void OnDeleteNewsAlert(CmdPacket InCmdPacket){
        if (InCmdPacket.GetAttrib("ret").equals("err_no")) {
            long ulAlertID = InCmdPacket.GetAttribUL("alertid");

            for(ImsNewsAlertMark item : m_listNewsAlert){
                if(item.m_imsNewsAlert.m_ulAlertID == ulAlertID) {
                    m_listNewsAlert.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Asks for the next stored offline message; OnFetchLeaveWord sends this again after each one.
     */
    public void FetchLeaveWord() {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_LEAVEWORD", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * A null search key becomes the empty string. The friend ID selects whose history is read.
     */
    public void FetchHistoryWord(long ulUserID, String szKey, int nStartRow, int nRowCount) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_HISTORYWORD", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("friendid", ulUserID);
        OutCmdPacket.PutAttrib("key", (szKey == null ? "" : szKey));
        OutCmdPacket.PutAttribUL("startrow", nStartRow);
        OutCmdPacket.PutAttribUL("rowcount", nRowCount);
        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * The same request that OnHasBulletin builds, except the IDs come from GetLocalUserID, which
     * gives 0 before login.
     */
    public void FetchBulletin() {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_BULLETIN", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("all", 1L);
        m_application.SendCmdPacket(OutCmdPacket);
    }

	
	//+ 刷新用户当前地址
	public void UpdateUserLoaction() {
		// The packet is built every time but sent only when a province is known. City and
		// coordinates are sent as stored, even if unset.
		CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "UPDATE_USER_LOCATION", GetLocalUserID(), GetLocalUserID());
		if (m_application.m_szLocationProvince != null) {
			OutCmdPacket.PutAttrib("province", m_application.m_szLocationProvince);
			OutCmdPacket.PutAttrib("city", m_application.m_szLocationCity);
			OutCmdPacket.PutAttribDB("latitude", m_application.m_ulatitude);
			OutCmdPacket.PutAttribDB("longitude", m_application.m_ulongitude);
			m_application.SendCmdPacket(OutCmdPacket);	
		}		
	}
	
	//用户信息转换：提取用户信息数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsUserItem(CmdPacket InCmdPacket, ImsUserItem imsUserItem) {
		// Builds the user info from the whole packet with the ImsUserInfo constructor, then reads
		// the item's own fields. A positive chattime is what makes the contact handlers create a
		// conversation entry.
		imsUserItem.m_ImsUserInfo = new ImsUserInfo(InCmdPacket); 
		imsUserItem.m_ulGroupID   = InCmdPacket.GetAttribUL("groupid");
		imsUserItem.m_ulInvitatorID = InCmdPacket.GetAttribUL("invitatorid");
		imsUserItem.m_ucAcceptFlag = InCmdPacket.GetAttribUC("acceptflag");
		imsUserItem.m_ulChatTime = InCmdPacket.GetAttribUL("chattime");
	}

	//政策转换
	public void PopCmdPacketToImsNews(CmdPacket InCmdPacket, ImsNews imsNews) {
		// Plain field copy. For policy items, the detail comes from policydetail and the picture
		// from policypic, next to the ordinary content and pic.
		imsNews.m_ulNewsID      	= InCmdPacket.GetAttribUL("newsid");
		imsNews.m_ulWebNewsID  	= InCmdPacket.GetAttribUL("web_newsid");
		imsNews.m_szTitle        	= InCmdPacket.GetAttrib("title");
		imsNews.m_ulDate         	= InCmdPacket.GetAttribUL("date");
		imsNews.m_ulViewCount    	= InCmdPacket.GetAttribUL("viewcount");
		imsNews.m_szContent      	= InCmdPacket.GetAttrib("content");
		imsNews.m_szPlace        	= InCmdPacket.GetAttrib("place");
		imsNews.m_szDepartment   	= InCmdPacket.GetAttrib("department");
		imsNews.m_szProvince     	= InCmdPacket.GetAttrib("province");
		imsNews.m_szCity         	= InCmdPacket.GetAttrib("city");
		imsNews.m_szDistrict     	= InCmdPacket.GetAttrib("district");
		imsNews.m_szIndustry     	= InCmdPacket.GetAttrib("industry");
		imsNews.m_szField        	= InCmdPacket.GetAttrib("field");
		imsNews.m_szScale        	= InCmdPacket.GetAttrib("scale");
		imsNews.m_szPic        	  	= InCmdPacket.GetAttrib("pic");
		imsNews.m_szType         	= InCmdPacket.GetAttrib("type");	
		imsNews.m_ulCommentCount 	= InCmdPacket.GetAttribUL("commentcount");	
		imsNews.m_szDetail				 = InCmdPacket.GetAttrib("policydetail");
		imsNews.m_szPolicypic		 = InCmdPacket.GetAttrib("policypic");
	}
	
	//红包转换
	public void PopCmdPacketToRedEnvelopeGetMoney(CmdPacket InCmdPacket, RedEnvelopeGetMoney redEnvelopeGetMoney) {
		// Copies a withdrawal record. The amount stays a string (getmoney), while dates and state
		// are read with GetAttribUL.
		redEnvelopeGetMoney.m_ulGetMoneyID  	    			= InCmdPacket.GetAttribUL("getmoneyid");
		redEnvelopeGetMoney.m_ulUserID         	   = InCmdPacket.GetAttribUL("userid");
		redEnvelopeGetMoney.m_szGetMoney          	    = InCmdPacket.GetAttrib("getmoney");
		redEnvelopeGetMoney.m_ulTransferDate    			    	= InCmdPacket.GetAttribUL("transferdate");
		redEnvelopeGetMoney.m_ulState        			      	= InCmdPacket.GetAttribUL("state");
		redEnvelopeGetMoney.m_ulEnchashmentDate     		= InCmdPacket.GetAttribUL("enchashmentdate");
		redEnvelopeGetMoney.m_szBankAccountHolder = InCmdPacket.GetAttrib("bankaccountholder");
		redEnvelopeGetMoney.m_szBankNumber   		    = InCmdPacket.GetAttrib("banknumber");
		redEnvelopeGetMoney.m_szBankName   	       = InCmdPacket.GetAttrib("bankname");
		redEnvelopeGetMoney.m_szMobile   	      		  = InCmdPacket.GetAttrib("mobile");
	}
	
	//政策转换
	public void PopCmdPacketToImsNewsInterpretation(CmdPacket InCmdPacket, ImsNews imsNews) {
		imsNews.m_ulNewsID      	= InCmdPacket.GetAttribUL("newsid");
		imsNews.m_ulWebNewsID  	= InCmdPacket.GetAttribUL("web_newsid");
		// Prefers policytitle when it is non-null and non-empty, otherwise uses title. For
		// example, policytitle "" and title "X" give "X". The content comes from policydetail
		// instead of content.
		imsNews.m_szTitle        	= ((InCmdPacket.GetAttrib("policytitle") != null && InCmdPacket.GetAttrib("policytitle").length() != 0)) ? InCmdPacket.GetAttrib("policytitle") : InCmdPacket.GetAttrib("title");;
		imsNews.m_ulDate         	= InCmdPacket.GetAttribUL("date");
		imsNews.m_ulViewCount    	= InCmdPacket.GetAttribUL("viewcount");
		imsNews.m_szContent      	= InCmdPacket.GetAttrib("policydetail");
		imsNews.m_szPlace        	= InCmdPacket.GetAttrib("place");
		imsNews.m_szDepartment   	= InCmdPacket.GetAttrib("department");
		imsNews.m_szProvince     	= InCmdPacket.GetAttrib("province");
		imsNews.m_szCity         	= InCmdPacket.GetAttrib("city");
		imsNews.m_szDistrict     	= InCmdPacket.GetAttrib("district");
		imsNews.m_szIndustry     	= InCmdPacket.GetAttrib("industry");
		imsNews.m_szField        	= InCmdPacket.GetAttrib("field");
		imsNews.m_szScale        	= InCmdPacket.GetAttrib("scale");
		imsNews.m_szPic        	  	= InCmdPacket.GetAttrib("pic");
		imsNews.m_szType         	= InCmdPacket.GetAttrib("type");
		imsNews.m_ulCommentCount 	= InCmdPacket.GetAttribUL("commentcount");
		imsNews.m_szPolicypic		 = InCmdPacket.GetAttrib("policypic");
	}
	
	/**
	 * Field copy for one meeting. The ticket handlers also call it to fill a ticket's embedded
	 * meeting from the same packet.
	 */
	public void PopCmdPacketToImsMeeting(CmdPacket InCmdPacket, ImsMeeting imsMeeting) {
		imsMeeting.m_ulMeetingID  = InCmdPacket.GetAttribUL("meetingid");
		imsMeeting.m_szName       = InCmdPacket.GetAttrib("name");
		imsMeeting.m_szProvince   = InCmdPacket.GetAttrib("province");
		imsMeeting.m_szCity       = InCmdPacket.GetAttrib("city");
		imsMeeting.m_szRegion     = InCmdPacket.GetAttrib("region");
		imsMeeting.m_szAddress    = InCmdPacket.GetAttrib("address");
		imsMeeting.m_ulStartTime  = InCmdPacket.GetAttribUL("starttime");
		imsMeeting.m_ulEndTime    = InCmdPacket.GetAttribUL("endtime");
		imsMeeting.m_szSponsor    = InCmdPacket.GetAttrib("sponsor");
		imsMeeting.m_szOrganizer  = InCmdPacket.GetAttrib("organizer");
		imsMeeting.m_szBanner     = InCmdPacket.GetAttrib("banner");
		imsMeeting.m_ulQuota      = InCmdPacket.GetAttribUL("quota");
		imsMeeting.m_szBrief      = InCmdPacket.GetAttrib("brief");
		imsMeeting.m_szTicketType = InCmdPacket.GetAttrib("ticket_type");
		imsMeeting.m_szTicketPrice = InCmdPacket.GetAttrib("ticket_price");
		imsMeeting.m_szTicketPay = InCmdPacket.GetAttrib("ticket_pay");
		imsMeeting.m_ulTicketSellTime = InCmdPacket.GetAttribUL("ticket_selltime");
		imsMeeting.m_ulTicketOverTime = InCmdPacket.GetAttribUL("ticket_overtime");
		imsMeeting.m_ulAddTime    = InCmdPacket.GetAttribUL("addtime");
		imsMeeting.m_ulCreatorID  = InCmdPacket.GetAttribUL("creatorid");
		imsMeeting.m_ulStatus     = InCmdPacket.GetAttribUL("status");
		imsMeeting.m_szTicketSetting = InCmdPacket.GetAttrib("ticket_setting");
		imsMeeting.m_ulPeople     = InCmdPacket.GetAttribUL("people");
		imsMeeting.m_ulGroupID    = InCmdPacket.GetAttribUL("groupid");
		imsMeeting.m_szGroupList  = InCmdPacket.GetAttrib("grouplist");
		imsMeeting.m_ulIsShowJoinBtn = InCmdPacket.GetAttribUL("isShowJoinBtn");
	}
	
	public void PopCmdPacketToImsMeetingPlace(CmdPacket inCmdPacket, ImsMeetingPlace imsMeetingPlace) {
		imsMeetingPlace.m_ulPlaceID = inCmdPacket.GetAttribUL("placeid");
		imsMeetingPlace.m_ulMeetingID = inCmdPacket.GetAttribUL("meetingid");
		imsMeetingPlace.m_szMeetingPlace = inCmdPacket.GetAttrib("meetingplace");
		imsMeetingPlace.m_ulAddTime = inCmdPacket.GetAttribUL("addtime");
	}

	/**
	 * Fills the nested meeting first from the same packet, so meeting and ticket attributes must
	 * share one packet, and m_imsMeeting must already exist. activityCount is stored on the
	 * meeting, not the ticket.
	 */
	public void PopCmdPacketToImsMeetingTicket(CmdPacket inCmdPacket, ImsMeetingTicket imsMeetingTicket) {
		PopCmdPacketToImsMeeting(inCmdPacket, imsMeetingTicket.m_imsMeeting);
		imsMeetingTicket.m_ulTicketID = inCmdPacket.GetAttribUL("ticket_ticketid");
		imsMeetingTicket.m_ulUserID = inCmdPacket.GetAttribUL("ticket_userid");
		imsMeetingTicket.m_szTicketName = inCmdPacket.GetAttrib("ticket_name");
		imsMeetingTicket.m_szEmail = inCmdPacket.GetAttrib("ticket_email");
		imsMeetingTicket.m_szMobile = inCmdPacket.GetAttrib("ticket_mobile");
		imsMeetingTicket.m_szOther = inCmdPacket.GetAttrib("ticket_other");
		imsMeetingTicket.m_szCode = inCmdPacket.GetAttrib("ticket_code");
		imsMeetingTicket.m_ulTicketStatus = inCmdPacket.GetAttribUL("ticket_status");
		imsMeetingTicket.m_ulSignin = inCmdPacket.GetAttribUL("ticket_signin");
		imsMeetingTicket.m_ulTicketMeetingID = inCmdPacket.GetAttribUL("ticket_meetingid");
		imsMeetingTicket.m_ulTicketAddTime = inCmdPacket.GetAttribUL("ticket_addtime");
		imsMeetingTicket.m_ulSigninTime = inCmdPacket.GetAttribUL("ticket_signintime");
		imsMeetingTicket.m_ulTicketVerifyTime = inCmdPacket.GetAttribUL("ticket_verifytime");
		imsMeetingTicket.m_ulMajorTicketID = inCmdPacket.GetAttribUL("ticket_majorticketid");
		imsMeetingTicket.m_imsMeeting.m_ulActivityCount = inCmdPacket.GetAttribUL("activityCount");
	}
	
	//系统消息转换：提取系统消息数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsSysMsg(CmdPacket InCmdPacket, ImsSysMsg imsSysMsg) {
		// Every parsed system message starts as unread.
		imsSysMsg.m_ulMsgID    = InCmdPacket.GetAttribUL("msgid");
		imsSysMsg.m_szMsgTitle = InCmdPacket.GetAttrib("title");
		imsSysMsg.m_szMsgIntro = InCmdPacket.GetAttrib("intro");
		imsSysMsg.m_szMsgURL   = InCmdPacket.GetAttrib("url");
		imsSysMsg.m_szMsgType  = InCmdPacket.GetAttrib("type");
		imsSysMsg.m_ulMsgTime  = InCmdPacket.GetAttribUL("time");
		imsSysMsg.m_szSendUser = InCmdPacket.GetAttrib("senduser");
		imsSysMsg.m_ulSendUserID = InCmdPacket.GetAttribUL("senduserid");
		imsSysMsg.m_bMsgIsRead = false;
	}
	
	//群组转换：提取用户群组数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsGroupItem(CmdPacket InCmdPacket, ImsGroupItem imsGroupItem) {
		imsGroupItem.m_ulGroupID   = InCmdPacket.GetAttribUL("groupid");
		imsGroupItem.m_szGroupName = InCmdPacket.GetAttrib("groupname");
	}
	
	//群组成员数据转换：提取群组成员数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsGroupMemberItem(CmdPacket InCmdPacket, ImsGroupMemberItem memberItem) {
		// The member's user info is built from the same packet as the group ID and member type.
		memberItem.m_ulGroupID           = InCmdPacket.GetAttribUL("groupid");
		memberItem.m_szMemberType        = InCmdPacket.GetAttrib("membertype");		
		memberItem.m_imsUserInfo         = new ImsUserInfo(InCmdPacket);		
	}
	
	//聊天消息转换
	public void PopCmdPakcetToImsMessage(CmdPacket InCmdPacket, ImsMessage imsMessage) {
		// Sender and receiver come from the packet header, not from attributes.
		imsMessage.m_ulToUserID   = InCmdPacket.GetToUID();
		imsMessage.m_ulFromUserID = InCmdPacket.GetFromUID();

		// Uses the packet's time attribute, or the current time in whole seconds when that is 0.
		// For example, 12345678 milliseconds give 12345.
		imsMessage.m_ulTime = Calendar.getInstance().getTimeInMillis() / 1000;
		imsMessage.m_ulTime = (InCmdPacket.GetAttribUL("time") == 0) ? imsMessage.m_ulTime : InCmdPacket.GetAttribUL("time");

		imsMessage.m_szMessage     = InCmdPacket.GetAttrib("msg");
		imsMessage.m_ulFontSize    = InCmdPacket.GetAttribUL("fontsize");
		imsMessage.m_ulFontColor   = InCmdPacket.GetAttribUL("fontcolor");
		imsMessage.m_ulFontFlag    = InCmdPacket.GetAttribUL("fontflag");
		imsMessage.m_szFontFace    = InCmdPacket.GetAttrib("fontface");
		imsMessage.m_ulAudioCount  = InCmdPacket.GetAttribUL("audiocount");
		imsMessage.m_ulBmpCount    = InCmdPacket.GetAttribUL("bmpcount");
		imsMessage.m_ulRedenvelopeID    = InCmdPacket.GetAttribUL("redenvelopeid");
		imsMessage.m_ulRedenvelopeMoney = InCmdPacket.GetAttribUL("money");
		imsMessage.m_szRemark           = InCmdPacket.GetAttrib("remark");
		imsMessage.m_szRemark          = (imsMessage.m_szRemark == null || imsMessage.m_szRemark.length() == 0) ? "恭喜发财，大吉大利！" : imsMessage.m_szRemark;
		// Width and height are kept as comma-terminated lists with one value per image; a single
		// image of width 120 gives "120,".
		imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("width") + ",";
		imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("height") + ",";

		// 未给出图片数时，按消息文字中的图片标记计数
		if (imsMessage.m_szMessage != null && imsMessage.m_ulBmpCount == 0) {
			// A split with limit -1 keeps trailing empty parts, so the marker count is parts minus
			// one. A text with two markers, even one ending in a marker, splits into three parts
			// and gives 2.
			imsMessage.m_ulBmpCount = imsMessage.m_szMessage.split("/:<bo>", -1).length - 1;
			if (imsMessage.m_ulBmpCount == 1) {
				// A lone "," means the width attribute was empty. In that case the first image's
				// bmpdata0 size is used.
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("bmpdata0.width") + ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height") + ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {
				// For several images, both lists are rebuilt from bmpdata0 through bmpdata{n-1}.
				// For example, images of 100x50 and 80x40 give "100,80," and "50,40,".
				imsMessage.m_szImageWidth  = "";
				imsMessage.m_szImageHeight = "";
				for (int i = 0; i < imsMessage.m_ulBmpCount; i++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + i + ".width") + ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + i + ".height") + ",";
				}
			}

		} else if (imsMessage.m_ulBmpCount > 0) {
			if (imsMessage.m_ulBmpCount == 1) {
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("bmpdata0.width") + ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height") + ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {
				imsMessage.m_szImageWidth  = "";
				imsMessage.m_szImageHeight = "";
				for (int i = 0; i < imsMessage.m_ulBmpCount; i++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + i + ".width") + ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + i + ".height") + ",";
				}
			}
		}

		// 当仅有标号无宽高参数时
		if (StringUtils.isEmpty(imsMessage.m_szImageWidth.replaceAll(",", ""))) {
			// Example: two images with no sizes give ",", which is empty once the commas are
			// removed, so both strings are cleared. SendMessage then leaves width and height out.
			imsMessage.m_szImageWidth  = "";
			imsMessage.m_szImageHeight = "";
		}
		imsMessage.m_data = InCmdPacket.GetAttribDT();
		imsMessage.m_szUID = InCmdPacket.GetAttrib("msgid");

		imsMessage.m_szResources = InCmdPacket.GetAttrib("resources");

		// Audio bytes carried in the packet's data buffer are written to RECORD_DIR under
		// sender-receiver-time.amr, the name OnMessage looks for. The buffer is rewound and its
		// limit set to its capacity, so every byte is copied whatever its earlier position. Errors
		// are printed and parsing still completes.
		if (imsMessage.m_ulAudioCount > 0 && imsMessage.m_data != null) {
			BufferedOutputStream outputStream = null;
			try {
				imsMessage.m_data.position(0);
				imsMessage.m_data.limit(imsMessage.m_data.capacity());
				outputStream = new BufferedOutputStream(new FileOutputStream(String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, imsMessage.m_ulFromUserID, imsMessage.m_ulToUserID, imsMessage.m_ulTime)));
				byte[] audiodata = new byte[imsMessage.m_data.capacity()];
				imsMessage.m_data.get(audiodata);
				outputStream.write(audiodata, 0, audiodata.length);
				outputStream.flush();
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The status comes from the result attribute, and the user's header and photo numbers are
	 * copied for display.
	 */
	public void PopCmdPacketToImsSysNotify(CmdPacket InCmdPacket, ImsSysNotify imsSysNotify) {
		imsSysNotify.m_usType         = InCmdPacket.GetAttribUS("type") ;
		imsSysNotify.m_ulUID          = InCmdPacket.GetAttribUL("uid");
		imsSysNotify.m_ulFromUID      = InCmdPacket.GetAttribUL("fromuid");
		imsSysNotify.m_szFromNickName = InCmdPacket.GetAttrib("fromusername");
		imsSysNotify.m_ulToUID        = InCmdPacket.GetAttribUL("touid");
		imsSysNotify.m_ulTime         = InCmdPacket.GetAttribUL("time");
		imsSysNotify.m_szMsg          = InCmdPacket.GetAttrib("msg");
		imsSysNotify.m_ulGroupID      = InCmdPacket.GetAttribUL("groupid");
		imsSysNotify.m_ulStatus       = InCmdPacket.GetAttribUL("result");
		imsSysNotify.m_ulUserHeader   = InCmdPacket.GetAttribUL("userheader");
		imsSysNotify.m_ulHeaderPhoto   = InCmdPacket.GetAttribUL("headerphoto");
		// Add, accept and reject friend bulletins get a sentence built from the sender's nickname;
		// any other type gets a generic friend-notice text.
		if (imsSysNotify.m_usType == Cmd.BULLETIN_ADD_FRIEND)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "请求加您为好友";
		else if (imsSysNotify.m_usType == Cmd.BULLETIN_ACCEPT_FRIEND)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "接受了您的好友请求";
		else if (imsSysNotify.m_usType == Cmd.BULLETIN_REJECT_FRIEND)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "拒绝了您的好友请求";
		else
			imsSysNotify.m_szNotifyText = "好友通知";
		
	}

	/**
	 * Copies sender, receiver, text, font fields, audio and image counts and the data buffer into
	 * an outgoing packet.
	 */
	public void PushImsMessageToCmdPakcet(ImsMessage imsMessage, CmdPacket OutCmdPacket) {
		OutCmdPacket.SetToUID(imsMessage.m_ulToUserID);
		OutCmdPacket.SetFromUID(imsMessage.m_ulFromUserID);
		OutCmdPacket.PutAttrib("msg", imsMessage.m_szMessage);
		OutCmdPacket.PutAttribUL("fontsize", imsMessage.m_ulFontSize);
		OutCmdPacket.PutAttribUL("fontcolor", imsMessage.m_ulFontColor);
		OutCmdPacket.PutAttribUL("fontflag", imsMessage.m_ulFontFlag);
		OutCmdPacket.PutAttrib("fontface", imsMessage.m_szFontFace);
		OutCmdPacket.PutAttribUL("audiocount", imsMessage.m_ulAudioCount);
		OutCmdPacket.PutAttribUL("bmpcount", imsMessage.m_ulBmpCount);
		OutCmdPacket.PutAttribDT(imsMessage.m_data);
		// httpdata and resources are added only as a pair. If either one is null, neither is sent.
		if ((imsMessage.m_szHttpData != null) && (imsMessage.m_szResources != null)) {
			OutCmdPacket.PutAttrib("httpdata", imsMessage.m_szHttpData);
			OutCmdPacket.PutAttrib("resources", imsMessage.m_szResources);
		}
	}
	


    //推荐的新闻列表和政策列表

    public void PopCmdPacketToImsServicerInfo(CmdPacket InCmdPacket,
                                              ImsServicerInfo imsServInfo) {
        // Plain field copy of a service-provider profile; the owner's user ID is read last from
        // userid.
        imsServInfo.m_ulServID = InCmdPacket.GetAttribUL("servicerid");
        imsServInfo.m_szServName = InCmdPacket.GetAttrib("servname");
        imsServInfo.m_szServType = InCmdPacket.GetAttrib("servtype");
        imsServInfo.m_szServScope = InCmdPacket.GetAttrib("servscope");
        imsServInfo.m_szServProduct = InCmdPacket.GetAttrib("servproduct");
        imsServInfo.m_szServBrief = InCmdPacket.GetAttrib("servbrief");
        imsServInfo.m_szServCertify = InCmdPacket.GetAttrib("servcertify");
        imsServInfo.m_szProvince = InCmdPacket.GetAttrib("province");
        imsServInfo.m_szCity = InCmdPacket.GetAttrib("city");
        imsServInfo.m_szRegion = InCmdPacket.GetAttrib("region");
        imsServInfo.m_szRegAddress = InCmdPacket.GetAttrib("regaddress");
        imsServInfo.m_szZipCode = InCmdPacket.GetAttrib("zipcode");
        imsServInfo.m_ulRegTime = InCmdPacket.GetAttribUL("regtime");
        imsServInfo.m_szRegCapital = InCmdPacket.GetAttrib("regcapital");
        imsServInfo.m_szContactName = InCmdPacket.GetAttrib("contactname");
        imsServInfo.m_szTelephone = InCmdPacket.GetAttrib("telephone");
        imsServInfo.m_szMobile = InCmdPacket.GetAttrib("mobile");
        imsServInfo.m_szEmail = InCmdPacket.GetAttrib("email");
        imsServInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");

    }

    /**
     * Reads only the title and policy ID; PopCmdPacketToImsPolicyNotify reuses it for the embedded
     * policy.
     */
    public void PopCmdPacketToImsPolicy(CmdPacket InCmdPacket, ImsPolicy imsPolicy) {
        imsPolicy.m_szTitle = InCmdPacket.GetAttrib("title");
        imsPolicy.m_ulPolicyID = InCmdPacket.GetAttribUL("policyid");
    }

    public void PopCmdPacketToImsPolicyType(CmdPacket InCmdPacket, ImsPolicyType imsPolicyType) {
        imsPolicyType.m_ulTypeID = InCmdPacket.GetAttribUL("typeid");
        imsPolicyType.m_szTypeName = InCmdPacket.GetAttrib("typename");
        imsPolicyType.m_szCentralID = InCmdPacket.GetAttrib("centralid");
        imsPolicyType.m_szLocalID = InCmdPacket.GetAttrib("localid");
    }

    /**
     * The alert's own id and the policy it follows are separate attributes: id is what
     * OnFetchPolicyAlert matches, and policyid is what OnDeletePolicyAlert matches.
     */
    public void PopCmdPacketToImsPolicyAlert(CmdPacket InCmdPacket, ImsPolicyAlert imsPolicyAlert) {
        imsPolicyAlert.m_ulID = InCmdPacket.GetAttribUL("id");
        imsPolicyAlert.m_ulUserID = InCmdPacket.GetAttribUL("userid");
        imsPolicyAlert.m_ulPolicyID = InCmdPacket.GetAttribUL("policyid");
        imsPolicyAlert.m_ulAddTime = InCmdPacket.GetAttribUL("addtime");
        imsPolicyAlert.m_szTitle = InCmdPacket.GetAttrib("title");
        imsPolicyAlert.m_ulMatchNum = InCmdPacket.GetAttribUL("matchnum");

    }

    /**
     * The article's own newsid and the WeChat message ID are separate values. parentid is copied
     * as given.
     */
    public void PopCmdPacketToImsWechatNews(CmdPacket InCmdPacket, ImsWechatNews imsWechatNews) {
        imsWechatNews.m_ulNewsID = InCmdPacket.GetAttribUL("newsid");
        imsWechatNews.m_ulWeChatMsgID = InCmdPacket.GetAttribUL("wechat_msgid");
        imsWechatNews.m_strWeChatURL = InCmdPacket.GetAttrib("wechat_url");
        imsWechatNews.m_strTitle = InCmdPacket.GetAttrib("title");
        imsWechatNews.m_strContent = InCmdPacket.GetAttrib("content");
        imsWechatNews.m_strPic = InCmdPacket.GetAttrib("pic");
        imsWechatNews.m_ulViewCount = InCmdPacket.GetAttribUL("viewcount");
        imsWechatNews.m_ulDate = InCmdPacket.GetAttribUL("date");
        imsWechatNews.m_ulParentID = InCmdPacket.GetAttribUL("parentid");
    }

    /**
     * Plain company profile copy. hightech is read with GetAttribUC; the other numbers use
     * GetAttribUL.
     */
    public void PopCmdPacketToImsCorpInfo(CmdPacket InCmdPacket, ImsCorpInfo imsCorpInfo) {
        imsCorpInfo.m_ulCorpID = InCmdPacket.GetAttribUL("corpid");
        imsCorpInfo.m_strCorpName = InCmdPacket.GetAttrib("corpname");
        imsCorpInfo.m_strIndustry = InCmdPacket.GetAttrib("industry");
        imsCorpInfo.m_strTechField = InCmdPacket.GetAttrib("techfield");
        imsCorpInfo.m_strContactName = InCmdPacket.GetAttrib("contactname");
        imsCorpInfo.m_strTelephone = InCmdPacket.GetAttrib("telephone");
        imsCorpInfo.m_strMobile = InCmdPacket.GetAttrib("mobile");
        imsCorpInfo.m_strEmail = InCmdPacket.GetAttrib("email");
        imsCorpInfo.m_strProvince = InCmdPacket.GetAttrib("province");
        imsCorpInfo.m_strCity = InCmdPacket.GetAttrib("city");
        imsCorpInfo.m_strRegion = InCmdPacket.GetAttrib("region");
        imsCorpInfo.m_strRegAddress = InCmdPacket.GetAttrib("regaddress");
        imsCorpInfo.m_strZipCode = InCmdPacket.GetAttrib("zipcode");
        imsCorpInfo.m_ulRegTime = InCmdPacket.GetAttribUL("regtime");
        imsCorpInfo.m_strRegCapital = InCmdPacket.GetAttrib("regcapital");
        imsCorpInfo.m_strScope = InCmdPacket.GetAttrib("scope");
        imsCorpInfo.m_strProduct = InCmdPacket.GetAttrib("product");
        imsCorpInfo.m_strIntro = InCmdPacket.GetAttrib("intro");
        imsCorpInfo.m_ulEmployee = InCmdPacket.GetAttribUL("employee");
        imsCorpInfo.m_ucHighTech = InCmdPacket.GetAttribUC("hightech");
        imsCorpInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");
    }

    /**
     * Plain expert profile copy. The second company and job come from seccompany and secjob.
     */
    public void PopCmdPacketToImsExpertInfo(CmdPacket InCmdPacket, ImsExpertInfo imsExpertInfo) {
        imsExpertInfo.m_ulExpertID = InCmdPacket.GetAttribUL("expertid");
        imsExpertInfo.m_strExpertName = InCmdPacket.GetAttrib("expertname");
        imsExpertInfo.m_strField1 = InCmdPacket.GetAttrib("field1");
        imsExpertInfo.m_strField2 = InCmdPacket.GetAttrib("field2");
        imsExpertInfo.m_strTelephone = InCmdPacket.GetAttrib("telephone");
        imsExpertInfo.m_strMobile = InCmdPacket.GetAttrib("mobile");
        imsExpertInfo.m_strEmail = InCmdPacket.GetAttrib("email");
        imsExpertInfo.m_strAddress = InCmdPacket.GetAttrib("address");
        imsExpertInfo.m_strFirstCompany = InCmdPacket.GetAttrib("firstcompany");
        imsExpertInfo.m_strFirstJob = InCmdPacket.GetAttrib("firstjob");
        imsExpertInfo.m_strSecondCompany = InCmdPacket.GetAttrib("seccompany");
        imsExpertInfo.m_strSecondJob = InCmdPacket.GetAttrib("secjob");
        imsExpertInfo.m_strProfessionalTitle = InCmdPacket.GetAttrib("professionaltitle");
        imsExpertInfo.m_strPostalCode = InCmdPacket.GetAttrib("postalcode");
        imsExpertInfo.m_strIntro = InCmdPacket.GetAttrib("intro");
        imsExpertInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");
    }

    /**
     * Fills a full ticket and its meeting from the packet, then reads signintime, an attribute
     * separate from the ticket's own ticket_signintime.
     */
    public void PopCmdPacketToImsMeetingSignin(CmdPacket InCmdPacket, ImsMeetingSignIn imsMeetingSignIn) {
        PopCmdPacketToImsMeetingTicket(InCmdPacket, imsMeetingSignIn.m_imsMeetingTicket);
        imsMeetingSignIn.m_ulSigninTime = InCmdPacket.GetAttribUL("signintime");
    }

    /**
     * Fills the embedded policy from the same packet first, then the notice's own time window,
     * text and location fields.
     */
    public void PopCmdPacketToImsPolicyNotify(CmdPacket InCmdPacket, ImsPolicyNotify imsPolicyNotify) {
        PopCmdPacketToImsPolicy(InCmdPacket, imsPolicyNotify.m_imsPolicy);

        imsPolicyNotify.m_ulNoticeID = InCmdPacket.GetAttribUL("noticeid");
        imsPolicyNotify.m_szNotice = InCmdPacket.GetAttrib("notice");
        imsPolicyNotify.m_ulStartTime = InCmdPacket.GetAttribUL("starttime");
        imsPolicyNotify.m_ulEndTime = InCmdPacket.GetAttribUL("endtime");
        imsPolicyNotify.m_szRemark = InCmdPacket.GetAttrib("remark");
        imsPolicyNotify.m_szUrl = InCmdPacket.GetAttrib("url");
        imsPolicyNotify.m_szPlace = InCmdPacket.GetAttrib("place");
        imsPolicyNotify.m_szDepartment = InCmdPacket.GetAttrib("department");
        imsPolicyNotify.m_szProvince = InCmdPacket.GetAttrib("province");
        imsPolicyNotify.m_szCity = InCmdPacket.GetAttrib("city");
        imsPolicyNotify.m_szDistrict = InCmdPacket.GetAttrib("district");
    }

    /**
     * Stores the new photo number on the local user or a known friend and refreshes RongIM's
     * avatar URL. A sender unknown to the friend map is ignored.
     */
    private void onGetHeaderPhoto(CmdPacket InCmdPacket) {
        long ulUserId = InCmdPacket.GetFromUID();
        long ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");

        if (ulUserId == GetLocalUserID()) {

            m_localUserInfo.m_ulHeaderPhoto = ulHeaderPhoto;
            UserInfo info = new UserInfo("" + m_localUserInfo.m_ulUserID, m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));

            RongIM.getInstance().refreshUserInfoCache(info);

        } else {
            ImsUserInfo imsUserInfo = GetUserInfo(ulUserId);
            if (imsUserInfo != null) {
                imsUserInfo.m_ulHeaderPhoto = ulHeaderPhoto;

                UserInfo info = new UserInfo("" + imsUserInfo.m_ulUserID, imsUserInfo.m_szNickName,
                        Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));

                RongIM.getInstance().refreshUserInfoCache(info);
            }
        }

    }

    /**
     * Sets the header number and resets the photo number to 0 before the avatar URL is rebuilt, so
     * the URL is computed from the new header with no photo number.
     */
    private void onSetPicture(CmdPacket InCmdPacket) {
        long ulUserId = InCmdPacket.GetFromUID();
        long ulUserHeader = InCmdPacket.GetAttribUL("userheader");

        if (ulUserId == GetLocalUserID()) {

            m_localUserInfo.m_ulUserHeader = ulUserHeader;
            m_localUserInfo.m_ulHeaderPhoto = 0;
            UserInfo info = new UserInfo("" + m_localUserInfo.m_ulUserID, m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));

            RongIM.getInstance().refreshUserInfoCache(info);

        } else {
            ImsUserInfo imsUserInfo = GetUserInfo(ulUserId);
            if (imsUserInfo != null) {
                imsUserInfo.m_ulUserHeader = ulUserHeader;
                imsUserInfo.m_ulHeaderPhoto = 0;
                UserInfo info = new UserInfo("" + imsUserInfo.m_ulUserID, imsUserInfo.m_szNickName,
                        Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
                RongIM.getInstance().refreshUserInfoCache(info);

            }
        }
    }


    /**
     * Returns the live list. SetRecommendNewsList changes its contents, not the reference.
     */
    public List<ImsNewsAlert> GetRecommendNewsList() {
        return m_recommendNewsList;
    }


    /**
     * Clears, then copies in the given items. Passing the list returned by GetRecommendNewsList
     * would clear it before the copy and leave it empty.
     */
    public void SetRecommendNewsList(List<ImsNewsAlert> list) {
        m_recommendNewsList.clear();
        m_recommendNewsList.addAll(list);
    }


    /**
     * Returns the live policy recommendation list, with the same reference rule as the news list.
     */
    public List<ImsPolicyAlert> GetRecommendPolicyList() {
        return m_recommendPolicyList;
    }


    /**
     * Clears and refills in place; passing the getter's own list leaves it empty, as with the news
     * setter.
     */
    public void SetRecommendPolicyList(List<ImsPolicyAlert> list) {
        m_recommendPolicyList.clear();
        m_recommendPolicyList.addAll(list);
    }

    /**
     * Serialises the current local user through the application. m_localUserInfo must already be
     * filled, for example by OnLocalUserInfo.
     */
    public void SetUserInfo() {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SET_USERINFO", GetLocalUserID(), GetLocalUserID());
        m_application.PushUserInfoToCmdPacket(outPacket, m_localUserInfo);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * The image bytes travel as the packet's data attribute, next to the photo number.
     */
    public void SetHeaderPhoto(ByteBuffer buf, long ulHeaderPhoto) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "SET_HEADER_PHOTO", m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
        outCmdPacket.PutAttribUL("headerphoto", ulHeaderPhoto);
        outCmdPacket.PutAttribDT(buf);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Sends only the header number. The local state changes when the SET_PICTURE reply reaches
     * onSetPicture.
     */
    public void SetPicture(long ulUserHeader) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "SET_PICTURE", m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
        outCmdPacket.PutAttribUL("userheader", ulUserHeader);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Fills the given object in place, field by field, including the password attribute. The
     * handlers in this class build new objects with the ImsUserInfo(CmdPacket) constructor
     * instead.
     */
    public void PopCmdPacketToUserInfo(CmdPacket InCmdPacket, ImsUserInfo UserInfo)
    {
        UserInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");
        UserInfo.m_szUserName = InCmdPacket.GetAttrib("username");
        UserInfo.m_szPassword = InCmdPacket.GetAttrib("password");
        UserInfo.m_szNickName = InCmdPacket.GetAttrib("nickname");
        UserInfo.m_szEmail = InCmdPacket.GetAttrib("email");
        UserInfo.m_szRealName = InCmdPacket.GetAttrib("realname");
        UserInfo.m_usGender = InCmdPacket.GetAttribUS("gender");
        UserInfo.m_szBirthDay = InCmdPacket.GetAttrib("birthday");
        UserInfo.m_szCountry = InCmdPacket.GetAttrib("country");
        UserInfo.m_szProvince = InCmdPacket.GetAttrib("province");
        UserInfo.m_szCity = InCmdPacket.GetAttrib("city");
        UserInfo.m_szRegion = InCmdPacket.GetAttrib("region");
        UserInfo.m_szAddress = InCmdPacket.GetAttrib("address");
        UserInfo.m_szTelephone = InCmdPacket.GetAttrib("telephone");
        UserInfo.m_szMobile = InCmdPacket.GetAttrib("mobile");
        UserInfo.m_szSite = InCmdPacket.GetAttrib("site");
        UserInfo.m_szPostalcode = InCmdPacket.GetAttrib("postalcode");
        UserInfo.m_szTheme = InCmdPacket.GetAttrib("theme");
        UserInfo.m_szNoteWord = InCmdPacket.GetAttrib("noteword");
        UserInfo.m_ulRegTime = InCmdPacket.GetAttribUL("regtime");
        UserInfo.m_usRole = InCmdPacket.GetAttribUS("role");
        UserInfo.m_usAuth = InCmdPacket.GetAttribUS("auth");
        UserInfo.m_ulUserHeader = InCmdPacket.GetAttribUL("userheader");
        UserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");
        UserInfo.szIpInfo = InCmdPacket.GetAttrib("ipinfo");
        UserInfo.m_usOnlineDays = InCmdPacket.GetAttribUS("onlinedays");
        UserInfo.m_usOnlineToday = InCmdPacket.GetAttribUS("onlinetoday");
        UserInfo.szVersion = InCmdPacket.GetAttrib("version");
        UserInfo.szClient = InCmdPacket.GetAttrib("client");
        UserInfo.m_ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");
        UserInfo.m_szDate = InCmdPacket.GetAttrib("date");
    }

}
