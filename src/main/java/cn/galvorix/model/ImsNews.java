/*
 * Holds one news or policy-interpretation item, built either from named CmdPacket attributes or
 * from an Android Parcel. The static parse loads each serialized string into a fresh CmdPacket and
 * runs the packet constructor in plain news mode. writeToParcel and the Parcel constructor must
 * keep the same field order and types, because a Parcel is read back by position. CREATOR is the
 * entry Android uses to rebuild items from a Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNews implements Parcelable {
	/**
	 * Constant key string offered to callers; nothing in this class reads it.
	 */
	public static final String PAR_KEY = "cn.zh.model.ImsNews";
	public String m_szNewsID;
	public String m_strTitle;
	public String m_strPlace;
	public String m_strProvince;
	public String m_strCity;
	public String m_strDistrict;
	public String m_strIndustry;
	public String m_strField;
	public String m_strScale;
	public String m_strType;
	public String m_strPolicytitle;
	public String m_szPolicyTags;
	public long m_ulNewsID;
	public String m_szTitle;
	public long m_ulDate;
	public long m_ulViewCount;
	public String m_szContent;
	public String m_szPlace;
	public String m_szDepartment;
	public String m_szProvince;
	public String m_szCity;
	public String m_szDistrict;
	public String m_szIndustry;
	public String m_szField;
	public String m_szScale;
	public String m_szPic;
	public String m_szType;
	public long m_ulReadDate;
	public long m_ulWebNewsID;
	public long m_ulCommentCount;
	public String m_szDetail;
	public String m_szPolicypic;
	public long m_ulIsCollection;
	public long m_ulAddTime;
	/**
	 * Reads attributes by name from the packet. isInterpretation only decides which attributes
	 * supply the title and content; every other field is read the same way in both modes.
	 */
	public ImsNews(CmdPacket cmdPacket, boolean isInterpretation) {
		m_ulNewsID = cmdPacket.GetAttribUL("newsid");
		m_ulWebNewsID = cmdPacket.GetAttribUL("web_newsid");
		if(isInterpretation) {
			// A policytitle that is null or has length 0 falls back to title: with an empty
			// policytitle and a title of A, m_szTitle becomes A.
			if(cmdPacket.GetAttrib("policytitle") == null || cmdPacket.GetAttrib("policytitle").length() == 0) {
				m_szTitle = cmdPacket.GetAttrib("title");
			} else {
				m_szTitle = cmdPacket.GetAttrib("policytitle");
			}
			// In interpretation mode the content comes from policydetail, the same attribute that
			// m_szDetail receives below.
			m_szContent = cmdPacket.GetAttrib("policydetail");
			} else {
					// Plain news mode ignores policytitle and policydetail when choosing the title
					// and content.
					m_szTitle = cmdPacket.GetAttrib("title");
					m_szContent = cmdPacket.GetAttrib("content");
			}
		m_ulDate = cmdPacket.GetAttribUL("date");
		m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
		m_szPlace = cmdPacket.GetAttrib("place");
		m_szDepartment = cmdPacket.GetAttrib("department");
		m_szProvince = cmdPacket.GetAttrib("province");
		m_szCity = cmdPacket.GetAttrib("city");
		m_szDistrict = cmdPacket.GetAttrib("district");
		m_szIndustry = cmdPacket.GetAttrib("industry");
		m_szField = cmdPacket.GetAttrib("field");
		m_szScale = cmdPacket.GetAttrib("scale");
		m_szPic = cmdPacket.GetAttrib("pic");
		m_szType = cmdPacket.GetAttrib("type");
		m_ulCommentCount = cmdPacket.GetAttribUL("commentcount");
		// Filled in both modes, so m_szDetail is set even when m_szContent came from content.
		m_szDetail = cmdPacket.GetAttrib("policydetail");
		m_szPolicypic = cmdPacket.GetAttrib("policypic");
		m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
		m_szPolicyTags = cmdPacket.GetAttrib("policytags");
	}

	/**
	 * Each element must be a String, or the cast throws ClassCastException. Items keep input
	 * order, an empty input gives an empty list, and every item is built with isInterpretation
	 * false.
	 */
	public static List<ImsNews> parse(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<ImsNews>();
		for(int i = 0; i < jsonArray.size(); i ++) {
			String strJson = (String)jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsNews entity = new ImsNews(cmdPacket, false);
			list.add(entity);
		}
		return list;	
	}
	
	public ImsNews() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_szNewsID);
		dest.writeString(m_strTitle);
		dest.writeString(m_strPlace);
		dest.writeString(m_strProvince);
		dest.writeString(m_strCity);
		dest.writeString(m_strDistrict);
		dest.writeString(m_strIndustry);
		dest.writeString(m_strField);
		dest.writeString(m_strScale);
		dest.writeString(m_strType);
		dest.writeString(m_strPolicytitle);
		dest.writeLong(m_ulNewsID);
		dest.writeString(m_szTitle);
		dest.writeLong(m_ulDate);
		dest.writeLong(m_ulViewCount);
		dest.writeString(m_szContent);
		dest.writeString(m_szPlace);
		dest.writeString(m_szDepartment);
		dest.writeString(m_szProvince);
		dest.writeString(m_szCity);
		dest.writeString(m_szDistrict);
		dest.writeString(m_szIndustry);
		dest.writeString(m_szField);
		dest.writeString(m_szScale);
		dest.writeString(m_szPic);
		dest.writeString(m_szType);
		dest.writeString(m_szPolicyTags);
		dest.writeLong(m_ulReadDate);
		dest.writeLong(m_ulWebNewsID);
		dest.writeLong(m_ulCommentCount);
		dest.writeString(m_szDetail);
		dest.writeString(m_szPolicypic);
		dest.writeLong(m_ulIsCollection);
		dest.writeLong(m_ulAddTime);
	}

	/**
	 * Mirrors writeToParcel exactly, including m_szPolicyTags coming right after m_szType.
	 */
	protected ImsNews(Parcel in) {
		m_szNewsID = in.readString();
		m_strTitle = in.readString();
		m_strPlace = in.readString();
		m_strProvince = in.readString();
		m_strCity = in.readString();
		m_strDistrict = in.readString();
		m_strIndustry = in.readString();
		m_strField = in.readString();
		m_strScale = in.readString();
		m_strType = in.readString();
		m_strPolicytitle = in.readString();
		m_ulNewsID = in.readLong();
		m_szTitle = in.readString();
		m_ulDate = in.readLong();
		m_ulViewCount = in.readLong();
		m_szContent = in.readString();
		m_szPlace = in.readString();
		m_szDepartment = in.readString();
		m_szProvince = in.readString();
		m_szCity = in.readString();
		m_szDistrict = in.readString();
		m_szIndustry = in.readString();
		m_szField = in.readString();
		m_szScale = in.readString();
		m_szPic = in.readString();
		m_szType = in.readString();
		m_szPolicyTags = in.readString();
		m_ulReadDate = in.readLong();
		m_ulWebNewsID = in.readLong();
		m_ulCommentCount = in.readLong();
		m_szDetail = in.readString();
		m_szPolicypic = in.readString();
		m_ulIsCollection = in.readLong();
		m_ulAddTime = in.readLong();
	}

	/**
	 * createFromParcel hands off to the protected Parcel constructor, and newArray allocates a
	 * typed array of null entries.
	 */
	public static final Creator<ImsNews> CREATOR = new Creator<ImsNews>() {
		@Override
		public ImsNews createFromParcel(Parcel source) {
			return new ImsNews(source);
		}

		@Override
		public ImsNews[] newArray(int size) {
			return new ImsNews[size];
		}
	};
}
