/*
 * Holds one vehicle record and one usage plan for it as plain public fields, and lets it travel
 * through an Android Parcel. writeToParcel writes every field in declaration order: the two person
 * counts as longs and all the rest as strings. The Parcel constructor, reached through CREATOR,
 * reads them back in that same order. The write and read sequences must therefore be changed
 * together.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsCar implements Parcelable {
    public static final String PAR_KEY = "cn.zh.model.ImsCar";
    public String m_szCarID;  //公车ID
    public String m_szCarNumber; //车牌号
    public String m_szCarType;  //汽车型号
    public long   m_ulCarPersons;  //汽车核定人数个数
    public String m_szDriverID; // 驾驶Id
    public String m_szCarStartPlace;  //公车启用地点
    public String m_szCarDriverName;  //公车驾驶员姓名
    public String m_szCarDriverReqTimes; //公车零时需求的次数
    /**
     * Held as a String, so it goes through writeString/readString like the other text fields
     * rather than the long calls used for the two count fields.
     */
    public String m_ulDriverPhoneNum; //公车驾驶的电话号码

    public String m_szPlanID; //方案ID
    public String m_szPlanDays; //计划的总时间差
    public long   m_ulPlanPersons; //计划的人数
    public String m_szPlanStartDate; //用车计划的开始日期
    public String m_szPlanEndTime;  //用车计划的结束日期
    public String m_szPlanStartPlace;  //用车计划的起始地点
    public String m_szPlanEndPlace;  //用车计划的终点地点
    public String m_szPlanDriver;  //用车计划的驾驶员
    public String m_szPlanRemark; //用车计划的备注
    public String m_szStartKilometer; //开始的公里数
    public String m_szEndKilometer;  //计划一天的结束公里数
    public String m_szPlanCreateTime; //计划创建的时间
    public String m_szPlanStatus;  //计划的状态
    public String m_szPlanCancelTime; //计划的取消时间
    public String m_szPlanEnder;  //用车计划的使用者
    public String m_szUserName;  //用车计划的申请者
    public String m_szIsFeedBack; //是否已经回复反馈结果

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szCarID);
        dest.writeString(this.m_szCarNumber);
        dest.writeString(this.m_szCarType);
        // Replacing this writeLong with a writeString, or moving it, would shift every later read
        // out of alignment.
        dest.writeLong(this.m_ulCarPersons);
        dest.writeString(this.m_szDriverID);
        dest.writeString(this.m_szCarStartPlace);
        dest.writeString(this.m_szCarDriverName);
        dest.writeString(this.m_szCarDriverReqTimes);
        dest.writeString(this.m_ulDriverPhoneNum);
        dest.writeString(this.m_szPlanID);
        dest.writeString(this.m_szPlanDays);
        // Second and last long in the stream; everything between the two longs is a string.
        dest.writeLong(this.m_ulPlanPersons);
        dest.writeString(this.m_szPlanStartDate);
        dest.writeString(this.m_szPlanEndTime);
        dest.writeString(this.m_szPlanStartPlace);
        dest.writeString(this.m_szPlanEndPlace);
        dest.writeString(this.m_szPlanDriver);
        dest.writeString(this.m_szPlanRemark);
        dest.writeString(this.m_szStartKilometer);
        dest.writeString(this.m_szEndKilometer);
        dest.writeString(this.m_szPlanCreateTime);
        dest.writeString(this.m_szPlanStatus);
        dest.writeString(this.m_szPlanCancelTime);
        dest.writeString(this.m_szPlanEnder);
        dest.writeString(this.m_szUserName);
        dest.writeString(this.m_szIsFeedBack);

    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances. createFromParcel
     * delegates to the protected constructor, and newArray returns a typed array whose slots are
     * all null.
     */
    public static final Creator<ImsCar> CREATOR = new Creator<ImsCar>() {
        @Override
        public ImsCar createFromParcel(Parcel source) {
            return new ImsCar(source);
        }

        @Override
        public ImsCar[] newArray(int size) {
            return new ImsCar[size];
        }
    };

    /**
     * Leaves every String null and both long counts at 0, for code that fills the fields one by
     * one.
     */
    public ImsCar(){}
    /**
     * Assumes the Parcel is positioned at the start of data written by writeToParcel. It reads the
     * same 26 values in the same order: longs for the two person counts and strings for the rest.
     */
    protected ImsCar(Parcel in) {
        this.m_szCarID = in.readString();
        this.m_szCarNumber = in.readString();
        this.m_szCarType = in.readString();
        this.m_ulCarPersons = in.readLong();
        this.m_szDriverID = in.readString();
        this.m_szCarStartPlace = in.readString();
        this.m_szCarDriverName = in.readString();
        this.m_szCarDriverReqTimes = in.readString();
        this.m_ulDriverPhoneNum = in.readString();
        this.m_szPlanID = in.readString();
        this.m_szPlanDays = in.readString();
        this.m_ulPlanPersons = in.readLong();
        this.m_szPlanStartDate = in.readString();
        this.m_szPlanEndTime = in.readString();
        this.m_szPlanStartPlace = in.readString();
        this.m_szPlanEndPlace = in.readString();
        this.m_szPlanDriver = in.readString();
        this.m_szPlanRemark = in.readString();
        this.m_szStartKilometer = in.readString();
        this.m_szEndKilometer = in.readString();
        this.m_szPlanCreateTime = in.readString();
        this.m_szPlanStatus = in.readString();
        this.m_szPlanCancelTime = in.readString();
        this.m_szPlanEnder = in.readString();
        this.m_szUserName = in.readString();
        this.m_szIsFeedBack = in.readString();
    }
}
