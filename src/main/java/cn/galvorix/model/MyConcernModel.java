/*
 * Holds one concern entry (id, name, group id, parent id) read from a CmdPacket's attributes, or
 * rebuilt from a Parcel. parse turns each String in a list into a packet and then into a model,
 * keeping the input order. writeToParcel and the Parcel constructor use the same field order so
 * that CREATOR can rebuild instances passed between Android components.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的关键字
 */
public class MyConcernModel implements Parcelable {

    private String m_szID;
    private String m_szName;
    private long m_ulGroupId;
    private String m_szParId;

    /**
     * Reads the four attributes by their lowercase keys. Only groupid is read as a number, through
     * GetAttribUL; id and parid stay as text.
     */
    public MyConcernModel(CmdPacket cmdPacket) {
        m_szID = cmdPacket.GetAttrib("id");
        m_szName = cmdPacket.GetAttrib("name");
        m_ulGroupId = cmdPacket.GetAttribUL("groupid");
        m_szParId = cmdPacket.GetAttrib("parid");

    }

    /**
     * Returns an empty list for an empty input. Each element must be a String or the cast throws,
     * and each one gets its own fresh CmdPacket.
     */
    public static List<MyConcernModel> parse(ArrayList jsonArray) {

        List<MyConcernModel> list = new ArrayList<MyConcernModel>();

        for (int i = 0; i < jsonArray.size(); ++i) {

            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);

            MyConcernModel model = new MyConcernModel(cmdPacket);
            list.add(model);
        }
        return list;
    }

    public String getM_szID() {
        return m_szID;
    }

    public void setM_szID(String m_szID) {
        this.m_szID = m_szID;
    }

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public long getM_ulGroupId() {
        return m_ulGroupId;
    }

    public void setM_ulGroupId(long m_ulGroupId) {
        this.m_ulGroupId = m_ulGroupId;
    }

    public String getM_szParId() {
        return m_szParId;
    }

    public void setM_szParId(String m_szParId) {
        this.m_szParId = m_szParId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, group id, parent id. The Parcel constructor below reads in this
        // same order, so adding or moving a field means changing both methods together.
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szName);
        dest.writeLong(this.m_ulGroupId);
        dest.writeString(this.m_szParId);
    }

    protected MyConcernModel(Parcel in) {
        this.m_szID = in.readString();
        this.m_szName = in.readString();
        this.m_ulGroupId = in.readLong();
        this.m_szParId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class. newArray only allocates
     * the array and leaves every slot null.
     */
    public static final Creator<MyConcernModel> CREATOR = new Creator<MyConcernModel>() {
        @Override
        public MyConcernModel createFromParcel(Parcel source) {
            return new MyConcernModel(source);
        }

        @Override
        public MyConcernModel[] newArray(int size) {
            return new MyConcernModel[size];
        }
    };
}
