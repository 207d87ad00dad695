/*
 * Pairs a news item with a selection flag, starting empty and unselected.
 */
package cn.galvorix.model;

public class ImsNewsMark {
	public ImsNews m_imsNews;
	public boolean m_bSelected;
	public ImsNewsMark() {
		m_imsNews = new ImsNews();
		m_bSelected = false;
	}
}
