/*
 * Orders tickets newest first by add time; for example, times 100 and 200 compare as 1, which puts
 * 200 ahead.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class ImsMeetingTicketComparator implements Comparator<ImsMeetingTicket> {

    @Override
    public int compare(ImsMeetingTicket lhs, ImsMeetingTicket rhs) {
        return (lhs.m_ulTicketAddTime == rhs.m_ulTicketAddTime) ? 0 : ((lhs.m_ulTicketAddTime < rhs.m_ulTicketAddTime) ? 1 : -1);
    }

}
