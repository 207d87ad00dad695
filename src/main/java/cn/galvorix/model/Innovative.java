/*
 * Carries one innovative-project record, with contact, region, audit and view-count fields plus a
 * nested ProductIntroduction, and moves it between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed sequence, and CREATOR hands the Parcel to the
 * protected constructor, which reads them back in that same sequence. The nested object comes
 * last, through readParcelable. Both sides must change together: adding, removing or reordering
 * one write without the matching read shifts every later value into the wrong field.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创新项目
 */

public class Innovative implements Parcelable {

    public int isCollection;
    public ProductIntroduction productIntroduction;
    public String base_Id;
    public String address;
    public int audit_Id;
    public int audit_Status;
    public String audit_Time;
    public String authentication_Id;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String brief;
    public String cityId;
    public String districtId;
    public String email;
    public int id_Creator;
    public String industry;
    public String link_Name;
    public String phone;
    public String provinceId;
    public String title;
    public int viewCount;
    public String logo;

    /**
     * No public constructor exists, so instances come from CREATOR or from code allowed to call a
     * protected constructor. Values are read in write order; for example audit_Id and audit_Status
     * are the third and fourth values, both ints.
     */
    protected Innovative(Parcel in) {
        base_Id = in.readString();
        address = in.readString();
        audit_Id = in.readInt();
        audit_Status = in.readInt();
        audit_Time = in.readString();
        authentication_Id = in.readString();
        base_CreateTime = in.readString();
        base_UpdateTime = in.readString();
        brief = in.readString();
        cityId = in.readString();
        districtId = in.readString();
        email = in.readString();
        id_Creator = in.readInt();
        industry = in.readString();
        link_Name = in.readString();
        phone = in.readString();
        provinceId = in.readString();
        title = in.readString();
        viewCount = in.readInt();
        logo = in.readString();
        isCollection = in.readInt();
        // ProductIntroduction is a static nested class with a static CREATOR, so
        // readParcelable can find a creator for it by reflection.
        productIntroduction = in.readParcelable(ProductIntroduction.class.getClassLoader());
    }

    /**
     * Returns 0 because no field holds a file descriptor that would need special parcel handling.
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
        dest.writeString(brief);
        dest.writeString(cityId);
        dest.writeString(districtId);
        dest.writeString(email);
        dest.writeInt(id_Creator);
        dest.writeString(industry);
        dest.writeString(link_Name);
        dest.writeString(phone);
        dest.writeString(provinceId);
        dest.writeString(title);
        dest.writeInt(viewCount);
        dest.writeString(logo);
        dest.writeInt(isCollection);
        // writeParcelable records the nested object's class name before its fields. A null
        // productIntroduction is written as null and restored as null by readParcelable.
        dest.writeParcelable(productIntroduction, flags);
    }

    /**
     * Android's parcel machinery looks up this public static CREATOR field by name to rebuild
     * Innovative objects, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<Innovative> CREATOR = new Parcelable.Creator<Innovative>() {
        @Override
        public Innovative createFromParcel(Parcel in) {
            return new Innovative(in);
        }

        @Override
        public Innovative[] newArray(int size) {
            return new Innovative[size];
        }
    };

    /**
     * Static nested class, so instances are not tied to an enclosing Innovative.
     */
    public static class ProductIntroduction implements Parcelable{
        public String businessPlan;
        public String financeIntroduction;
        public String base_Id;
        public String teamIntroduction;

        /**
         * Reads base_Id, businessPlan, financeIntroduction and teamIntroduction in that order,
         * which matches writeToParcel even though the fields are declared in a different order.
         */
        protected ProductIntroduction(Parcel in) {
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

        public static final Creator<ProductIntroduction> CREATOR = new Creator<ProductIntroduction>() {
            @Override
            public ProductIntroduction createFromParcel(Parcel in) {
                return new ProductIntroduction(in);
            }

            @Override
            public ProductIntroduction[] newArray(int size) {
                return new ProductIntroduction[size];
            }
        };
    }

}
