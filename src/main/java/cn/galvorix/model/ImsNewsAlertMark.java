/*
 * Pairs a news alert with a selection flag, starting with an empty, unselected alert.
 */
package cn.galvorix.model;

public class ImsNewsAlertMark {
	public ImsNewsAlert m_imsNewsAlert;
	public boolean m_bSelected;
	public ImsNewsAlertMark() {
		m_imsNewsAlert = new ImsNewsAlert();
		m_bSelected = false;
	}
}
