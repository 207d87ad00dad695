/*
 * Holds the details of a published meeting as strings: type, name, locations, poster, times, host
 * and undertaker, phone numbers, ticket data, flags, headcount, email and content. It moves them
 * between components as a Parcelable. Objects are filled field by field after the no-arg
 * constructor, or by the Parcel constructor through CREATOR. Both writeToParcel and the Parcel
 * constructor walk the twenty fields in declaration order, so a new field must be added at the
 * same position on both sides.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议发布
 */
public class MeetingPostListEntity implements Parcelable {

    public String m_szType; // 会议类型
    public String m_szName; // 会议名称
    public String m_szLocation; // 会议地点
    public String m_szSpecific_location; // 具体地点
    public String m_szPoster; // 海报
    public String m_szStarttime; // 开始时间
    public String m_szEndtime; // 会议结束
    public String m_szHost; // 主办方
    public String m_szUndertake; // 承办方
    public String m_szSignup_telephone; // 报名热线
    /**
     * Flags and the headcount are stored as strings; nothing here parses or checks their values.
     */
    public String m_szIsopen; // 是否开放
    public String m_szIsshow; // 是否显示
    public String m_szNumber; // 人数
    public String m_szTicketname; //票名称
    public String m_szTiketprice;//票价
    public String m_szSelltikettime;//出票时间
    public String m_szSignup_endtime;//报名截止
    public String m_szNotice_telephone;//通知电话
    public String m_szEmail;//邮箱
    public String m_szMeetingcontent;//会议内容

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty strings; any mismatch in count or order with the Parcel constructor shifts
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szType);
        dest.writeString(m_szName);
        dest.writeString(m_szLocation);
        dest.writeString(m_szSpecific_location);
        dest.writeString(m_szPoster);
        dest.writeString(m_szStarttime);
        dest.writeString(m_szEndtime);
        dest.writeString(m_szHost);
        dest.writeString(m_szUndertake);
        dest.writeString(m_szSignup_telephone);
        dest.writeString(m_szIsopen);
        dest.writeString(m_szIsshow);
        dest.writeString(m_szNumber);
        dest.writeString(m_szTicketname);
        dest.writeString(m_szTiketprice);
        dest.writeString(m_szSelltikettime);
        dest.writeString(m_szSignup_endtime);
        dest.writeString(m_szNotice_telephone);
        dest.writeString(m_szEmail);
        dest.writeString(m_szMeetingcontent);
    }

    /**
     * Leaves every field null. writeString accepts null and readString returns it, so a partly
     * filled object still round-trips through a Parcel.
     */
    public MeetingPostListEntity() {

    }

    protected MeetingPostListEntity(Parcel in) {
        m_szType = in.readString();
        m_szName = in.readString();
        m_szLocation = in.readString();
        m_szSpecific_location = in.readString();
        m_szPoster = in.readString();
        m_szStarttime = in.readString();
        m_szEndtime = in.readString();
        m_szHost = in.readString();
        m_szUndertake = in.readString();
        m_szSignup_telephone = in.readString();
        m_szIsopen = in.readString();
        m_szIsshow = in.readString();
        m_szNumber = in.readString();
        m_szTicketname = in.readString();
        m_szTiketprice = in.readString();
        m_szSelltikettime = in.readString();
        m_szSignup_endtime = in.readString();
        m_szNotice_telephone = in.readString();
        m_szEmail = in.readString();
        m_szMeetingcontent = in.readString();
    }

    public static final Creator<MeetingPostListEntity> CREATOR = new Creator<MeetingPostListEntity>() {
        @Override
        public MeetingPostListEntity createFromParcel(Parcel source) {
            return new MeetingPostListEntity(source);
        }

        @Override
        public MeetingPostListEntity[] newArray(int size) {
            return new MeetingPostListEntity[size];
        }
    };
}
