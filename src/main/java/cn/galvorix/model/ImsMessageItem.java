/*
 * One list entry; m_szType picks which payload applies, and its empty default keeps equals calls
 * from hitting null.
 */
package cn.galvorix.model;

public class ImsMessageItem {
    public ImsMessage m_imsMessage = new ImsMessage();
    public ImsSysNotify m_imsSysNotify = new ImsSysNotify();
    public ImsGroupMessage m_imsGroupMessageItem = new ImsGroupMessage();
    public int m_nMessageCount = 0;
    public String m_szType = "";
}
