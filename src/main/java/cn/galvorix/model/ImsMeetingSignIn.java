/*
 * Pairs a meeting ticket with a sign-in time so both can travel in an Android Parcel. Writing and
 * reading must keep the same order: ticket first, then time.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsMeetingSignIn implements Parcelable {
    public ImsMeetingTicket m_imsMeetingTicket = new ImsMeetingTicket();
    public long m_ulSigninTime;

    public ImsMeetingSignIn() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.m_imsMeetingTicket, 0);
        dest.writeLong(this.m_ulSigninTime);
    }

    protected ImsMeetingSignIn(Parcel in) {
        // If a null ticket was written, this reads back null and replaces the instance the field
        // initializer made.
        this.m_imsMeetingTicket = in.readParcelable(ImsMeetingTicket.class.getClassLoader());
        this.m_ulSigninTime = in.readLong();
    }

    public static final Creator<ImsMeetingSignIn> CREATOR = new Creator<ImsMeetingSignIn>() {
        public ImsMeetingSignIn createFromParcel(Parcel source) {
            return new ImsMeetingSignIn(source);
        }

        public ImsMeetingSignIn[] newArray(int size) {
            return new ImsMeetingSignIn[size];
        }
    };
}
