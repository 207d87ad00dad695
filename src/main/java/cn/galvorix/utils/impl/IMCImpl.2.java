package cn.galvorix.utils.impl;

import android.app.Activity;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Most methods here build a CmdPacket on the "XNS_IM" channel and send it through m_application
 * without waiting. Replies come back through the application's packet handling, not as return
 * values. A few methods use HTTP calls with callbacks instead. The class also keeps the local
 * message and system-notification lists in step when friend requests are answered.
 */
public class IMCImpl {
    private MyApplication m_application;

    private List<ImsMessageItem> m_listMessageItem;

    private List<ImsSysNotify> m_listSysNotify;

    private ImsUserInfo m_localUserInfo;

    /**
     * Every null filter string is sent as "", so the packet always carries all ten text keys.
     * Passing "" and passing null therefore mean the same thing to the server. ulNewsID and ulDate
     * identify the current item from which the next one is fetched.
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
     * As in FetchNextNews, each null filter is sent as "". The request takes no date and no
     * top-news flag.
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
     * The paging is given as a start row plus a count. For example, startrow 20 with rowcount 10
     * asks for rows 20 to 29. Null filters are sent as "".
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
     * This uses the same paging and null-to-"" rule as FetchTypeNewsList, but without a news type.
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
     * This copies the fields of a received packet into the given model. Note that the server's
     * "addtime" key lands in base_CreateTime. A missing numeric fileSize is read through
     * GetAttribUL like every other number.
     */
    public void PopCmdPacketToImsEverydayListen(CmdPacket InCmdPacket, ImsEverydayListen imsEverydayListen) {
        imsEverydayListen.title = InCmdPacket.GetAttrib("title");
        imsEverydayListen.sourceForm = InCmdPacket.GetAttrib("sourceForm");
        imsEverydayListen.base_CreateTime = InCmdPacket.GetAttrib("addtime");
        imsEverydayListen.fileName = InCmdPacket.GetAttrib("fileName");
        imsEverydayListen.filePath = InCmdPacket.GetAttrib("filePath");
        imsEverydayListen.filSize = InCmdPacket.GetAttribUL("fileSize");
    }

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

    public void FetchMeetingTicketList() {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_MEETING_TICKET", GetLocalUserID(), GetLocalUserID());

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * The ticket fields are sent as given, with no null default. The major ticket ID links this
     * registration to an existing ticket.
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
     * This resubmits the details for an existing ticket, identified by ticket_id. It carries no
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
     * Only the key is defaulted to "" when null. The type is passed through as given.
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
     * Province and city are passed through unchanged, with no null default, unlike the news list
     * requests.
     */
    public void FetchShakeNews(String szProvince, String szCity) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "SHAKE_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttrib("province", szProvince);
        OutCmdPacket.PutAttrib("city", szCity);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void UpdateNewsAlertMatchNum(long ulAlertID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "UPDATE_ALERT_MATCHNUM", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("alertid", ulAlertID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * This request sends the alert ID under the key "id". UpdateNewsAlertMatchNum uses "alertid"
     * instead, so each key has to match its own command.
     */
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

    public void SearchNews(long ulStartRow, long ulRowCount, String szKey) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "SEARCH_NEWS", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("startrow", ulStartRow);
        OutCmdPacket.PutAttribUL("rowcount", ulRowCount);
        OutCmdPacket.PutAttrib("key", szKey == null ? "" : szKey);

        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void AcceptFriend(ImsSysNotify sysNotify) {
        // Friend replies go to the requester's user ID, not to the local user. Most other packets
        // in this class use the local ID as both sender and receiver.
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), sysNotify.m_ulFromUID);

        m_application.SendCmdPacket(outCmdPacket);

        // The notification leaves the local list as soon as the reply is sent. The list does not
        // wait for any server answer, so the UI reflects the decision at once.
        m_listSysNotify.remove(sysNotify);

        // The removed notification is matched by reference (==), not by equality, so only the
        // message item that holds this exact object is updated. The loop stops at the first match.
        // That break also ends the iteration right after m_listMessageItem.remove changes the
        // list.
        for (ImsMessageItem item : m_listMessageItem) {
            if (item.m_imsSysNotify == sysNotify) {
                // The message item now shows the newest remaining notification, which is the last
                // element of m_listSysNotify. Once no notifications are left, the item itself is
                // dropped from the message list.
                if (m_listSysNotify.size() > 0) {
                    item.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                } else {
                    m_listMessageItem.remove(item);
                }

                break;
            }
        }
    }

    public void AcceptFriend(long ulFromId) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), ulFromId);

        m_application.SendCmdPacket(outCmdPacket);
    }

    public void AcceptFriend(ToDoModel toDoModel) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), toDoModel.fromuid);

        m_application.SendCmdPacket(outCmdPacket);

        // The to-do is marked with status 1 right after sending. The shown code never checks the
        // server's response before changing it.
        toDoModel.m_nStatus = 1L;
    }

    public void RejectFriend(long ulFromId) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), ulFromId);

        m_application.SendCmdPacket(outCmdPacket);
    }

    public void RejectFriend(ImsSysNotify sysNotify) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), sysNotify.m_ulFromUID);

        m_application.SendCmdPacket(outCmdPacket);

        m_listSysNotify.remove(sysNotify);

        // This follows the same rule as AcceptFriend(ImsSysNotify): match by reference, point the
        // item at the last remaining notification or drop it when none remain, then stop.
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

    public void DeleteNewsAlert(long ulAlertID) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "DELETE_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("alertid", ulAlertID);

        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * The alert's strings are copied as they are, and only these six fields are sent.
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
        // No request is sent when the user is already a friend; a toast is shown instead. The
        // callback is not invoked in that case.
        if (!IMCImpl.this.IsMyFriend(ulUserID)) {

            // An empty or null message is replaced by a default greeting built from
            // m_localUserInfo's nickname. The request's nickname field is read separately from
            // m_application.GetLocalUserInfo().
            if (StringUtils.isEmpty(message)) {
                message = String.format("我是%s，想加您为好友。", this.m_localUserInfo.m_szNickName);
            }

            // The user ID travels as a decimal string, for example 1024 becomes "1024". The group
            // ID is passed as a number.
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
        Call<Object> call = UtilHttpRequest.getIUserResource().addTemp(MyApplication.m_szSessionId, ulUserID);
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // An empty result array is treated like a failure, and only a toast is shown.
                if (jsonArray.size() > 0) {
                    String strJson = (String) jsonArray.get(0);
                    // This builds a USER_ITEM packet locally from the first JSON string the server
                    // returned. It is then handed to OnC2SReceivedPacket as if it had arrived over
                    // the connection, so the usual incoming-packet handling records the temporary
                    // contact.
                    CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "USER_ITEM", m_application.GetLocalUserID(), m_application.GetLocalUserID());
                    OutCmdPacket.SetString(strJson);
                    long userID = OutCmdPacket.GetAttribUL("userid");
                    // The receiving handler reads the contact's ID from "friendid", so the
                    // "userid" value parsed from the JSON is copied into that key.
                    OutCmdPacket.PutAttribUL("friendid", userID);
                    m_application.OnC2SReceivedPacket(OutCmdPacket);
                    // The nickname is read after the packet is handled, and it comes from the same
                    // parsed packet. It labels the private chat opened for that user ID.
                    String nickname = OutCmdPacket.GetAttrib("nickname");

                    RongIM.getInstance().startPrivateChat(mContext, userID + "", nickname);
                } else {
                    CMTool.toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String string) {
                // Only this exact failure text sends the user to the contact screen for
                // Cmd.OnlineUserId. Any other failure text, or null, shows the generic retry
                // toast.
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
     * The session ID is passed in by the caller rather than read from MyApplication.m_szSessionId,
     * as AddFriend does. The result is delivered through mcb.
     */
    public void AddUserGroup(String szGroupName, long ulGroupID, String ssid, ResultMapCallBack mcb) {
        Call<Object> call = UtilHttpRequest.getIUserResource().AddUserGroup(ssid, szGroupName, ulGroupID);
        UtilModel.FetchMapObject(null, call, mcb);
    }

    /**
     * The boxed Long parameters go straight into the request. The same holds for DeleteUserGroup.
     */
    public void UpdateFriendGroup(Long ulUserID, Long ulGroupID, String ssid, ResultStringCallBack callBack) {
        Call<Object> call = UtilHttpRequest.getIUserResource().updateFriendGroup(ulUserID, ulGroupID, ssid);
        UtilModel.FetchMap(null, call, callBack);
    }

    public void DeleteUserGroup(Long ulGroupID, String ssid, ResultStringCallBack callBack) {
        Call<Object> call = UtilHttpRequest.getIUserResource().DeleteUserGroup(ulGroupID, ssid);
        UtilModel.FetchMap(null, call, callBack);
    }

    /**
     * The int row values are widened to long for PutAttribUL, so the values are unchanged.
     */
    public void SearchFriend(String szUserName, int nStartRow, int nRowCount) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SEARCH_FRIEND", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("username", szUserName);
        outPacket.PutAttribUL("startrow", nStartRow);
        outPacket.PutAttribUL("rowcount", nRowCount);

        m_application.SendCmdPacket(outPacket);
    }

    /**
     * The platform key is always "android".
     */
    public void SendFeedback(String szFeedback, String szEmail, String szProduct) {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "ADD_USER_FEEDBACK", GetLocalUserID(), GetLocalUserID());
        outPacket.PutAttrib("product", szProduct);
        outPacket.PutAttrib("feedback", szFeedback);
        outPacket.PutAttrib("email", szEmail);
        outPacket.PutAttrib("platform", "android");

        m_application.SendCmdPacket(outPacket);
    }

    public void AddPolicyAlert(long ulPolicyId, String strTitle) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "ADD_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        outCmdPacket.PutAttribUL("policyid", ulPolicyId);
        outCmdPacket.PutAttrib("title", strTitle);

        m_application.SendCmdPacket(outCmdPacket);
    }

}
