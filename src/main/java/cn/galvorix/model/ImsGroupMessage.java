/*
 * Represents one group chat message, including its text, font settings, counts, a raw data buffer
 * and its database and upload state. It can be parceled for passing between Android components,
 * with the Parcel constructor reading in the same order writeToParcel writes. The ByteBuffer is
 * handed to ImsMessage.writeData and ImsMessage.readData. clone builds a new object by copying
 * fields by hand instead of calling super.clone, and it leaves out the buffer.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

//群组聊天信息
public class ImsGroupMessage implements Cloneable,Parcelable{
    //消息信息
    public long m_ulGroupID;
    public long m_ulFromUserID;
    public String m_szFromUserName;
    public String m_szLinkName;//链接名字
    public long m_ulTime;
    public String m_szMessage;
    public long m_ulFontSize;
    public long m_ulFontColor;
    public long m_ulFontFlag;
    public String m_szFontFace;
    public long m_ulAudioCount;
    public long m_ulBmpCount;
    public long m_ulBmpNum;
    //消息数据
    public ByteBuffer m_data;

    //数据库相关
    public long m_ulRowID;
    public String m_szUID;
    public String m_szResources;

    public String m_szHttpData;
    public boolean m_bUpload;//上传标志

    public long m_ulVoiceStartTime;

    public long m_ulMessageStatus;
    public String m_szImageWidth;
    public String m_szImageHeight;

    public long m_ulRedenvelopeID;
    public long m_ulRedenvelopeMoney;
    public String m_szRemark;

    public ImsGroupMessage(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence below is the wire layout: twenty-six values with the data buffer in the middle.
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulGroupID);
        dest.writeLong(this.m_ulFromUserID);
        dest.writeString(this.m_szFromUserName);
        dest.writeString(this.m_szLinkName);
        dest.writeLong(this.m_ulTime);
        dest.writeString(this.m_szMessage);
        dest.writeLong(this.m_ulFontSize);
        dest.writeLong(this.m_ulFontColor);
        dest.writeLong(this.m_ulFontFlag);
        dest.writeString(this.m_szFontFace);
        dest.writeLong(this.m_ulAudioCount);
        dest.writeLong(this.m_ulBmpCount);
        dest.writeLong(this.m_ulBmpNum);
        // Encoding the buffer is left to ImsMessage.writeData. Whatever it writes,
        // ImsMessage.readData must consume exactly that much, or every field after it reads
        // shifted data.
        ImsMessage.writeData(dest, this.m_data);
        dest.writeLong(this.m_ulRowID);
        dest.writeString(this.m_szUID);
        dest.writeString(this.m_szResources);
        dest.writeString(this.m_szHttpData);
        // Stored as a byte of 1 or 0, and the reader maps any non-zero byte back to true.
        dest.writeByte(this.m_bUpload ? (byte) 1 : (byte) 0);
        dest.writeLong(this.m_ulVoiceStartTime);
        dest.writeLong(this.m_ulMessageStatus);
        dest.writeString(this.m_szImageWidth);
        dest.writeString(this.m_szImageHeight);
        dest.writeLong(this.m_ulRedenvelopeID);
        dest.writeLong(this.m_ulRedenvelopeMoney);
        dest.writeString(this.m_szRemark);
    }

    protected ImsGroupMessage(Parcel in) {
        this.m_ulGroupID = in.readLong();
        this.m_ulFromUserID = in.readLong();
        this.m_szFromUserName = in.readString();
        this.m_szLinkName = in.readString();
        this.m_ulTime = in.readLong();
        this.m_szMessage = in.readString();
        this.m_ulFontSize = in.readLong();
        this.m_ulFontColor = in.readLong();
        this.m_ulFontFlag = in.readLong();
        this.m_szFontFace = in.readString();
        this.m_ulAudioCount = in.readLong();
        this.m_ulBmpCount = in.readLong();
        this.m_ulBmpNum = in.readLong();
        // This read must sit at the same position as the writeData call in writeToParcel, between
        // m_ulBmpNum and m_ulRowID.
        this.m_data = ImsMessage.readData(in);
        this.m_ulRowID = in.readLong();
        this.m_szUID = in.readString();
        this.m_szResources = in.readString();
        this.m_szHttpData = in.readString();
        this.m_bUpload = in.readByte() != 0;
        this.m_ulVoiceStartTime = in.readLong();
        this.m_ulMessageStatus = in.readLong();
        this.m_szImageWidth = in.readString();
        this.m_szImageHeight = in.readString();
        this.m_ulRedenvelopeID = in.readLong();
        this.m_ulRedenvelopeMoney = in.readLong();
        this.m_szRemark = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a message through the protected Parcel
     * constructor, and newArray to allocate a typed array of the given size.
     */
    public static final Creator<ImsGroupMessage> CREATOR = new Creator<ImsGroupMessage>() {
        @Override
        public ImsGroupMessage createFromParcel(Parcel source) {
            return new ImsGroupMessage(source);
        }

        @Override
        public ImsGroupMessage[] newArray(int size) {
            return new ImsGroupMessage[size];
        }
    };


    @Override
    public ImsGroupMessage clone() {
        ImsGroupMessage objF = new ImsGroupMessage();

        objF.m_ulGroupID = this.m_ulGroupID;
        objF.m_ulFromUserID = this.m_ulFromUserID;
        objF.m_szFromUserName = this.m_szFromUserName;
        objF.m_szLinkName = this.m_szLinkName;
        objF.m_ulTime = this.m_ulTime;
        objF.m_szMessage = this.m_szMessage;
        objF.m_ulFontSize = this.m_ulFontSize;
        objF.m_ulFontColor = this.m_ulFontColor;
        objF.m_ulFontFlag = this.m_ulFontFlag;
        objF.m_szFontFace = this.m_szFontFace;
        objF.m_ulAudioCount = this.m_ulAudioCount;
        objF.m_ulBmpCount = this.m_ulBmpCount;
        objF.m_ulBmpNum = this.m_ulBmpNum;
        objF.m_ulRowID = this.m_ulRowID;
        objF.m_szResources = this.m_szResources;
        objF.m_bUpload = this.m_bUpload;
        objF.m_szHttpData = this.m_szHttpData;
        objF.m_ulVoiceStartTime = this.m_ulVoiceStartTime;
        objF.m_ulMessageStatus = this.m_ulMessageStatus;
        objF.m_szImageHeight = this.m_szImageHeight;
        objF.m_szImageWidth = this.m_szImageWidth;
        objF.m_ulRedenvelopeID = this.m_ulRedenvelopeID;
        objF.m_ulRedenvelopeMoney = this.m_ulRedenvelopeMoney;
        objF.m_szRemark = this.m_szRemark;
        // The copy gets no message data, so a caller that needs the bytes must set m_data itself.
        objF.m_data = null;

       return  objF;
    }
}
