/*
 * Holds one user's profile, account and location data, built in one of two ways. The CmdPacket
 * constructor reads named attributes from a packet, and parse turns a list of packet strings into
 * users by passing each string through that constructor. The same fields also travel between
 * Android components as a Parcelable. There, writeToParcel and the Parcel constructor must agree
 * field by field on both order and type, and CREATOR is what the platform calls to rebuild
 * instances. The no-argument constructor leaves every field at its Java default.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsUserInfo  implements Parcelable {
    /**
     * Parcelable creator: rebuilds single users through the Parcel constructor and allocates empty
     * arrays of the requested size.
     */
    public static final Creator<ImsUserInfo> CREATOR = new Creator<ImsUserInfo>() {
        @Override
        public ImsUserInfo createFromParcel(Parcel source) {
            return new ImsUserInfo(source);
        }

        @Override
        public ImsUserInfo[] newArray(int size) {
            return new ImsUserInfo[size];
        }
    };
	/**
	 * Holds the same string as ImsUserInfos.PAR_KEY.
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
    public String m_szCompanyAdd ;
    public String m_szIndustry ;
    /**
     * Builds one ImsUserInfo per element, in list order; an empty list gives an empty result. For
     * example, two packet strings yield a two-element list whose first user comes from the first
     * string.
     */
    public static List<ImsUserInfo> parse(ArrayList jsonArray){
        List<ImsUserInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            // The list is raw, so each element is cast here; an element that is not a String
            // throws ClassCastException and ends the whole parse.
            String strJson = (String) jsonArray.get(i);
            // A fresh packet is used for each element, so attributes from one string cannot carry
            // over into the next user.
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);

            ImsUserInfo entity = new ImsUserInfo(cmdPacket);
            list.add(entity);
        }
        return list;
    }

	/**
	 * Copies each attribute through the typed getter that matches the field: GetAttrib for
	 * strings, GetAttribUL for longs, GetAttribUS for shorts and GetAttribDB for the coordinates.
	 */
	public ImsUserInfo(CmdPacket cmdPacket) {
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		m_szUserName = cmdPacket.GetAttrib("username");
		m_szPassword = cmdPacket.GetAttrib("password");
		m_szNickName = cmdPacket.GetAttrib("nickname");
		m_szEmail = cmdPacket.GetAttrib("email");
		m_szRealName = cmdPacket.GetAttrib("realname");
		m_usGender = cmdPacket.GetAttribUS("gender");
		m_szBirthDay = cmdPacket.GetAttrib("birthday");
		m_szCountry = cmdPacket.GetAttrib("country");
		m_szProvince = cmdPacket.GetAttrib("province");
		m_szCity = cmdPacket.GetAttrib("city");
		m_szRegion = cmdPacket.GetAttrib("region");
		m_szAddress = cmdPacket.GetAttrib("address");
		m_szTelephone = cmdPacket.GetAttrib("telephone");
		m_szMobile = cmdPacket.GetAttrib("mobile");
		m_szSite = cmdPacket.GetAttrib("site");
		m_szPostalcode = cmdPacket.GetAttrib("postalcode");
		m_szTheme = cmdPacket.GetAttrib("theme");
		m_szNoteWord = cmdPacket.GetAttrib("noteword");
		m_ulRegTime = cmdPacket.GetAttribUL("regtime");
		m_usRole = cmdPacket.GetAttribUS("role");
		m_usAuth = cmdPacket.GetAttribUS("auth");
		m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
		m_usStatus = cmdPacket.GetAttribUS("status");
		// Most keys are the lowercase field name, but some differ: IP info is read from "ipinfo",
		// coordinates from "lat" and "lng", and the company address from "companyAddress".
		this.szIpInfo = cmdPacket.GetAttrib("ipinfo");
		this.m_usOnlineDays = cmdPacket.GetAttribUS("onlinedays");
		this.m_usOnlineToday = cmdPacket.GetAttribUS("onlinetoday");
		this.szVersion = cmdPacket.GetAttrib("version");
		this.szClient = cmdPacket.GetAttrib("client");	
		
		this.m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
		this.m_szCompany = cmdPacket.GetAttrib("company");
		this.m_szPosition = cmdPacket.GetAttrib("position");		
		this.m_szCompanyAdd = cmdPacket.GetAttrib("companyAddress");	
		this.m_szIndustry = cmdPacket.GetAttrib("industry");		
		this.m_lslatitude = cmdPacket.GetAttribDB("lat");
		this.m_lslongitude = cmdPacket.GetAttribDB("lng");
		this.m_ulFriendCount = cmdPacket.GetAttribUL("friendcount");
		this.m_szToken =   cmdPacket.GetAttrib("token");
		this.m_szDate = cmdPacket.GetAttrib("date");
	}

    /**
     * Needed by ImsUserItem, which creates an empty user up front; all strings start null and all
     * numbers start at zero.
     */
    public ImsUserInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 38 values. Their order is the only format the Parcel constructor can rely on, so
        // a new field needs a write here and a read there at the same position.
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szUserName);
        dest.writeString(this.m_szPassword);
        dest.writeString(this.m_szNickName);
        dest.writeString(this.m_szEmail);
        dest.writeString(this.m_szRealName);
        // Short fields travel as ints because Parcel has no short writer; the read side casts them
        // back.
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
     * Reads back in writeToParcel's order, calling readLong, readInt or readDouble wherever the
     * writer used the matching type.
     */
    protected ImsUserInfo(Parcel in) {
        this.m_ulUserID = in.readLong();
        this.m_szUserName = in.readString();
        this.m_szPassword = in.readString();
        this.m_szNickName = in.readString();
        this.m_szEmail = in.readString();
        this.m_szRealName = in.readString();
        // The int-to-short cast is exact for anything written from a short; for example, a gender
        // of -1 is written as -1 and read back as -1.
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
        this.m_usRole = (short)in.readInt();
        this.m_usAuth = (short)in.readInt();
        this.m_ulUserHeader = in.readLong();
        this.m_usStatus = (short)in.readInt();
        this.szIpInfo = in.readString();
        this.m_usOnlineDays = (short)in.readInt();
        this.m_usOnlineToday = (short)in.readInt();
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
