/*
 * A Parcelable record of one comment on an order entry: entry id, amount and note as text, date as
 * text, two long ratings, and the username. Instances are created empty with public fields set
 * directly, or rebuilt from a Parcel through CREATOR.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCommentModel implements Parcelable {

    public OrderCommentModel() {}
    public String base_Id;//条目Id
    public String amount;       //金额
    public String note;       //说明
    public String comment_Date;  //日期
    public long rank1 ;//战略价值评价值
    public long rank2;//含金量评价值
    public String username; //用户名


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.amount);
        // The date is written before the note, which differs from the declaration order. The
        // Parcel constructor reads in this same order, so the write and the read must be changed
        // together or the two strings will swap places.
        dest.writeString(this.comment_Date);
        dest.writeString(this.note);
        dest.writeLong(this.rank1);
        dest.writeLong(this.rank2);
        dest.writeString(this.username);
    }

    /**
     * Mirrors writeToParcel field by field: four strings, two longs, then the username.
     */
    protected OrderCommentModel(Parcel in) {
        this.base_Id = in.readString();
        this.amount = in.readString();
        this.comment_Date = in.readString();
        this.note = in.readString();
        this.rank1 = in.readLong();
        this.rank2 = in.readLong();
        this.username = in.readString();
    }

    public static final Creator<OrderCommentModel> CREATOR = new Creator<OrderCommentModel>() {
        @Override
        public OrderCommentModel createFromParcel(Parcel source) {
            return new OrderCommentModel(source);
        }

        @Override
        public OrderCommentModel[] newArray(int size) {
            return new OrderCommentModel[size];
        }
    };
}
