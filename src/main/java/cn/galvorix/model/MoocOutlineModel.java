/*
 * Represents one entry of a course outline with a title, an id, a parent id and a level, built
 * from a CmdPacket or restored from a Parcel. parse loads each serialized string into a fresh
 * CmdPacket and passes it to the packet constructor. writeToParcel and the Parcel constructor copy
 * the four fields in one shared order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程目录
 */
public class MoocOutlineModel implements Parcelable {

    public long id_Level;
    public String base_Id; // 课程 ID
    public String id_Parent; // 父目录 ID
    public String title; // 标题

    /**
     * Maps the packet's name attribute to title, moocid to base_Id and levelId to id_Level.
     * id_Parent is not set here and stays null, which still parcels and reads back as null.
     */
    public MoocOutlineModel(CmdPacket cmdPacket) {
        this.title = cmdPacket.GetAttrib("name");
        this.base_Id = cmdPacket.GetAttrib("moocid");
        this.id_Level = cmdPacket.GetAttribUL("levelId");
    }

    /**
     * Elements are cast to String, so another element type throws ClassCastException. An empty
     * list yields an empty result, and output order follows input order.
     */
    public static List<MoocOutlineModel> parse(ArrayList jsonArray) {
        List<MoocOutlineModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            MoocOutlineModel entity =
                    new MoocOutlineModel(cmdPacket);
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
        dest.writeString(title);
        dest.writeString(base_Id);
        dest.writeString(id_Parent);
        dest.writeLong(id_Level);
    }

    public static final Creator<MoocOutlineModel> CREATOR =
            new Creator<MoocOutlineModel>() {
                @Override
                public MoocOutlineModel createFromParcel(Parcel source) {
                    return new MoocOutlineModel(source);
                }
                @Override
                public MoocOutlineModel[] newArray(int size) {
                    return new MoocOutlineModel[size];
                }
            };

    protected MoocOutlineModel(Parcel in) {
        title = in.readString();
        base_Id = in.readString();
        id_Parent = in.readString();
        id_Level = in.readLong();
    }

}
