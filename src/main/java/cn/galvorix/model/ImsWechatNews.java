/*
 * Plain holder for one news item: ids, title, content, link, picture, date and view count.
 */
package cn.galvorix.model;

public class ImsWechatNews {
	public long m_ulNewsID;
	public String m_strTitle;
	public String m_strContent;
	public String m_strWeChatURL;
	public String m_strPic;
	public long m_ulParentID;
	public long m_ulDate;
	public long m_ulWeChatMsgID;
	public long m_ulViewCount;
}
