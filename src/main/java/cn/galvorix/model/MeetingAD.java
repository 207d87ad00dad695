/*
 * Holds one meeting advertisement's image, priority and meeting id, each read from a CmdPacket
 * attribute on construction.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class MeetingAD {

    public String m_szImage;
    public long m_ulPriority;
    public long m_ulMeetingid;

    public MeetingAD(CmdPacket cmdPacket){
        m_ulMeetingid = cmdPacket.GetAttribUL("meetingid");
        m_ulPriority = cmdPacket.GetAttribUL("priority");
        m_szImage = cmdPacket.GetAttrib("image");
    }
}
