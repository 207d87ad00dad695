/*
 * Records one coin entry for a user: its amount, type, time, project name and a sum value. An
 * entry is built either from explicit arguments or from a CmdPacket, and it is carried through an
 * Android Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class ImsMyCoin implements Parcelable {
	public long m_ulUserId;
	public long m_ulCoin;
	public String m_strType;
	public long m_ulTime;
	public String m_strProject;
	public long m_ulSumvalue;

	/**
	 * The argument order differs from the field order: type comes before coin, and project before
	 * time. Positional calls must follow this signature, not the field order.
	 */
	public ImsMyCoin(long userid, String type, long coin, String project, long time, long sumvalue) {
		m_ulUserId = userid;
		m_strType = type;
		m_ulTime  = time;
		m_ulCoin = coin;
		m_strProject = project;
		m_ulSumvalue = sumvalue;

	}

	/**
	 * The name accessors read and write m_strProject; there is no separate name field.
	 */
	public void setName(String name) {
		m_strProject = name;
	}

	public void setCoin(long coin) {
		m_ulCoin = coin;
	}

	public void setTime(long time) {
		m_ulTime = time;
	}

	public String getName() {
		return m_strProject;
	}

	public long getCoin() {
		return m_ulCoin;
	}

	public long getTime() {
		return m_ulTime;
	}

	public ImsMyCoin(CmdPacket cmdPacket) {
		m_ulUserId = cmdPacket.GetAttribUL("userid");
		m_strProject = cmdPacket.GetAttrib("project");
		m_strType    = cmdPacket.GetAttrib("type");
		m_ulTime    = cmdPacket.GetAttribUL("time");
		// The packet's value attribute fills the coin amount.
		m_ulCoin        = cmdPacket.GetAttribUL("value");
		m_ulSumvalue    = cmdPacket.GetAttribUL("sumvalue");

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.m_ulUserId);
		dest.writeLong(this.m_ulCoin);
		dest.writeString(this.m_strType);
		dest.writeLong(this.m_ulTime);
		dest.writeString(this.m_strProject);
		dest.writeLong(this.m_ulSumvalue);
	}

	protected ImsMyCoin(Parcel in) {
		this.m_ulUserId = in.readLong();
		this.m_ulCoin = in.readLong();
		this.m_strType = in.readString();
		this.m_ulTime = in.readLong();
		this.m_strProject = in.readString();
		this.m_ulSumvalue = in.readLong();
	}

	public static final Creator<ImsMyCoin> CREATOR = new Creator<ImsMyCoin>() {
		@Override
		public ImsMyCoin createFromParcel(Parcel in) {
			return new ImsMyCoin(in);
		}

		@Override
		public ImsMyCoin[] newArray(int size) {
			return new ImsMyCoin[size];
		}
	};
}
