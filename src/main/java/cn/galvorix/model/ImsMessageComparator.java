/*
 * Orders messages oldest first by m_ulTime; Long.compare avoids the overflow a subtraction could
 * hit.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsMessageComparator implements Comparator<ImsMessage> {

    @Override
    public int compare(ImsMessage lhs, ImsMessage rhs) {
        long ullhs = lhs.m_ulTime;
        long ulrhs = rhs.m_ulTime;
        return Long.compare(ullhs, ulrhs);
    }
}
