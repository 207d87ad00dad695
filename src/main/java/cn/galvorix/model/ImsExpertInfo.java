/*
 * Holds one expert's profile. It is filled either from a CmdPacket's named attributes or from an
 * Android Parcel, and it can be written back to a Parcel to pass between components. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. CREATOR is the entry point Android uses to rebuild instances. The packet constructor
 * doesn't set m_strLogo, m_strExpertID or the two selection flags, so on that path they keep their
 * defaults of null and false.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class ImsExpertInfo implements Parcelable {
    /**
     * Carried across a parcel as one byte, written last. m_bSelected below is never written, so it
     * comes back false after unparceling.
     */
    public boolean isCheck = false;
    public boolean m_bSelected = false;
    public String m_strLogo;
    public String m_strExpertID;
    /**
     * Filled from the numeric "expertid" attribute in the packet constructor. The string form
     * m_strExpertID is set here only by the Parcel constructor.
     */
    public long m_ulExpertID;
    public String m_strExpertName;
    public String m_strField1;
    public String m_strField2;
    public String m_strTelephone;
    public String m_strMobile;
    public String m_strEmail;
    public String m_strAddress;
    public String m_strFirstCompany;
    public String m_strFirstJob;
    public String m_strSecondCompany;
    public String m_strSecondJob;
    public String m_strProfessionalTitle;//职称
    public String m_strExpertType;
    public String m_strPostalCode;
    public String m_strIntro;
    public long m_ulUserID;
    public long m_ulUserHeader;
    public long m_ulHeaderPhoto;
    public long m_ulIsCollection;
    public ImsExpertInfo() {

    }
    /**
     * Copies each attribute by key, reading numeric ones with GetAttribUL and text with GetAttrib.
     * What a missing key yields depends on CmdPacket.
     */
    public ImsExpertInfo(CmdPacket cmdPacket) {
        m_ulExpertID = cmdPacket.GetAttribUL("expertid");
        m_strExpertName = cmdPacket.GetAttrib("expertname");
        m_strField1 = cmdPacket.GetAttrib("field1");
        m_strField2 = cmdPacket.GetAttrib("field2");
        m_strTelephone = cmdPacket.GetAttrib("telephone");
        m_strMobile = cmdPacket.GetAttrib("mobile");
        m_strEmail = cmdPacket.GetAttrib("email");
        m_strAddress = cmdPacket.GetAttrib("address");
        m_strFirstCompany = cmdPacket.GetAttrib("firstcompany");
        m_strFirstJob = cmdPacket.GetAttrib("firstjob");
        m_strSecondCompany = cmdPacket.GetAttrib("seccompany");
        m_strSecondJob = cmdPacket.GetAttrib("secjob");
        m_strProfessionalTitle = cmdPacket.GetAttrib("professionaltitle");
        m_strPostalCode = cmdPacket.GetAttrib("postalcode");
        m_strIntro = cmdPacket.GetAttrib("intro");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
        m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
        m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
        m_strExpertType = cmdPacket.GetAttrib("experttype");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: strings, longs and a final byte in exactly the sequence
     * the Parcel constructor reads them, and flags is ignored. Inserting a field in one method but
     * not at the same spot in the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_strLogo);
        dest.writeString(this.m_strExpertID);
        dest.writeLong(this.m_ulExpertID);
        dest.writeString(this.m_strExpertName);
        dest.writeString(this.m_strField1);
        dest.writeString(this.m_strField2);
        dest.writeString(this.m_strTelephone);
        dest.writeString(this.m_strMobile);
        dest.writeString(this.m_strEmail);
        dest.writeString(this.m_strAddress);
        dest.writeString(this.m_strFirstCompany);
        dest.writeString(this.m_strFirstJob);
        dest.writeString(this.m_strSecondCompany);
        dest.writeString(this.m_strSecondJob);
        dest.writeString(this.m_strProfessionalTitle);
        dest.writeString(this.m_strExpertType);
        dest.writeString(this.m_strPostalCode);
        dest.writeString(this.m_strIntro);
        dest.writeLong(this.m_ulUserID);
        dest.writeLong(this.m_ulUserHeader);
        dest.writeLong(this.m_ulHeaderPhoto);
        dest.writeLong(this.m_ulIsCollection);
        // The boolean is packed as 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(isCheck ? (byte) 1 : (byte) 0);

    }

    protected ImsExpertInfo(Parcel in) {
        this.m_strLogo = in.readString();
        this.m_strExpertID = in.readString();
        this.m_ulExpertID = in.readLong();
        this.m_strExpertName = in.readString();
        this.m_strField1 = in.readString();
        this.m_strField2 = in.readString();
        this.m_strTelephone = in.readString();
        this.m_strMobile = in.readString();
        this.m_strEmail = in.readString();
        this.m_strAddress = in.readString();
        this.m_strFirstCompany = in.readString();
        this.m_strFirstJob = in.readString();
        this.m_strSecondCompany = in.readString();
        this.m_strSecondJob = in.readString();
        this.m_strProfessionalTitle = in.readString();
        this.m_strExpertType = in.readString();
        this.m_strPostalCode = in.readString();
        this.m_strIntro = in.readString();
        this.m_ulUserID = in.readLong();
        this.m_ulUserHeader = in.readLong();
        this.m_ulHeaderPhoto = in.readLong();
        this.m_ulIsCollection = in.readLong();
        // This must stay the final read so it matches the last write in writeToParcel.
        this.isCheck = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected Parcel
     * constructor, and newArray to size typed arrays; for example, newArray(3) yields three null
     * slots.
     */
    public static final Creator<ImsExpertInfo> CREATOR = new Creator<ImsExpertInfo>() {
        @Override
        public ImsExpertInfo createFromParcel(Parcel source) {
            return new ImsExpertInfo(source);
        }

        @Override
        public ImsExpertInfo[] newArray(int size) {
            return new ImsExpertInfo[size];
        }
    };
}
