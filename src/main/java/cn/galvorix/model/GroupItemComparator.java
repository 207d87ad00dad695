package cn.galvorix.model;

import java.util.Comparator;

public class GroupItemComparator  implements Comparator<ImsGroupInfo> {

    @Override
    public int compare(ImsGroupInfo lhs, ImsGroupInfo rhs) {
        String lName = lhs.m_szGroupName == null ? "" : lhs.m_szGroupName;
        String rName = rhs.m_szGroupName == null ? "" : rhs.m_szGroupName;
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
