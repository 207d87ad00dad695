/*
 * Describes one live video entry, built from a CmdPacket or restored from a Parcel. It holds
 * status, reservation and end flags, a time value, reservation count, content, title, picture,
 * stream URL and chat room id. parse loads each serialized string into a fresh CmdPacket and hands
 * it to the packet constructor. writeToParcel and the Parcel constructor copy the fields in one
 * shared order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播视频
 */
public class LiveListEntity implements Parcelable {

    /**
     * Boxed Long, filled by autoboxing from GetAttribUL or readLong. writeToParcel unboxes it, so
     * it must be non-null when the object is parcelled.
     */
    public Long m_szId;
    public int m_intStatus;
    public int m_intIsReservation; // 是否已预约
    public int m_intIsEnd; // 是否直播结束
    public long m_szResidueTime;
    public String m_szReNum; // 预约直播人数
    public String m_szContent; // 内容
    public String m_szTitlt; // 标题
    public String m_szPic; // 图片
    public String m_szLiveUrl; // 直播地址
    public String m_szChatRoomId; // 聊天室ID
    public LiveListEntity(CmdPacket cmdPacket) {
        // GetAttribUL yields a long, and the int casts keep only the low 32 bits; for example
        // 4294967297 becomes 1.
        this.m_intIsReservation = (int) cmdPacket.GetAttribUL("isReservation");
        this.m_intIsEnd = (int) cmdPacket.GetAttribUL("isend");
        this.m_szResidueTime = cmdPacket.GetAttribUL("time");
        this.m_szContent = cmdPacket.GetAttrib("content");
        this.m_szId = cmdPacket.GetAttribUL("id");
        this.m_szReNum = cmdPacket.GetAttrib("reservationNum");
        this.m_szLiveUrl = cmdPacket.GetAttrib("liveUrl");
        this.m_szChatRoomId = cmdPacket.GetAttrib("chatroom");
        this.m_szTitlt = cmdPacket.GetAttrib("title");
        this.m_szPic = cmdPacket.GetAttrib("pic");
        this.m_intStatus =  (int) cmdPacket.GetAttribUL("status");
    }

    /**
     * Elements are cast to String, so any other element type throws ClassCastException. An empty
     * input gives an empty list.
     */
    public static List<LiveListEntity> parse(ArrayList jsonArray) {
        List<LiveListEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            LiveListEntity entity =
                    new LiveListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    /**
     * Reads in writeToParcel's order, which is not declaration order: the two flag ints, then the
     * time long, then content, then the id long.
     */
    protected LiveListEntity(Parcel in) {
        m_intIsReservation = in.readInt();
        m_intIsEnd = in.readInt();
        m_szResidueTime = in.readLong();
        m_szContent = in.readString();
        m_szId = in.readLong();
        m_szReNum = in.readString();
        m_szLiveUrl = in.readString();
        m_szChatRoomId = in.readString();
        m_szTitlt = in.readString();
        m_szPic = in.readString();
        m_intStatus = in.readInt();
    }

    public static final Creator<LiveListEntity> CREATOR = new Creator<LiveListEntity>() {
        @Override
        public LiveListEntity createFromParcel(Parcel in) {
            return new LiveListEntity(in);
        }

        @Override
        public LiveListEntity[] newArray(int size) {
            return new LiveListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.m_intIsReservation);
        dest.writeInt(this.m_intIsEnd);
        dest.writeLong(this.m_szResidueTime);
        dest.writeString(this.m_szContent);
        dest.writeLong(this.m_szId);
        dest.writeString(this.m_szReNum);
        dest.writeString(this.m_szLiveUrl);
        dest.writeString(this.m_szChatRoomId);
        dest.writeString(this.m_szTitlt);
        dest.writeString(this.m_szPic);
        dest.writeInt(this.m_intStatus);
    }

}
