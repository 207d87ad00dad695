/*
 * Leaf entry pairing a user with the department it belongs to.
 */
package cn.galvorix.model;

public class ImsDepartMember {
	public ImsUserInfo m_ImsUserInfo = new ImsUserInfo();
	public long m_ulDepartID;				// 这里存放的是分组的ID
	public long m_ulLevel = 0;				// 等级，从0开始递增，用于树形表展示
}
