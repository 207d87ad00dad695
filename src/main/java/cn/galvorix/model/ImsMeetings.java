/*
 * Plain holder for one meeting's descriptive details. Every value, including times and price, is
 * kept as a String, so no parsing happens here. Its only behavior is Parcel support, which lets a
 * ticket carry its meeting between Android components.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsMeetings implements Parcelable {
    /**
     * No constructor fills these fields; they stay null until set from outside or read from a
     * Parcel.
     */
    public String province;
    public String city;
    public String banner;
    public String base_Name;
    public String address;
    public String startTime;
    public String endTime;
    public String ticketOvertime;
    public String base_Id;
    public String sponsor;
    public String ticketType;
    public String ticketPrice;
    public String status;
    public String verifyTime;
    public String ticketSetting;

    public ImsMeetings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null and the matching readString returns null, so unset fields
     * round-trip as null. The order below is the format and must match the Parcel constructor
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.banner);
        dest.writeString(this.base_Name);
        dest.writeString(this.address);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.ticketOvertime);
        dest.writeString(this.base_Id);
        dest.writeString(this.sponsor);
        dest.writeString(this.ticketType);
        dest.writeString(this.ticketPrice);
        dest.writeString(this.status);
        dest.writeString(this.verifyTime);
        dest.writeString(this.ticketSetting);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Since all fields are strings, reordering
     * either side silently swaps values between fields, and no type check can catch it.
     */
    protected ImsMeetings(Parcel in) {
        this.province = in.readString();
        this.city = in.readString();
        this.banner = in.readString();
        this.base_Name = in.readString();
        this.address = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.ticketOvertime = in.readString();
        this.base_Id = in.readString();
        this.sponsor = in.readString();
        this.ticketType = in.readString();
        this.ticketPrice = in.readString();
        this.status = in.readString();
        this.verifyTime = in.readString();
        this.ticketSetting = in.readString();
    }

    public static final Creator<ImsMeetings> CREATOR = new Creator<ImsMeetings>() {
        @Override
        public ImsMeetings createFromParcel(Parcel source) {
            return new ImsMeetings(source);
        }

        @Override
        public ImsMeetings[] newArray(int size) {
            return new ImsMeetings[size];
        }
    };
}
