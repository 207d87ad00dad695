/*
 * Sorts small hand-built lists with each model comparator and checks the resulting order. The
 * cases cover conversation messages, the recent list across message kinds, groups, users, tickets
 * and to-dos. message and item build objects with only their time fields set. Times are fixed
 * offsets from NOW, measured in days, so the results do not depend on the clock.
 */
package cn.galvorix.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The orderings the conversation, group, member and to-do lists are sorted with. */
public class ComparatorsTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long NOW = 1700000000000L;

    private static ImsMessage message(long time) {
        ImsMessage m = new ImsMessage();
        m.m_ulTime = time;
        return m;
    }

    /**
     * Sets only the time field that matches the kind and leaves the other two at zero; a kind such
     * as "other" gets zero in all three.
     */
    private static ImsMessageItem item(String type, long time) {
        ImsMessageItem i = new ImsMessageItem();
        i.m_szType = type;
        i.m_imsMessage.m_ulTime = type.equals("user") ? time : 0;
        i.m_imsGroupMessageItem.m_ulTime = type.equals("group") ? time : 0;
        i.m_imsSysNotify.m_ulTime = type.equals("sys") ? time : 0;
        return i;
    }

    @Test
    public void messagesMonthsApartKeepTheirOrder() {
        // A gap of 60 days is 5,184,000,000 ms, which is more than the int maximum of
        // 2,147,483,647, so the order must hold for gaps beyond the int range.
        List<ImsMessage> list = new ArrayList<>(Arrays.asList(message(NOW), message(NOW - 60 * DAY), message(NOW - DAY)));
        // This comparator puts the oldest message first, and ImsMessageUserItemComparator puts the
        // newest first.
        Collections.sort(list, new ImsMessageComparator());
        assertEquals(NOW - 60 * DAY, list.get(0).m_ulTime);
        assertEquals(NOW, list.get(2).m_ulTime);
        Collections.sort(list, new ImsMessageUserItemComparator());
        assertEquals(NOW, list.get(0).m_ulTime);
        assertEquals(NOW - 60 * DAY, list.get(2).m_ulTime);
    }

    @Test
    public void recentListIsNewestFirstWhateverTheKind() {
        List<ImsMessageItem> list = new ArrayList<>(Arrays.asList(
                item("sys", NOW - 90 * DAY), item("user", NOW - 30 * DAY), item("group", NOW), item("other", NOW)));
        Collections.sort(list, new ImsMessageItemComparator());
        assertEquals("group", list.get(0).m_szType);
        assertEquals("user", list.get(1).m_szType);
        assertEquals("sys", list.get(2).m_szType);
        assertEquals("other", list.get(3).m_szType);
    }

    @Test
    public void groupsByNameDescendingThenOlderFirst() {
        ImsGroupInfo a = new ImsGroupInfo(), b = new ImsGroupInfo(), c = new ImsGroupInfo();
        a.m_szGroupName = "alpha"; a.m_ulCreateTime = NOW;
        b.m_szGroupName = "alpha"; b.m_ulCreateTime = NOW - 40 * DAY;
        c.m_szGroupName = "beta";
        List<ImsGroupInfo> list = new ArrayList<>(Arrays.asList(a, b, c));
        // Names sort descending, so beta comes before alpha; the two alpha groups fall back to
        // creation time, older first, so b precedes a.
        Collections.sort(list, new GroupItemComparator());
        assertEquals(Arrays.asList(c, b, a), list);
    }

    @Test
    public void groupWithoutNameSortsAfterNamedGroups() {
        ImsGroupInfo nameless = new ImsGroupInfo(), a = new ImsGroupInfo(), b = new ImsGroupInfo();
        a.m_szGroupName = "alpha";
        b.m_szGroupName = "beta";
        // The group with no name set is expected after both named groups.
        List<ImsGroupInfo> list = new ArrayList<>(Arrays.asList(nameless, a, b));
        Collections.sort(list, new GroupItemComparator());
        assertEquals(Arrays.asList(b, a, nameless), list);
    }

    @Test
    public void usersOnlineBeforeOfflineThenByName() {
        ImsUserItem off = new ImsUserItem(), on2 = new ImsUserItem(), on1 = new ImsUserItem();
        off.m_ImsUserInfo.m_usStatus = 0; off.m_ImsUserInfo.m_szUserName = "a";
        on2.m_ImsUserInfo.m_usStatus = 1; on2.m_ImsUserInfo.m_szUserName = "z";
        on1.m_ImsUserInfo.m_usStatus = 1; on1.m_ImsUserInfo.m_szUserName = "b";
        List<ImsUserItem> list = new ArrayList<>(Arrays.asList(off, on2, on1));
        // Status 1 sorts before 0; within the online users, names ascend, so "b" comes before "z".
        Collections.sort(list, new UserItemComparator());
        assertEquals(Arrays.asList(on1, on2, off), list);
    }

    @Test
    public void ticketsAndToDosNewestFirst() {
        ImsMeetingTicket t1 = new ImsMeetingTicket(), t2 = new ImsMeetingTicket();
        // The larger add time or time value comes first in both lists.
        t1.m_ulTicketAddTime = 1; t2.m_ulTicketAddTime = 2;
        List<ImsMeetingTicket> tickets = new ArrayList<>(Arrays.asList(t1, t2));
        Collections.sort(tickets, new ImsMeetingTicketComparator());
        assertEquals(t2, tickets.get(0));
        ToDoModel d1 = new ToDoModel(), d2 = new ToDoModel();
        d1.time = 5; d2.time = 9;
        List<ToDoModel> todos = new ArrayList<>(Arrays.asList(d1, d2));
        Collections.sort(todos, new ToDoModelComparator());
        assertEquals(d2, todos.get(0));
    }
}
