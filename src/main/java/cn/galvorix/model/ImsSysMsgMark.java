/*
 * Pairs one system message with a selection flag that starts false.
 */
package cn.galvorix.model;

public class ImsSysMsgMark {
	public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
	public boolean m_bSelected = false;
}
