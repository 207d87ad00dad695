/*
 * Pairs a phone number and a name with a possibly null ImsUserInfo, and passes the three between
 * components as a Parcelable, writing and reading them in the same order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 添加手机通讯录朋友的类
 */
public class MobileFriendModel implements Parcelable {
    public String m_szNumber;
    public String m_szName;
    public ImsUserInfo m_szUserInfo;

    /**
     * Stores the arguments as given. szUserInfo may be null, since writeParcelable writes null and
     * readParcelable restores it as null.
     */
    public MobileFriendModel(String szNumber, String szName, ImsUserInfo szUserInfo) {
        this.m_szNumber = szNumber;
        this.m_szName = szName;
        this.m_szUserInfo = szUserInfo;
    }

    protected MobileFriendModel(Parcel in) {
        m_szNumber = in.readString();
        m_szName = in.readString();
        m_szUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szNumber);
        dest.writeString(m_szName);
        dest.writeParcelable(m_szUserInfo, flags);
    }

    public static final Parcelable.Creator<MobileFriendModel> CREATOR = new Parcelable.Creator<MobileFriendModel>() {
        @Override
        public MobileFriendModel createFromParcel(Parcel in) {
            return new MobileFriendModel(in);
        }

        @Override
        public MobileFriendModel[] newArray(int size) {
            return new MobileFriendModel[size];
        }
    };
}
