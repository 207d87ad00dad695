/*
 * Holds one service organization's listing data, built either from a CmdPacket record or rebuilt
 * from an Android Parcel. parse turns a list of record strings into entities by loading each
 * string into its own CmdPacket and passing it to the packet constructor. writeToParcel and the
 * Parcel constructor are a pair that must move the same fields in the same order, and CREATOR
 * exposes that constructor to the platform. Several public fields are never filled by the packet
 * constructor and stay null, 0 or false until a caller sets them.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务机构的列表实体
 */

public class ServerOrgEntity implements Parcelable, Serializable {

    /**
     * Not read by the packet constructor, but still carried through a Parcel.
     */
    public String exp_Brief;
    public String base_Id; // 主键
    public String org_ScopeBussiness;
    public String base_Name;
    public String baseName;
    public String image;
    public String org_LegalAdress; //详细地址
    public String m_szProvince; //省
    public String m_szCity; // 市
    public String m_szBrief;
    /**
     * idCreator is filled from the "userid" attribute; createUser is never read from the packet,
     * though both are parceled.
     */
    public long idCreator; // 用户
    public long createUser; // 用户
    /**
     * Kept as the raw string from "iscollection" rather than as a boolean.
     */
    public String m_nIsCollection;  // 是否收藏
    public double rate_Reputation; // 评分
    public String m_szAgencyid;  // 机构ID
    public double latitude;
    public double longitude;
    public String m_szMobile;
    /**
     * industry, link_Mobile, link_Address, m_szDistrict, link_Email and link_Phone are never
     * written to the Parcel, so a copy rebuilt through CREATOR has them null.
     */
    public String industry;
    public String link_Mobile;
    public String rel_Id;
    public String link_Address;
    public String m_szDistrict;
    /**
     * Local selection flag, not read from packets; it is parceled as a single byte.
     */
    public boolean isCheck = false;
    public String link_Email;
    public String link_Phone;
    public String m_szTelephone;
    public String spaceCase;

    /**
     * Copies each attribute by key into its field. Numeric fields use the typed getters:
     * GetAttribUL for the creator id and GetAttribDB for the rating and coordinates. Fields with
     * no key here keep their defaults.
     */
    public ServerOrgEntity(CmdPacket cmdPacket) {
        base_Id = cmdPacket.GetAttrib("uid");
        org_ScopeBussiness = cmdPacket.GetAttrib("mainservice");
        base_Name = cmdPacket.GetAttrib("agencyname");
        baseName = cmdPacket.GetAttrib("companyname");
        image = cmdPacket.GetAttrib("image");
        m_szProvince = cmdPacket.GetAttrib("province");
        m_szCity = cmdPacket.GetAttrib("city");
        org_LegalAdress = cmdPacket.GetAttrib("address");
        m_szBrief = cmdPacket.GetAttrib("brief");
        idCreator = cmdPacket.GetAttribUL("userid");
        m_nIsCollection = cmdPacket.GetAttrib("iscollection");
        rate_Reputation = cmdPacket.GetAttribDB("goodrate");
        m_szAgencyid = cmdPacket.GetAttrib("agencyid");
        latitude = cmdPacket.GetAttribDB("latitude");
        longitude = cmdPacket.GetAttribDB("longitude");
        m_szMobile = cmdPacket.GetAttrib("mobile");
        m_szTelephone = cmdPacket.GetAttrib("telephone");
    }

    /**
     * Each element must be a String holding one record, because any other element type makes the
     * cast throw ClassCastException. Output order matches input order, and an empty input gives an
     * empty list. A new CmdPacket for each element keeps records from sharing parsed state.
     */
    public static List<ServerOrgEntity> parse(ArrayList jsonArray) {

        List<ServerOrgEntity> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            final String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerOrgEntity branch = new ServerOrgEntity(cmdPacket);

            list.add(branch);
        }

        return list;
    }

    /**
     * Leaves every field at its default, for callers that fill the public fields directly.
     */
    public ServerOrgEntity() {
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written values is a file descriptor.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.exp_Brief);
        dest.writeString(this.base_Id);
        dest.writeString(this.org_ScopeBussiness);
        dest.writeString(this.base_Name);
        dest.writeString(this.baseName);
        dest.writeString(this.image);
        dest.writeString(this.org_LegalAdress);
        // City is written before province, and the Parcel constructor reads them in that same
        // order, so any change here must be mirrored there.
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szBrief);
        dest.writeLong(this.idCreator);
        dest.writeLong(this.createUser);
        dest.writeString(this.m_nIsCollection);
        dest.writeDouble(this.rate_Reputation);
        dest.writeString(this.m_szAgencyid);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.m_szMobile);
        dest.writeString(this.rel_Id);
        // The boolean is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.m_szTelephone);
        dest.writeString(this.spaceCase);
    }

    /**
     * Reads values in exactly the sequence writeToParcel wrote them; a mismatch shifts every later
     * field onto the wrong value.
     */
    protected ServerOrgEntity(Parcel in) {
        this.exp_Brief = in.readString();
        this.base_Id = in.readString();
        this.org_ScopeBussiness = in.readString();
        this.base_Name = in.readString();
        this.baseName = in.readString();
        this.image = in.readString();
        this.org_LegalAdress = in.readString();
        this.m_szCity = in.readString();
        this.m_szProvince = in.readString();
        this.m_szBrief = in.readString();
        this.idCreator = in.readLong();
        this.createUser = in.readLong();
        this.m_nIsCollection = in.readString();
        this.rate_Reputation = in.readDouble();
        this.m_szAgencyid = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.m_szMobile = in.readString();
        this.rel_Id = in.readString();
        this.isCheck = in.readByte() != 0;
        this.m_szTelephone = in.readString();
        this.spaceCase = in.readString();
    }

    /**
     * Parcelable needs this to unmarshal instances; newArray only allocates a null-filled array of
     * the given size.
     */
    public static final Creator<ServerOrgEntity> CREATOR = new Creator<ServerOrgEntity>() {
        @Override
        public ServerOrgEntity createFromParcel(Parcel source) {
            return new ServerOrgEntity(source);
        }

        @Override
        public ServerOrgEntity[] newArray(int size) {
            return new ServerOrgEntity[size];
        }
    };
}
