/*
 * Holds a meeting detail as flat public fields and passes it between Android components as a
 * Parcel. Both constructors start imsUserInfo and category as fresh empty objects, so code that
 * uses the no-argument constructor can read them without a null check. writeToParcel and the
 * Parcel constructor must handle every field in the same order with matching types, because values
 * are matched by position only. CREATOR is how Android reaches the Parcel constructor.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 描述：会议列表活动列表 混合的实体
 */

public class ImsMeetingDetail implements Parcelable {
    public long activityCount;
    public String m_szMajorTicketID;

    public String organizer;
    public String ticketSetting;
    public long people;
    public String banner;
    public long isCollection;
    /**
     * Starts as an empty object in both constructors. In the Parcel constructor the value read
     * from the parcel replaces that default, so the field is null again if null was written.
     */
    public ImsUserInfos imsUserInfo;
    public String base_Id;
    public String address;
    public String base_CreateTime;
    public String base_Name;
    public String brief;
    /**
     * Follows the same lifecycle as imsUserInfo: an empty Categorys by default, replaced by the
     * parceled value when one is read.
     */
    public Categorys category;
    public long audit_Status;
    public long isShowJoinBtn;
    public long quota;
    public long ticketPriceType;
    public long groupid;

    public String city;
    public String district;
    public String endTime;
    /**
     * isCompetition is a String here, so it is parceled with writeString rather than as a byte
     * flag.
     */
    public String isCompetition;
    public boolean isOpen;
    public String isTop;
    public String phones;
    public String province;
    public String sponsor;
    public String sponsorPerson;
    public String ticketType;
    public String ticketPrice;

    public String startTime;
    public String ticketOvertime;
    public String ticketSelltime;
    public String topOrder;
    public String topTime;
    public String reviewPhone;
    public String reviewEmail;
    public boolean m_bIsChange;
    public String audit_Time;
    public String audit_Opinion;
    /**
     * days is the only int field, so it is written with writeInt and read with readInt. Changing
     * one side to a long would shift the byte read for isLoginSignUp.
     */
    public int days;
    public boolean isLoginSignUp;


    public ImsMeetingDetail() {
        imsUserInfo = new ImsUserInfos();
        category = new Categorys();
    }

    /**
     * Reads fields in the order writeToParcel writes them: activityCount first as a long, then
     * m_szMajorTicketID as a string, and so on to isLoginSignUp.
     */
    protected ImsMeetingDetail(Parcel in) {
        imsUserInfo = new ImsUserInfos();
        category = new Categorys();
        this.activityCount = in.readLong();
        this.m_szMajorTicketID = in.readString();
        this.organizer = in.readString();
        this.ticketSetting = in.readString();
        this.people = in.readLong();
        this.banner = in.readString();
        this.isCollection = in.readLong();
        // Each nested parcelable is read with its own class's loader so that the matching CREATOR
        // can be found.
        this.imsUserInfo = in.readParcelable(ImsUserInfos.class.getClassLoader());
        this.base_Id = in.readString();
        this.address = in.readString();
        this.base_CreateTime = in.readString();
        this.base_Name = in.readString();
        this.brief = in.readString();
        this.category = in.readParcelable(Categorys.class.getClassLoader());
        this.audit_Status = in.readLong();
        this.isShowJoinBtn = in.readLong();
        this.quota = in.readLong();
        this.ticketPriceType = in.readLong();
        this.groupid = in.readLong();
        this.city = in.readString();
        this.district = in.readString();
        this.endTime = in.readString();
        this.isCompetition = in.readString();
        // Each boolean comes back from a single byte and is true for any non-zero value.
        this.isOpen = in.readByte() != 0;
        this.isTop = in.readString();
        this.phones = in.readString();
        this.province = in.readString();
        this.sponsor = in.readString();
        this.sponsorPerson = in.readString();
        this.ticketType = in.readString();
        this.ticketPrice = in.readString();
        this.startTime = in.readString();
        this.ticketOvertime = in.readString();
        this.ticketSelltime = in.readString();
        this.topOrder = in.readString();
        this.topTime = in.readString();
        this.reviewPhone = in.readString();
        this.reviewEmail = in.readString();
        this.m_bIsChange = in.readByte() != 0;
        this.audit_Time = in.readString();
        this.audit_Opinion = in.readString();
        this.days = in.readInt();
        this.isLoginSignUp = in.readByte() != 0;
    }

    /**
     * Returns zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel layout. When adding a field, append it here and at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.activityCount);
        dest.writeString(this.m_szMajorTicketID);
        dest.writeString(this.organizer);
        dest.writeString(this.ticketSetting);
        dest.writeLong(this.people);
        dest.writeString(this.banner);
        dest.writeLong(this.isCollection);
        // A nested object is written as its class name followed by its own fields; flags are
        // passed through unchanged.
        dest.writeParcelable(this.imsUserInfo, flags);
        dest.writeString(this.base_Id);
        dest.writeString(this.address);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_Name);
        dest.writeString(this.brief);
        dest.writeParcelable(this.category, flags);
        dest.writeLong(this.audit_Status);
        dest.writeLong(this.isShowJoinBtn);
        dest.writeLong(this.quota);
        dest.writeLong(this.ticketPriceType);
        dest.writeLong(this.groupid);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.endTime);
        dest.writeString(this.isCompetition);
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeString(this.isTop);
        dest.writeString(this.phones);
        dest.writeString(this.province);
        dest.writeString(this.sponsor);
        dest.writeString(this.sponsorPerson);
        dest.writeString(this.ticketType);
        dest.writeString(this.ticketPrice);
        dest.writeString(this.startTime);
        dest.writeString(this.ticketOvertime);
        dest.writeString(this.ticketSelltime);
        dest.writeString(this.topOrder);
        dest.writeString(this.topTime);
        dest.writeString(this.reviewPhone);
        dest.writeString(this.reviewEmail);
        dest.writeByte(this.m_bIsChange ? (byte) 1 : (byte) 0);
        dest.writeString(this.audit_Time);
        dest.writeString(this.audit_Opinion);
        dest.writeInt(this.days);
        dest.writeByte(this.isLoginSignUp ? (byte) 1 : (byte) 0);
    }

    /**
     * Entry point Android uses to rebuild instances and to allocate typed arrays of a given size.
     */
    public static final Creator<ImsMeetingDetail> CREATOR = new Creator<ImsMeetingDetail>() {
        @Override
        public ImsMeetingDetail createFromParcel(Parcel source) {
            return new ImsMeetingDetail(source);
        }

        @Override
        public ImsMeetingDetail[] newArray(int size) {
            return new ImsMeetingDetail[size];
        }
    };
}
