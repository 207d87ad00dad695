package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A child entry of a company group (ImsCompanyGroup.list), parcelled with the group.
 */
public class ImsCompanyChild implements Parcelable {

    public ImsCompanyChild() {
    }

    /**
     * Reads nothing, to match writeToParcel, which writes nothing. A field added later must be
     * written and read in the same order in both.
     */
    protected ImsCompanyChild(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ImsCompanyChild> CREATOR = new Parcelable.Creator<ImsCompanyChild>() {
        @Override
        public ImsCompanyChild createFromParcel(Parcel source) {
            return new ImsCompanyChild(source);
        }

        @Override
        public ImsCompanyChild[] newArray(int size) {
            return new ImsCompanyChild[size];
        }
    };
}
