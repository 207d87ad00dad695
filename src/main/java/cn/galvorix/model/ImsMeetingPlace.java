/*
 * Plain public record of a meeting place, its ids and change flag.
 */
package cn.galvorix.model;

public class ImsMeetingPlace {
    public long m_ulPlaceID;
    public long m_ulAddTime;
    public long m_ulMeetingID;
    public String m_szMeetingPlace;
    public boolean m_bIsChanged;
}
