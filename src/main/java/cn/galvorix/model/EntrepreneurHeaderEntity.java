/*
 * Holds a selectable category entry, made of a type name, a kind string and a selection flag, that
 * can be passed between components as a Parcelable.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EntrepreneurHeaderEntity implements Parcelable {
    public String m_szTypeName;
    /**
     * m_KindType is written to the Parcel along with the other fields.
     */
    public String m_KindType;
    /**
     * Defaults to false; parceled as one byte, where true writes 1 and any non-zero byte reads
     * back as true.
     */
    public boolean m_szIsSelect = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szTypeName);
        dest.writeString(this.m_KindType);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * A public no-argument constructor is needed because declaring the Parcel constructor removes
     * the implicit one.
     */
    public EntrepreneurHeaderEntity() {
    }

    /**
     * Reads the three values in the order writeToParcel wrote them.
     */
    protected EntrepreneurHeaderEntity(Parcel in) {
        this.m_szTypeName = in.readString();
        this.m_KindType = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
    }

    public static final Creator<EntrepreneurHeaderEntity> CREATOR = new Creator<EntrepreneurHeaderEntity>() {
        @Override
        public EntrepreneurHeaderEntity createFromParcel(Parcel source) {
            return new EntrepreneurHeaderEntity(source);
        }

        @Override
        public EntrepreneurHeaderEntity[] newArray(int size) {
            return new EntrepreneurHeaderEntity[size];
        }
    };
}
