/*
 * Represents one enterprise record, built either from a CmdPacket by reading named attributes or
 * from an Android Parcel. parse turns a list of string elements into records: it hands each string
 * to SetString on a fresh CmdPacket, then passes that packet to the CmdPacket constructor.
 * Equality depends on m_ulCorpid alone. The Parcel layout uses its own field order, which the
 * Parcel constructor must mirror exactly.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsCompany implements Parcelable {
    /**
     * Not read from a CmdPacket, so it starts false after that constructor. It is carried through
     * a Parcel as the final byte.
     */
    public boolean isCheck = false;//控制单选框
    public long m_ulCorpid;                //企业ID
    public String m_strCorpname;        //企业名称
    public String m_strIndustry;        //所属行业
    public String m_strTechfield;        //重点技术领域
    public String m_strContactname;        //联系人
    public String m_strTelephone;        //固话
    public String m_strMobile;        //手机
    public String m_strEmail;            //邮箱
    public String m_strProvince;        //企业所在省
    public String m_strCity;            //企业所在市
    public String m_strRegion;            //企业所在区
    public String m_strRegAddress;        //企业详细地址
    public String m_strZipcode;        //邮编
    public long m_ulRegtime;        //注册时间
    public String m_strRegcapital;        //金额
    public String m_strScope;            //经营范围
    public String m_strProduct;        //主要产品(服务)及创新特色
    public String m_strIntro;            //备注
    public long m_ulUserID;            //用户ID
    public long m_ulEmployee;            //科技人员
    public long m_ulHightech;            //是否高新企业
    public String m_strUserstatus;        //审核状态，0: 未审核 1: 已审核

    public ImsCompany() {
    }

    /**
     * Numeric fields come from GetAttribUL and text fields from GetAttrib, each keyed by a
     * lower-case name. isCheck is left at its default.
     */
    public ImsCompany(CmdPacket cmdPacket) {
        super();
        this.m_ulCorpid = cmdPacket.GetAttribUL("corpid");
        this.m_strCorpname = cmdPacket.GetAttrib("corpname");
        this.m_strIndustry = cmdPacket.GetAttrib("industry");
        this.m_strTechfield = cmdPacket.GetAttrib("techfield");
        this.m_strContactname = cmdPacket.GetAttrib("contactname");
        this.m_strTelephone = cmdPacket.GetAttrib("telephone");
        this.m_strMobile = cmdPacket.GetAttrib("mobile");
        this.m_strEmail = cmdPacket.GetAttrib("email");
        this.m_strProvince = cmdPacket.GetAttrib("province");
        this.m_strCity = cmdPacket.GetAttrib("city");
        this.m_strRegion = cmdPacket.GetAttrib("region");
        this.m_strRegAddress = cmdPacket.GetAttrib("regaddress");
        this.m_strZipcode = cmdPacket.GetAttrib("zipcode");
        this.m_ulRegtime = cmdPacket.GetAttribUL("regtime");
        this.m_strRegcapital = cmdPacket.GetAttrib("regcapital");
        this.m_strScope = cmdPacket.GetAttrib("scope");
        this.m_strProduct = cmdPacket.GetAttrib("product");
        this.m_strIntro = cmdPacket.GetAttrib("intro");
        this.m_ulUserID = cmdPacket.GetAttribUL("userid");
        this.m_ulEmployee = cmdPacket.GetAttribUL("employee");
        this.m_ulHightech = cmdPacket.GetAttribUL("hightech");
        this.m_strUserstatus = cmdPacket.GetAttrib("userstatus");

    }

    /**
     * The list is raw, so each element is cast to String, and a non-String element throws
     * ClassCastException. An empty input gives an empty list. The output keeps input order, with
     * exactly one record per element.
     */
    public static List<ImsCompany> parse(ArrayList jsonArray) {
        List<ImsCompany> list = new ArrayList<ImsCompany>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            // A new packet per element keeps attributes from one string from leaking into the next
            // record.
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsCompany entity = new ImsCompany(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImsCompany other = (ImsCompany) obj;
        if (m_ulCorpid != other.m_ulCorpid)
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulCorpid);
        dest.writeString(this.m_strCorpname);
        dest.writeString(this.m_strIndustry);
        dest.writeString(this.m_strTechfield);
        dest.writeString(this.m_strContactname);
        dest.writeString(this.m_strTelephone);
        dest.writeString(this.m_strMobile);
        dest.writeString(this.m_strEmail);
        dest.writeString(this.m_strProvince);
        dest.writeString(this.m_strCity);
        dest.writeString(this.m_strRegion);
        dest.writeString(this.m_strRegAddress);
        dest.writeString(this.m_strZipcode);
        dest.writeString(this.m_strRegcapital);
        dest.writeString(this.m_strScope);
        dest.writeString(this.m_strProduct);
        dest.writeString(this.m_strIntro);
        dest.writeLong(this.m_ulUserID);
        // Hightech is written before Employee here and read in that order below; swapping either
        // side alone would exchange the two values.
        dest.writeLong(this.m_ulHightech);
        dest.writeLong(this.m_ulEmployee);
        dest.writeLong(this.m_ulRegtime);
        dest.writeString(this.m_strUserstatus);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    /**
     * Required by the Parcelable contract under this exact name. It delegates to the protected
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<ImsCompany> CREATOR = new Creator<ImsCompany>() {
        @Override
        public ImsCompany createFromParcel(Parcel source) {
            return new ImsCompany(source);
        }

        @Override
        public ImsCompany[] newArray(int size) {
            return new ImsCompany[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel: corpid, the seventeen strings, the four longs,
     * userstatus, then the isCheck byte.
     */
    protected ImsCompany(Parcel in) {
        this.m_ulCorpid = in.readLong();
        this.m_strCorpname = in.readString();
        this.m_strIndustry = in.readString();
        this.m_strTechfield = in.readString();
        this.m_strContactname = in.readString();
        this.m_strTelephone = in.readString();
        this.m_strMobile = in.readString();
        this.m_strEmail = in.readString();
        this.m_strProvince = in.readString();
        this.m_strCity = in.readString();
        this.m_strRegion = in.readString();
        this.m_strRegAddress = in.readString();
        this.m_strZipcode = in.readString();
        this.m_strRegcapital = in.readString();
        this.m_strScope = in.readString();
        this.m_strProduct = in.readString();
        this.m_strIntro = in.readString();
        this.m_ulUserID = in.readLong();
        this.m_ulHightech = in.readLong();
        this.m_ulEmployee = in.readLong();
        this.m_ulRegtime = in.readLong();
        this.m_strUserstatus = in.readString();
        // Any non-zero byte reads as true, so the 1/0 written above round-trips.
        this.isCheck = in.readByte() != 0;
    }
}
