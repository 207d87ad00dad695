/*
 * Plain holder for one system message: sender, title, type, time, link, intro and read flag.
 */
package cn.galvorix.model;

//系统消息
public class ImsSysMsg {
	public long m_ulMsgID;
	public long m_ulSendUserID;
	public String m_szSendUser;
	public String m_szMsgTitle;
	public String m_szMsgType;
	public long m_ulMsgTime;
	public String m_szMsgURL;
	public String m_szMsgIntro;
	public boolean m_bMsgIsRead;
}
