/*
 * Holds one meeting record and moves it from the server's packet format into Android parcels. The
 * CmdPacket constructor, and parse, which builds one packet per raw string, fill only the
 * m_-prefixed fields, each from a named attribute. The unprefixed fields declared after CREATOR
 * are never set on that path; they travel only through the parcel or direct assignment.
 * writeToParcel and the Parcel constructor must list every field in the same order with matching
 * write and read calls, because a Parcel stores values by position and carries no field names.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeeting implements Parcelable {
    public long m_ulMeetingID;
    public String m_szName;
    public String m_szBaseId;
    public String m_szProvince;
    public String m_szCity;
    public String m_szRegion;
    public String m_szAddress;
    /**
     * Start and end times are stored exactly as GetAttribUL returns them; nothing here converts
     * units or checks that the end comes after the start.
     */
    public long m_ulStartTime;
    public long m_ulEndTime;
    public String m_szSponsor;
    public String m_szSponsorPerson;
    public String m_szOrganizer;
    public String m_szBanner;
    public long m_ulQuota;
    public String m_szBrief;

    /**
     * Ticket type, price and payment stay as strings, so a price is never parsed, rounded or
     * validated in this class.
     */
    public String m_szTicketType;
    public String m_szTicketPrice;
    public String m_szTicketPay;
    public long m_ulTicketSellTime;
    public long m_ulTicketOverTime;
    /**
     * These open and join-button flags are longs, taken from the isOpen and isShowJoinBtn
     * attributes. They are parceled separately from the boolean isOpen and the long isShowJoinBtn
     * declared further down, so setting one does not change the other.
     */
    public long m_ulIsOpen;
    public long m_ulIsShowJoinBtn;

    public long m_ulAddTime;
    public long m_ulCreatorID;
    public long m_ulStatus;
    public String m_szTicketSetting;
    public long m_ulPeople;
    public long m_ulGroupID;

    /**
     * The group list is kept as the raw attribute string; nothing here splits it into ids.
     */
    public String m_szGroupList;

    public long m_ulActivityCount;
    public long m_ulIsCollection;
    public String m_szCategory;
    public String m_szPhone;
    public String m_szReviewPhone;
    public String m_szReviewEmail;
    /**
     * This field is not read from the CmdPacket, so a meeting built from a packet starts with
     * false. Only the parcel round trip or direct assignment gives it a value.
     */
    public boolean m_bIsChange;
    public long m_ulVerifyTime;
    public long m_ulVerifyUserid;
    public String m_szVerifyOpinion;

    /**
     * Leaves every field at its Java default: zero for primitives, false for booleans and null for
     * strings and references.
     */
    public ImsMeeting() {

    }

    /**
     * Copies each attribute into its matching m_ field. The keys are spelled exactly as written
     * here and mix lower case (meetingid, ticket_type) with camel case (isOpen, reviewPhone,
     * verifyUserid). m_bIsChange and every unprefixed field keep their defaults.
     */
    public ImsMeeting(CmdPacket cmd)
    {
        m_szBaseId = cmd.GetAttrib("baseid");
        m_ulMeetingID = cmd.GetAttribUL("meetingid");
        m_szName = cmd.GetAttrib("name");
        m_szProvince = cmd.GetAttrib("province");
        m_szCity = cmd.GetAttrib("city");
        m_szRegion = cmd.GetAttrib("region");
        m_szAddress = cmd.GetAttrib("address");
        m_ulStartTime = cmd.GetAttribUL("starttime");
        m_ulEndTime = cmd.GetAttribUL("endtime");
        m_szSponsor = cmd.GetAttrib("sponsor");
        m_szOrganizer = cmd.GetAttrib("organizer");
        m_szBanner = cmd.GetAttrib("banner");
        m_ulQuota = cmd.GetAttribUL("quota");
        m_szBrief = cmd.GetAttrib("brief");
        m_szTicketType = cmd.GetAttrib("ticket_type");
        m_szTicketPrice = cmd.GetAttrib("ticket_price");
        m_szTicketPay = cmd.GetAttrib("ticket_pay");
        m_ulTicketSellTime = cmd.GetAttribUL("ticket_selltime");
        m_ulTicketOverTime = cmd.GetAttribUL("ticket_overtime");
        m_ulAddTime = cmd.GetAttribUL("addtime");
        m_ulCreatorID = cmd.GetAttribUL("creatorid");
        m_ulStatus = cmd.GetAttribUL("status");
        m_szTicketSetting = cmd.GetAttrib("ticket_setting");
        m_ulPeople = cmd.GetAttribUL("people");
        m_ulGroupID = cmd.GetAttribUL("groupid");
        m_szGroupList = cmd.GetAttrib("grouplist");
        m_ulIsOpen = cmd.GetAttribUL("isOpen");
        m_ulIsShowJoinBtn = cmd.GetAttribUL("isShowJoinBtn");
        m_ulIsCollection = cmd.GetAttribUL("iscollection");
        m_szCategory = cmd.GetAttrib("category");
        m_szPhone = cmd.GetAttrib("phone");
        m_szReviewPhone = cmd.GetAttrib("reviewPhone");
        m_szReviewEmail = cmd.GetAttrib("reviewEmail");
        m_ulActivityCount = cmd.GetAttribUL("activityCount");
        m_ulVerifyTime = cmd.GetAttribUL("verifyTime");
        m_ulVerifyUserid = cmd.GetAttribUL("verifyUserid");
        m_szVerifyOpinion = cmd.GetAttrib("verifyOpinion");
        m_szSponsorPerson = cmd.GetAttrib("sponsorperson");
    }

    /**
     * Turns each element of a raw list into a meeting by loading it into a fresh CmdPacket with
     * SetString and passing that packet to the packet constructor. The output keeps the input
     * order, and an empty list gives an empty result. An element that is not a String makes the
     * cast throw ClassCastException, which ends the whole call, and a null list throws
     * NullPointerException at size().
     */
    public static List<ImsMeeting> parse(ArrayList jsonArray){
        List<ImsMeeting> list = new ArrayList<>();
        for(int i=0; i < jsonArray.size(); i++){
            String strJson = (String)jsonArray.get(i);
            // A new packet is created for each element, so no packet state from one entry is
            // reused for the next.
            CmdPacket cmdPkt = new CmdPacket();
            cmdPkt.SetString(strJson);
            ImsMeeting entity = new ImsMeeting(cmdPkt);
            list.add(entity);
        }
        return list;
    }

    /**
     * Returns zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the m_ fields first, then the unprefixed ones. Each write must pair with the read at
     * the same position in ImsMeeting(Parcel). Adding, removing or reordering a field means
     * editing both methods together; otherwise every later value is read from the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulMeetingID);
        dest.writeString(this.m_szName);
        dest.writeString(this.m_szBaseId);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szRegion);
        dest.writeString(this.m_szAddress);
        dest.writeLong(this.m_ulStartTime);
        dest.writeLong(this.m_ulEndTime);
        dest.writeString(this.m_szSponsor);
        dest.writeString(this.m_szSponsorPerson);
        dest.writeString(this.m_szOrganizer);
        dest.writeString(this.m_szBanner);
        dest.writeLong(this.m_ulQuota);
        dest.writeString(this.m_szBrief);
        dest.writeString(this.m_szTicketType);
        dest.writeString(this.m_szTicketPrice);
        dest.writeString(this.m_szTicketPay);
        dest.writeLong(this.m_ulTicketSellTime);
        dest.writeLong(this.m_ulTicketOverTime);
        dest.writeLong(this.m_ulIsOpen);
        dest.writeLong(this.m_ulIsShowJoinBtn);
        dest.writeLong(this.m_ulAddTime);
        dest.writeLong(this.m_ulCreatorID);
        dest.writeLong(this.m_ulStatus);
        dest.writeString(this.m_szTicketSetting);
        dest.writeLong(this.m_ulPeople);
        dest.writeLong(this.m_ulGroupID);
        dest.writeString(this.m_szGroupList);
        dest.writeLong(this.m_ulActivityCount);
        dest.writeLong(this.m_ulIsCollection);
        dest.writeString(this.m_szCategory);
        dest.writeString(this.m_szPhone);
        dest.writeString(this.m_szReviewPhone);
        dest.writeString(this.m_szReviewEmail);
        // A boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.m_bIsChange ? (byte) 1 : (byte) 0);
        dest.writeLong(this.m_ulVerifyTime);
        dest.writeLong(this.m_ulVerifyUserid);
        dest.writeString(this.m_szVerifyOpinion);
        dest.writeString(this.banner);
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.province);
        dest.writeString(this.startTime);
        dest.writeString(this.ticketOvertime);
        // ticketPriceType and audit_Status are primitive longs, so they use writeLong and can
        // never be null.
        dest.writeLong(this.ticketPriceType);
        dest.writeString(this.base_CreateTime);
        dest.writeLong(this.audit_Status);
        // isCollection is an int, unlike the long m_ulIsCollection, so it must be written with
        // writeInt and read back with readInt.
        dest.writeInt(this.isCollection);
        // The nested user info is written as a parcelable together with its class name. A null
        // reference is accepted here and reads back as null.
        dest.writeParcelable(this.imsUserInfo, flags);
        dest.writeString(this.address);
        // Boxed Integer and Boolean fields go through writeValue, which writes a type tag before
        // the value, so a null survives the round trip. The reader must cast each one back to the
        // same boxed type.
        dest.writeValue(this.audit_Id);
        dest.writeString(this.audit_Opinion);
        dest.writeString(this.audit_Time);
        dest.writeString(this.authentication_Id);
        dest.writeString(this.base_Note);
        dest.writeString(this.base_UpdateTime);
        dest.writeString(this.brief);
        dest.writeString(this.cityID);
        dest.writeString(this.creatorid);
        dest.writeString(this.districtID);
        dest.writeString(this.endTime);
        dest.writeValue(this.favoriteCount);
        dest.writeValue(this.groupid);
        dest.writeString(this.grouplist);
        dest.writeValue(this.isCompetition);
        dest.writeValue(this.joinCount);
        dest.writeString(this.organizer);
        dest.writeValue(this.oriID);
        dest.writeValue(this.people);
        dest.writeString(this.phones);
        dest.writeString(this.provinceID);
        dest.writeValue(this.quota);
        dest.writeString(this.remindTime);
        dest.writeString(this.reviewEmail);
        dest.writeString(this.reviewPhone);
        dest.writeString(this.simpleBrief);
        dest.writeString(this.sponsor);
        dest.writeString(this.sponsorPerson);
        dest.writeValue(this.status);
        dest.writeString(this.ticketPay);
        dest.writeString(this.ticketPrice);
        dest.writeString(this.ticketSelltime);
        dest.writeString(this.ticketSetting);
        dest.writeString(this.ticketType);
        dest.writeString(this.topOrder);
        dest.writeString(this.topTime);
        dest.writeString(this.verifyOpinion);
        dest.writeString(this.verifyTime);
        dest.writeString(this.verifyUserid);
        dest.writeValue(this.visitTimes);
        // The boolean isOpen is written as a byte and isShowJoinBtn as a long; these two are the
        // last values the Parcel constructor reads.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeLong(this.isShowJoinBtn);
    }

    /**
     * Rebuilds a meeting by reading values in exactly the order writeToParcel wrote them. For
     * example, the first readLong returns m_ulMeetingID and the first readString returns m_szName,
     * matching the first two writes.
     */
    protected ImsMeeting(Parcel in) {
        this.m_ulMeetingID = in.readLong();
        this.m_szName = in.readString();
        this.m_szBaseId = in.readString();
        this.m_szProvince = in.readString();
        this.m_szCity = in.readString();
        this.m_szRegion = in.readString();
        this.m_szAddress = in.readString();
        this.m_ulStartTime = in.readLong();
        this.m_ulEndTime = in.readLong();
        this.m_szSponsor = in.readString();
        this.m_szSponsorPerson = in.readString();
        this.m_szOrganizer = in.readString();
        this.m_szBanner = in.readString();
        this.m_ulQuota = in.readLong();
        this.m_szBrief = in.readString();
        this.m_szTicketType = in.readString();
        this.m_szTicketPrice = in.readString();
        this.m_szTicketPay = in.readString();
        this.m_ulTicketSellTime = in.readLong();
        this.m_ulTicketOverTime = in.readLong();
        this.m_ulIsOpen = in.readLong();
        this.m_ulIsShowJoinBtn = in.readLong();
        this.m_ulAddTime = in.readLong();
        this.m_ulCreatorID = in.readLong();
        this.m_ulStatus = in.readLong();
        this.m_szTicketSetting = in.readString();
        this.m_ulPeople = in.readLong();
        this.m_ulGroupID = in.readLong();
        this.m_szGroupList = in.readString();
        this.m_ulActivityCount = in.readLong();
        this.m_ulIsCollection = in.readLong();
        this.m_szCategory = in.readString();
        this.m_szPhone = in.readString();
        this.m_szReviewPhone = in.readString();
        this.m_szReviewEmail = in.readString();
        // Any non-zero byte is read as true, matching the 1 or 0 written for m_bIsChange.
        this.m_bIsChange = in.readByte() != 0;
        this.m_ulVerifyTime = in.readLong();
        this.m_ulVerifyUserid = in.readLong();
        this.m_szVerifyOpinion = in.readString();
        this.banner = in.readString();
        this.base_Id = in.readString();
        this.base_Name = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.province = in.readString();
        this.startTime = in.readString();
        this.ticketOvertime = in.readString();
        this.ticketPriceType = in.readLong();
        this.base_CreateTime = in.readString();
        this.audit_Status = in.readLong();
        this.isCollection = in.readInt();
        // Passing ImsUserInfo's class loader lets the nested parcelable's class be found when this
        // parcel is unmarshalled.
        this.imsUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
        this.address = in.readString();
        // readValue returns Object. The cast to Integer holds only because writeToParcel wrote an
        // Integer or null into the same slot, and a null comes back as null, not zero.
        this.audit_Id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.audit_Opinion = in.readString();
        this.audit_Time = in.readString();
        this.authentication_Id = in.readString();
        this.base_Note = in.readString();
        this.base_UpdateTime = in.readString();
        this.brief = in.readString();
        this.cityID = in.readString();
        this.creatorid = in.readString();
        this.districtID = in.readString();
        this.endTime = in.readString();
        this.favoriteCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.groupid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.grouplist = in.readString();
        // A Boolean written with writeValue comes back boxed, so isCompetition can be null, unlike
        // the primitive isOpen read near the end.
        this.isCompetition = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.joinCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.organizer = in.readString();
        this.oriID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.people = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phones = in.readString();
        this.provinceID = in.readString();
        this.quota = (Integer) in.readValue(Integer.class.getClassLoader());
        this.remindTime = in.readString();
        this.reviewEmail = in.readString();
        this.reviewPhone = in.readString();
        this.simpleBrief = in.readString();
        this.sponsor = in.readString();
        this.sponsorPerson = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ticketPay = in.readString();
        this.ticketPrice = in.readString();
        this.ticketSelltime = in.readString();
        this.ticketSetting = in.readString();
        this.ticketType = in.readString();
        this.topOrder = in.readString();
        this.topTime = in.readString();
        this.verifyOpinion = in.readString();
        this.verifyTime = in.readString();
        this.verifyUserid = in.readString();
        this.visitTimes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isOpen = in.readByte() != 0;
        this.isShowJoinBtn = in.readLong();
    }

    /**
     * Android calls createFromParcel to rebuild a meeting and newArray when it needs a typed
     * array; newArray returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<ImsMeeting> CREATOR = new Parcelable.Creator<ImsMeeting>() {
        @Override
        public ImsMeeting createFromParcel(Parcel source) {
            return new ImsMeeting(source);
        }

        @Override
        public ImsMeeting[] newArray(int size) {
            return new ImsMeeting[size];
        }
    };

    /**
     * The fields from here on are filled only by the Parcel constructor or by direct assignment.
     * Most are strings or boxed numbers that may be null, while a few, such as audit_Status,
     * ticketPriceType, isCollection, isOpen and isShowJoinBtn, are primitives that default to zero
     * or false.
     */
    public String creatorid;
    public String remindTime;
    public String base_Name;
    public String city;
    public String province;


    public String district;

    public String topTime;

    public String grouplist;
    public String cityID;
    public String districtID;
    public String base_CreateTime;
    /**
     * No constructor here creates this object, so it stays null until it is assigned or read back
     * from a parcel.
     */
    public ImsUserInfo imsUserInfo;

    public Integer audit_Id;
    public String audit_Time;
    public String audit_Opinion;
    public long audit_Status;
    public String authentication_Id;
    public Integer oriID;
    public Integer joinCount;
    public Integer groupid;
    public String ticketPay;

    public String banner;
    public int isCollection;
    public Integer favoriteCount;
    public String base_Id;
    public String address;
    public String endTime;
    public String startTime;
    public String sponsor;

    public String base_UpdateTime;
    public long ticketPriceType;

    public String brief;
    public String simpleBrief;

    public String topOrder;
    public String verifyUserid;
    public String provinceID;
    public String reviewPhone;
    public String reviewEmail;
    public String verifyOpinion;
    public Integer status;

    public String ticketOvertime;
    public String ticketSetting;
    public String verifyTime;
    public String phones;
    public Integer quota;
    public String ticketType;
    public String ticketPrice;
    public String base_Note;
    public Boolean isCompetition;
    public Integer visitTimes;
    public boolean isOpen;
    public String ticketSelltime;
    public Integer people;
    public String sponsorPerson;
    public String organizer;

    public long isShowJoinBtn;
}
