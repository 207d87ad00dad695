/*
 * Carries one plan as a numeric plan ID plus ten string fields and passes it through a Parcel.
 * writeToParcel and the Parcel constructor form a matched pair that must agree on both order and
 * type. CREATOR is what the platform calls to rebuild an instance. The no-argument constructor
 * leaves the strings null and the ID zero.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsSimplePlan implements Parcelable {
    public static final Creator<ImsSimplePlan> CREATOR = new Creator<ImsSimplePlan>() {
        @Override
        public ImsSimplePlan createFromParcel(Parcel source) {
            return new ImsSimplePlan(source);
        }

        @Override
        public ImsSimplePlan[] newArray(int size) {
            return new ImsSimplePlan[size];
        }
    };
	public static final String PAR_KEY = "cn.zh.model.ImsSimplePlan";
    public String m_szPWDID;
	public long m_ulPlanID;
	public String m_szTitle;
	public String m_szPlanLoad;
	public String m_szRealLoad;
	public String m_szContent;
	public String m_szStartDate;
	public String m_szEndDate;
	public String m_szStatus;
	public String m_szRemark;
	public String m_szPlanName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szPWDID);
        // The plan ID is a long placed second among the strings; the constructor must call
        // readLong at the same position, or every later field shifts.
        dest.writeLong(this.m_ulPlanID);
        dest.writeString(this.m_szTitle);
        dest.writeString(this.m_szPlanLoad);
        dest.writeString(this.m_szRealLoad);
        dest.writeString(this.m_szContent);
        dest.writeString(this.m_szStartDate);
        dest.writeString(this.m_szEndDate);
        dest.writeString(this.m_szStatus);
        dest.writeString(this.m_szRemark);
        dest.writeString(this.m_szPlanName);
    }

    public ImsSimplePlan() {
    }

    /**
     * Mirrors writeToParcel one call at a time; adding a field means adding a write and a read at
     * the same position in both methods.
     */
    protected ImsSimplePlan(Parcel in) {
        this.m_szPWDID = in.readString();
        this.m_ulPlanID = in.readLong();
        this.m_szTitle = in.readString();
        this.m_szPlanLoad = in.readString();
        this.m_szRealLoad = in.readString();
        this.m_szContent = in.readString();
        this.m_szStartDate = in.readString();
        this.m_szEndDate = in.readString();
        this.m_szStatus = in.readString();
        this.m_szRemark = in.readString();
        this.m_szPlanName = in.readString();
    }

}
