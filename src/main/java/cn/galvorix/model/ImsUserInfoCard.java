/*
 * Wraps a user record together with company, position, address, industry and a numeric field, and
 * passes all of it through a Parcel. The user is nested as a Parcelable of its own, so it is
 * written and read in one step before the five flat fields. writeToParcel and the Parcel
 * constructor must keep the same order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsUserInfoCard implements Parcelable {
	public static final Creator<ImsUserInfoCard> CREATOR = new Creator<ImsUserInfoCard>() {
		@Override
		public ImsUserInfoCard createFromParcel(Parcel source) {
			return new ImsUserInfoCard(source);
		}

		@Override
		public ImsUserInfoCard[] newArray(int size) {
			return new ImsUserInfoCard[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nested user goes first and carries its own class marker, so a null user is also
		// recorded and comes back as null.
		dest.writeParcelable(this.imsUserInfo, flags);
		dest.writeString(this.company);
		dest.writeString(this.position);
		dest.writeLong(this.publics);
		dest.writeString(this.companyAddress);
		dest.writeString(this.industry);
	}

	public ImsUserInfoCard() {
	}

	protected ImsUserInfoCard(Parcel in) {
		// ImsUserInfo's class loader is passed so the nested creator can be found when the parcel
		// is read.
		this.imsUserInfo =  in.readParcelable(cn.galvorix.model.ImsUserInfo.class.getClassLoader());
		this.company = in.readString();
		this.position = in.readString();
		this.publics = in.readLong();
		this.companyAddress = in.readString();
		this.industry = in.readString();
	}

	public ImsUserInfo imsUserInfo;


	public String company; //企业用户才用的到
	public String position ;
	public long publics ;
	public String companyAddress ;
	public String industry ;
}
