/*
 * Orders notices by m_ulStartTime ascending and breaks ties by m_ulEndTime ascending: two notices
 * that both start at 5 and end at 9 and 7 put the one ending at 7 first.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsPolicyNotifyComparator implements Comparator<ImsPolicyNotify> {
	@Override
	public int compare(ImsPolicyNotify o1, ImsPolicyNotify o2) {
		if(o1.m_ulStartTime != o2.m_ulStartTime)
			return o1.m_ulStartTime > o2.m_ulStartTime ? 1 : -1;
		else if(o1.m_ulEndTime != o2.m_ulEndTime)
			return o1.m_ulEndTime > o2.m_ulEndTime ? 1 : -1;
		else 
			return 0;
	}
}
