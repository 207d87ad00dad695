/*
 * Carries one hot search term, either read from a reply or rebuilt from a Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class HotSearchEntity implements Parcelable {
    public String m_szSearchtext;

    public HotSearchEntity(CmdPacket cmdPacket) {
        this.m_szSearchtext = cmdPacket.GetAttrib("searchtext");
    }

    /**
     * Turns each JSON string into a CmdPacket and then one entity. Elements must be Strings, and
     * an empty input gives an empty list, with input order kept.
     */
    public static List<HotSearchEntity> parse(ArrayList jsonArray) {
        List<HotSearchEntity> list = new ArrayList<HotSearchEntity>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            HotSearchEntity entity = new HotSearchEntity(cmdPacket);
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
        // This single string is the whole parcel form, and the Parcel constructor reads it back.
        dest.writeString(this.m_szSearchtext);
    }

    /**
     * Leaves the search text null, for callers that fill it in themselves.
     */
    public HotSearchEntity() {
    }

    protected HotSearchEntity(Parcel in) {
        this.m_szSearchtext = in.readString();
    }

    public static final Parcelable.Creator<HotSearchEntity> CREATOR = new Parcelable.Creator<HotSearchEntity>() {
        @Override
        public HotSearchEntity createFromParcel(Parcel source) {
            return new HotSearchEntity(source);
        }

        @Override
        public HotSearchEntity[] newArray(int size) {
            return new HotSearchEntity[size];
        }
    };
}
