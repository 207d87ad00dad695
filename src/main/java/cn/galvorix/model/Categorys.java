/*
 * Plain data record of public fields that can be written to an Android Parcel, field by field in a
 * fixed order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Categorys implements Parcelable
{

    public String base_Id;
    public String base_CreateTime;
    public String base_Name;
    public String base_UpdateTime;
    public String code_No;
    public long sort;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_Name);
        dest.writeString(this.base_UpdateTime);
        dest.writeString(this.code_No);
        // The Parcel constructor reads the same six values in this same order; changing one side
        // alone shifts every later field.
        dest.writeLong(this.sort);
    }

    /**
     * Leaves every string null and sort at 0; callers assign the public fields directly.
     */
    public Categorys()
    {
    }

    protected Categorys(Parcel in)
    {
        this.base_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.base_Name = in.readString();
        this.base_UpdateTime = in.readString();
        this.code_No = in.readString();
        this.sort = in.readLong();
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Creator<Categorys> CREATOR = new Creator<Categorys>()
    {
        @Override
        public Categorys createFromParcel(Parcel source)
        {
            return new Categorys(source);
        }

        @Override
        public Categorys[] newArray(int size)
        {
            return new Categorys[size];
        }
    };
}
