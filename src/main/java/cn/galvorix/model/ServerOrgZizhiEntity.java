/*
 * Models one qualification record of an organization as six string fields, built from a CmdPacket
 * or restored from a Parcel. parse builds one entity per record string, and the write and read
 * methods move the six fields in one fixed order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no no-argument constructor, so instances come only from a packet or a Parcel.
 */
public class ServerOrgZizhiEntity implements Parcelable {

    public String m_szUid;   /// ID
    public String m_szAgencyid;  ///机构ID
    public String m_szImage;  //图片
    public String m_szTitle; //标题
    public String m_szContent; //内容
    public String m_szCreatetime; //创建时间

    /**
     * Each field takes the attribute with the matching key, and the creation time stays a string
     * as received.
     */
    public ServerOrgZizhiEntity(CmdPacket cmdPacket) {

        m_szUid = cmdPacket.GetAttrib("uid");   /// ID
        m_szAgencyid = cmdPacket.GetAttrib("agencyid");  ///机构ID
        m_szImage = cmdPacket.GetAttrib("image");  //图片
        m_szTitle = cmdPacket.GetAttrib("title"); //标题
        m_szContent = cmdPacket.GetAttrib("content"); //内容
        m_szCreatetime = cmdPacket.GetAttrib("createtime"); //创建时间
    }

    /**
     * Elements are cast to String, so a non-string element throws ClassCastException. An empty
     * input yields an empty list, and input order is kept.
     */
    public static List<ServerOrgZizhiEntity> parse(ArrayList jsonArray) {
        List<ServerOrgZizhiEntity> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            final String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerOrgZizhiEntity branch = new ServerOrgZizhiEntity(cmdPacket);

            list.add(branch);
        }

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor below, so both must
        // change together.
        dest.writeString(this.m_szUid);
        dest.writeString(this.m_szAgencyid);
        dest.writeString(this.m_szImage);
        dest.writeString(this.m_szTitle);
        dest.writeString(this.m_szContent);
        dest.writeString(this.m_szCreatetime);
    }

    protected ServerOrgZizhiEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_szAgencyid = in.readString();
        this.m_szImage = in.readString();
        this.m_szTitle = in.readString();
        this.m_szContent = in.readString();
        this.m_szCreatetime = in.readString();
    }

    public static final Creator<ServerOrgZizhiEntity> CREATOR = new Creator<ServerOrgZizhiEntity>() {
        @Override
        public ServerOrgZizhiEntity createFromParcel(Parcel source) {
            return new ServerOrgZizhiEntity(source);
        }

        @Override
        public ServerOrgZizhiEntity[] newArray(int size) {
            return new ServerOrgZizhiEntity[size];
        }
    };
}
