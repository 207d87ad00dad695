/*
 * Holds one list record built either from CmdPacket attributes or from an Android Parcel, and
 * writes itself back to a Parcel so it can be passed between components. parse turns a list of
 * JSON strings into records: it loads each string into a fresh CmdPacket and hands that packet to
 * the packet constructor, which fills only some of the fields. The Parcel constructor and
 * writeToParcel cover a wider set of fields, including the nested ServerFirstEntity and
 * SysOrderComment objects and two lists of ServerFirstEntity. Those two methods must read and
 * write the same fields in the same order and types.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerListEntity implements Parcelable {
    public double price;
    public double rate_Reputation;
    public long m_ulUpdatetime;
    public long m_ulMeritcount;
    public long m_ulOrdercount;
    public String image;
    public double latitude;
    public double longitude;
    public String address;
    public String isCollection;
    public String m_szAreaid;
    public String m_szOrderstatus;
    public String m_szKindid1;
    public long m_ulDemanduserid;
    public String m_szIsevaluation;
    public String m_szUsername;
    public String m_szOrderid;
    public long m_ulAttitude, m_ulQuality;
    public String m_szServiceid;
    public String agencyName;
    public String kind1;
    public long count_Order;
    public long id_Creator;
    public String m_szEvaluationcontent;
    public long rank;
    public String audit_Opinion;
    /**
     * Not read from a CmdPacket; it starts false and travels through a Parcel as one byte, 1 for
     * true and 0 for false.
     */
    public boolean m_bSelected = false;
    public String base_Id;
    public String base_Name;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String content;
    public String m_szRelId;
    public String m_szTitle;
    public String create_Date;
    public long create_id;
    public long m_ulBaseCreateTime;
    public String order_Status;
    public String comment_Status;
    public String pay_Status;
    public String order_No;
    public String prefer_Info;
    public long m_lRank1, m_lRank2, m_lRank3;
    public String m_szNote;
    public double m_dAmount;
    public long m_ulCommentDate;
    public String authentication_Id;
    public String rel_Id;
    public String exchange;
    /**
     * These three start as empty ServerFirstEntity objects, so a record built by the no-argument
     * or packet constructor has them non-null. The Parcel constructor replaces them with the
     * objects read back from the Parcel.
     */
    public ServerFirstEntity kindFirst = new ServerFirstEntity();
    public ServerFirstEntity fwService = new ServerFirstEntity();
    public ServerFirstEntity sysAuthentication = new ServerFirstEntity();
    /**
     * Unlike the three objects above, these start null and no CmdPacket key fills them. Only the
     * Parcel constructor, or code assigning the public fields, sets them.
     */
    public SysOrderComment sysOrderComment;
    public ArrayList<ServerFirstEntity> orderComment;
    public ArrayList<ServerFirstEntity> platformComments;
    public String baseName;
    public double money;
    public double amount;
    public String m_szPriceStr;
    public String product_Name;
    public String product_Pic;
    public String product_Id;

    /**
     * Leaves every field at its declared default: numbers zero, strings and lists null,
     * m_bSelected false, and the three ServerFirstEntity fields as fresh empty objects.
     */
    public ServerListEntity() {

    }

    /**
     * Restores a record written by writeToParcel. A Parcel is a flat stream with no field names,
     * so each read must match the write at the same position in both type and order. Adding,
     * removing or reordering a field on only one side shifts every later value.
     */
    protected ServerListEntity(Parcel in) {
        // Nested Parcelables are read with their own class loader so the platform can resolve the
        // class that was stored with them.
        sysOrderComment = in.readParcelable(SysOrderComment.class.getClassLoader());
        base_Id = in.readString();
        base_Name = in.readString();
        baseName = in.readString();
        kindFirst = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        kind1 = in.readString();
        m_szKindid1 = in.readString();
        fwService = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        // createTypedArrayList builds each element through ServerFirstEntity.CREATOR, and a null
        // list written by writeTypedList comes back as null rather than as an empty list.
        platformComments = in.createTypedArrayList(ServerFirstEntity.CREATOR);
        orderComment = in.createTypedArrayList(ServerFirstEntity.CREATOR);
        sysAuthentication = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        price = in.readDouble();
        money = in.readDouble();
        amount = in.readDouble();
        m_szPriceStr = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        m_szAreaid = in.readString();
        content = in.readString();
        create_Date = in.readString();
        base_UpdateTime = in.readString();
        base_CreateTime = in.readString();
        m_ulUpdatetime = in.readLong();
        m_ulMeritcount = in.readLong();
        m_ulOrdercount = in.readLong();
        count_Order = in.readLong();
        m_szOrderstatus = in.readString();
        address = in.readString();
        id_Creator = in.readLong();
        m_szServiceid = in.readString();
        m_szOrderid = in.readString();
        rank = in.readLong();
        m_ulAttitude = in.readLong();
        m_ulQuality = in.readLong();
        m_szEvaluationcontent = in.readString();
        rate_Reputation = in.readDouble();
        m_szIsevaluation = in.readString();
        agencyName = in.readString();
        m_szUsername = in.readString();
        product_Name = in.readString();
        m_ulDemanduserid = in.readLong();
        isCollection = in.readString();
        audit_Opinion = in.readString();
        image = in.readString();
        // The boolean travels as a byte, so 1 reads back as true and 0 as false; any nonzero byte
        // would also read as true.
        m_bSelected = in.readByte() != 0;
        m_szRelId = in.readString();
        m_szTitle = in.readString();
        m_ulBaseCreateTime = in.readLong();
        order_Status = in.readString();
        comment_Status = in.readString();
        pay_Status = in.readString();
        order_No = in.readString();
        create_id = in.readLong();
        prefer_Info = in.readString();
        m_lRank1 = in.readLong();
        m_lRank2 = in.readLong();
        m_lRank3 = in.readLong();
        m_szNote = in.readString();
        m_dAmount = in.readDouble();
        m_ulCommentDate = in.readLong();
        authentication_Id = in.readString();
        rel_Id = in.readString();
        exchange = in.readString();
        product_Pic = in.readString();
        product_Id = in.readString();
    }

    /**
     * Android uses this Creator to rebuild records, and arrays of them, when unpacking a Parcel;
     * newArray only allocates an array of the requested size with every slot null.
     */
    public static final Creator<ServerListEntity> CREATOR = new Creator<ServerListEntity>() {
        @Override
        public ServerListEntity createFromParcel(Parcel in) {
            return new ServerListEntity(in);
        }

        @Override
        public ServerListEntity[] newArray(int size) {
            return new ServerListEntity[size];
        }
    };

    /**
     * Maps CmdPacket attributes onto fields, using GetAttrib for strings, GetAttribDB for doubles
     * and GetAttribUL for longs. Fields with no key here keep their defaults, for example kind1,
     * baseName, money, amount, m_szPriceStr, the comment lists and the order, comment and pay
     * status strings.
     */
    public ServerListEntity(CmdPacket cmdPacket){
        base_Id = cmdPacket.GetAttrib("uid");
        base_Name = cmdPacket.GetAttrib("name");
        m_szKindid1 = cmdPacket.GetAttrib("kindId1");
        image = cmdPacket.GetAttrib("image");
        price = cmdPacket.GetAttribDB("price");
        m_szAreaid = cmdPacket.GetAttrib("areaid");
        content = cmdPacket.GetAttrib("content");
        m_ulUpdatetime = cmdPacket.GetAttribUL("updatetime");
        m_ulMeritcount = cmdPacket.GetAttribUL("meritcount");
        m_ulOrdercount = cmdPacket.GetAttribUL("ordercount");
        // count_Order is filled from the exchange key, and the exchange string field itself is not
        // set here.
        count_Order = cmdPacket.GetAttribUL("exchange");
        m_szOrderstatus = cmdPacket.GetAttrib("orderstatus");
        address = cmdPacket.GetAttrib("address");
        id_Creator = cmdPacket.GetAttribUL("userid");
        m_szServiceid = cmdPacket.GetAttrib("serviceid");
        m_szOrderid = cmdPacket.GetAttrib("orderid");
        // The merit key feeds rank, apart from the meritcount key that fed m_ulMeritcount above.
        rank = cmdPacket.GetAttribUL("merit");
        m_ulAttitude = cmdPacket.GetAttribUL("attitude");
        m_ulQuality = cmdPacket.GetAttribUL("quality");
        m_szEvaluationcontent = cmdPacket.GetAttrib("evaluationcontent");
        rate_Reputation = cmdPacket.GetAttribDB("goodrate");
        m_szIsevaluation = cmdPacket.GetAttrib("isevaluation");
        agencyName = cmdPacket.GetAttrib("agencyname");
        // The servicename key fills product_Name.
        product_Name = cmdPacket.GetAttrib("servicename");
        m_ulDemanduserid = cmdPacket.GetAttribUL("demanduserid");
        isCollection = cmdPacket.GetAttrib("iscollection");
        latitude = cmdPacket.GetAttribDB("latitude");
        longitude = cmdPacket.GetAttribDB("longitude");
        m_szUsername = cmdPacket.GetAttrib("username");
        // The auditcontent key fills audit_Opinion.
        audit_Opinion = cmdPacket.GetAttrib("auditcontent");
    }

    /**
     * Builds one record per element and keeps input order, so two strings give a two-element list
     * and an empty input gives an empty list. Each element is cast to String, so a non-String
     * element throws ClassCastException, and a null argument throws NullPointerException at
     * size().
     */
    public static List<ServerListEntity> parse(ArrayList jsonArray){
        List<ServerListEntity> list = new ArrayList<>();
        for (int i = 0;i<jsonArray.size();i++){
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            // SetString must load the string before the constructor runs, because the constructor
            // reads every attribute from the packet at once.
            cmdPacket.SetString(strJson);

            ServerListEntity entity = new ServerListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    /**
     * Returns 0, which declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly the fields, order and types that the Parcel constructor reads back, and
     * passes the flags argument i on to each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(sysOrderComment, i);
        parcel.writeString(base_Id);
        parcel.writeString(base_Name);
        parcel.writeString(baseName);
        parcel.writeParcelable(kindFirst, i);
        parcel.writeString(kind1);
        parcel.writeString(m_szKindid1);
        parcel.writeParcelable(fwService, i);
        parcel.writeTypedList(platformComments);
        parcel.writeTypedList(orderComment);
        parcel.writeParcelable(sysAuthentication, i);
        parcel.writeDouble(price);
        parcel.writeDouble(money);
        parcel.writeDouble(amount);
        parcel.writeString(m_szPriceStr);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(m_szAreaid);
        parcel.writeString(content);
        parcel.writeString(create_Date);
        parcel.writeString(base_UpdateTime);
        parcel.writeString(base_CreateTime);
        parcel.writeLong(m_ulUpdatetime);
        parcel.writeLong(m_ulMeritcount);
        parcel.writeLong(m_ulOrdercount);
        parcel.writeLong(count_Order);
        parcel.writeString(m_szOrderstatus);
        parcel.writeString(address);
        parcel.writeLong(id_Creator);
        parcel.writeString(m_szServiceid);
        parcel.writeString(m_szOrderid);
        parcel.writeLong(rank);
        parcel.writeLong(m_ulAttitude);
        parcel.writeLong(m_ulQuality);
        parcel.writeString(m_szEvaluationcontent);
        parcel.writeDouble(rate_Reputation);
        parcel.writeString(m_szIsevaluation);
        parcel.writeString(agencyName);
        parcel.writeString(m_szUsername);
        parcel.writeString(product_Name);
        parcel.writeLong(m_ulDemanduserid);
        parcel.writeString(isCollection);
        parcel.writeString(audit_Opinion);
        parcel.writeString(image);
        // Stored as 1 or 0 to match the byte that the Parcel constructor reads at the same
        // position.
        parcel.writeByte((byte) (m_bSelected ? 1 : 0));
        parcel.writeString(m_szRelId);
        parcel.writeString(m_szTitle);
        parcel.writeLong(m_ulBaseCreateTime);
        parcel.writeString(order_Status);
        parcel.writeString(comment_Status);
        parcel.writeString(pay_Status);
        parcel.writeString(order_No);
        parcel.writeLong(create_id);
        parcel.writeString(prefer_Info);
        parcel.writeLong(m_lRank1);
        parcel.writeLong(m_lRank2);
        parcel.writeLong(m_lRank3);
        parcel.writeString(m_szNote);
        parcel.writeDouble(m_dAmount);
        parcel.writeLong(m_ulCommentDate);
        parcel.writeString(authentication_Id);
        parcel.writeString(rel_Id);
        parcel.writeString(exchange);
        parcel.writeString(product_Pic);
        parcel.writeString(product_Id);
    }
}
