/*
 * Orders alerts newest first by m_ulAddTime: add times 200 and 100 give -1, which puts 200 first.
 */
package cn.galvorix.model;

import java.util.Comparator;

class ImsNewsAlertSubscribeComparator implements Comparator<ImsNewsAlert> {
	@Override
	public int compare(ImsNewsAlert o1, ImsNewsAlert o2) {
		if(o1.m_ulAddTime == o2.m_ulAddTime) return 0;
		else if(o1.m_ulAddTime < o2.m_ulAddTime) return 1;
		else return -1;
	}
}
