/*
 * Holds one to-do entry (title, message, sender and time) filled either from the attributes of a
 * CmdPacket or from a Parcel. parse turns a list of serialized packet strings into models by
 * loading each string into a fresh CmdPacket and reading its attributes. writeToParcel and the
 * Parcel constructor must move fields in the same order and with the same types, because Parcel
 * values carry no names.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ToDoModel implements Parcelable {
    public long m_ulUID;                    //消息的ID
	public long m_ulUserId;
	public long fromuid;
	public long m_ulToId;
	public long m_ulGroupId;
	public int  type;
	public String title;                    //申请标题 
	public String m_szFromUserName;         //发布者的昵称
	public String nickname;
	public String message;                  //申请内容
	public String data;
	public long time;                       //申请时间
	public long m_nStatus;
	public long m_ulUserHeader = 0;
	public long m_ulHeaderPhoto = 0;
	public String m_szRemark;
	public String headerphoto;

    public ToDoModel() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value, so swapping two readLong calls would silently exchange their values.
     */
    protected ToDoModel(Parcel in) {
        m_ulUID = in.readLong();
		m_ulUserId = in.readLong();
		fromuid = in.readLong();
        m_ulToId = in.readLong();
        m_ulGroupId = in.readLong();
        type = in.readInt();
        title = in.readString();
        m_szFromUserName = in.readString();
        message = in.readString();
		data = in.readString();
        time = in.readLong();
		m_nStatus = in.readLong();
		m_ulUserHeader = in.readLong();
		m_ulHeaderPhoto = in.readLong();
		m_szRemark = in.readString();
		nickname = in.readString();
		headerphoto = in.readString();
    }

	/**
	 * Both m_ulUserId and m_ulToId come from the same "touid" attribute, so they hold equal values
	 * here; nickname and headerphoto are not read from the packet and stay null.
	 */
	public ToDoModel(CmdPacket cmdPacket) {
		m_ulUID = cmdPacket.GetAttribUL("uid");
		m_ulUserId = cmdPacket.GetAttribUL("touid");
		fromuid = cmdPacket.GetAttribUL("fromuid");
		m_ulToId = cmdPacket.GetAttribUL("touid");
		m_ulGroupId = cmdPacket.GetAttribUL("groupid");
		type = cmdPacket.GetAttribUS("type");
		title = cmdPacket.GetAttrib("title");
		message = cmdPacket.GetAttrib("msg");
		data = cmdPacket.GetAttrib("data");
		m_szFromUserName = cmdPacket.GetAttrib("fromusername");
		time = cmdPacket.GetAttribUL("time");
		m_nStatus = cmdPacket.GetAttribUL("result");
		m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
		m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
		m_szRemark = cmdPacket.GetAttrib("remark");
	}

	/**
	 * Each element is cast to String, so a non-String element throws ClassCastException. An empty
	 * input list gives an empty result, and the output keeps the input order with one model per
	 * element.
	 */
	public  static List<ToDoModel> parse(ArrayList jsonArray) {
		List<ToDoModel> list = new ArrayList<ToDoModel>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ToDoModel entity = new ToDoModel(cmdPacket);

			list.add(entity);
		}
        return list;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * type is written as an int and the rest as long or String, matching the types the Parcel
	 * constructor reads back.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulUID);
		dest.writeLong(m_ulUserId);
		dest.writeLong(fromuid);
        dest.writeLong(m_ulToId);
        dest.writeLong(m_ulGroupId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(m_szFromUserName);
        dest.writeString(message);
		dest.writeString(data);
        dest.writeLong(time);
		dest.writeLong(m_nStatus);
		dest.writeLong(m_ulUserHeader);
		dest.writeLong(m_ulHeaderPhoto);
		dest.writeString(m_szRemark);
		dest.writeString(nickname);
		dest.writeString(headerphoto);
    }

    public static final Creator<ToDoModel> CREATOR = new Creator<ToDoModel>() {

        @Override
        public ToDoModel createFromParcel(Parcel source) {
            return new ToDoModel(source);
        }

        @Override
        public ToDoModel[] newArray(int size) {
            return new ToDoModel[size];
        }

    };
}
