/*
 * Pairs an identifier with a name and makes the pair Parcelable, so it can be embedded in other
 * parcelable entities, such as the cdSpace-style nested fields of EntrepreneurAreaListEntity.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EntrepreneurEntity  implements Parcelable {

    public String base_Id;
    public String base_Name;

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the implicit one.
     */
    public EntrepreneurEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
    }

    /**
     * Reads base_Id, then base_Name, the order in which writeToParcel writes them.
     */
    protected EntrepreneurEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_Name = in.readString();
    }

    public static final Creator<EntrepreneurEntity> CREATOR = new Creator<EntrepreneurEntity>() {
        @Override
        public EntrepreneurEntity createFromParcel(Parcel source) {
            return new EntrepreneurEntity(source);
        }

        @Override
        public EntrepreneurEntity[] newArray(int size) {
            return new EntrepreneurEntity[size];
        }
    };
}
