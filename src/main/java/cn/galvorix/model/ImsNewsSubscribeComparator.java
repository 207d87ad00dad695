/*
 * Orders alert marks newest first by the wrapped alert's m_ulAddTime, with equal times comparing
 * as 0.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsNewsSubscribeComparator implements Comparator<ImsNewsAlertMark> {
	@Override
	public int compare(ImsNewsAlertMark o1, ImsNewsAlertMark o2) {
		if(o1.m_imsNewsAlert.m_ulAddTime == o2.m_imsNewsAlert.m_ulAddTime) return 0;
		else if(o1.m_imsNewsAlert.m_ulAddTime < o2.m_imsNewsAlert.m_ulAddTime) return 1;
		else return -1;
	}
}
