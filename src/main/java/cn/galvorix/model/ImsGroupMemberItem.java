/*
 * Ties one group member's name and contact details to an ImsUserInfo and holds extra member data.
 */
package cn.galvorix.model;

public class ImsGroupMemberItem {
    public long m_ulGroupID;
    public String m_szMemberName;

    //IMS 成员信息
    public ImsUserInfo m_imsUserInfo;

    //成员扩展信息
    public String m_szMemberType;//成员类型
    public String m_szMemberMobile;//成员手机号码
    public String  m_szMemberEmail;//成员邮箱地址
    public  String m_szMemberRemark;//成员备注
    public long m_ulMemberChatTime;//成员发言时间
    /**
     * Creates an empty ImsUserInfo so m_imsUserInfo isn't null on a new item.
     */
    public ImsGroupMemberItem()
    {
        m_imsUserInfo = new ImsUserInfo();
    }
}
