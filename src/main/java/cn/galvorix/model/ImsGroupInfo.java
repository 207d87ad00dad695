/*
 * Carries one group's details between Android components as a Parcelable. There is no packet
 * constructor: instances start empty and their fields are assigned directly. writeToParcel and the
 * Parcel constructor must list fields in the same order and with the same types, since a Parcel
 * holds no field names.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsGroupInfo implements Parcelable {
    public long m_ulGroupID;
    public String m_szGroupName;
    public long m_ulCreatorID;
    public String m_szUserName;
    public long m_ulCreateTime;
    public long m_ulGroupType;
    public String m_szBulletin;
    public String m_szTheme;
    /**
     * Stored in the parcel as an int. A char's range of 0 to 65535 fits in an int, and the reader
     * narrows it back with a cast.
     */
    public char m_ucGroupMode;
    public long m_ulGroupFileSpace;
    public long m_ulGroupFileUsed;
    public long m_ulGroupHeader;
    public String m_szGroupProvince;
    public String m_szGroupCity;
    public String m_szGroupRegion;
    public String m_szIsShow;
    public String m_szGroupImage;

    /**
     * A constant string key that is not part of the parceled data.
     */
    public final static String PAR_KEY = "cn.zhenghe.ImsGroupInfo";
    public ImsGroupInfo()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused. Seventeen values are written, ending with m_szGroupImage, and the Parcel
     * constructor reads them back one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulGroupID);
        dest.writeString(this.m_szGroupName);
        dest.writeLong(this.m_ulCreatorID);
        dest.writeString(this.m_szUserName);
        dest.writeLong(this.m_ulCreateTime);
        dest.writeLong(this.m_ulGroupType);
        dest.writeString(this.m_szBulletin);
        dest.writeString(this.m_szTheme);
        dest.writeInt(this.m_ucGroupMode);
        dest.writeLong(this.m_ulGroupFileSpace);
        dest.writeLong(this.m_ulGroupFileUsed);
        dest.writeLong(this.m_ulGroupHeader);
        dest.writeString(this.m_szGroupProvince);
        dest.writeString(this.m_szGroupCity);
        dest.writeString(this.m_szGroupRegion);
        dest.writeString(this.m_szIsShow);
        dest.writeString(this.m_szGroupImage);
    }

    protected ImsGroupInfo(Parcel in) {
        this.m_ulGroupID = in.readLong();
        this.m_szGroupName = in.readString();
        this.m_ulCreatorID = in.readLong();
        this.m_szUserName = in.readString();
        this.m_ulCreateTime = in.readLong();
        this.m_ulGroupType = in.readLong();
        this.m_szBulletin = in.readString();
        this.m_szTheme = in.readString();
        // readInt returns the int written by writeToParcel, and casting to char keeps its low 16
        // bits, so a mode of 65 comes back as 'A'.
        this.m_ucGroupMode = (char) in.readInt();
        this.m_ulGroupFileSpace = in.readLong();
        this.m_ulGroupFileUsed = in.readLong();
        this.m_ulGroupHeader = in.readLong();
        this.m_szGroupProvince = in.readString();
        this.m_szGroupCity = in.readString();
        this.m_szGroupRegion = in.readString();
        this.m_szIsShow = in.readString();
        this.m_szGroupImage = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of the
     * requested size.
     */
    public static final Creator<ImsGroupInfo> CREATOR = new Creator<ImsGroupInfo>() {
        @Override
        public ImsGroupInfo createFromParcel(Parcel source) {
            return new ImsGroupInfo(source);
        }

        @Override
        public ImsGroupInfo[] newArray(int size) {
            return new ImsGroupInfo[size];
        }
    };
}
