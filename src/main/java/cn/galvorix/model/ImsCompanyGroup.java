/*
 * Groups child records under one enterprise, identified by m_ulCorpid and named by m_strCorpname,
 * and can be passed through a Parcel. parse builds one group per string element through CmdPacket,
 * but fills only the ID and name, so its list starts empty. In the Parcel, the children follow the
 * two scalar fields as a typed list.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsCompanyGroup implements Parcelable {
    /**
     * Starts as an empty list so callers can add children right after CmdPacket construction. The
     * Parcel constructor replaces it with whatever createTypedArrayList returns.
     */
    public ArrayList<ImsCompanyChild> list = new ArrayList<ImsCompanyChild>();
    public long m_ulCorpid;            // 企业ID
    public String m_strCorpname;    // 企业名称

    public ImsCompanyGroup(CmdPacket cmdPacket) {
        super();
        this.m_ulCorpid = cmdPacket.GetAttribUL("corpid");
        this.m_strCorpname = cmdPacket.GetAttrib("corpname");
    }

    public static List<ImsCompanyGroup> parse(ArrayList jsonArray) {
        List<ImsCompanyGroup> list = new ArrayList<ImsCompanyGroup>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsCompanyGroup entity = new ImsCompanyGroup(cmdPacket);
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
        ImsCompanyGroup other = (ImsCompanyGroup) obj;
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
        // writeTypedList writes a count and then each child through its own writeToParcel. A null
        // list writes -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(list);
    }

    public ImsCompanyGroup() {
    }

    protected ImsCompanyGroup(Parcel in) {
        this.m_ulCorpid = in.readLong();
        this.m_strCorpname = in.readString();
        // Depends on ImsCompanyChild.CREATOR and must stay after the two scalar reads to match the
        // write order.
        this.list = in.createTypedArrayList(ImsCompanyChild.CREATOR);
    }

    public static final Parcelable.Creator<ImsCompanyGroup> CREATOR = new Parcelable.Creator<ImsCompanyGroup>() {
        @Override
        public ImsCompanyGroup createFromParcel(Parcel source) {
            return new ImsCompanyGroup(source);
        }

        @Override
        public ImsCompanyGroup[] newArray(int size) {
            return new ImsCompanyGroup[size];
        }
    };
}
