package cn.galvorix.utils.impl;

import cn.galvorix.MyApplication;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.interfaces.IContactsResource;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.interfaces.IRedbagResource;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImRedMessage;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMeetingTicketComparator;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.MeetingViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Thin client-side gateway for the IM service. Most requests are built as CmdPacket objects on the
 * "XNS_IM" namespace and sent through the application; their replies come back later through
 * OnC2SReceivedPacket. The rest go over HTTP with the current session ID.
 */
public class IMCImpl {


    private ImsUserInfo m_localUserInfo;

    private MyApplication m_application;

    private List<ImsMeetingTicket> m_listMeetingTickets;

    private Map<String, List<ImsUserItem>> m_listUserItems;

    //删除政策定制
    public void DeletePolicyAlert(long ulID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "DELETE_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        // The ID is sent as an unsigned long attribute. The server's reply arrives as
        // DELETE_POLICY_ALERT and is handled in OnDeletePolicyAlert.
        outCmdPacket.PutAttribUL("id", ulID);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /*
	 * 功能：请求获取服务商列表
	 */
    public void FetchServicerList(int nStartRow, int nRowCount,
                                  String szServname, String szServtype, String szProvince,
                                  String szCity) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SEARCH_SERVICER",
                GetLocalUserID(), GetLocalUserID());
        // startrow and rowcount page through the search results. Every filter is sent as given,
        // including null.
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);
        outPacket.PutAttrib("servname", szServname);
        outPacket.PutAttrib("servtype", szServtype);
        outPacket.PutAttrib("province", szProvince);
        outPacket.PutAttrib("city", szCity);
        m_application.SendCmdPacket(outPacket);
    }

    public void FetchTechnologyList(int nStartRow, int nRowCount,
                                    String szTechType, String szIndustry) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "FETCH_TECHNOLOGY_LIST",
                GetLocalUserID(), GetLocalUserID());
        // The paging attributes follow the same rules as the servicer search.
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);
        outPacket.PutAttrib("industry", szIndustry);
        outPacket.PutAttrib("type", szTechType);
        m_application.SendCmdPacket(outPacket);
    }

    // 获取政策列表
    public void FetchPolicyList(String strCentralID, String strLocalID) {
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
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "FETCH_ADDRESS_BOOK_FRIEND", GetLocalUserID(), GetLocalUserID());
        // Numbers are sent as one string in the "telephone" attribute. This method does no
        // splitting or checking.
        outPacket.PutAttrib("telephone", szNumbers);
        m_application.SendCmdPacket(outPacket);
    }

    public void FetchExpert(long startrow, long rowcount, String szExpertType, String szExpertName) {
        CmdPacket outPacket = new CmdPacket("XNS_IM",
                "SEARCH_EXPERT", GetLocalUserID(), GetLocalUserID());
        // The paging values are long here but go out through the same unsigned attribute as the
        // int versions.
        outPacket.PutAttribUL("startrow", startrow);
        outPacket.PutAttribUL("rowcount", rowcount);
        outPacket.PutAttrib("field", szExpertType);
        outPacket.PutAttrib("expertpname", szExpertName);
        m_application.SendCmdPacket(outPacket);
    }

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
        // Asks the server to remove every favorite. The local user is both sender and target.
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DEL_ALL_FAVORITE",
                GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(outPacket);
    }

    public void DeleteRecentFriend(long ulFriendID) {
        // Unlike the other requests, the friend ID is the packet's target instead of the local
        // user ID.
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_RECENT_FRIEND",
                GetLocalUserID(), ulFriendID);
        m_application.SendCmdPacket(outPacket);
    }

    public void DeleteFriend(final long ulFriendID) {
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        Call<Object> call = iUserResource.deleteFrirnd(ulFriendID, MyApplication.m_szSessionId);
        UtilModel.FetchMap(null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // "DeleteFriend" is posted before the cached lists change, so subscribers can
                // still find the friend in m_listUserItems. "UpdateFriend" is posted only after
                // the removal.
                EventBus.getDefault().post(new EventBaseModel("DeleteFriend", ulFriendID + ""));

                // 删除好友列表
                for (Map.Entry<String, List<ImsUserItem>> entry : m_listUserItems.entrySet()) {
                    for (ImsUserItem imsItem : entry.getValue()) {
                        if (imsItem.m_ImsUserInfo.m_ulUserID == ulFriendID) {
                            // The break is required. The item is removed from the list being
                            // iterated, and continuing the for-each over that list would throw
                            // ConcurrentModificationException on the next step. Only the first
                            // matching item in each group is removed, but every group is still
                            // scanned, so a friend listed in several groups leaves all of them.
                            entry.getValue().remove(imsItem);
                            break;
                        }
                    }
                }

                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                // Any error from removing the private conversation is ignored. The friend is
                // already gone from the cached lists either way.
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

            // A failed HTTP call leaves the cached lists and the conversation untouched, and no
            // event is posted.
            @Override
            public void onFailure(String string) {

            }
        });
    }

    public void DeleteHistoryWord(String szUID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_HISTORYWORD",
                GetLocalUserID(), GetLocalUserID());
        // The history entry is identified by its message UID string, not a row ID.
        outPacket.PutAttrib("uid", szUID);
        m_application.SendCmdPacket(outPacket);
    }

    public void DeleteAllHistoryWord(long ulFriendID) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "DELETE_ALL_HISTORYWORD",
                GetLocalUserID(), GetLocalUserID());
        // Removes the whole history with one friend. The friend goes in "friendid", not as the
        // packet target.
        outPacket.PutAttribUL("friendid", ulFriendID);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Empty, yet still called during session setup in OnLoginSession.
     */
    public void GetLoginUser() {
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        // Only the "XNS_IM" namespace is handled, and any command not listed is dropped.
        // MESSAGE_BMP and FETCH_POLICY_ALERT are accepted on purpose with no action.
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
                // A type 7 bulletin carries a ticket ID as text in "data". Every ticket whose ID,
                // turned into a string, equals it gets status 1. The group check runs for every
                // ticket, not only the matching one, so GetGroupList can be called once per ticket
                // whose group is not cached.
                if (InCmdPacket.GetAttribUS("type") == 7) {
                    for (int i = 0; i < GetMeetingTicket().size(); i++) {
                        ImsMeetingTicket meetingTicket = GetMeetingTicket().get(i);
                        if ((meetingTicket.m_ulTicketID + "").equals(InCmdPacket.GetAttrib("data"))) {
                            meetingTicket.m_ulTicketStatus = 1;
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
                // Only an ack that carries a positive red envelope ID builds a local copy of the
                // message. The copy is sent by the local user to "friendid" and stamped with the
                // current time. Font values are fixed defaults.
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

                    // The insert must come before AddImsMessageItem and the update, so the stored
                    // row exists when it is updated and posted as an ImRedMessage.
                    DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
                    AddImsMessageItem(message);

                    DBMgr.UpdateImsMsg(message);

                    ImRedMessage redMessage = new ImRedMessage();
                    redMessage.setMessage(message);
                    EventBus.getDefault().post(redMessage);
                }
                // Every ack, red envelope or not, is matched against messages the local user sent,
                // by row ID. A match gets the server's "msgid" as its UID, is saved, and triggers
                // one "UpdateContact" event.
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

    public void OnLoginSession(CmdPacket inCmdPacket) {
        // 会话ID
        MyApplication.m_szSessionId = inCmdPacket.GetAttrib("session");

        GetTodayDate();

        //判断红包总额度
        GetRedbagLimite();

        GetLoginUser();

        //获取会议列表信息
        FetchMeetingTicket(null);

        //推送
        SetGetuiClientID();

        // "SessionId" is posted after the requests start, not after they finish. Subscribers
        // cannot assume the limits or meeting tickets are loaded yet.
        EventBus.getDefault().post(new EventBaseModel("SessionId"));
    }

    // 获取当前日期
    private void GetTodayDate() {
        // Builds the current day in the default time zone as eight digits, year then month then
        // day, and stores it on the application for other code to compare against.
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
                if (map.get("ret").equals("ok")) {
                    // The server amounts are divided by 100 with integer division, so 5000 becomes
                    // 50 and 199 becomes 1. parseInt throws on a missing or non-numeric value,
                    // which leaves the previous limits in place.
                    m_application.m_nLimitMoney = Integer.parseInt(map.get("limit")) / 100;
                    m_application.m_nDayLimitMoney = Integer.parseInt(map.get("daylLimit")) / 100;
                } else {
                    // When "ret" is not "ok", and also on failure, the limits fall back to 50 and
                    // 200.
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
        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        // The session ID must already be set, or this request runs without a valid session.
        Call<Object> call = iOrgResource.FetchGovInfo(MyApplication.m_szSessionId);
        UtilModel.FetchMap(null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map.get("ret").equals("ok")) {
                    m_application.m_bIsGov = true;
                    try {
                        // A missing province, city or area is stored as "" rather than null, so
                        // readers can use these fields without null checks.
                        m_application.m_szGovProvince = map.get("province") == null ? "" : map.get("province");
                        m_application.m_szGovCity = map.get("city") == null ? "" : map.get("city");
                        m_application.m_szGovArea = map.get("area") == null ? "" : map.get("area");

                    } catch (Exception e) {
                        // If reading the fields throws, the user is not treated as a government
                        // user even though "ret" was "ok".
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
        // A null client ID sends nothing. The update result is ignored in both outcomes.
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
        // The push SDK is initialized before the client ID is read. The ID may still be null at
        // this point, and in that case nothing is sent to the server.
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
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        Call<List<ImsMeetingTicket>> call = iMeetingResources.FetchMeetingTicket(MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeetingTicket(call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The shared list is cleared and refilled in place, so code holding a reference to
                // m_listMeetingTickets sees the new tickets. A null list from either side reports
                // onFailure(null) and keeps the old tickets.
                if (m_listMeetingTickets != null && list != null) {
                    m_listMeetingTickets.clear();
                    m_listMeetingTickets.addAll(list);
                    for (ImsMeetingTicket ticket : m_listMeetingTickets) {
                        // The add time is derived from base_CreateTime for every ticket before
                        // sorting, so the comparator can rely on it.
                        ticket.m_ulTicketAddTime = CMTool.getFormatedTimes(ticket.base_CreateTime);
                    }
                    //创建一个排序
                    ImsMeetingTicketComparator comparator = new ImsMeetingTicketComparator();
                    Collections.sort(m_listMeetingTickets, comparator);
                    if (callBack != null) {
                        // The caller receives the list as the server returned it, not the sorted
                        // cached copy.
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

}
