/*
 * Carries one financial-product record, with loan limit, term, repayment method, type, contact and
 * audit fields plus a nested ProductIntroduction, and moves it between Android components as a
 * Parcelable. writeToParcel flattens the fields in a fixed sequence, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence, ending with the
 * nested object. Any change to one side must be mirrored on the other, or every later value lands
 * in the wrong field.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JrProduct implements Parcelable{

    public ProductIntroduction productIntroduction;
    public String base_Id;
    public String address;
    public int audit_Id;
    public int audit_Status;
    public String audit_Time;
    public String authentication_Id;
    public String base_CreateTime;
    public String base_Name;
    public String base_UpdateTime;
    public String cityId;
    public String districtId;
    public String email;
    public int id_Creator;
    public String link_Name;
    public String loanLimit;
    public String loanTerm;
    public String nonGoveType;
    public String phone;
    public String provinceId;
    public String repaymentMethod;
    public int type;
    public int viewCount;
    public String logo;
    public String brief;
    public int isCollection;

    /**
     * Reads in write order. For example, base_Name is the eighth value, a String between
     * base_CreateTime and base_UpdateTime, and type and viewCount are consecutive ints.
     */
    protected JrProduct(Parcel in) {
        base_Id = in.readString();
        address = in.readString();
        audit_Id = in.readInt();
        audit_Status = in.readInt();
        audit_Time = in.readString();
        authentication_Id = in.readString();
        base_CreateTime = in.readString();
        base_Name = in.readString();
        base_UpdateTime = in.readString();
        cityId = in.readString();
        districtId = in.readString();
        email = in.readString();
        id_Creator = in.readInt();
        link_Name = in.readString();
        loanLimit = in.readString();
        loanTerm = in.readString();
        nonGoveType = in.readString();
        phone = in.readString();
        provinceId = in.readString();
        repaymentMethod = in.readString();
        type = in.readInt();
        viewCount = in.readInt();
        logo = in.readString();
        brief = in.readString();
        isCollection = in.readInt();
        // ProductIntroduction is a static nested class with a static CREATOR, so readParcelable
        // can find a creator for it.
        productIntroduction = in.readParcelable(ProductIntroduction.class.getClassLoader());
    }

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
        dest.writeString(base_Name);
        dest.writeString(base_UpdateTime);
        dest.writeString(cityId);
        dest.writeString(districtId);
        dest.writeString(email);
        dest.writeInt(id_Creator);
        dest.writeString(link_Name);
        dest.writeString(loanLimit);
        dest.writeString(loanTerm);
        dest.writeString(nonGoveType);
        dest.writeString(phone);
        dest.writeString(provinceId);
        dest.writeString(repaymentMethod);
        dest.writeInt(type);
        dest.writeInt(viewCount);
        dest.writeString(logo);
        dest.writeString(brief);
        dest.writeInt(isCollection);
        // writeParcelable stores the class name of JrProduct.ProductIntroduction, so
        // readParcelable rebuilds this nested type rather than Innovative's class of the same
        // simple name. A null value is written and restored as null.
        dest.writeParcelable(productIntroduction, flags);
    }
    /**
     * Has the same field layout as Innovative.ProductIntroduction but is a separate type, so a
     * value of one cannot be assigned to a field of the other.
     */
    public static class ProductIntroduction implements Parcelable{
        public String financeIntroduction;
        public String base_Id;
        public String businessPlan;
        public String teamIntroduction;

        /**
         * Reads base_Id, businessPlan, financeIntroduction and teamIntroduction in the order
         * writeToParcel writes them, which differs from declaration order.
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



    /**
     * Parcel machinery finds this public static CREATOR by name to rebuild JrProduct objects.
     * newArray returns an array of null slots of the requested length.
     */
    public static final Parcelable.Creator<JrProduct> CREATOR = new Parcelable.Creator<JrProduct>() {
        @Override
        public JrProduct createFromParcel(Parcel in) {
            return new JrProduct(in);
        }

        @Override
        public JrProduct[] newArray(int size) {
            return new JrProduct[size];
        }
    };
}
