/*
 * Carries one log entry as eleven string fields and passes it between Android components through a
 * Parcel. The Parcel stores bare values with no names, so writeToParcel and the Parcel constructor
 * must stay in the same order. CREATOR is the static hook the platform calls to rebuild instances
 * from that stream. The no-argument constructor leaves every field null.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsSimpleLog implements Parcelable {
    /**
     * Parcelable creator: rebuilds single objects through the Parcel constructor and allocates
     * empty arrays of the requested size.
     */
    public static final Creator<ImsSimpleLog> CREATOR = new Creator<ImsSimpleLog>() {
        @Override
        public ImsSimpleLog createFromParcel(Parcel source) {
            return new ImsSimpleLog(source);
        }

        @Override
        public ImsSimpleLog[] newArray(int size) {
            return new ImsSimpleLog[size];
        }
    };
	public static final String PAR_KEY = "cn.zh.model.ImsSimpleLog";
	public String m_szID;
    public String m_szPWDID;
	public String m_szLogSummary;
	public String m_szPlanTitle;
    public String m_szPlanContent;
    public String m_szPlanLoad;
    public String m_szPlanStatus;
    public String m_szRealLoad;
    public String m_szTotalLoad;
	public String m_szSubType;
	public String m_szCreatTime;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The summary is written before the PWD id, which differs from the declaration order; the
        // Parcel constructor reads in this same order, so any change must be made in both places.
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szLogSummary);
        dest.writeString(this.m_szPWDID);
        dest.writeString(this.m_szPlanTitle);
        dest.writeString(this.m_szPlanContent);
        dest.writeString(this.m_szPlanLoad);
        dest.writeString(this.m_szPlanStatus);
        dest.writeString(this.m_szRealLoad);
        dest.writeString(this.m_szTotalLoad);
        dest.writeString(this.m_szSubType);
        dest.writeString(this.m_szCreatTime);
    }

    public ImsSimpleLog() {
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel wrote them; a mismatch would put
     * values into the wrong fields without any error.
     */
    protected ImsSimpleLog(Parcel in) {
        this.m_szID = in.readString();
        this.m_szLogSummary = in.readString();
        this.m_szPWDID = in.readString();
        this.m_szPlanTitle = in.readString();
        this.m_szPlanContent = in.readString();
        this.m_szPlanLoad= in.readString();
        this.m_szPlanStatus = in.readString();
        this.m_szRealLoad = in.readString();
        this.m_szTotalLoad= in.readString();
        this.m_szSubType = in.readString();
        this.m_szCreatTime = in.readString();
    }

}
