/*
 * Builds case records from packet strings and carries them between Android components as
 * Parcelables. parse turns each string in a list into a CmdPacket and then into an entity through
 * the packet constructor. writeToParcel and the Parcel constructor move the same ten fields in one
 * fixed order, which differs from the order the packet constructor reads them.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerCaseListEntity implements Parcelable {
    public String m_szUid;
    public long m_ulAgencyid;
    public String m_szContent;
    public long m_ulCreatetime;
    public long m_ulUpdatetime;
    public String m_szServiceid;
    public String m_szTitle;
    public String m_szUsername;
    public String m_szKind1;
    public String m_szKind2;


    /**
     * Each field comes from a named packet attribute: text values through GetAttrib, and agencyid
     * and the two times through GetAttribUL.
     */
    public ServerCaseListEntity(CmdPacket cmdPacket){
         m_szUid =  cmdPacket.GetAttrib("uid");
         m_ulAgencyid =  cmdPacket.GetAttribUL("agencyid");
         m_szContent =  cmdPacket.GetAttrib("content");
         m_ulCreatetime =  cmdPacket.GetAttribUL("createtime");
         m_ulUpdatetime =  cmdPacket.GetAttribUL("updatetime");
         m_szServiceid =  cmdPacket.GetAttrib("serviceid");
         m_szTitle =  cmdPacket.GetAttrib("title");
         m_szUsername =  cmdPacket.GetAttrib("username");
         m_szKind1 =  cmdPacket.GetAttrib("kind1");
         m_szKind2 =  cmdPacket.GetAttrib("kind2");
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException. The output has one
     * entity per element in input order, and an empty list gives an empty result.
     */
    public static List<ServerCaseListEntity> parse(ArrayList jsonArray){
        List<ServerCaseListEntity> list = new ArrayList<>();
        for (int i =0; i < jsonArray.size() ;i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerCaseListEntity entity = new ServerCaseListEntity(cmdPacket);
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
        // The write order is uid, agencyid, createtime, updatetime, serviceid, title, content,
        // username, kind1, kind2. The Parcel constructor reads them back in exactly this order, so
        // changing one side without the other shifts every later value.
        dest.writeString(this.m_szUid);
        dest.writeLong(this.m_ulAgencyid);
        dest.writeLong(this.m_ulCreatetime);
        dest.writeLong(this.m_ulUpdatetime);
        dest.writeString(this.m_szServiceid);
        dest.writeString(this.m_szTitle);
        dest.writeString(this.m_szContent);
        dest.writeString(this.m_szUsername);
        dest.writeString(this.m_szKind1);
        dest.writeString(this.m_szKind2);
    }

    public static final Parcelable.Creator<ServerCaseListEntity> CREATOR = new Parcelable.Creator<ServerCaseListEntity>() {
        @Override
        public ServerCaseListEntity createFromParcel(Parcel source) {
            return new ServerCaseListEntity(source);
        }

        @Override
        public ServerCaseListEntity[] newArray(int size) {
            return new ServerCaseListEntity[size];
        }
    };

    protected ServerCaseListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_ulAgencyid = in.readLong();
        this.m_ulCreatetime = in.readLong();
        this.m_ulUpdatetime = in.readLong();
        this.m_szServiceid = in.readString();
        this.m_szTitle = in.readString();
        this.m_szContent = in.readString();
        this.m_szUsername = in.readString();
        this.m_szKind1 = in.readString();
        this.m_szKind2 = in.readString();
    }
}
