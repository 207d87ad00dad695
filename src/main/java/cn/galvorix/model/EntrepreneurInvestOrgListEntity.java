/*
 * Describes one investment organization, filled either from a CmdPacket of server attributes or
 * back from a Parcel. parse turns a list of strings into entities by giving each one its own
 * CmdPacket and calling the attribute constructor. writeToParcel and the Parcel constructor then
 * copy a subset of the fields in one fixed order. The fields from investType through linkAddress
 * are neither read from the packet nor parceled, so a copy made through CREATOR leaves them null.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurInvestOrgListEntity implements Parcelable {
    public long creator;
    /**
     * The packet constructor never sets this, so it stays 0 unless assigned elsewhere; the
     * packet's "userid" goes into creator instead.
     */
    public long nUserid;
    public String baseId;
    public String m_szToUid;
    public String m_szFromUid;
    /**
     * 机构名称
     */
    public String baseName;
    /**
     * 行业类型
     */
    public String industry;
    /**
     * 投资行业
     */
    public String investIndustury;
    public String province;
    public String city;
    public String district;
    public String pic;
    public String m_szBriefDescription;
    public long isCollection;
    /**
     * 机构介绍
     */
    public String breif;

    public String investType;
    public String investMode;
    public String investScale;
    public String invest;
    public String linkEmail;
    public String linkMobile;
    public String linkAddress;

    /**
     * Starts false; parceled as one byte, 1 for true and 0 for false.
     */
    public boolean m_bSelected;

    /**
     * 是否首页推荐展示 0：是 1 ：不是
     */
    public long m_isFront;
    public String rel_Id;

    public String expBrief;
    public String spaceCase;
    public String image;//logo

    /**
     * Maps packet attributes to fields by fixed keys, several of which differ from the field
     * names: "orgId" goes to baseId, "investName" to baseName, "field" to industry, "investImg" to
     * pic and "brief" to breif. isFront is read as a number where, per the field's doc, 0 means
     * shown on the home page and 1 means not.
     */
    public EntrepreneurInvestOrgListEntity(CmdPacket cmdPacket) {
        creator = cmdPacket.GetAttribUL("userid");
        baseId = cmdPacket.GetAttrib("orgId");
        m_szToUid = cmdPacket.GetAttrib("touid");
        m_szFromUid = cmdPacket.GetAttrib("fromuid");
        baseName = cmdPacket.GetAttrib("investName");
        industry = cmdPacket.GetAttrib("field");
        pic = cmdPacket.GetAttrib("investImg");
        m_szBriefDescription = cmdPacket.GetAttrib("briefDescription");
        breif = cmdPacket.GetAttrib("brief");
        m_isFront = cmdPacket.GetAttribUL("isFront");
    }

    /**
     * Keeps the input order and returns an empty list for empty input. Every element must be a
     * String, or the cast throws ClassCastException.
     */
    public static List<EntrepreneurInvestOrgListEntity> parse(ArrayList jsonArray) {
        List<EntrepreneurInvestOrgListEntity> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String)jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            EntrepreneurInvestOrgListEntity mEntity = new EntrepreneurInvestOrgListEntity(cmdPacket);
            list.add(mEntity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor read for read. creator and nUserid lead as
     * two longs, so inserting a string before them would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.creator);
        dest.writeLong(this.nUserid);
        dest.writeString(this.baseId);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.baseName);
        dest.writeString(this.industry);
        dest.writeString(this.investIndustury);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.pic);
        dest.writeString(this.m_szBriefDescription);
        dest.writeLong(this.isCollection);
        dest.writeString(this.breif);
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.m_isFront);
        dest.writeString(this.rel_Id);
        dest.writeString(this.expBrief);
        dest.writeString(this.spaceCase);
        dest.writeString(this.image);
    }

    /**
     * Rebuilds an instance by reading values in writeToParcel's order and types.
     */
    protected EntrepreneurInvestOrgListEntity(Parcel in) {
        this.creator = in.readLong();
        this.nUserid = in.readLong();
        this.baseId = in.readString();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.baseName = in.readString();
        this.industry = in.readString();
        this.investIndustury = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.pic = in.readString();
        this.m_szBriefDescription = in.readString();
        this.isCollection = in.readLong();
        this.breif = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.m_isFront = in.readLong();
        this.rel_Id = in.readString();
        this.expBrief = in.readString();
        this.spaceCase = in.readString();
        this.image = in.readString();
    }

    /**
     * Factory that Parcel uses: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<EntrepreneurInvestOrgListEntity> CREATOR = new Creator<EntrepreneurInvestOrgListEntity>() {
        @Override
        public EntrepreneurInvestOrgListEntity createFromParcel(Parcel source) {
            return new EntrepreneurInvestOrgListEntity(source);
        }

        @Override
        public EntrepreneurInvestOrgListEntity[] newArray(int size) {
            return new EntrepreneurInvestOrgListEntity[size];
        }
    };
}
