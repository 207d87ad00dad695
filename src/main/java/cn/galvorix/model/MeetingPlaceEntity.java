/*
 * Describes a meeting place with ids, a name, a creation time, an int oriID and a nested
 * ImsMeetings, and passes it between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in one shared order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingPlaceEntity implements Parcelable {
    public String base_Id;
    public String base_CreateTime;
    public String meetingId;
    public String name;
    public int oriID;
    /**
     * Starts as an empty ImsMeetings for objects made with the no-arg constructor. The Parcel
     * constructor replaces it with whatever readParcelable returns, which is null if null was
     * written.
     */
    public ImsMeetings meeting = new ImsMeetings();

    public MeetingPlaceEntity() {
    }

    protected MeetingPlaceEntity(Parcel in) {
        base_Id = in.readString();
        base_CreateTime = in.readString();
        meetingId = in.readString();
        name = in.readString();
        oriID = in.readInt();
        meeting = in.readParcelable(ImsMeetings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base_Id);
        dest.writeString(base_CreateTime);
        dest.writeString(meetingId);
        dest.writeString(name);
        dest.writeInt(oriID);
        dest.writeParcelable(meeting, flags);
    }

    public static final Parcelable.Creator<MeetingPlaceEntity> CREATOR = new Parcelable.Creator<MeetingPlaceEntity>() {
        @Override
        public MeetingPlaceEntity createFromParcel(Parcel source) {
            return new MeetingPlaceEntity(source);
        }

        @Override
        public MeetingPlaceEntity[] newArray(int size) {
            return new MeetingPlaceEntity[size];
        }
    };
}
