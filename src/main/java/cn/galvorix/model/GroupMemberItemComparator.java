/*
 * Orders group members by status, then by user name.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class GroupMemberItemComparator implements Comparator<ImsGroupMemberItem>{

    @Override
    public int compare(ImsGroupMemberItem lhs, ImsGroupMemberItem rhs) {
        short lstatus;
        // A status of 0 ranks as 4, so those members sort after members with status 1, 2 or 3. For
        // example, 0 against 2 gives 4 - 2 = 2, which places it later.
        if (lhs.m_imsUserInfo.m_usStatus==0){
            lstatus= 4;
        }else{
            lstatus = lhs.m_imsUserInfo.m_usStatus;
        }

        short rstatus;
        if (rhs.m_imsUserInfo.m_usStatus==0){
            rstatus= 4;
        }else{
            rstatus = rhs.m_imsUserInfo.m_usStatus;
        }
        return lstatus==rstatus?lhs.m_imsUserInfo.m_szUserName.compareTo(rhs.m_imsUserInfo.m_szUserName):lstatus-rstatus;
    }
}
