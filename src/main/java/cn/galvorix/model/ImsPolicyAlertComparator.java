/*
 * Orders alert marks newest first by the wrapped policy alert's m_ulAddTime, with equal times
 * comparing as 0.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsPolicyAlertComparator implements Comparator<ImsPolicyAlertMark> {
	@Override
	public int compare(ImsPolicyAlertMark o1, ImsPolicyAlertMark o2) {
		if(o1.m_ImsPolicyAlert.m_ulAddTime == o2.m_ImsPolicyAlert.m_ulAddTime) return 0;
		else if(o1.m_ImsPolicyAlert.m_ulAddTime < o2.m_ImsPolicyAlert.m_ulAddTime) return 1;
		else return -1;
	}
}
