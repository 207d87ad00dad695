/*
 * Holds one record read from a CmdPacket or restored from an Android Parcel, and writes itself
 * back to a Parcel. parse loads each JSON string of a list into its own CmdPacket and builds one
 * record per string through the packet constructor. The Parcel constructor and writeToParcel must
 * stay mirror images in field order and type, and here the selection flag comes last. There is no
 * no-argument constructor, so every instance comes from a packet or a Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerNeedListEntity implements Parcelable {
    public String m_szUid;
    public long m_ulAgencyid;
    public String m_szServiceid;
    public String m_szTitle;
    public String m_szKind1;
    public String m_szKind2;
    public String m_szKindid1;
    public String m_szKindid2;
    public long m_ulCreatetime;
    public long m_ulUserid;
    /**
     * A double, filled by GetAttribDB from the price key.
     */
    public double m_szPrice;
    /**
     * No CmdPacket key fills this, so after the packet constructor it stays null until something
     * assigns it. It is still written to and read from the Parcel.
     */
    public String m_szPriceStr;
    public String m_szIsurgent;
    public String m_szClickcount;
    public String m_szCreatetime;
    public String m_szTell;
    public String m_szMobile;
    public String m_szClosetime;
    public String m_szContent;
    public String m_szEmail;
    public String m_szStatus;
    public String m_szUsername;
    public String m_szDemandid;
    public long m_ulResttime;
    public String m_szIsevaluation;
    public String m_szIsCollection;
    /**
     * Starts false, is not read from a CmdPacket, and travels through a Parcel as a 1 or 0 byte
     * written after every other field.
     */
    public boolean m_bSelected = false;
    public String m_szRequireName;
    public String m_szEnterprisename;
    public String m_szAuditContent;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch in order or type
     * would shift every later value.
     */
    protected ServerNeedListEntity(Parcel in) {
        m_szUid = in.readString();
        m_ulAgencyid = in.readLong();
        m_szServiceid = in.readString();
        m_szTitle = in.readString();
        m_szKind1 = in.readString();
        m_szKind2 = in.readString();
        m_szKindid1 = in.readString();
        m_szKindid2 = in.readString();
        m_ulCreatetime = in.readLong();
        m_ulUserid = in.readLong();
        m_szPrice = in.readDouble();
        m_szPriceStr = in.readString();
        m_szIsurgent = in.readString();
        m_szClickcount = in.readString();
        m_szCreatetime = in.readString();
        m_szTell = in.readString();
        m_szMobile = in.readString();
        m_szClosetime = in.readString();
        m_szContent = in.readString();
        m_szEmail = in.readString();
        m_szStatus = in.readString();
        m_szUsername = in.readString();
        m_szDemandid = in.readString();
        m_ulResttime = in.readLong();
        m_szIsevaluation = in.readString();
        m_szIsCollection = in.readString();
        m_szRequireName = in.readString();
        m_szEnterprisename = in.readString();
        m_szAuditContent = in.readString();
        // Read last because writeToParcel writes it last, and any nonzero byte reads as true.
        m_bSelected = in.readByte() != 0;
    }

    /**
     * Fills every field except m_szPriceStr and m_bSelected from named attributes, using
     * GetAttrib, GetAttribUL or GetAttribDB according to the field's type.
     */
    public ServerNeedListEntity(CmdPacket cmdPacket){
        m_szUid = cmdPacket.GetAttrib("uid");
        m_ulAgencyid = cmdPacket.GetAttribUL("agencyid");
        m_szServiceid = cmdPacket.GetAttrib("serviceid");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szKind1 = cmdPacket.GetAttrib("kind1");
        m_szKind2 = cmdPacket.GetAttrib("kind2");
        m_szKindid1 = cmdPacket.GetAttrib("kindId1");
        m_szKindid2 = cmdPacket.GetAttrib("kindId2");
        // The createtime key is read twice: once as a long here and once as a string into
        // m_szCreatetime below.
        m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
        m_ulUserid = cmdPacket.GetAttribUL("userid");
        m_szPrice = cmdPacket.GetAttribDB("price");
        m_szIsurgent = cmdPacket.GetAttrib("isurgent");
        m_szClickcount = cmdPacket.GetAttrib("clickcount");
        m_szCreatetime = cmdPacket.GetAttrib("createtime");
        m_szTell = cmdPacket.GetAttrib("tell");
        m_szMobile = cmdPacket.GetAttrib("mobile");
        m_szClosetime = cmdPacket.GetAttrib("closetime");
        m_szContent = cmdPacket.GetAttrib("content");
        m_szEmail = cmdPacket.GetAttrib("email");
        m_szStatus = cmdPacket.GetAttrib("status");
        m_szUsername = cmdPacket.GetAttrib("username");
        m_szDemandid = cmdPacket.GetAttrib("demandid");
        m_ulResttime = cmdPacket.GetAttribUL("resttime");
        m_szIsevaluation = cmdPacket.GetAttrib("isevaluation");
        m_szIsCollection = cmdPacket.GetAttrib("iscollection");
        m_szRequireName = cmdPacket.GetAttrib("requireName");
        m_szEnterprisename = cmdPacket.GetAttrib("enterprisename");
        m_szAuditContent = cmdPacket.GetAttrib("auditcontent");
    }

    /**
     * Lets Android rebuild records, and arrays of them, from a Parcel; newArray returns an array
     * with every slot null.
     */
    public static final Creator<ServerNeedListEntity> CREATOR = new Creator<ServerNeedListEntity>() {
        @Override
        public ServerNeedListEntity createFromParcel(Parcel in) {
            return new ServerNeedListEntity(in);
        }

        @Override
        public ServerNeedListEntity[] newArray(int size) {
            return new ServerNeedListEntity[size];
        }
    };

    /**
     * Returns the same static CREATOR instance declared above.
     */
    public static Creator<ServerNeedListEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * Keeps input order and returns an empty list for an empty input. Each element is cast to
     * String, so a non-String element throws ClassCastException.
     */
    public static List<ServerNeedListEntity> parse(ArrayList jsonArray){
        List<ServerNeedListEntity> list = new ArrayList<>();
        for (int i = 0;i<jsonArray.size();i++){
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);

            ServerNeedListEntity entity = new ServerNeedListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor field for field; the flags argument i is unused because no
     * nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(m_szUid);
        parcel.writeLong(m_ulAgencyid);
        parcel.writeString(m_szServiceid);
        parcel.writeString(m_szTitle);
        parcel.writeString(m_szKind1);
        parcel.writeString(m_szKind2);
        parcel.writeString(m_szKindid1);
        parcel.writeString(m_szKindid2);
        parcel.writeLong(m_ulCreatetime);
        parcel.writeLong(m_ulUserid);
        parcel.writeDouble(m_szPrice);
        parcel.writeString(m_szPriceStr);
        parcel.writeString(m_szIsurgent);
        parcel.writeString(m_szClickcount);
        parcel.writeString(m_szCreatetime);
        parcel.writeString(m_szTell);
        parcel.writeString(m_szMobile);
        parcel.writeString(m_szClosetime);
        parcel.writeString(m_szContent);
        parcel.writeString(m_szEmail);
        parcel.writeString(m_szStatus);
        parcel.writeString(m_szUsername);
        parcel.writeString(m_szDemandid);
        parcel.writeLong(m_ulResttime);
        parcel.writeString(m_szIsevaluation);
        parcel.writeString(m_szIsCollection);
        parcel.writeString(m_szRequireName);
        parcel.writeString(m_szEnterprisename);
        parcel.writeString(m_szAuditContent);
        parcel.writeByte((byte) (m_bSelected ? 1 : 0));
    }
}
