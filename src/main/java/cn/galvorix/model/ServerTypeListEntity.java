/*
 * Represents one node of a service-type tree: an id, a name, a parent id and a list of child
 * nodes. Packet parsing fills only the node's own four text fields. The Parcel pair writes and
 * rebuilds the whole subtree by recursing through m_ListSub.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeListEntity implements Parcelable {

    /**
     * There are two separate selection flags, and each is parceled as its own byte.
     */
    public boolean isSelect;
    public String base_Id;  // 主键
    public String base_CreateTime;  // 创建时间
    public String base_Name; // 名称
    public String m_szUseridTemp;
    public String base_ParentId; //父节点
    public boolean m_szIsSelect = false; // 是否选中
    /**
     * Starts empty, so a node from the packet constructor or the no-argument constructor has a
     * non-null child list.
     */
    public ArrayList<ServerTypeListEntity> m_ListSub = new ArrayList<>();

    /**
     * Only uid, createtime, name and parentid are read; the two flags and m_szUseridTemp keep
     * their defaults.
     */
    public ServerTypeListEntity(CmdPacket cmdPacket) {
        base_Id = cmdPacket.GetAttrib("uid");
        base_CreateTime = cmdPacket.GetAttrib("createtime");
        base_Name = cmdPacket.GetAttrib("name");
        base_ParentId = cmdPacket.GetAttrib("parentid");
    }

    /**
     * Returns a flat list in input order. Children are not attached, so each m_ListSub stays empty
     * and base_ParentId holds the link as read. Non-string elements fail the cast.
     */
    public static List<ServerTypeListEntity> parse(ArrayList jsonArray) {
        List<ServerTypeListEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {

            final String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ServerTypeListEntity branch = new ServerTypeListEntity(cmdPacket);
            list.add(branch);
        }

        return list;
    }

    public ServerTypeListEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.base_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_Name);
        dest.writeString(this.m_szUseridTemp);
        dest.writeString(this.base_ParentId);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
        // Writes each child through its own writeToParcel, so the full subtree is nested inside
        // the Parcel.
        dest.writeTypedList(this.m_ListSub);
    }

    protected ServerTypeListEntity(Parcel in) {
        this.isSelect = in.readByte() != 0;
        this.base_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.base_Name = in.readString();
        this.m_szUseridTemp = in.readString();
        this.base_ParentId = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
        // Rebuilds the children with this class's CREATOR, replacing the initializer's empty list.
        // A list that was null when written comes back as null.
        this.m_ListSub = in.createTypedArrayList(ServerTypeListEntity.CREATOR);
    }

    public static final Creator<ServerTypeListEntity> CREATOR = new Creator<ServerTypeListEntity>() {
        @Override
        public ServerTypeListEntity createFromParcel(Parcel source) {
            return new ServerTypeListEntity(source);
        }

        @Override
        public ServerTypeListEntity[] newArray(int size) {
            return new ServerTypeListEntity[size];
        }
    };
}
