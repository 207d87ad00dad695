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

/**
 * Instant-messaging data holder: user and group lookups, meeting tickets, news and
 * policy alerts, system messages, and outgoing command packets.
 */
public class IMCImpl
{
    public static boolean isNoData = false;
	
    private MyApplication m_application = null;

    private ImsSysMsgItem m_imsSysMsgItem; // 系统消息缓存
    private List<ImsMessageItem> m_listSysMessageItem; // 系统消息列表
	private List<ImsMessageItem> m_listRecentMessageItem;   //最近消息列表
    private List<ImsMessageItem> m_listMessageItem;	//消息列表
	private Map<String, List<ImsUserItem>> m_listUserItems;	//好友列表，Map实现
    private List<ImsGroupItem> m_listUserGroupItems; //好友分组列表
	private List<ImsSysNotify> m_listSysNotify; //系统通知列表
	private List<ImsNewsAlertMark> m_listNewsAlert; //新闻订阅列表
	private List<ImsPolicyAlertMark> m_listPolicyAlert; //政策订阅列表
	private ImsUserInfo m_localUserInfo;    //本地用户信息
	private boolean     m_bIsLeaveWordNotified; //是否留言通知过
	private List<ImsMeetingTicket> m_listMeetingTickets; //门票列表
	private List<Long>	m_listAgreeNews;  //我的点赞列表
	private List<Long>	m_listDisAgreeNews;//我的拍砖列表

    private List<ImsNewsAlert> m_recommendNewsList;	//为我推荐列表

    private List<ImsPolicyAlert> m_recommendPolicyList;	//为我推荐列表

    /**
     * Runs once per instance; InitAppData can be called again later to reset the per-session lists
     * without touching the recommend lists or the leave-word flag.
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
	 * Resets all cached lists and rebuilds the three fixed groups -1, 0 and 1. Only groups 0 and 1
	 * get a user list in m_listUserItems, keyed by the group ID as a string ("0", "1"). Group -1
	 * exists only in the group list, so looking up "-1" in the map returns null.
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
     * Creates an empty user info on first call so callers always get a non-null object.
     * GetLocalUserID does not do this and returns 0 until one exists.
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
     * Returns 0 while no local user info has been created. Every packet and message comparison
     * below that uses the local ID then works with 0.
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
     * Skips the "-1" key. With the map built by InitAppData that key never exists, so every user
     * in groups 0 and 1 is returned.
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
     * Searches every group and returns the first match, so a user listed in two groups resolves to
     * the first one the HashMap iteration reaches.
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
     * A user counts as a friend in any group except the one keyed "1", which holds strangers.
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
     * Returns null for a group ID with no entry, including -1.
     */
    public List<ImsUserItem> GetUserItemList(long ulGroupID)
	{
		if(m_listUserItems != null)
        {
            return m_listUserItems.get(String.valueOf(ulGroupID));
        }
		return null;
	}
    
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
     * Appends without removing duplicates, then re-sorts the whole list with
     * ImsNewsSubscribeComparator.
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
     * Matches on alert ID, not object identity. The break right after remove matters: continuing
     * the for-each over the modified list would throw ConcurrentModificationException.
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
     * Replaces any ticket with the same m_ulTicketID, then re-sorts, so the list holds at most one
     * entry per ticket ID. The break after remove keeps the for-each from running over the changed
     * list.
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
     * Only matches tickets owned by the local user. While the local ID is still 0, only tickets
     * with user ID 0 can match.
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
  
    public List<ImsSysNotify> GetSysNotifyList()
    {
    	return m_listSysNotify;
    }
    
    /**
     * Drops the notify, then repoints the one conversation item that showed it to the newest
     * remaining notify, the last in the list. If no notify remains, that item is removed. The
     * method returns right after, so the iterator is never advanced past a removal.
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
     * Builds a new cache object from the database on every call; earlier returned items are not
     * updated.
     */
    public ImsSysMsgItem GetSysMsgItem()
    {
    	m_imsSysMsgItem = new ImsSysMsgItem();
    	m_imsSysMsgItem.m_imsSysMsg = DBMgr.GetLatestSysMsg(GetLocalUserID());
        return m_imsSysMsgItem;
    }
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
     * Rebuilds and returns the same list instance on every call, so a caller holding an earlier
     * result sees its contents replaced. "sys" items are excluded and group items are always kept.
     * A user item is kept only if its peer's user info is known.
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
                    // When m_ulUserId is 0, the peer is the side that is not the local user. For
                    // example, with local ID 5, a message from 5 to 9 gives peer 9.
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
     * Like the recent list, this instance is cleared and refilled on each call.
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
     * Removes exactly the items gathered by the last GetImsSysMessageItem call. Call that first,
     * or sys items added since then stay in the main list.
     */
    public void ClearImsSysMessageItem()
    {
        List<ImsMessageItem> imsMessageItems = GetImsMessageItem();
        imsMessageItems.removeAll(m_listSysMessageItem);
        m_listSysMessageItem.clear();
    }

    /**
     * Sums unread counts of "user" items only; group and sys items are not counted.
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
     * Finds the conversation with the other party, or creates one, and stores the latest message
     * on it. The peer is the receiver when the local user sent the message, otherwise the sender.
     * The unread count is set to nMessageCount only for incoming messages. For outgoing messages
     * the count is left as it was.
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
		for(ImsMessageItem item : m_listMessageItem)
		{
			if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID==ulUserID || item.m_imsMessage.m_ulToUserID==ulUserID))
			{
				messageItem = item;
				// Swapping the match to index 0 is followed by a full sort, so the comparator
				// decides the final position.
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
     * Same as the overload above, but an incoming message adds one to the unread count instead of
     * setting it. Matching also accepts m_ulUserId equal to the peer.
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
     * Finds the first "user" conversation in which this ID is either the sender or the receiver.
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
	 * Reads m_localUserInfo directly, so GetLocalUserInfo must have created it first, or this
	 * throws NullPointerException.
	 */
	public void UpdateUserStatus()
	{
		
		CmdPacket outPacket = new CmdPacket("XNS_IM", "UPDATE_USER_STATUS", GetLocalUserID(), GetLocalUserID());
		outPacket.PutAttribUS("status", m_localUserInfo.m_usStatus);	
		outPacket.PutAttrib("client", "android");
		m_application.SendCmdPacket(outPacket);
	}

    /**
     * The row ID is sent as "ack". Width and height go only when a width is set. The message is
     * then placed in the conversation list as an outgoing item, so its unread count stays
     * unchanged.
     */
    public void SendMessage(ImsMessage message){
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "MESSAGE", 0L, 0L);
        PushImsMessageToCmdPakcet(message, OutCmdPacket);
        OutCmdPacket.PutAttribUL("ack", message.m_ulRowID);
        if(!StringUtils.isEmpty(message.m_szImageWidth)){
            OutCmdPacket.PutAttrib("width", message.m_szImageWidth);
            OutCmdPacket.PutAttrib("height", message.m_szImageHeight);
        }
        m_application.SendCmdPacket(OutCmdPacket);
        AddImsMessageItem(message);
    }

    /**
     * Unlike SendMessage, this sends no ack or size attributes and does not add the message to the
     * conversation list.
     */
    public void SendVideoMessage(ImsMessage message){
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "MESSAGE_VIDEO", 0L, 0L);
        PushImsMessageToCmdPakcet(message, OutCmdPacket);
        m_application.SendCmdPacket(OutCmdPacket);
    }
	
    public void AddNewsComment(long ulWebNewsID,String ulUserName,String ulNickName,String ulComment)
	{
    	CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ADD_NEWS_COMMENT", GetLocalUserID(), GetLocalUserID());
		outCmdPacket.PutAttribUL("web_newsid", ulWebNewsID);
		outCmdPacket.PutAttrib("username", ulUserName);
		outCmdPacket.PutAttrib("nickname", ulNickName);
		outCmdPacket.PutAttrib("comment", ulComment);
		m_application.SendCmdPacket(outCmdPacket);
	}
    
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
     * Null filters are sent as empty strings, so every attribute is always present in the packet.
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
    
}
