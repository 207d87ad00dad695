/*
 * Models one chat message: sender and recipient, time, text, font styling, attachment counts,
 * status flags, image size and red-envelope data, plus an optional raw ByteBuffer. A message can
 * be copied with clone, built from a group message, or sent through an Android Parcel. Because
 * ByteBuffer is not Parcelable, writeData and readData store it as a byte array plus a position in
 * the middle of the parceled fields.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class ImsMessage implements Cloneable, Parcelable {
    public long m_ulToUserID;
    public long m_ulFromUserID;
    public long m_ulTime;
    public String m_szMessage;
    public long m_ulFontSize;
    public long m_ulFontColor;
    public long m_ulFontFlag;
    public String m_szFontFace;
    public long m_ulUserId;
    public long m_ulAudioCount;
    public long m_ulBmpCount;
    public long m_ulBmpNum;
    /**
     * Optional raw payload. clone and the group-message constructor leave it null, so only
     * parceling carries it over.
     */
    public ByteBuffer m_data;
    public long m_ulRowID;
    public String m_szUID;
    public String m_szResources;
    public String m_szHttpData;
    public boolean m_bUpload;
    public long m_ulVoiceStartTime;
    public long m_ulMessageStatus;
    public String m_szImageWidth;
    public String m_szImageHeight;
    public long m_ulMessageType;
    public long m_ulRedenvelopeID;
    public long m_ulRedenvelopeMoney;
    public String m_szRemark;

    /**
     * Builds a new object with the no-arg constructor instead of super.clone and copies each field
     * by assignment, so strings are shared references. The buffer is not copied: the clone gets
     * null and shares no buffer with the original.
     */
    public ImsMessage clone() {
        ImsMessage newMsg = new ImsMessage();
        newMsg.m_ulToUserID = m_ulToUserID;
        newMsg.m_ulFromUserID = m_ulFromUserID;
        newMsg.m_ulTime = m_ulTime;
        newMsg.m_szMessage = m_szMessage;
        newMsg.m_ulFontSize = m_ulFontSize;
        newMsg.m_ulFontColor = m_ulFontColor;
        newMsg.m_ulFontFlag = m_ulFontFlag;
        newMsg.m_szFontFace = m_szFontFace;
        newMsg.m_ulAudioCount = m_ulAudioCount;
        newMsg.m_ulBmpCount = m_ulBmpCount;
        newMsg.m_ulBmpNum = m_ulBmpNum;
        newMsg.m_ulRowID = m_ulRowID;
        newMsg.m_szUID = m_szUID;
        newMsg.m_szResources = m_szResources;
        newMsg.m_szHttpData = m_szHttpData;
        newMsg.m_bUpload = m_bUpload;
        newMsg.m_ulUserId = m_ulUserId;
        newMsg.m_ulVoiceStartTime = m_ulVoiceStartTime;
        newMsg.m_ulMessageStatus = m_ulMessageStatus;
        newMsg.m_szImageHeight = m_szImageHeight;
        newMsg.m_szImageWidth = m_szImageWidth;
        newMsg.m_ulMessageType = m_ulMessageType;
        newMsg.m_ulRedenvelopeID = m_ulRedenvelopeID;
        newMsg.m_ulRedenvelopeMoney = m_ulRedenvelopeMoney;
        newMsg.m_szRemark = m_szRemark;
        newMsg.m_data = null;
        return newMsg;
    }

    public ImsMessage() {
    }

    /**
     * Copies the text, font, attachment, upload, image and red-envelope fields from the group
     * message. Both user IDs are set to zero. Time, row ID, m_ulUserId, status and message type
     * are not taken from it and stay zero.
     */
    public ImsMessage(ImsGroupMessage groupMessage) {
        m_ulToUserID = 0;
        m_ulFromUserID = 0;
        m_szMessage = groupMessage.m_szMessage;
        m_ulFontSize = groupMessage.m_ulFontSize;
        m_ulFontColor = groupMessage.m_ulFontColor;
        m_ulFontFlag = groupMessage.m_ulFontFlag;
        m_szFontFace = groupMessage.m_szFontFace;
        m_ulAudioCount = groupMessage.m_ulAudioCount;
        m_ulBmpCount = groupMessage.m_ulBmpCount;
        m_ulBmpNum = groupMessage.m_ulBmpNum;
        m_szUID = groupMessage.m_szUID;
        m_szResources = groupMessage.m_szResources;
        m_szHttpData = groupMessage.m_szHttpData;
        m_bUpload = groupMessage.m_bUpload;
        m_ulVoiceStartTime = groupMessage.m_ulVoiceStartTime;
        m_szImageHeight = groupMessage.m_szImageHeight;
        m_szImageWidth = groupMessage.m_szImageWidth;
        m_ulRedenvelopeID = groupMessage.m_ulRedenvelopeID;
        m_ulRedenvelopeMoney = groupMessage.m_ulRedenvelopeMoney;
        m_szRemark = groupMessage.m_szRemark;
        m_data = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The position of each write is the format. writeData sits between m_ulBmpNum and m_ulRowID,
     * and readData must be called at the same point when reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_ulToUserID);
        dest.writeLong(this.m_ulFromUserID);
        dest.writeLong(this.m_ulTime);
        dest.writeString(this.m_szMessage);
        dest.writeLong(this.m_ulFontSize);
        dest.writeLong(this.m_ulFontColor);
        dest.writeLong(this.m_ulFontFlag);
        dest.writeString(this.m_szFontFace);
        dest.writeLong(this.m_ulUserId);
        dest.writeLong(this.m_ulAudioCount);
        dest.writeLong(this.m_ulBmpCount);
        dest.writeLong(this.m_ulBmpNum);
        writeData(dest, this.m_data);
        dest.writeLong(this.m_ulRowID);
        dest.writeString(this.m_szUID);
        dest.writeString(this.m_szResources);
        dest.writeString(this.m_szHttpData);
        dest.writeByte(this.m_bUpload ? (byte) 1 : (byte) 0);
        dest.writeLong(this.m_ulVoiceStartTime);
        dest.writeLong(this.m_ulMessageStatus);
        dest.writeString(this.m_szImageWidth);
        dest.writeString(this.m_szImageHeight);
        dest.writeLong(this.m_ulMessageType);
        dest.writeLong(this.m_ulRedenvelopeID);
        dest.writeLong(this.m_ulRedenvelopeMoney);
        dest.writeString(this.m_szRemark);
    }

    protected ImsMessage(Parcel in) {
        this.m_ulToUserID = in.readLong();
        this.m_ulFromUserID = in.readLong();
        this.m_ulTime = in.readLong();
        this.m_szMessage = in.readString();
        this.m_ulFontSize = in.readLong();
        this.m_ulFontColor = in.readLong();
        this.m_ulFontFlag = in.readLong();
        this.m_szFontFace = in.readString();
        this.m_ulUserId = in.readLong();
        this.m_ulAudioCount = in.readLong();
        this.m_ulBmpCount = in.readLong();
        this.m_ulBmpNum = in.readLong();
        this.m_data = readData(in);
        this.m_ulRowID = in.readLong();
        this.m_szUID = in.readString();
        this.m_szResources = in.readString();
        this.m_szHttpData = in.readString();
        this.m_bUpload = in.readByte() != 0;
        this.m_ulVoiceStartTime = in.readLong();
        this.m_ulMessageStatus = in.readLong();
        this.m_szImageWidth = in.readString();
        this.m_szImageHeight = in.readString();
        this.m_ulMessageType = in.readLong();
        this.m_ulRedenvelopeID = in.readLong();
        this.m_ulRedenvelopeMoney = in.readLong();
        this.m_szRemark = in.readString();
    }

    /**
     * ByteBuffer does not implement Parcelable, so its bytes up to the limit are written as a
     * byte array (null when data is null), followed by its position.
     */
    static void writeData(Parcel dest, ByteBuffer data) {
        byte[] bytes = null;
        if (data != null) {
            // A duplicate has its own position and limit, so moving it to zero and reading from it
            // leaves the caller's buffer position unchanged.
            ByteBuffer dup = data.duplicate();
            dup.position(0);
            // Copies from index 0 up to the limit, not only the remaining bytes, so bytes before
            // the position are kept and capacity past the limit is dropped. For example, capacity
            // 16, limit 10 and position 4 writes 10 bytes and then 4.
            bytes = new byte[dup.limit()];
            dup.get(bytes);
        }
        dest.writeByteArray(bytes);
        // The position is written even for a null buffer, so the reader always consumes the same
        // two items.
        dest.writeInt(data == null ? 0 : data.position());
    }

    /** Reads what writeData wrote. */
    static ByteBuffer readData(Parcel in) {
        byte[] bytes = in.createByteArray();
        // Read before the null check so the Parcel stays in step with writeData, which always
        // writes this int.
        int position = in.readInt();
        if (bytes == null) {
            return null;
        }
        // The new buffer's limit and capacity both equal the saved byte count. It uses wrap's
        // default big-endian order, because the original byte order is not stored.
        ByteBuffer data = ByteBuffer.wrap(bytes);
        // Restores the saved point; in the example above, that is 10 bytes with position 4.
        data.position(position);
        return data;
    }

    public static final Parcelable.Creator<ImsMessage> CREATOR = new Parcelable.Creator<ImsMessage>() {
        @Override
        public ImsMessage createFromParcel(Parcel source) {
            return new ImsMessage(source);
        }

        @Override
        public ImsMessage[] newArray(int size) {
            return new ImsMessage[size];
        }
    };
}
