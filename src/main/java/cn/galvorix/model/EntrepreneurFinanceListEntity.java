/*
 * Describes one financing project as public fields that move between components through Android's
 * Parcel mechanism. The only constructor is the protected Parcel one, so outside this package and
 * its subclasses, instances come through CREATOR. writeToParcel and that constructor mirror each
 * other field by field. The nested Introduction is parceled the same way and embedded with
 * writeParcelable. businessPlan, financeIntroduction and teamIntroduction exist both at the top
 * level and inside Introduction, and nothing here keeps the two copies in step.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EntrepreneurFinanceListEntity implements Parcelable {

    public String base_Id;
    public String baseName;
    public String projectField;
    public String m_szToUid;
    public String m_szFromUid;

    public String city;
    public String m_szArea;
    public String image;//logo
    public long isCollection;


    public String financeIntroduction;
    public String base_Note;//项目简介
    public String teamIntroduction;
    /**
     * Parceled as one byte: true writes 1, and any non-zero byte reads back as true.
     */
    public boolean m_bSelected;
    public String rel_Id;
    public List<String> picList;
    public String address;

    /**
     * May be null; writeParcelable and readParcelable carry null through as null.
     */
    public Introduction introduction;

    public String businessPlan;
    /**
     * audit_Id, audit_Status, id_Creator and viewCount are ints written with writeInt and read
     * with readInt, unlike the long isCollection. Changing one of these types means changing both
     * the write call and the read call.
     */
    public int audit_Id;
    public int audit_Status;
    public String audit_Time;
    public String authentication_Id;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String district;
    public String cityId;
    public String districtId;
    public String email;
    public String financeStep;
    public String financeType;
    public int id_Creator;
    public String industry;
    public String phone;
    public String province;
    public String provinceId;
    public String scale;
    public String title;
    public int viewCount;
    public String linkName;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor reads the same fields in the
     * same order and types, so any edit must be mirrored there, or every later field is read from
     * the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.baseName);
        dest.writeString(this.projectField);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.city);
        dest.writeString(this.m_szArea);
        dest.writeString(this.image);
        dest.writeLong(this.isCollection);
        dest.writeString(this.financeIntroduction);
        dest.writeString(this.base_Note);
        dest.writeString(this.teamIntroduction);
        dest.writeByte((byte) (this.m_bSelected ? 1 : 0));
        dest.writeString(this.rel_Id);
        // A null picList is written as -1 and read back as null, while an empty list reads back as
        // an empty ArrayList.
        dest.writeStringList(this.picList);
        dest.writeString(this.address);
        dest.writeParcelable(this.introduction, flags);
        dest.writeString(this.businessPlan);
        dest.writeInt(this.audit_Id);
        dest.writeInt(this.audit_Status);
        dest.writeString(this.audit_Time);
        dest.writeString(this.authentication_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_UpdateTime);
        dest.writeString(this.district);
        dest.writeString(this.cityId);
        dest.writeString(this.districtId);
        dest.writeString(this.email);
        dest.writeString(this.financeStep);
        dest.writeString(this.financeType);
        dest.writeInt(this.id_Creator);
        dest.writeString(this.industry);
        dest.writeString(this.phone);
        dest.writeString(this.province);
        dest.writeString(this.provinceId);
        dest.writeString(this.scale);
        dest.writeString(this.title);
        dest.writeInt(this.viewCount);
        dest.writeString(this.linkName);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; bytes from any other writer would
     * misalign.
     */
    protected EntrepreneurFinanceListEntity(Parcel in) {
        this.base_Id = in.readString();
        this.baseName = in.readString();
        this.projectField = in.readString();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.city = in.readString();
        this.m_szArea = in.readString();
        this.image = in.readString();
        this.isCollection = in.readLong();
        this.financeIntroduction = in.readString();
        this.base_Note = in.readString();
        this.teamIntroduction = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.rel_Id = in.readString();
        this.picList = in.createStringArrayList();
        this.address = in.readString();
        // Introduction's class loader is passed so that Parcel can instantiate the nested type.
        this.introduction = in.readParcelable(Introduction.class.getClassLoader());
        this.businessPlan = in.readString();
        this.audit_Id = in.readInt();
        this.audit_Status = in.readInt();
        this.audit_Time = in.readString();
        this.authentication_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.base_UpdateTime = in.readString();
        this.district = in.readString();
        this.cityId = in.readString();
        this.districtId = in.readString();
        this.email = in.readString();
        this.financeStep = in.readString();
        this.financeType = in.readString();
        this.id_Creator = in.readInt();
        this.industry = in.readString();
        this.phone = in.readString();
        this.province = in.readString();
        this.provinceId = in.readString();
        this.scale = in.readString();
        this.title = in.readString();
        this.viewCount = in.readInt();
        this.linkName = in.readString();
    }

    /**
     * Factory that Parcel uses to rebuild instances; newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<EntrepreneurFinanceListEntity> CREATOR = new Creator<EntrepreneurFinanceListEntity>() {
        @Override
        public EntrepreneurFinanceListEntity createFromParcel(Parcel in) {
            return new EntrepreneurFinanceListEntity(in);
        }

        @Override
        public EntrepreneurFinanceListEntity[] newArray(int size) {
            return new EntrepreneurFinanceListEntity[size];
        }
    };

    // Parcel looks up CREATOR reflectively and requires it to be static
    public static class Introduction implements Parcelable {
        public String base_Id;

        public String businessPlan;
        public String financeIntroduction;
        public String teamIntroduction;

        /**
         * Returns 0 because only strings are written, with no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes four strings in the order the Introduction Parcel constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.base_Id);
            dest.writeString(this.businessPlan);
            dest.writeString(this.financeIntroduction);
            dest.writeString(this.teamIntroduction);
        }

        /**
         * This is the only constructor, so Introduction objects are made through its CREATOR or
         * from within this package.
         */
        protected Introduction(Parcel in) {
            this.base_Id = in.readString();
            this.businessPlan = in.readString();
            this.financeIntroduction = in.readString();
            this.teamIntroduction = in.readString();
        }

        public static final Creator<Introduction> CREATOR = new Creator<Introduction>() {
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
}
