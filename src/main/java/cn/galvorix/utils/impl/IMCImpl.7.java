package cn.galvorix.utils.impl;
import android.net.Uri;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsCorpInfo;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsMeetingSignIn;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsPolicy;
import cn.galvorix.model.ImsPolicyAlert;
import cn.galvorix.model.ImsPolicyNotify;
import cn.galvorix.model.ImsPolicyType;
import cn.galvorix.model.ImsServicerInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsWechatNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns incoming command packets into model objects, builds outgoing user-profile packets, and
 * keeps the recommended news and policy lists plus the local user's profile.
 */
public class IMCImpl
{
    private MyApplication m_application = null;

    private ImsUserInfo m_localUserInfo = null;

    //推荐的新闻列表和政策列表
    private List<ImsNewsAlert> m_recommendNewsList = new ArrayList<ImsNewsAlert>();
    private List<ImsPolicyAlert> m_recommendPolicyList = new ArrayList<ImsPolicyAlert>();

    /**
     * Each PopCmdPacketTo method overwrites the listed fields of an existing object in place,
     * reading each attribute by its wire key. The keys must match what the server sends.
     */
    public void PopCmdPacketToImsServicerInfo(CmdPacket InCmdPacket,
                                              ImsServicerInfo imsServInfo) {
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
        // This is the owner's user ID, separate from m_ulServID above.
        imsServInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");

    }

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

    public void PopCmdPacketToImsPolicyAlert(CmdPacket InCmdPacket, ImsPolicyAlert imsPolicyAlert) {
        imsPolicyAlert.m_ulID = InCmdPacket.GetAttribUL("id");
        imsPolicyAlert.m_ulUserID = InCmdPacket.GetAttribUL("userid");
        imsPolicyAlert.m_ulPolicyID = InCmdPacket.GetAttribUL("policyid");
        imsPolicyAlert.m_ulAddTime = InCmdPacket.GetAttribUL("addtime");
        imsPolicyAlert.m_szTitle = InCmdPacket.GetAttrib("title");
        imsPolicyAlert.m_ulMatchNum = InCmdPacket.GetAttribUL("matchnum");

    }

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
        // The high-tech flag is read as a one-byte value, unlike the other numbers, which are read
        // as longs.
        imsCorpInfo.m_ucHighTech = InCmdPacket.GetAttribUC("hightech");
        imsCorpInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");
    }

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
     * The nested ticket is filled from the same packet first, so m_imsMeetingTicket must already
     * exist.
     */
    public void PopCmdPacketToImsMeetingSignin(CmdPacket InCmdPacket, ImsMeetingSignIn imsMeetingSignIn) {
        PopCmdPacketToImsMeetingTicket(InCmdPacket, imsMeetingSignIn.m_imsMeetingTicket);
        imsMeetingSignIn.m_ulSigninTime = InCmdPacket.GetAttribUL("signintime");
    }

    /**
     * The embedded policy (title and policyid) is read from the same packet as the notice fields,
     * so both share one attribute namespace. m_imsPolicy must be non-null.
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
     * Handles a user's uploaded header photo. The sender ID picks the record to update: the local
     * profile, or the cached record for another user.
     */
    private void onGetHeaderPhoto(CmdPacket InCmdPacket) {
        long ulUserId = InCmdPacket.GetFromUID();
        long ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");

        // The local user is kept in m_localUserInfo rather than the lookup used for other users,
        // so it is compared by ID first.
        if (ulUserId == GetLocalUserID()) {

            // The field is updated before the URL is built, because getUserHeaderImageUrl reads it
            // from the profile.
            m_localUserInfo.m_ulHeaderPhoto = ulHeaderPhoto;
            // RongIM identifies users by string ID, so the numeric user ID is joined to an empty
            // string, e.g. 1024 becomes "1024".
            UserInfo info = new UserInfo("" + m_localUserInfo.m_ulUserID, m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));

            RongIM.getInstance().refreshUserInfoCache(info);

        } else {
            // Updates arriving for users that GetUserInfo does not return are dropped.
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
     * Handles a user choosing a preset picture. The header photo is reset to 0 so that
     * getUserHeaderImageUrl, which receives both values, builds the URL from the preset picture
     * instead of a previously uploaded photo.
     */
    private void onSetPicture(CmdPacket InCmdPacket) {
        long ulUserId = InCmdPacket.GetFromUID();
        long ulUserHeader = InCmdPacket.GetAttribUL("userheader");

        if (ulUserId == GetLocalUserID()) {

            // These fields must be set before the UserInfo below is built, because its URL is read
            // back from them.
            m_localUserInfo.m_ulUserHeader = ulUserHeader;
            m_localUserInfo.m_ulHeaderPhoto = 0;
            UserInfo info = new UserInfo("" + m_localUserInfo.m_ulUserID, m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));

            RongIM.getInstance().refreshUserInfoCache(info);

        } else {
            // A sender not found by GetUserInfo is ignored, so no cache refresh happens for
            // unknown users.
            ImsUserInfo imsUserInfo = GetUserInfo(ulUserId);
            if (imsUserInfo != null) {
                imsUserInfo.m_ulUserHeader = ulUserHeader;
                imsUserInfo.m_ulHeaderPhoto = 0;
                UserInfo info = new UserInfo("" + imsUserInfo.m_ulUserID, imsUserInfo.m_szNickName,
                        Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
                // Refreshes RongIM's user cache so chat views show the new avatar without waiting
                // for a reload.
                RongIM.getInstance().refreshUserInfoCache(info);

            }
        }
    }


    /**
     * Returns the live list, not a copy, so changes made through it or by SetRecommendNewsList are
     * seen by every holder.
     */
    public List<ImsNewsAlert> GetRecommendNewsList() {
        return m_recommendNewsList;
    }


    /**
     * Replaces the contents but keeps the same list instance, so references obtained from
     * GetRecommendNewsList stay current. A null argument fails in addAll after the old contents
     * are already cleared.
     */
    public void SetRecommendNewsList(List<ImsNewsAlert> list) {
        m_recommendNewsList.clear();
        m_recommendNewsList.addAll(list);
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<ImsPolicyAlert> GetRecommendPolicyList() {
        return m_recommendPolicyList;
    }


    /**
     * Keeps the same list instance and replaces only its contents. A null argument fails after
     * clearing.
     */
    public void SetRecommendPolicyList(List<ImsPolicyAlert> list) {
        m_recommendPolicyList.clear();
        m_recommendPolicyList.addAll(list);
    }

    /**
     * Sends the whole local profile to the server. The packet's sender and receiver are both the
     * local user ID.
     */
    public void SetUserInfo() {
        CmdPacket outPacket = new CmdPacket("XNS_IM", "SET_USERINFO", GetLocalUserID(), GetLocalUserID());
        m_application.PushUserInfoToCmdPacket(outPacket, m_localUserInfo);
        m_application.SendCmdPacket(outPacket);
    }

    /**
     * Uploads the photo bytes in the packet's data section, tagged with the photo identifier that
     * onGetHeaderPhoto later reads back under the same "headerphoto" key.
     */
    public void SetHeaderPhoto(ByteBuffer buf, long ulHeaderPhoto) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "SET_HEADER_PHOTO", m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
        outCmdPacket.PutAttribUL("headerphoto", ulHeaderPhoto);
        outCmdPacket.PutAttribDT(buf);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Only the preset picture identifier is sent. No image data goes with it.
     */
    public void SetPicture(long ulUserHeader) {
        CmdPacket outCmdPacket = new CmdPacket("XNS_IM", "SET_PICTURE", m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
        outCmdPacket.PutAttribUL("userheader", ulUserHeader);
        m_application.SendCmdPacket(outCmdPacket);
    }

    /**
     * Fills a whole user profile from a packet. The parameter name shadows RongIM's UserInfo type
     * inside this method.
     */
    public void PopCmdPacketToUserInfo(CmdPacket InCmdPacket, ImsUserInfo UserInfo)
    {
        UserInfo.m_ulUserID = InCmdPacket.GetAttribUL("userid");
        UserInfo.m_szUserName = InCmdPacket.GetAttrib("username");
        UserInfo.m_szPassword = InCmdPacket.GetAttrib("password");
        UserInfo.m_szNickName = InCmdPacket.GetAttrib("nickname");
        UserInfo.m_szEmail = InCmdPacket.GetAttrib("email");
        UserInfo.m_szRealName = InCmdPacket.GetAttrib("realname");
        // Gender, role, auth, status and online counters are read as short values. IDs and times
        // are read as longs.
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
        // The photo identifier is read along with userheader because the avatar URL depends on
        // both.
        UserInfo.m_ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");
        UserInfo.m_szDate = InCmdPacket.GetAttrib("date");
    }

}
