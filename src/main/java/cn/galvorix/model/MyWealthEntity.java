/*
 * A Parcelable holder of one double "sum". It can be created empty, rebuilt from a Parcel, or read
 * from a CmdPacket's "sum" attribute.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class MyWealthEntity implements Parcelable {

    public double sum;

    public MyWealthEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, and the Parcel constructor reads it back the same way with
        // readDouble.
        dest.writeDouble(this.sum);
    }

    protected MyWealthEntity(Parcel in) {
        this.sum = in.readDouble();
    }

    public static final Creator<MyWealthEntity> CREATOR = new Creator<MyWealthEntity>() {
        @Override
        public MyWealthEntity createFromParcel(Parcel source) {
            return new MyWealthEntity(source);
        }

        @Override
        public MyWealthEntity[] newArray(int size) {
            return new MyWealthEntity[size];
        }
    };

    /**
     * Reads "sum" with GetAttribDB, so the packet supplies it as a floating-point attribute.
     */
    public MyWealthEntity(CmdPacket cmdPacket) {
        this.sum = cmdPacket.GetAttribDB("sum");
    }

}
