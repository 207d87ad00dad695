package cn.galvorix.model;

import java.util.Comparator;

import cn.galvorix.utils.StringUtils;

public class GroupItemComparator  implements Comparator<ImsGroupInfo> {

    @Override
    public int compare(ImsGroupInfo lhs, ImsGroupInfo rhs) {
        String lName = StringUtils.checkEmpty(lhs.m_szGroupName);
        String rName = StringUtils.checkEmpty(rhs.m_szGroupName);
        long lCreatTime = lhs.m_ulCreateTime;
        long rCreatTime = rhs.m_ulCreateTime;
        int sort = 0;
        // A null name is treated as empty; empty names sort after non-empty names and compare
        // equal to each other.
        if (!lName.equals("") || !rName.equals("")){
            if (!rName.equals(lName)) {
                sort = rName.compareTo(lName);
            } else {
                if (lCreatTime != rCreatTime) {
                    sort = Long.compare(lCreatTime, rCreatTime);
                }
            }
        }
        return sort;
    }
}
