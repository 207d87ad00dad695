/*
 * Holds one policy notice with its start and end times and its location fields, built from a
 * CmdPacket or rebuilt from an Android Parcel. The nested ImsPolicy travels inside the same parcel
 * through writeParcelable and readParcelable. writeToParcel must keep the field order that the
 * Parcel constructor reads.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class ImsPolicyNotify implements Parcelable {
	public static final Parcelable.Creator<ImsPolicyNotify> CREATOR = new Parcelable.Creator<ImsPolicyNotify>() {
		@Override
		public ImsPolicyNotify createFromParcel(Parcel source) {
			return new ImsPolicyNotify(source);
		}

		@Override
		public ImsPolicyNotify[] newArray(int size) {
			return new ImsPolicyNotify[size];
		}
	};
	public String m_szPolicyID;
	/**
	 * Starts as an empty ImsPolicy, so objects from either public constructor have a non-null
	 * policy. The Parcel constructor replaces it with whatever was written, which is null if null
	 * was written.
	 */
	public ImsPolicy m_imsPolicy = new ImsPolicy();
	public long m_ulNoticeID;
	public long m_ulStartTime;
	public long m_ulEndTime;
	public String m_szNotice;
	public String m_szRemark;
	public String m_szUrl;
	public String m_szPlace;
	public String m_szDepartment;
	public String m_szProvince;
	public String m_szCity;
	public String m_szDistrict;
	public String m_szType;

	public ImsPolicyNotify() {
	}

	protected ImsPolicyNotify(Parcel in) {
		m_szPolicyID = in.readString();
		// Passes ImsPolicy's class loader so that the nested object can be rebuilt as an
		// ImsPolicy.
		m_imsPolicy = in.readParcelable(ImsPolicy.class.getClassLoader());
		m_ulNoticeID = in.readLong();
		m_ulStartTime = in.readLong();
		m_ulEndTime = in.readLong();
		m_szNotice = in.readString();
		m_szRemark = in.readString();
		m_szUrl = in.readString();
		m_szPlace = in.readString();
		m_szDepartment = in.readString();
		m_szProvince = in.readString();
		m_szCity = in.readString();
		m_szDistrict = in.readString();
		m_szType = in.readString();
	}

	/**
	 * Reads the notice, time window and location attributes; m_szPolicyID and m_szType are not
	 * read and stay null.
	 */
	public ImsPolicyNotify(CmdPacket cmdPacket) {
		m_ulNoticeID = cmdPacket.GetAttribUL("noticeid");
		m_szNotice = cmdPacket.GetAttrib("notice");
		m_ulStartTime = cmdPacket.GetAttribUL("starttime");
		m_ulEndTime = cmdPacket.GetAttribUL("endtime");
		m_szRemark = cmdPacket.GetAttrib("remark");
		m_szUrl = cmdPacket.GetAttrib("url");
		m_szPlace = cmdPacket.GetAttrib("place");
		m_szDepartment = cmdPacket.GetAttrib("department");
		m_szProvince = cmdPacket.GetAttrib("province");
		m_szCity = cmdPacket.GetAttrib("city");
		m_szDistrict = cmdPacket.GetAttrib("district");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_szPolicyID);
		// The nested policy is written with the same flags and is read back by readParcelable in
		// the Parcel constructor.
		dest.writeParcelable(m_imsPolicy, flags);
		dest.writeLong(m_ulNoticeID);
		dest.writeLong(m_ulStartTime);
		dest.writeLong(m_ulEndTime);
		dest.writeString(m_szNotice);
		dest.writeString(m_szRemark);
		dest.writeString(m_szUrl);
		dest.writeString(m_szPlace);
		dest.writeString(m_szDepartment);
		dest.writeString(m_szProvince);
		dest.writeString(m_szCity);
		dest.writeString(m_szDistrict);
		dest.writeString(m_szType);
	}
}
