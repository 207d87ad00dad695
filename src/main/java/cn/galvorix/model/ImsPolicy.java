/*
 * Parcelable pair of a policy id and a title. writeToParcel writes the long and then the string,
 * and the Parcel constructor reads them back in that order, so the two must change together.
 * ImsPolicyNotify nests it inside its own parcel.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsPolicy implements Parcelable {
	public static final Creator<ImsPolicy> CREATOR = new Creator<ImsPolicy>() {
		@Override
		public ImsPolicy createFromParcel(Parcel source) {
			return new ImsPolicy(source);
		}

		@Override
		public ImsPolicy[] newArray(int size) {
			return new ImsPolicy[size];
		}
	};
	public long m_ulPolicyID;
	public String m_szTitle;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_ulPolicyID);
		dest.writeString(m_szTitle);
	}

	public ImsPolicy() {
	}

	protected ImsPolicy(Parcel in) {
		m_ulPolicyID = in.readLong();
		m_szTitle = in.readString();
	}
}
