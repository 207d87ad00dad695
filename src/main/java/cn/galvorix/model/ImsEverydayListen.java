/*
 * Describes one listening item with file details read from a CmdPacket, plus playback state, and
 * can be passed through a Parcel. parse builds one entry per string element. The String
 * constructor instead makes an entry that carries only a message. Equality compares titles only
 * and handles null. The Parcel format also carries the playback fields and a nested keyword
 * object.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsEverydayListen implements Parcelable {
    public String title;
    public String sourceForm;
    public String base_CreateTime;
    public String fileName;
    public String filePath;
    public long   filSize;
    public String hotKey;
    public String base_Id;

    public String m_strMsg;
    public DayListenHotKeyListEntity keyword;
    /**
     * Starts at -1 for every constructor except the Parcel one, which restores the written value.
     */
    public int isPlaying = -1;
    public int m_progress;

    public ImsEverydayListen(CmdPacket cmdPacket) {
        this.title = cmdPacket.GetAttrib("title");
        this.sourceForm = cmdPacket.GetAttrib("sourceForm");
        // Filled from the "addtime" key, not a key matching the field name. base_Id is not set by
        // this constructor and stays null.
        this.base_CreateTime = cmdPacket.GetAttrib("addtime");
        this.fileName = cmdPacket.GetAttrib("fileName");
        this.filePath = cmdPacket.GetAttrib("filePath");
        // The packet key is "fileSize"; it is read as a long through GetAttribUL.
        this.filSize = cmdPacket.GetAttribUL("fileSize");
        this.hotKey = cmdPacket.GetAttrib("hotKey");
    }

    public ImsEverydayListen(String strMsg) {
        this.m_strMsg = strMsg;
    }

    /**
     * The raw list is cast per element to String, so a non-String element throws
     * ClassCastException. An empty input yields an empty list, and order is kept.
     */
    public static List<ImsEverydayListen> parse(ArrayList jsonArray) {
        List<ImsEverydayListen> list = new ArrayList<ImsEverydayListen>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsEverydayListen entity = new ImsEverydayListen(cmdPacket);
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
        ImsEverydayListen other = (ImsEverydayListen) obj;
        // Two null titles count as equal, and null against non-null does not; otherwise
        // String.equals decides. All other fields, including the file path, are ignored.
        if (title == null ? other.title != null : title.equals(other.title) != true) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.sourceForm);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeLong(this.filSize);
        dest.writeString(this.hotKey);
        dest.writeString(this.base_Id);
        dest.writeString(this.m_strMsg);
        // writeParcelable records the object's class and then its contents. A null keyword writes
        // a null marker, which reads back as null.
        dest.writeParcelable(this.keyword, flags);
        dest.writeInt(this.isPlaying);
        dest.writeInt(this.m_progress);
    }

    public ImsEverydayListen() {
    }

    protected ImsEverydayListen(Parcel in) {
        this.title = in.readString();
        this.sourceForm = in.readString();
        this.base_CreateTime = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.filSize = in.readLong();
        this.hotKey = in.readString();
        this.base_Id = in.readString();
        this.m_strMsg = in.readString();
        // Uses the class loader of DayListenHotKeyListEntity so the nested object can be resolved
        // when it is read back.
        this.keyword = in.readParcelable(DayListenHotKeyListEntity.class.getClassLoader());
        this.isPlaying = in.readInt();
        this.m_progress = in.readInt();
    }

    public static final Creator<ImsEverydayListen> CREATOR = new Creator<ImsEverydayListen>() {
        @Override
        public ImsEverydayListen createFromParcel(Parcel source) {
            return new ImsEverydayListen(source);
        }

        @Override
        public ImsEverydayListen[] newArray(int size) {
            return new ImsEverydayListen[size];
        }
    };
}
