package cn.galvorix.model;

import java.util.Comparator;

/**
 * Orders messages by ascending m_ulTime.
 */
public class ImsMessageComparator implements Comparator<ImsMessage> {

    @Override
    public int compare(ImsMessage lhs, ImsMessage rhs) {
        long ullhs = lhs.m_ulTime;
        long ulrhs = rhs.m_ulTime;
        // The long difference is narrowed to int, so times more than about 2^31 apart can wrap and
        // give the wrong sign.
        return (int)(ullhs - ulrhs);
    }
}
