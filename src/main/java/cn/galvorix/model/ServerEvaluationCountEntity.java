/*
 * Holds four evaluation counts read from a packet string and passes them between components as a
 * Parcelable. parse builds one CmdPacket per string and hands it to the packet constructor. The
 * Parcel path writes and reads the four longs in the same order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerEvaluationCountEntity implements Parcelable {
    public long m_ulCountall;
    public long m_ulCountgood;
    public long m_ulCountmiddle;
    public long m_ulCountbad;


    public ServerEvaluationCountEntity(CmdPacket cmdPacket){
         m_ulCountall = cmdPacket.GetAttribUL("countall");
         m_ulCountgood = cmdPacket.GetAttribUL("countgood");
         m_ulCountmiddle = cmdPacket.GetAttribUL("countmiddle");
         m_ulCountbad = cmdPacket.GetAttribUL("countbad");
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException. The result has one
     * entity per element in input order, and an empty list gives an empty result.
     */
    public static List<ServerEvaluationCountEntity> parse(ArrayList jsonArray){
        List<ServerEvaluationCountEntity> list = new ArrayList<>();
        for (int i =0; i < jsonArray.size() ;i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerEvaluationCountEntity entity = new ServerEvaluationCountEntity(cmdPacket);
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
        // The order here is all, good, middle, bad. The Parcel constructor must read in the same
        // order, because a Parcel carries no field names.
        dest.writeLong(this.m_ulCountall);
        dest.writeLong(this.m_ulCountgood);
        dest.writeLong(this.m_ulCountmiddle);
        dest.writeLong(this.m_ulCountbad);
    }

    public static final Parcelable.Creator<ServerEvaluationCountEntity> CREATOR = new Parcelable.Creator<ServerEvaluationCountEntity>() {
        @Override
        public ServerEvaluationCountEntity createFromParcel(Parcel source) {
            return new ServerEvaluationCountEntity(source);
        }

        @Override
        public ServerEvaluationCountEntity[] newArray(int size) {
            return new ServerEvaluationCountEntity[size];
        }
    };

    protected ServerEvaluationCountEntity(Parcel in) {
        this.m_ulCountall = in.readLong();
        this.m_ulCountgood = in.readLong();
        this.m_ulCountmiddle = in.readLong();
        this.m_ulCountbad = in.readLong();
    }
}
