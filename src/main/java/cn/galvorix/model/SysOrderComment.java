/*
 * Holds an order rating, made of two long scores and a note, and passes it between components as a
 * Parcelable.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SysOrderComment implements Parcelable {
    public long rank1;     // 客服
    public long rank2;   // 工作人员
    public String note;  // 备注

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the two longs and the note back in this order, so changing
        // only one side misreads the values.
        dest.writeLong(this.rank1);
        dest.writeLong(this.rank2);
        dest.writeString(this.note);
    }

    /**
     * Scores default to 0 and the note to null until set.
     */
    public SysOrderComment() {
    }

    protected SysOrderComment(Parcel in) {
        this.rank1 = in.readLong();
        this.rank2 = in.readLong();
        this.note = in.readString();
    }

    public static final Creator<SysOrderComment> CREATOR = new Creator<SysOrderComment>() {
        @Override
        public SysOrderComment createFromParcel(Parcel source) {
            return new SysOrderComment(source);
        }

        @Override
        public SysOrderComment[] newArray(int size) {
            return new SysOrderComment[size];
        }
    };
}
