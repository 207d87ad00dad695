/*
 * Pairs a meeting with a selection flag, starting empty and unselected.
 */
package cn.galvorix.model;

public class ImsMeetingMark {
    public ImsMeeting m_imsMeeting;
    public boolean m_bSelected;

    public ImsMeetingMark()
    {
        m_imsMeeting = new ImsMeeting();
        m_bSelected = false;
    }
}
