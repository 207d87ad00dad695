/*
 * Wraps a user record with inviter, chat time, group and a char flag.
 */
package cn.galvorix.model;

public class ImsUserItem {
	public ImsUserInfo m_ImsUserInfo = new ImsUserInfo();
	public long m_ulInvitatorID;
	public long m_ulChatTime;//聊天时间
	public long m_ulGroupID;
	public char m_ucAcceptFlag;
}
