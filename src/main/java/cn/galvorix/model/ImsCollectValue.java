/*
 * Flat Serializable bag of fields for one collected item, split into commented sections
 * (investment and financing, innovation, platform, merchant, place) besides the general fields at
 * the top. Every field is a primitive or a String, so default Java serialization captures the
 * whole object. No serialVersionUID is declared, so Java derives one from the class structure.
 * Adding, removing or retyping a field changes that value, and instances serialized earlier will
 * no longer deserialize.
 */
package cn.galvorix.model;

import java.io.Serializable;

public class ImsCollectValue implements Serializable {
    public String m_szNewsID;
    public long m_ulDate;
    public String m_szPolicypic;
    public String m_szCity;
    public String m_szProvince;
    public String m_szType;
    public String m_szIndustry;
    public String m_szDepartment;
    public String m_szTitle;

    public String m_szTechnologyID;
    /**
     * A String, unlike the int and long fields around it, so it is serialized as text.
     */
    public String m_ulViewCount;
    public int m_ulIsCollection;
    public long m_ulAddTime;

    //投融资
    public String baseId;
    public String base_Name;
    public String investType;
    public String investScale;
    public String industryType;
    public String logo;
    public int typeCost;//投资款项类型
    public String originalPrice;
    public long ticketPriceType;//投票金额类型
    public String budgetAmount;
    public String brief;

    /**
     * These are separate fields from baseId and base_Name above; Java treats each spelling as its
     * own member, so setting one leaves the other untouched.
     */
    public String base_Id;
    public String baseName;
    public String scale;
    public String loanTerm;//借款期限
    public String loanLimit;//借款总额
    public String repaymentMethod;//还款方式
    public String financeIntroduction;
    public String image;
    public String favorited_Count;
    public String statusType;
    public String title;
    public String base_CreateTime;
    public String startTime;
    public String ticketOvertime;
    public String targetAmount;

    //创新
    public String m_strKeyword;
    public String pics;

    //平台
    public String m_strTitle;
    public String m_strType;
    public String pic;

    //招商
    public String m_strField;
    public String tollStandard;

    //搭地方
    public double rate_Reputation;
    public String province;
    public String district;
    public String user_Count;
    public String city;
    public String cityId;
    public String sortNo;
    public String imgHead;
    public String org_ScopeBussiness;
    public String banner;
    public String industry;
    public String financeType;
    public String financeStep;
    public String purpose;

    public int leaseState;
}
