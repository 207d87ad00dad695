/*
 * Holds the same user fields as ImsUserInfo, with identical names, types and Parcel order, but as
 * a separate class. It has no CmdPacket constructor or parse helper, so instances are filled only
 * by direct field assignment or by reading from a Parcel. writeToParcel and the Parcel constructor
 * form a matched pair: values are stored without names, so both must list the fields in the same
 * order and with the same types. CREATOR is the hook the platform calls to rebuild instances.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsUserInfos implements Parcelable {
    public static final Creator<ImsUserInfos> CREATOR = new Creator<ImsUserInfos>() {
        @Override
        public ImsUserInfos createFromParcel(Parcel source) {
            return new ImsUserInfos(source);
        }

        @Override
        public ImsUserInfos[] newArray(int size) {
            return new ImsUserInfos[size];
        }
    };
	/**
	 * Same string as ImsUserInfo.PAR_KEY.
	 */
	public static final String PAR_KEY = "cn.zhenghe.ImsUserInfo";

	public long m_ulUserID;
	public String m_szUserName;
	public String m_szPassword;
	public String m_szNickName;
	public String m_szEmail;
	public String m_szRealName;
	public short m_usGender;
	public String m_szBirthDay;
	public String m_szCountry;
	public String m_szProvince;
	public String m_szCity;
	public String m_szRegion;
	public String m_szAddress;
	public String m_szTelephone;
	public String m_szMobile;
	public String m_szSite;
	public String m_szPostalcode;
	public String m_szTheme;
	public String m_szNoteWord;
	public long m_ulRegTime;
	public short m_usRole;  //用户角色  2表示企业用户
	public short m_usAuth;
	public long   m_ulUserHeader;
	public short  m_usStatus;
	public String szIpInfo; //IP信息
	public short m_usOnlineDays;
	public short m_usOnlineToday;
	public String szVersion;
	public String szClient;

	public long m_ulHeaderPhoto;
	public double m_lslatitude;
	public double m_lslongitude;
	public long m_ulFriendCount;
	public String m_szToken;
	public String m_szDate;

    public String m_szCompany; //企业用户才用的到
    public String m_szPosition ;
    public String m_szCompanyAdd  ;
    public String m_szIndustry ;

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szUserName);
        dest.writeString(this.m_szPassword);
        dest.writeString(this.m_szNickName);
        dest.writeString(this.m_szEmail);
        dest.writeString(this.m_szRealName);
        // Parcel has no short writer, so gender, role, auth, status and both online counters are
        // widened to int here and narrowed again on read.
        dest.writeInt(this.m_usGender);
        dest.writeString(this.m_szBirthDay);
        dest.writeString(this.m_szCountry);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szRegion);
        dest.writeString(this.m_szAddress);
        dest.writeString(this.m_szTelephone);
        dest.writeString(this.m_szMobile);
        dest.writeString(this.m_szSite);
        dest.writeString(this.m_szPostalcode);
        dest.writeString(this.m_szTheme);
        dest.writeString(this.m_szNoteWord);
        dest.writeLong(this.m_ulRegTime);
        dest.writeInt(this.m_usRole);
        dest.writeInt(this.m_usAuth);
        dest.writeLong(this.m_ulUserHeader);
        dest.writeInt(this.m_usStatus);
        dest.writeString(this.szIpInfo);
        dest.writeInt(this.m_usOnlineDays);
        dest.writeInt(this.m_usOnlineToday);
        dest.writeString(this.szVersion);
        dest.writeString(this.szClient);
        dest.writeLong(this.m_ulHeaderPhoto);
        dest.writeDouble(this.m_lslatitude);
        dest.writeDouble(this.m_lslongitude);
        dest.writeLong(this.m_ulFriendCount);
        dest.writeString(this.m_szToken);
        dest.writeString(this.m_szDate);
        dest.writeString(this.m_szCompany);
        dest.writeString(this.m_szPosition);
        dest.writeString(this.m_szCompanyAdd);
        dest.writeString(this.m_szIndustry);
    }

    /**
     * Leaves every string null and every number zero; only direct assignment fills such an
     * instance.
     */
    public ImsUserInfos() {
    }

    /**
     * Must mirror writeToParcel call for call; for example, position 21 is role, written with
     * writeInt, so it is read with readInt and cast to short.
     */
    protected ImsUserInfos(Parcel in) {
        this.m_ulUserID = in.readLong();
        this.m_szUserName = in.readString();
        this.m_szPassword = in.readString();
        this.m_szNickName = in.readString();
        this.m_szEmail = in.readString();
        this.m_szRealName = in.readString();
        this.m_usGender = (short)in.readInt();
        this.m_szBirthDay = in.readString();
        this.m_szCountry = in.readString();
        this.m_szProvince = in.readString();
        this.m_szCity = in.readString();
        this.m_szRegion = in.readString();
        this.m_szAddress = in.readString();
        this.m_szTelephone = in.readString();
        this.m_szMobile = in.readString();
        this.m_szSite = in.readString();
        this.m_szPostalcode = in.readString();
        this.m_szTheme = in.readString();
        this.m_szNoteWord = in.readString();
        this.m_ulRegTime = in.readLong();
        // The cast back to short is exact, because each of these ints was widened from a short
        // when it was written.
        this.m_usRole =  (short)in.readInt();
        this.m_usAuth =  (short)in.readInt();
        this.m_ulUserHeader = in.readLong();
        this.m_usStatus =  (short)in.readInt();
        this.szIpInfo = in.readString();
        this.m_usOnlineDays =  (short)in.readInt();
        this.m_usOnlineToday =  (short)in.readInt();
        this.szVersion = in.readString();
        this.szClient = in.readString();
        this.m_ulHeaderPhoto = in.readLong();
        this.m_lslatitude = in.readDouble();
        this.m_lslongitude = in.readDouble();
        this.m_ulFriendCount = in.readLong();
        this.m_szToken = in.readString();
        this.m_szDate = in.readString();
        this.m_szCompany = in.readString();
        this.m_szPosition = in.readString();
        this.m_szCompanyAdd = in.readString();
        this.m_szIndustry = in.readString();
    }
}
