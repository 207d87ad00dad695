/*
 * Represents one category with a selection flag and a list of child categories of the same type,
 * forming a tree. parse builds top-level entries from JSON strings through CmdPacket, filling only
 * the id and the name; callers add children. Parceling is recursive: each node writes its own
 * fields and then its children, which are rebuilt through CREATOR.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurTypeListEntity implements Parcelable {
    public String base_Id;
    public String base_Name;
    public boolean m_szIsSelect = false;//是否选择(默认没选中)
    /**
     * Starts as an empty list, so a node built by either public constructor has no children but a
     * non-null list.
     */
    public ArrayList<EntrepreneurTypeListEntity> m_ListSub = new ArrayList<>();

    public EntrepreneurTypeListEntity() {
    }

    /**
     * 接口返回用
     */
    public EntrepreneurTypeListEntity(CmdPacket cmdPacket) {
        this.base_Id = cmdPacket.GetAttrib("id");
        // The name is taken from the description key.
        this.base_Name = cmdPacket.GetAttrib("description");
    }

    public static List<EntrepreneurTypeListEntity> parse(ArrayList jsonArray) {
        List<EntrepreneurTypeListEntity> list = new ArrayList<EntrepreneurTypeListEntity>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            EntrepreneurTypeListEntity entity = new EntrepreneurTypeListEntity(cmdPacket);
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
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
        // Each child is written with its own writeToParcel, so a deep tree is written depth first.
        dest.writeTypedList(this.m_ListSub);
    }

    protected EntrepreneurTypeListEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_Name = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
        // Rebuilds the children with this class's own CREATOR, one level of the tree at a time.
        this.m_ListSub = in.createTypedArrayList(EntrepreneurTypeListEntity.CREATOR);
    }

    public static final Parcelable.Creator<EntrepreneurTypeListEntity> CREATOR = new Parcelable.Creator<EntrepreneurTypeListEntity>() {
        @Override
        public EntrepreneurTypeListEntity createFromParcel(Parcel source) {
            return new EntrepreneurTypeListEntity(source);
        }

        @Override
        public EntrepreneurTypeListEntity[] newArray(int size) {
            return new EntrepreneurTypeListEntity[size];
        }
    };
}
