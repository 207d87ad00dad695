/*
 * Sorts mixed entries newest first, taking the time from whichever payload the type string names.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsMessageItemComparator implements Comparator<ImsMessageItem> {

    @Override
    public int compare(ImsMessageItem lhs, ImsMessageItem rhs) {
        // An entry whose type is none of user, group or sys keeps key 0, so it sorts after every
        // entry with a positive time.
        long ullhs = 0;
        long ulrhs = 0;
        // m_szType must not be null here, or equals throws.
        if(lhs.m_szType.equals("user")) {
            ullhs = lhs.m_imsMessage.m_ulTime;
        }
        else if(lhs.m_szType.equals("group")) {
            ullhs = lhs.m_imsGroupMessageItem.m_ulTime;
        }
        else if(lhs.m_szType.equals("sys")) {
            ullhs = lhs.m_imsSysNotify.m_ulTime;
        }

        if(rhs.m_szType.equals("user")) {
            ulrhs = rhs.m_imsMessage.m_ulTime;
        }
        else if(rhs.m_szType.equals("group")) {
            ulrhs = rhs.m_imsGroupMessageItem.m_ulTime;
        }
        else if(rhs.m_szType.equals("sys")) {
            ulrhs = rhs.m_imsSysNotify.m_ulTime;
        }

        // Right against left gives descending order.
        return Long.compare(ulrhs, ullhs);
    }
}
