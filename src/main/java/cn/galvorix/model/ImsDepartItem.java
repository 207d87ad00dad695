/*
 * Node of a department tree: each item holds child departments and member entries. m_ulLevel and
 * m_bExpand are kept for showing the tree as an expandable list.
 */
package cn.galvorix.model;

import java.util.ArrayList;
import java.util.List;

public class ImsDepartItem {
	public long m_ulParentID;				// 父ID
	public long m_ulDepartID;				// 下载时生成，用于树形表展示
	public String m_szDepartName;			// 分组名称
	public List<ImsDepartItem> m_listChildDepart = new ArrayList<ImsDepartItem>();	// 子分组列表
	public List<ImsDepartMember> m_listChildMember = new ArrayList<ImsDepartMember>();	// 子成员列表
	public boolean m_bExpand = false;		// 生成树的时候会用到
	public long m_ulLevel = 0;				// 等级，从0开始递增，用于树形表展示
}
