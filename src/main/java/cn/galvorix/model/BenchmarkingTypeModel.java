/*
 * Holds one benchmarking type read from a CmdPacket. parse turns each string in a list into a
 * packet and then a model. The Parcelable methods carry every field, including isCheck, through a
 * Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class BenchmarkingTypeModel implements Parcelable
{
    private String         m_szID;
    private String         m_szName;
    private long           m_ulOrder;
    private long           m_IsDistrict;
    private String         m_szType;
    /**
     * Not filled from the packet or by parse; it starts false and is only carried through the
     * Parcel.
     */
    public boolean isCheck = false;

    public long getM_IsDistrict()
    {
        return m_IsDistrict;
    }

    public void setM_IsDistrict(long m_IsDistrict)
    {
        this.m_IsDistrict = m_IsDistrict;
    }

    public String getM_szType()
    {
        return m_szType;
    }

    public void setM_szType(String m_szType)
    {
        this.m_szType = m_szType;
    }

    public BenchmarkingTypeModel(CmdPacket cmdPacket)
    {
        // The attribute keys "id", "name", "order" and "isdistrictcomp" are read from the packet.
        // The type comes from the packet's command name, not from an attribute.
        m_szID = cmdPacket.GetAttrib("id");
        m_szName = cmdPacket.GetAttrib("name");
        m_ulOrder = cmdPacket.GetAttribUL("order");
        m_IsDistrict = cmdPacket.GetAttribUL("isdistrictcomp");
        m_szType = cmdPacket.GetCmd();
    }

    public String getM_szID()
    {
        return m_szID;
    }

    public String getM_szName()
    {
        return m_szName;
    }

    public long getM_ulOrder()
    {
        return m_ulOrder;
    }

    public void setM_szID(String m_szID)
    {
        this.m_szID = m_szID;
    }

    public void setM_szName(String m_szName)
    {
        this.m_szName = m_szName;
    }

    public void setM_ulOrder(long m_ulOrder)
    {
        this.m_ulOrder = m_ulOrder;
    }


    public static List<BenchmarkingTypeModel> parse(ArrayList jsonArray)
    {
        List<BenchmarkingTypeModel> list = new ArrayList<BenchmarkingTypeModel>();
        String strJson;
        CmdPacket cmdPacket;
        for (int i = 0; i < jsonArray.size(); i++)
        {
            // Every element must be a String, or the cast throws ClassCastException and no list is
            // returned. An empty input yields an empty list.
            strJson = (String) jsonArray.get(i);
            cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            BenchmarkingTypeModel model = new BenchmarkingTypeModel(cmdPacket);
            list.add(model);
        }
        return list;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the Parcel constructor exactly, since
        // Parcel values are read back by position.
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szName);
        dest.writeLong(this.m_ulOrder);
        dest.writeLong(this.m_IsDistrict);
        dest.writeString(this.m_szType);
        // Stored as one byte, 1 or 0, because it is read back with readByte() != 0.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    protected BenchmarkingTypeModel(Parcel in)
    {
        this.m_szID = in.readString();
        this.m_szName = in.readString();
        this.m_ulOrder = in.readLong();
        this.m_IsDistrict = in.readLong();
        this.m_szType = in.readString();
        this.isCheck = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel.
     */
    public static final Creator<BenchmarkingTypeModel> CREATOR = new Creator<BenchmarkingTypeModel>()
    {
        @Override
        public BenchmarkingTypeModel createFromParcel(Parcel source)
        {
            return new BenchmarkingTypeModel(source);
        }

        @Override
        public BenchmarkingTypeModel[] newArray(int size)
        {
            return new BenchmarkingTypeModel[size];
        }
    };
}
