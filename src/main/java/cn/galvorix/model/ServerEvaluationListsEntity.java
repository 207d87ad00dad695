/*
 * Wraps a list of OrderCommentModel objects so the whole list can be passed as one Parcelable.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServerEvaluationListsEntity implements Parcelable {
    public List<OrderCommentModel> orderComment;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through its own writeToParcel. A null list is written
        // as a -1 length marker, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.orderComment);
    }

    public ServerEvaluationListsEntity() {
    }

    protected ServerEvaluationListsEntity(Parcel in) {
        // Needs OrderCommentModel to expose a CREATOR. An instance made by the no-argument
        // constructor has orderComment left null.
        this.orderComment = in.createTypedArrayList(OrderCommentModel.CREATOR);
    }

    public static final Parcelable.Creator<ServerEvaluationListsEntity> CREATOR = new Parcelable.Creator<ServerEvaluationListsEntity>() {
        @Override
        public ServerEvaluationListsEntity createFromParcel(Parcel source) {
            return new ServerEvaluationListsEntity(source);
        }

        @Override
        public ServerEvaluationListsEntity[] newArray(int size) {
            return new ServerEvaluationListsEntity[size];
        }
    };
}
