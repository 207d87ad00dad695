/*
 * Holds one keyword entry. parse builds one entity per string in a list by loading each string
 * into a CmdPacket. The Parcelable methods carry title and base_Id through a Parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/*
* 功能：搜索内容
*/

public class DayListenHotKeyListEntity implements Parcelable
{

    public String title;
    public String base_Id;

    public DayListenHotKeyListEntity()
    {

    }
    public DayListenHotKeyListEntity(CmdPacket cmdPacket)
    {
        // Only the "key" attribute is read, into title; base_Id stays null for entities built from
        // a packet.
        title = cmdPacket.GetAttrib("key");
    }

    public static List<DayListenHotKeyListEntity> parse(ArrayList jsonArray)
    {
        List<DayListenHotKeyListEntity> list = new ArrayList<DayListenHotKeyListEntity>();
        String strJson;
        CmdPacket cmdPacket;
        for (int i = 0; i < jsonArray.size(); i++)
        {
            // Each element must be a String; any other type throws ClassCastException and aborts
            // the whole parse.
            strJson = (String) jsonArray.get(i);
            cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            DayListenHotKeyListEntity model = new DayListenHotKeyListEntity(cmdPacket);
            list.add(model);
        }
        return list;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.title);
        // The order must match the Parcel constructor: title first, then base_Id.
        dest.writeString(this.base_Id);
    }

    protected DayListenHotKeyListEntity(Parcel in)
    {
        this.title = in.readString();
        this.base_Id = in.readString();
    }

    /**
     * Used by Android to recreate entities from a Parcel.
     */
    public static final Creator<DayListenHotKeyListEntity> CREATOR = new Creator<DayListenHotKeyListEntity>()
    {
        @Override
        public DayListenHotKeyListEntity createFromParcel(Parcel source)
        {
            return new DayListenHotKeyListEntity(source);
        }

        @Override
        public DayListenHotKeyListEntity[] newArray(int size)
        {
            return new DayListenHotKeyListEntity[size];
        }
    };
}
