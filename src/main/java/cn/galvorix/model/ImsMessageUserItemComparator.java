/*
 * Sorts messages newest first by m_ulTime. All four branches return the same comparison, so
 * messages with time zero land after those with a positive time.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsMessageUserItemComparator implements Comparator<ImsMessage> {

    @Override
    public int compare(ImsMessage lhs, ImsMessage rhs) {
        if(rhs.m_ulTime > 0 && lhs.m_ulTime > 0) {
            return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
        }
        else if(rhs.m_ulTime > 0 && (lhs.m_ulTime == 0)) {
            return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
        }
        else if((rhs.m_ulTime == 0) && lhs.m_ulTime > 0) {
            return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
        }
        else {
            return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
        }
    }
}
