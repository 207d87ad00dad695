/*
 * Pairs one system message with an integer count that starts at zero.
 */
package cn.galvorix.model;

public class ImsSysMsgItem {
	public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
	public int m_nMsgCount = 0;
}
