/*
 * Holds four score values as strings, built either from a CmdPacket or from a Parcel. parse turns
 * a list of serialized packet strings into entities: it loads each string into a fresh CmdPacket
 * and reads the reducescore, addscore, logincount and sumscore attributes from it. writeToParcel
 * and the Parcel constructor copy the same four strings in matching order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class JiFenUpListEntity implements Parcelable {

    public String m_szReducescore; // 减分除外积分
    public String m_szAddscore; //加分除外积分
    public String m_szLogincount; //登陆签到除外积分
    public String m_szSumScore; //总积分

    public JiFenUpListEntity(CmdPacket cmdPacket) {
        this.m_szReducescore = cmdPacket.GetAttrib("reducescore");
        this.m_szAddscore = cmdPacket.GetAttrib("addscore");
        this.m_szLogincount = cmdPacket.GetAttrib("logincount");
        this.m_szSumScore = cmdPacket.GetAttrib("sumscore");
    }

    /**
     * Takes a raw ArrayList whose elements are cast to String, so any other element type throws
     * ClassCastException. An empty input yields an empty list, and output order follows input
     * order.
     */
    public static List<JiFenUpListEntity> parse(ArrayList jsonArray) {
        List<JiFenUpListEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            JiFenUpListEntity entity =
                    new JiFenUpListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four scores in exactly the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szReducescore);
        dest.writeString(this.m_szAddscore);
        dest.writeString(this.m_szLogincount);
        dest.writeString(this.m_szSumScore);
    }

    protected JiFenUpListEntity(Parcel in) {
        this.m_szReducescore = in.readString();
        this.m_szAddscore = in.readString();
        this.m_szLogincount = in.readString();
        this.m_szSumScore = in.readString();
    }


    public static final Parcelable.Creator<JiFenUpListEntity> CREATOR = new Parcelable.Creator<JiFenUpListEntity>() {
        @Override
        public JiFenUpListEntity createFromParcel(Parcel source) {
            return new JiFenUpListEntity(source);
        }

        @Override
        public JiFenUpListEntity[] newArray(int size) {
            return new JiFenUpListEntity[size];
        }
    };
}
