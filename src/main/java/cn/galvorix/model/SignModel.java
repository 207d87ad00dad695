package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sign-in record from v1/oa/list: who signed (name), where (address, the coordinates and the
 * province/city/area), the photo, the remark and when (createtime). It is Parcelable so a list
 * row can be handed to the map screen under "signmodel".
 */
public class SignModel implements Parcelable
{
    /**
     * Public and mutable, unlike FootPrint's fields, so a record can be filled field by field.
     */
    public String m_szName;
    public String m_szAddress;
    public String m_szImage;
    public String m_szRemark;
    public String m_szCreateTime;
    public String latitude;
    public String longitude;
    public String province;
    public String city;
    public String area;

    public SignModel()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field means changing
     * both, or every later field is read into the wrong member.
     */
    protected SignModel(Parcel in)
    {
        m_szName = in.readString();
        m_szAddress = in.readString();
        m_szImage = in.readString();
        m_szRemark = in.readString();
        m_szCreateTime = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeString and readString carry null through, so a missing field stays null after the
        // trip.
        dest.writeString(m_szName);
        dest.writeString(m_szAddress);
        dest.writeString(m_szImage);
        dest.writeString(m_szRemark);
        dest.writeString(m_szCreateTime);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<SignModel> CREATOR = new Creator<SignModel>()
    {
        @Override
        public SignModel createFromParcel(Parcel in)
        {
            return new SignModel(in);
        }

        @Override
        public SignModel[] newArray(int size)
        {
            return new SignModel[size];
        }
    };
}
