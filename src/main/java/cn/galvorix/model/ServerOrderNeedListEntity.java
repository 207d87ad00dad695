/*
 * Holds one record of four long and six string attributes, built from a CmdPacket or restored from
 * an Android Parcel. parse turns each JSON string of a list into a CmdPacket and then into a
 * record, keeping list order. writeToParcel writes the four longs and then the six strings, and
 * the Parcel constructor must read them back in that exact order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerOrderNeedListEntity implements Parcelable {
    public long m_ulSubmittime;
    public long m_ulCreatetime;
    public long m_ulAgencyid;
    public long m_ulUserid;
    public String m_szDemandName;
    public String m_szDemandid;
    public String m_szId;
    public String m_szAgencyname;
    public String m_szStatus;
    public String m_szUsername;

    /**
     * Returns the same CREATOR instance declared at the end of the class.
     */
    public static Creator<ServerOrderNeedListEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads the longs with GetAttribUL and the strings with GetAttrib; the class has no other
     * fields, so this constructor sets all of them.
     */
    public ServerOrderNeedListEntity(CmdPacket cmdPacket){
        m_ulSubmittime = cmdPacket.GetAttribUL("submittime");
        m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
        m_ulAgencyid = cmdPacket.GetAttribUL("agencyid");
        m_ulUserid = cmdPacket.GetAttribUL("userid");
        m_szDemandName = cmdPacket.GetAttrib("demandName");
        m_szDemandid = cmdPacket.GetAttrib("demandid");
        m_szId = cmdPacket.GetAttrib("id");
        m_szAgencyname = cmdPacket.GetAttrib("agencyname");
        m_szStatus = cmdPacket.GetAttrib("status");
        m_szUsername = cmdPacket.GetAttrib("username");
    }

    /**
     * An empty input gives an empty list, and a non-String element throws ClassCastException at
     * the cast. SetString loads each string before the constructor reads its attributes.
     */
    public static List<ServerOrderNeedListEntity> parse(ArrayList jsonArray){
        List<ServerOrderNeedListEntity> list = new ArrayList<>();
        for (int i = 0;i<jsonArray.size();i++){
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);

            ServerOrderNeedListEntity entity = new ServerOrderNeedListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is unused because only longs and strings are written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(m_ulSubmittime);
        parcel.writeLong(m_ulCreatetime);
        parcel.writeLong(m_ulAgencyid);
        parcel.writeLong(m_ulUserid);
        parcel.writeString(m_szDemandName);
        parcel.writeString(m_szDemandid);
        parcel.writeString(m_szId);
        parcel.writeString(m_szAgencyname);
        parcel.writeString(m_szStatus);
        parcel.writeString(m_szUsername);
    }

    /**
     * Order must match writeToParcel exactly: four readLong calls, then six readString calls.
     */
    protected ServerOrderNeedListEntity(Parcel in) {
        m_ulSubmittime = in.readLong();
        m_ulCreatetime = in.readLong();
        m_ulAgencyid = in.readLong();
        m_ulUserid = in.readLong();
        m_szDemandName = in.readString();
        m_szDemandid = in.readString();
        m_szId = in.readString();
        m_szAgencyname = in.readString();
        m_szStatus = in.readString();
        m_szUsername = in.readString();
    }

    /**
     * newArray returns an array of the requested size with every slot null.
     */
    public static final Creator<ServerOrderNeedListEntity> CREATOR = new Creator<ServerOrderNeedListEntity>() {
        @Override
        public ServerOrderNeedListEntity createFromParcel(Parcel in) {
            return new ServerOrderNeedListEntity(in);
        }

        @Override
        public ServerOrderNeedListEntity[] newArray(int size) {
            return new ServerOrderNeedListEntity[size];
        }
    };
}
