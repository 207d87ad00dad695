/*
 * Holds a service record as plain public fields and passes it between components as a Parcelable.
 * Two fields hold further instances of the same class, so writing and reading recurse through
 * writeParcelable and readParcelable. All other fields are strings, longs or one double, moved in
 * a fixed order shared by writeToParcel and the Parcel constructor.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerFirstEntity implements Parcelable {

    public String base_Id;
    public String base_Name;
    public String base_CreateTime;
    /**
     * Holds a nested instance of this class, as does sysAuthentication. Either may be null, and
     * each nested instance can hold nested instances of its own.
     */
    public ServerFirstEntity kindFirst;
    public ServerFirstEntity sysAuthentication;
    public String audit_Date;
    public String comment_Date;
    public String note;
    public String product_Pic;
    public long rank1;
    public long rank2;
    public String service_Name;
    public long rank;
    public String order_No;
    public long createUser;
    public String image;


    public double amount;

     /**
      * amount is written last in writeToParcel and read last in the Parcel constructor.
      */
     @Override
     public int describeContents() {
         return 0;
     }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
        dest.writeString(this.base_CreateTime);
        // writeParcelable records the class name before the contents, or a null marker for a null
        // field, so no length or type needs handling here.
        dest.writeParcelable(this.kindFirst, flags);
        dest.writeParcelable(this.sysAuthentication, flags);
        dest.writeString(this.audit_Date);
        dest.writeString(this.comment_Date);
        dest.writeString(this.note);
        dest.writeString(this.product_Pic);
        dest.writeLong(this.rank1);
        dest.writeLong(this.rank2);
        dest.writeString(this.service_Name);
        dest.writeLong(this.rank);
        dest.writeString(this.order_No);
        dest.writeLong(this.createUser);
        dest.writeString(this.image);
        dest.writeDouble(this.amount);
    }

    public ServerFirstEntity() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them. Any change to one order must
     * be mirrored in the other.
     */
    protected ServerFirstEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_Name = in.readString();
        this.base_CreateTime = in.readString();
        // The class loader of this class is passed so the recorded class name can be resolved. A
        // null marker gives null.
        this.kindFirst = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        this.sysAuthentication = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        this.audit_Date = in.readString();
        this.comment_Date = in.readString();
        this.note = in.readString();
        this.product_Pic = in.readString();
        this.rank1 = in.readLong();
        this.rank2 = in.readLong();
        this.service_Name = in.readString();
        this.rank = in.readLong();
        this.order_No = in.readString();
        this.createUser = in.readLong();
        this.image = in.readString();
        this.amount = in.readDouble();
    }

    public static final Parcelable.Creator<ServerFirstEntity> CREATOR = new Parcelable.Creator<ServerFirstEntity>() {
        @Override
        public ServerFirstEntity createFromParcel(Parcel source) {
            return new ServerFirstEntity(source);
        }

        @Override
        public ServerFirstEntity[] newArray(int size) {
            return new ServerFirstEntity[size];
        }
    };
}
