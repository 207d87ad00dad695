/*
 * Carries one financing project record with contact, location, audit and creator details plus a
 * nested Introduction, and moves it between Android components as a Parcelable. The only
 * constructor reads a Parcel, and writeToParcel writes fields in the same sequence, so the two
 * must change together. Introduction follows the same pattern for its four text sections and is
 * written and read as a nested Parcelable at the end of the outer record.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class XMFinancing implements Parcelable {

    public String base_Id;
    public String address;
    public String brief;
    public int    audit_Id;
    public int    audit_Status;
    public String audit_Time;
    public String authentication_Id;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String cityId;
    public String districtId;
    public String email;
    public String financeStep;
    public String financeType;
    public int    id_Creator;
    public String industry;
    public String link_Name;
    public String phone;
    public String provinceId;
    public String scale;
    public String title;          // 标题
    public int    viewCount;
    public String logo;
    public int    isCollection;

    /**
     * May be null; writeParcelable then records a null marker and readParcelable returns null.
     */
    public Introduction introduction;

    /**
     * brief is declared third but travels after logo, and only the match with writeToParcel
     * matters: reading brief second here alone would put the address text into brief and misalign
     * everything after it.
     */
    protected XMFinancing(Parcel in) {
        base_Id = in.readString();
        address = in.readString();
        audit_Id = in.readInt();
        audit_Status = in.readInt();
        audit_Time = in.readString();
        authentication_Id = in.readString();
        base_CreateTime = in.readString();
        base_UpdateTime = in.readString();
        cityId = in.readString();
        districtId = in.readString();
        email = in.readString();
        financeStep = in.readString();
        financeType = in.readString();
        id_Creator = in.readInt();
        industry = in.readString();
        link_Name = in.readString();
        phone = in.readString();
        provinceId = in.readString();
        scale = in.readString();
        title = in.readString();
        viewCount = in.readInt();
        logo = in.readString();
        brief = in.readString();
        isCollection = in.readInt();

        // Introduction's class loader lets the Parcel find its CREATOR when unmarshalling; this
        // must stay the last read because it is the last write.
        introduction = in.readParcelable(Introduction.class.getClassLoader());
    }

    /**
     * Introduction is a static nested class, so instances hold no reference to an XMFinancing.
     */
    public static class Introduction implements Parcelable {
        /**
         * Parceled in declaration order: base_Id, businessPlan, financeIntroduction,
         * teamIntroduction.
         */
        public String base_Id;
        public String businessPlan;
        public String financeIntroduction;
        public String teamIntroduction;

        /**
         * Mirrors writeToParcel below; both must keep the same order.
         */
        protected Introduction(Parcel in) {
            base_Id = in.readString();
            businessPlan = in.readString();
            financeIntroduction = in.readString();
            teamIntroduction = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(base_Id);
            dest.writeString(businessPlan);
            dest.writeString(financeIntroduction);
            dest.writeString(teamIntroduction);
        }

        /**
         * This CREATOR is a static field, so Parcel lookup by reflection can use it to rebuild an
         * Introduction.
         */
        public static final Parcelable.Creator<Introduction> CREATOR = new Creator<Introduction>() {
            @Override
            public Introduction createFromParcel(Parcel in) {
                return new Introduction(in);
            }

            @Override
            public Introduction[] newArray(int size) {
                return new Introduction[size];
            }
        };
    }

    /**
     * Returns 0 because no file descriptors are parceled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base_Id);
        dest.writeString(address);
        dest.writeInt(audit_Id);
        dest.writeInt(audit_Status);
        dest.writeString(audit_Time);
        dest.writeString(authentication_Id);
        dest.writeString(base_CreateTime);
        dest.writeString(base_UpdateTime);
        dest.writeString(cityId);
        dest.writeString(districtId);
        dest.writeString(email);
        dest.writeString(financeStep);
        dest.writeString(financeType);
        dest.writeInt(id_Creator);
        dest.writeString(industry);
        dest.writeString(link_Name);
        dest.writeString(phone);
        dest.writeString(provinceId);
        dest.writeString(scale);
        dest.writeString(title);
        dest.writeInt(viewCount);
        dest.writeString(logo);
        dest.writeString(brief);
        dest.writeInt(isCollection);
        // flags are passed on so the nested Introduction is written under the same write options
        // as the outer record.
        dest.writeParcelable(introduction, flags);
    }

    /**
     * Used when a Parcel is unmarshalled to rebuild an XMFinancing; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<XMFinancing> CREATOR = new Creator<XMFinancing>() {
        @Override
        public XMFinancing createFromParcel(Parcel in) {
            return new XMFinancing(in);
        }

        @Override
        public XMFinancing[] newArray(int size) {
            return new XMFinancing[size];
        }
    };
}
