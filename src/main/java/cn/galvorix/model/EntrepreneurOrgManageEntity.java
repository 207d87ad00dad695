/*
 * Holds the statistics of one organisation or park and can pass between components either by
 * Parcel or by Java serialization, since it implements both. parse wraps each JSON string in a
 * CmdPacket and hands it to the CmdPacket constructor, which reads twelve attributes, all as
 * strings. writeToParcel and the Parcel constructor then copy the same twelve fields in a shared
 * order that differs from the declaration order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntrepreneurOrgManageEntity implements Parcelable, Serializable{
    public String m_szCurrentEnter; // 园区在孵项目数
    public String m_szCurrentEnterRate; // 园区在孵面积百分比
    public String m_szSpaceSumArea;//园区总面积
    public String m_szSpaceNum;//投资机构数
    public String m_szSpaceOrgNum;//天使投资机构数
    public String m_szEnterArea; // 园区在孵面积
    public String m_szFloatRate; // 在孵比例
    public String m_szProjectNum;// 其它创业项目
    public String m_szAgencyNum;//专项服务机构数

    public String m_szSpaceCehatchNum; // 科技孵化面积百分比
    public String m_szSpaces;//文化孵化
    public String m_szOrgType;// 大学生，科技孵化，文化孵化


    /**
     * Each field takes the attribute named after it without the m_sz prefix and with the first
     * letter lowercased. For example, spaceSumArea goes into m_szSpaceSumArea. No value is
     * converted to a number.
     */
    public EntrepreneurOrgManageEntity(CmdPacket cmdPacket) {
        this.m_szCurrentEnter = cmdPacket.GetAttrib("currentEnter");
        this.m_szCurrentEnterRate= cmdPacket.GetAttrib("currentEnterRate");
        this.m_szSpaceSumArea= cmdPacket.GetAttrib("spaceSumArea");
        this.m_szSpaceNum= cmdPacket.GetAttrib("spaceNum");
        this.m_szSpaceOrgNum= cmdPacket.GetAttrib("spaceOrgNum");
        this.m_szEnterArea = cmdPacket.GetAttrib("enterArea");
        this.m_szFloatRate = cmdPacket.GetAttrib("floatRate");
        this.m_szProjectNum = cmdPacket.GetAttrib("projectNum");
        this.m_szAgencyNum = cmdPacket.GetAttrib("agencyNum");
        this.m_szSpaceCehatchNum = cmdPacket.GetAttrib("spaceCehatchNum");
        this.m_szSpaces = cmdPacket.GetAttrib("spaces");
        this.m_szOrgType = cmdPacket.GetAttrib("orgType");
    }

    /**
     * Casts every element to String, so a list holding anything else throws ClassCastException; an
     * empty list gives an empty result, and order is kept.
     */
    public static List<EntrepreneurOrgManageEntity> parse(ArrayList jsonArray) {
        List<EntrepreneurOrgManageEntity> list = new ArrayList<EntrepreneurOrgManageEntity>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            EntrepreneurOrgManageEntity entity = new EntrepreneurOrgManageEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // m_szSpaceSumArea goes out second, ahead of m_szCurrentEnterRate, and the Parcel
        // constructor reads it back in that same slot; changing the order on one side only would
        // swap those two values.
        dest.writeString(this.m_szCurrentEnter);
        dest.writeString(this.m_szSpaceSumArea);
        dest.writeString(this.m_szCurrentEnterRate);
        dest.writeString(this.m_szSpaceNum);
        dest.writeString(this.m_szSpaceOrgNum);
        dest.writeString(this.m_szEnterArea);
        dest.writeString(this.m_szFloatRate);
        dest.writeString(this.m_szProjectNum);
        dest.writeString(this.m_szAgencyNum);
        dest.writeString(this.m_szSpaceCehatchNum);
        dest.writeString(this.m_szSpaces);
        dest.writeString(this.m_szOrgType);
    }

    /**
     * Reads the twelve strings in the order writeToParcel wrote them.
     */
    protected EntrepreneurOrgManageEntity(Parcel in) {
        this.m_szCurrentEnter = in.readString();
        this.m_szSpaceSumArea = in.readString();
        this.m_szCurrentEnterRate = in.readString();
        this.m_szSpaceNum = in.readString();
        this.m_szSpaceOrgNum = in.readString();
        this.m_szEnterArea = in.readString();
        this.m_szFloatRate = in.readString();
        this.m_szProjectNum = in.readString();
        this.m_szAgencyNum = in.readString();
        this.m_szSpaceCehatchNum = in.readString();
        this.m_szSpaces = in.readString();
        this.m_szOrgType = in.readString();
    }

    /**
     * Used by Android to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<EntrepreneurOrgManageEntity> CREATOR = new Parcelable.Creator<EntrepreneurOrgManageEntity>() {
        @Override
        public EntrepreneurOrgManageEntity createFromParcel(Parcel source) {
            return new EntrepreneurOrgManageEntity(source);
        }

        @Override
        public EntrepreneurOrgManageEntity[] newArray(int size) {
            return new EntrepreneurOrgManageEntity[size];
        }
    };
}
