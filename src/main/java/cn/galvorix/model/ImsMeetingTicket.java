/*
 * Holds one meeting ticket: the attendee's contact details, status, sign-in and review times, and
 * the meeting it belongs to. Tickets come either from a CmdPacket or from a Parcel when passed
 * between Android components. parse turns each string in a list into a packet and then into a
 * ticket. The fields from oriID onward are not filled by the packet constructor but are still
 * parceled, so both groups survive a round trip.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeetingTicket implements Parcelable {
    /**
     * Both nested objects start non-null for a ticket made with the no-arg constructor. The packet
     * constructor replaces m_imsMeeting, and the Parcel constructor replaces both.
     */
    public ImsMeetings meeting = new ImsMeetings();
    public ImsMeeting m_imsMeeting = new ImsMeeting();
    public long m_ulTicketID;
    public long m_ulUserID;
    public String m_szTicketName;                //真实姓名
    public String m_szEmail;                    //邮箱
    public String m_szMobile;                    //手机号
    public String m_szOther;                    //备注
    public String m_szCode;                        //门票编号
    public long m_ulTicketStatus;
    public long m_ulSignin;                        //是否签到
    public long m_ulTicketMeetingID;
    public long m_ulTicketAddTime;                //门票时间
    public long m_ulSigninTime;                    //签到时间
    public long m_ulTicketVerifyTime;            //审核时间
    public long m_ulMajorTicketID;
    /**
     * Not read from a packet; it starts false and is parceled as a single byte.
     */
    public boolean isCheck = false;
    public long oriID;
    public String ret;
    public String error;
    public long audit_Status;
    public String base_CreateTime;
    public String base_Name;
    public String base_Id;
    public long isSignin;
    public String majorTicketid;
    public String mobile;
    public String code;
    public String email;
    public String signinTime;
    public String audit_Time;
    public String other;
    public int count;

    public ImsMeetingTicket() {
    }

    /**
     * The meeting is built from this same packet before any ticket_ attribute is read.
     */
    public ImsMeetingTicket(CmdPacket cmdPacket) {
        m_imsMeeting = new ImsMeeting(cmdPacket);
        m_ulTicketID = cmdPacket.GetAttribUL("ticket_ticketid");
        m_ulUserID = cmdPacket.GetAttribUL("ticket_userid");
        m_szTicketName = cmdPacket.GetAttrib("ticket_name");
        m_szEmail = cmdPacket.GetAttrib("ticket_email");
        m_szMobile = cmdPacket.GetAttrib("ticket_mobile");
        m_szOther = cmdPacket.GetAttrib("ticket_other");
        m_szCode = cmdPacket.GetAttrib("ticket_code");
        m_ulTicketStatus = cmdPacket.GetAttribUL("ticket_status");
        m_ulSignin = cmdPacket.GetAttribUL("ticket_signin");
        m_ulTicketMeetingID = cmdPacket.GetAttribUL("ticket_meetingid");
        m_ulTicketAddTime = cmdPacket.GetAttribUL("ticket_addtime");
        m_ulSigninTime = cmdPacket.GetAttribUL("ticket_signintime");
        m_ulTicketVerifyTime = cmdPacket.GetAttribUL("ticket_verifytime");
        m_ulMajorTicketID = cmdPacket.GetAttribUL("ticket_majorticketid");
        // Must run after the ImsMeeting is built above, because that line replaces the object; a
        // value set earlier would be lost.
        m_imsMeeting.m_ulActivityCount = cmdPacket.GetAttribUL("activityCount");
    }

    /**
     * Each element must be a String holding one packet's text; any other element type throws
     * ClassCastException at the cast. Output keeps input order with one ticket per element, and an
     * empty list gives an empty result.
     */
    public static List<ImsMeetingTicket> parse(ArrayList jsonArray) {
        List<ImsMeetingTicket> list = new ArrayList<ImsMeetingTicket>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            // A new packet for each element means no attributes carry over from the previous
            // string.
            cmdPacket.SetString(strJson);
            ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket(cmdPacket);
            list.add(imsMeetingTicket);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format, and the Parcel constructor reads the same fields in the
     * same sequence. Adding, removing or reordering a field means changing both places together.
     * Nested objects are written with the caller's flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.oriID);
        dest.writeString(this.ret);
        dest.writeString(this.error);
        dest.writeLong(this.audit_Status);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_Name);
        dest.writeString(this.base_Id);
        dest.writeLong(this.isSignin);
        dest.writeString(this.majorTicketid);
        dest.writeString(this.mobile);
        dest.writeString(this.code);
        dest.writeString(this.email);
        dest.writeString(this.signinTime);
        dest.writeString(this.audit_Time);
        dest.writeString(this.other);
        dest.writeParcelable(this.meeting, flags);
        dest.writeParcelable(this.m_imsMeeting, flags);
        dest.writeLong(this.m_ulTicketID);
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szTicketName);
        dest.writeString(this.m_szEmail);
        dest.writeString(this.m_szMobile);
        dest.writeString(this.m_szOther);
        dest.writeString(this.m_szCode);
        dest.writeLong(this.m_ulTicketStatus);
        dest.writeLong(this.m_ulSignin);
        dest.writeLong(this.m_ulTicketMeetingID);
        dest.writeLong(this.m_ulTicketAddTime);
        dest.writeLong(this.m_ulSigninTime);
        dest.writeLong(this.m_ulTicketVerifyTime);
        dest.writeLong(this.m_ulMajorTicketID);
        // Written as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
    }

    /**
     * Mirrors writeToParcel: each read takes the next value, so one mismatch shifts every later
     * field. Nested objects use their own class loaders so their CREATORs can be found.
     */
    protected ImsMeetingTicket(Parcel in) {
        this.oriID = in.readLong();
        this.ret = in.readString();
        this.error = in.readString();
        this.audit_Status = in.readLong();
        this.base_CreateTime = in.readString();
        this.base_Name = in.readString();
        this.base_Id = in.readString();
        this.isSignin = in.readLong();
        this.majorTicketid = in.readString();
        this.mobile = in.readString();
        this.code = in.readString();
        this.email = in.readString();
        this.signinTime = in.readString();
        this.audit_Time = in.readString();
        this.other = in.readString();
        this.meeting = in.readParcelable(ImsMeetings.class.getClassLoader());
        this.m_imsMeeting = in.readParcelable(ImsMeeting.class.getClassLoader());
        this.m_ulTicketID = in.readLong();
        this.m_ulUserID = in.readLong();
        this.m_szTicketName = in.readString();
        this.m_szEmail = in.readString();
        this.m_szMobile = in.readString();
        this.m_szOther = in.readString();
        this.m_szCode = in.readString();
        this.m_ulTicketStatus = in.readLong();
        this.m_ulSignin = in.readLong();
        this.m_ulTicketMeetingID = in.readLong();
        this.m_ulTicketAddTime = in.readLong();
        this.m_ulSigninTime = in.readLong();
        this.m_ulTicketVerifyTime = in.readLong();
        this.m_ulMajorTicketID = in.readLong();
        this.isCheck = in.readByte() != 0;
        this.count = in.readInt();
    }

    /**
     * Lets Android rebuild tickets, and arrays of them, from a Parcel.
     */
    public static final Creator<ImsMeetingTicket> CREATOR = new Creator<ImsMeetingTicket>() {
        public ImsMeetingTicket createFromParcel(Parcel source) {
            return new ImsMeetingTicket(source);
        }

        public ImsMeetingTicket[] newArray(int size) {
            return new ImsMeetingTicket[size];
        }
    };
}
