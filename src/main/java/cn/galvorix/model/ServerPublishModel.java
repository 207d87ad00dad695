/*
 * Carries the six text fields of a service being published between Android components as a
 * Parcelable. Nothing here parses input: callers set the public fields, and the Parcel pair copies
 * them in a fixed order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerPublishModel implements Parcelable {

    public String image;
    public String kindFirst;
    public String m_textDescribe;
    public String m_textServerDescribe;
    /**
     * The price is kept as a string, so no numeric conversion happens in this class.
     */
    public String m_szPriceStr;
    public String kindSecond;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these six strings back in this same order, so reordering
        // only one side swaps field values.
        dest.writeString(this.image);
        dest.writeString(this.kindFirst);
        dest.writeString(this.m_textDescribe);
        dest.writeString(this.m_textServerDescribe);
        dest.writeString(this.m_szPriceStr);
        dest.writeString(this.kindSecond);
    }

    public ServerPublishModel() {
    }

    protected ServerPublishModel(Parcel in) {
        this.image = in.readString();
        this.kindFirst = in.readString();
        this.m_textDescribe = in.readString();
        this.m_textServerDescribe = in.readString();
        this.m_szPriceStr = in.readString();
        this.kindSecond = in.readString();
    }

    public static final Creator<ServerPublishModel> CREATOR = new Creator<ServerPublishModel>() {
        @Override
        public ServerPublishModel createFromParcel(Parcel source) {
            return new ServerPublishModel(source);
        }

        @Override
        public ServerPublishModel[] newArray(int size) {
            return new ServerPublishModel[size];
        }
    };
}
