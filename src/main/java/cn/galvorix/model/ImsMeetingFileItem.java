/*
 * Holds one meeting file entry and moves it from the server's packet format into Android parcels.
 * The CmdPacket constructor, and parse, which builds one packet per raw string, fill only the
 * sender, receiver, type, name, size, path and URL name fields; the remaining fields are carried
 * only by the parcel. writeToParcel and the Parcel constructor must keep the same field order and
 * types, because a Parcel stores values by position.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeetingFileItem implements Parcelable {
    public String m_szFileName;
    public long m_ulFileSize;
    public long m_ulFromUserID;
    public long m_ulToUserID;
    public String m_szFilePath;
    public String m_szFileURLName;
    /**
     * This field is a String, unlike the other m_ul fields, so it is read with GetAttrib and
     * parceled with writeString. Changing its type means changing all three places.
     */
    public String m_ulFileType;

    public String base_Id;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String category;
    public String convertFilePath;
    public String coreId;
    public String extendedName;
    public String fullPath;
    public String oriName;
    public String rel_Id;
    /**
     * A primitive long, so it is written with writeLong and defaults to 0 rather than null.
     */
    public long size;

    public ImsMeetingFileItem()
    {

    }

    public ImsMeetingFileItem(CmdPacket cmd)
    {
        m_ulFromUserID = cmd.GetAttribUL("fromuid");
        m_ulToUserID = cmd.GetAttribUL("touid");
        m_ulFileType = cmd.GetAttrib("type");
        m_szFileName = cmd.GetAttrib("fileName");
        m_ulFileSize = cmd.GetAttribUL("fileSize");
        m_szFilePath = cmd.GetAttrib("filePath");
        m_szFileURLName = cmd.GetAttrib("fileUrlName");
    }

    /**
     * Follows the same flow as ImsMeeting.parse: each element is cast to String, loaded into a new
     * CmdPacket and turned into an item, keeping the input order. An empty list gives an empty
     * result, and a non-String element throws ClassCastException.
     */
    public static List<ImsMeetingFileItem> parse(ArrayList jsonArray){
        List<ImsMeetingFileItem> list = new ArrayList<>();
        for(int i=0; i < jsonArray.size(); i++){
            String strJson = (String)jsonArray.get(i);
            CmdPacket cmdPkt = new CmdPacket();
            cmdPkt.SetString(strJson);
            ImsMeetingFileItem entity = new ImsMeetingFileItem(cmdPkt);
            list.add(entity);
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the m_ fields first, then the unprefixed ones; the Parcel constructor must read them
     * back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szFileName);
        dest.writeLong(this.m_ulFileSize);
        dest.writeLong(this.m_ulFromUserID);
        dest.writeLong(this.m_ulToUserID);
        dest.writeString(this.m_szFilePath);
        dest.writeString(this.m_szFileURLName);
        dest.writeString(this.m_ulFileType);
        dest.writeString(this.base_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_UpdateTime);
        dest.writeString(this.category);
        dest.writeString(this.convertFilePath);
        dest.writeString(this.coreId);
        dest.writeString(this.extendedName);
        dest.writeString(this.fullPath);
        dest.writeString(this.oriName);
        dest.writeString(this.rel_Id);
        dest.writeLong(this.size);
    }

    /**
     * Reads in the same order writeToParcel writes: m_szFileName first, then m_ulFileSize and
     * m_ulFromUserID as longs, ending with size.
     */
    protected ImsMeetingFileItem(Parcel in) {
        this.m_szFileName = in.readString();
        this.m_ulFileSize = in.readLong();
        this.m_ulFromUserID = in.readLong();
        this.m_ulToUserID = in.readLong();
        this.m_szFilePath = in.readString();
        this.m_szFileURLName = in.readString();
        this.m_ulFileType = in.readString();
        this.base_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.base_UpdateTime = in.readString();
        this.category = in.readString();
        this.convertFilePath = in.readString();
        this.coreId = in.readString();
        this.extendedName = in.readString();
        this.fullPath = in.readString();
        this.oriName = in.readString();
        this.rel_Id = in.readString();
        this.size = in.readLong();
    }

    /**
     * Android uses this to rebuild items from a parcel and to create typed arrays whose slots
     * start as null.
     */
    public static final Creator<ImsMeetingFileItem> CREATOR = new Creator<ImsMeetingFileItem>() {
        @Override
        public ImsMeetingFileItem createFromParcel(Parcel source) {
            return new ImsMeetingFileItem(source);
        }

        @Override
        public ImsMeetingFileItem[] newArray(int size) {
            return new ImsMeetingFileItem[size];
        }
    };
}
