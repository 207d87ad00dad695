package cn.galvorix.utils.impl;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import cn.galvorix.MyApplication;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMeetingTicketComparator;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsNewsSubscribeComparator;
import cn.galvorix.model.ImsPolicyAlertComparator;
import cn.galvorix.model.ImsPolicyAlertMark;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.model.UserItemComparator;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.ContactsViewModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Handles incoming instant-messaging commands and keeps the local lists of users, groups,
 * messages, alerts and meeting tickets up to date.
 */
public class IMCImpl {

    private MyApplication m_application;
    private List<ImsPolicyAlertMark> m_listPolicyAlert;
    private List<ImsNewsAlertMark> m_listNewsAlert;
    private List<ImsMessageItem> m_listMessageItem;

    private List<ImsSysNotify> m_listSysNotify;
    private boolean m_bIsLeaveWordNotified = false;
    private List<ImsMeetingTicket> m_listMeetingTickets;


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


    public void OnFetchPolicyAlert(CmdPacket InCmdPacket) {
        ImsPolicyAlertMark imsPolicyAlert =null;
        long ulID = InCmdPacket.GetAttribUL("id");

        // There is no break here, so if several marks share the same id, the last one in the list
        // is the one updated.
        for (ImsPolicyAlertMark alert: m_listPolicyAlert){
            if(alert.m_ImsPolicyAlert.m_ulID == ulID){
                imsPolicyAlert = alert;
            }
        }
        if(imsPolicyAlert == null){
            imsPolicyAlert = new ImsPolicyAlertMark();
            m_listPolicyAlert.add(imsPolicyAlert);
        }
        // The packet is written into the existing mark when one was found, otherwise into the new
        // mark. The list is re-sorted afterwards because the fields the comparator uses may have
        // changed.
        m_application.m_IMCImpl.PopCmdPacketToImsPolicyAlert(InCmdPacket,imsPolicyAlert.m_ImsPolicyAlert);

        ImsPolicyAlertComparator comparator = new ImsPolicyAlertComparator();
        Collections.sort(m_listPolicyAlert,comparator);
    }

    public void OnDeletePolicyAlert(CmdPacket InCmdPacket) {
        // A mark is removed only on "ret" == "ok". The search matches on m_ulPolicyID, not on the
        // "id" used when fetching, and stops after the first match.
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

    public void AddGroup(long ulGroupHeader,String szGroupName,long ulGroupType,String szGroupProvince,
                         String szGroupCity,String szGroupTheme,String szGroupBulletion){
        // The local user is both the sender and the target of the request.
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

    public void InviteGroupMember(long ulFriendID, long ulGroupID, String szGroupName){
        CmdPacket outCmdPacket = new CmdPacket("XNS_GROUP", "INVITE_GROUP_MEMBER", GetLocalUserID(), ulFriendID);
        outCmdPacket.PutAttribUL("groupid", ulGroupID);
        outCmdPacket.PutAttrib("msg", szGroupName);
        m_application.SendCmdPacket(outCmdPacket);
    }

    private List<ImsGroupItem> m_listUserGroupItems;//用户组信息列表
    private Map<String, List<ImsUserItem>> m_listUserItems;
    private ImsUserInfo m_localUserInfo;

    /**
     * An existing group only gets its name updated. A new group is appended and also gets an empty
     * member list, so later lookups of its id in m_listUserItems find a list.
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
     * Removes the group and its member list. The break is needed because the group list is
     * modified inside the for-each.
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
     * Moves a user to another group: first it takes the user out of whichever list holds them,
     * then it appends them to the target list, creating that list if the group has none yet. Users
     * not found anywhere are ignored.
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
                        // Removing from the list being iterated is only allowed because the break
                        // follows at once. Continuing the inner loop after the remove would throw
                        // ConcurrentModificationException. Each group list loses at most one entry
                        // for this user.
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
     * The RongIM user cache is refreshed for every user, including the local one. Contacts are
     * matched by user id, and their whole info object is replaced.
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
     * Status packets name the user through the sender id, not an attribute. A contact's group list
     * is re-sorted after the change, since the comparator may order users by status.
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
    private void OnDeleteFriend(CmdPacket InCmdPacket){
        long ulUserID =InCmdPacket.GetAttribUL("userid");

        for (Map.Entry<String, List<ImsUserItem>> entry :
                m_listUserItems.entrySet()) {
            for (ImsUserItem imsItem : entry.getValue()){
                if(imsItem.m_ImsUserInfo.m_ulUserID == ulUserID){
                    // The break right after the remove is what keeps this for-each from throwing
                    // ConcurrentModificationException. At most one matching entry is dropped per
                    // group.
                    entry.getValue().remove(imsItem);
                    break;
                }
            }
        }

        // Drops only the first "user" conversation item that involves this user as sender,
        // receiver or owner. The break is required because the list is modified during the
        // for-each.
        for(ImsMessageItem item : m_listMessageItem){
            if(item.m_szType.equals("user") &&
                    (item.m_imsMessage.m_ulFromUserID ==ulUserID || item.m_imsMessage.m_ulToUserID ==ulUserID||item.m_imsMessage.m_ulUserId == ulUserID)){
                m_listMessageItem.remove(item);
                break;
            }
        }
    }

    /**
     * Image messages (those with a bitmap and a resource name) take priority over audio, and audio
     * takes priority over text. Each kind is inserted into RongIM as a private message from the
     * sender.
     */
    private void OnMessage(CmdPacket InCmdPacket) {
        final ImsMessage imsMessage = new ImsMessage();
        PopCmdPakcetToImsMessage(InCmdPacket, imsMessage);
        if (imsMessage.m_ulBmpCount > 0 && imsMessage.m_szResources.length() > 0) {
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
                        // m_szResources comes from the incoming packet and is used as a file name.
                        // The write is skipped unless it resolves inside PIC_DIR; passing "."
                        // makes the base the directory itself.
                        if (!isInsideDir(new File(CMTool.PIC_DIR, "."), imageFileThumb)) {
                            return;
                        }

                        imageFileThumb.createNewFile();
                        FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
                        // The thumbnail is stored as JPEG at quality 60 under the resource name.
                        // Its local file URI is paired with the remote full-size URL built with
                        // the extra 0, 0 arguments.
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
            // The voice file name is "<from>-<to>-<time>.amr" under RECORD_DIR. A file already
            // present is reused, with no download. For example, ids 5 and 9 at time 100 give
            // "5-9-100.amr".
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
                            // The server reply is accepted only if "ret" is a non-empty Base64
                            // string without the "Execution Error" marker. Otherwise nothing is
                            // written and no message is inserted.
                            if (base64String != null && base64String.length() > 0 && !base64String.contains("Execution Error")) {
                                byte[] bytes = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);

                                BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(filePath));
                                outFile.write(bytes, 0, bytes.length);
                                outFile.flush();
                                outFile.close();

                                // The audio count is passed as the voice duration and narrowed to
                                // int.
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
     * Returns true only when the canonical path of file lies under baseDir. Both paths are
     * canonicalised first, so ".." segments and symbolic links are resolved before the comparison.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        // The trailing separator stops a sibling with a shared prefix from passing. For example,
        // base "/sd/pic" becomes "/sd/pic/", so "/sd/pictures/a.jpg" does not match.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * A theme change for an unknown non-local user is dropped.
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

    private void OnHasBulletin(CmdPacket InCmdPacket) {
        // This asks for all bulletins on behalf of the local user, the same request FetchBulletin
        // sends. It relies on m_localUserInfo having been set.
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "FETCH_BULLETIN", m_localUserInfo.m_ulUserID, m_localUserInfo.m_ulUserID);
        outCmdPacket.PutAttribUL("all", 1L);
        m_application.SendCmdPacket(outCmdPacket);
    }

    private void OnFetchBulletin(CmdPacket InCmdPacket) {
        m_application.VibrateNotice();
        ImsSysNotify noitify = new ImsSysNotify();
        PopCmdPacketToImsSysNotify(InCmdPacket, noitify);
        // The newest notification goes first, so m_listSysNotify stays ordered newest to oldest.
        m_listSysNotify.add(0,noitify);

        ImsMessageItem imsSysItem=null;
        // At most one "sys" item is kept. It is taken out here and reinserted at index 0 below, so
        // the system entry always moves to the top. The break avoids iterating a list that was
        // just modified.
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
        // The counter carries over when an existing sys item is reused. A freshly created item
        // starts from its default and becomes one after this increment.
        imsSysItem.m_nMessageCount ++;
        imsSysItem.m_szType ="sys";
        m_listMessageItem.add(0,imsSysItem);

        // Each bulletin handled triggers another FETCH_BULLETIN, so fetching continues until the
        // server stops answering with bulletins.
        FetchBulletin();
    }

    private void OnFetchLeaveWord(CmdPacket InCmdPacket) {

        ImsMessage imsMessage = new ImsMessage();
        PopCmdPakcetToImsMessage(InCmdPacket, imsMessage);
        AddImsMessageItem(imsMessage);

        DBMgr.InsertImsMsg(GetLocalUserID(), imsMessage);

        // Only the first leave-word raises a chat notification. The flag is set even when the
        // sender's info is unknown, so later messages stay silent.
        if (!m_bIsLeaveWordNotified) {
            ImsUserInfo imsUserInfo = GetUserInfo(imsMessage.m_ulFromUserID);
            if (imsUserInfo != null) {
                m_application.NotifyChat(imsUserInfo.m_szNickName,
                CMTool.EmotionToChianReplace(imsMessage.m_szMessage), "user", imsUserInfo.m_ulUserID);
            }
            m_bIsLeaveWordNotified = true;
        }

        // Requests the next leave-word. The chat notification above fires only once, because
        // m_bIsLeaveWordNotified stays true after the first message.
        FetchLeaveWord();
    }

    private void OnDeleteRecentFriend(CmdPacket InCmdPacket){
        long ulFriendID = InCmdPacket.GetAttribUL("friendid");
        for(ImsMessageItem item : m_listMessageItem){
            if(item.m_szType.equals("user") && (item.m_imsMessage.m_ulFromUserID == ulFriendID || item.m_imsMessage.m_ulToUserID == ulFriendID || item.m_imsMessage.m_ulUserId == ulFriendID) ){
                m_listMessageItem.remove(item);
                break;
            }
        }
    }

    private void OnNewsAlert(CmdPacket InCmdPacket){
        ImsNewsAlertMark imsNewsSubAlertMark =null;
        long ulAlertID = InCmdPacket.GetAttribUL("alertid");
        // As with policy alerts, the last matching mark wins. The mark's alert is always replaced
        // with a fresh object built from the packet, rather than updated in place.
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

    private void OnMeetingTickets(CmdPacket InCmdPacket){
        ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
        PopCmdPacketToImsMeetingTicket(InCmdPacket,imsMeetingTicket);

        long ulTicketID = InCmdPacket.GetAttribUL("ticket_ticketid");

        // A ticket whose id is already present is ignored entirely, so existing tickets are never
        // refreshed by a repeated packet.
        for(ImsMeetingTicket item : m_listMeetingTickets){
            if(item.m_ulTicketID == ulTicketID)
                return;
        }

        m_listMeetingTickets.add(imsMeetingTicket);
        PopCmdPacketToImsMeetingTicket(InCmdPacket,imsMeetingTicket);

        ImsMeetingTicketComparator comparator= new ImsMeetingTicketComparator();
        Collections.sort(m_listMeetingTickets, comparator);
    }

    private void OnDeleteNewsAlert(CmdPacket InCmdPacket){
        // A mark is removed only when "ret" equals "err_no"; any other result leaves the list
        // unchanged.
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

    public void FetchLeaveWord() {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_LEAVEWORD", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(OutCmdPacket);
    }

    /**
     * A null key is sent as an empty string. startrow and rowcount page through the history with
     * friendid.
     */
    public void FetchHistoryWord(long ulUserID, String szKey, int nStartRow, int nRowCount) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_HISTORYWORD", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("friendid", ulUserID);
        OutCmdPacket.PutAttrib("key", (szKey == null ? "" : szKey));
        OutCmdPacket.PutAttribUL("startrow", nStartRow);
        OutCmdPacket.PutAttribUL("rowcount", nRowCount);
        m_application.SendCmdPacket(OutCmdPacket);
    }

    public void FetchBulletin() {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "FETCH_BULLETIN", GetLocalUserID(), GetLocalUserID());
        OutCmdPacket.PutAttribUL("all", 1L);
        m_application.SendCmdPacket(OutCmdPacket);
    }

}
