/*
 * Holds one service evaluation read from a packet string and moves it between components as a
 * Parcelable. parse wraps each string in a CmdPacket and passes it to the packet constructor,
 * which reads thirteen attributes. writeToParcel and the Parcel constructor carry the same
 * thirteen fields in a shared order that differs from the packet reading order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerEvaluationListEntity implements Parcelable {
    public String m_szUid;
    public long m_ulUserid;
    public String m_szServiceid;
    public String m_szOrderid;
    public long m_ulMerit;
    public long m_ulAttitude;
    public long m_ulQuality;
    /**
     * A double, unlike the text fields beside it. It is read with GetAttribDB and parcelled with
     * writeDouble and readDouble.
     */
    public double m_szGoodrate;
    public String m_szEvaluationcontent;
    public long m_ulCreatetime;
    public long m_ulUpdatetime;
    public String m_szUsername;
    public long m_ulEvaluationcreatetime;

    /**
     * Text values use GetAttrib, goodrate uses GetAttribDB, and the ids, merit, attitude, quality
     * and times use GetAttribUL. The order of these reads does not matter, since each value is
     * looked up by key.
     */
    public ServerEvaluationListEntity(CmdPacket cmdPacket){
         m_szUid =  cmdPacket.GetAttrib("uid");
         m_ulCreatetime =  cmdPacket.GetAttribUL("createtime");
         m_ulUpdatetime =  cmdPacket.GetAttribUL("updatetime");
         m_ulUserid =  cmdPacket.GetAttribUL("userid");
         m_szServiceid =  cmdPacket.GetAttrib("serviceid");
         m_szOrderid =  cmdPacket.GetAttrib("orderid");
         m_ulMerit =  cmdPacket.GetAttribUL("merit");
         m_ulAttitude =  cmdPacket.GetAttribUL("attitude");
         m_ulQuality =  cmdPacket.GetAttribUL("quality");
         m_szGoodrate =  cmdPacket.GetAttribDB("goodrate");
         m_szEvaluationcontent =  cmdPacket.GetAttrib("evaluationcontent");
         m_szUsername =  cmdPacket.GetAttrib("username");
         m_ulEvaluationcreatetime =  cmdPacket.GetAttribUL("evaluationcreatetime");
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException. One entity is made per
     * element in input order, and an empty list gives an empty result.
     */
    public static List<ServerEvaluationListEntity> parse(ArrayList jsonArray){
        List<ServerEvaluationListEntity> list = new ArrayList<>();
        for (int i =0; i < jsonArray.size() ;i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerEvaluationListEntity entity = new ServerEvaluationListEntity(cmdPacket);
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
        // The write order is uid, userid, serviceid, orderid, merit, attitude, quality, goodrate,
        // evaluationcontent, createtime, updatetime, username, evaluationcreatetime. The Parcel
        // constructor reads in the same order. A mismatch would put values in the wrong fields or
        // read longs as strings.
        dest.writeString(this.m_szUid);
        dest.writeLong(this.m_ulUserid);
        dest.writeString(this.m_szServiceid);
        dest.writeString(this.m_szOrderid);
        dest.writeLong(this.m_ulMerit);
        dest.writeLong(this.m_ulAttitude);
        dest.writeLong(this.m_ulQuality);
        dest.writeDouble(this.m_szGoodrate);
        dest.writeString(this.m_szEvaluationcontent);
        dest.writeLong(this.m_ulCreatetime);
        dest.writeLong(this.m_ulUpdatetime);
        dest.writeString(this.m_szUsername);
        dest.writeLong(this.m_ulEvaluationcreatetime);
    }

    public static final Parcelable.Creator<ServerEvaluationListEntity> CREATOR = new Parcelable.Creator<ServerEvaluationListEntity>() {
        @Override
        public ServerEvaluationListEntity createFromParcel(Parcel source) {
            return new ServerEvaluationListEntity(source);
        }

        @Override
        public ServerEvaluationListEntity[] newArray(int size) {
            return new ServerEvaluationListEntity[size];
        }
    };

    protected ServerEvaluationListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_ulUserid = in.readLong();
        this.m_szServiceid = in.readString();
        this.m_szOrderid = in.readString();
        this.m_ulMerit = in.readLong();
        this.m_ulAttitude = in.readLong();
        this.m_ulQuality = in.readLong();
        this.m_szGoodrate = in.readDouble();
        this.m_szEvaluationcontent = in.readString();
        this.m_ulCreatetime = in.readLong();
        this.m_ulUpdatetime = in.readLong();
        this.m_szUsername = in.readString();
        this.m_ulEvaluationcreatetime = in.readLong();
    }
}
