/*
 * Orders users by status ascending, counting status 0 as 4, then by user name; with statuses 0 and
 * 1, the status-1 user comes first.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class UserItemComparator implements Comparator<ImsUserItem> {

	@Override
	public int compare(ImsUserItem lhs, ImsUserItem rhs) {
		short lstatus = (lhs.m_ImsUserInfo.m_usStatus == 0) ? 4 : lhs.m_ImsUserInfo.m_usStatus;
		short rstatus = (rhs.m_ImsUserInfo.m_usStatus == 0) ? 4 : rhs.m_ImsUserInfo.m_usStatus;
		if (lstatus == rstatus) {
			return lhs.m_ImsUserInfo.m_szUserName.compareTo(rhs.m_ImsUserInfo.m_szUserName);
		}
		else {
			return (lstatus - rstatus);
		}
	}
}
