/*
 * Pairs a policy alert with a selection flag, starting empty and unselected.
 */
package cn.galvorix.model;

public class ImsPolicyAlertMark {
	public ImsPolicyAlert m_ImsPolicyAlert;
	public boolean m_bSelected;
	public ImsPolicyAlertMark() {
		m_ImsPolicyAlert = new ImsPolicyAlert();
		m_bSelected = false;
	}
}
