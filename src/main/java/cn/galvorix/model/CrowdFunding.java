/*
 * Plain data bean for one crowd-funding record: every private field has a getter and a setter. The
 * class declares no constructor, so new instances start with null strings and zero ints.
 */
package cn.galvorix.model;

public class CrowdFunding
{
    /**
     * Times, amounts and type values are kept as strings, and nothing here parses or checks their
     * format.
     */
    private String authentication_Id;
    private String base_CreateTime;
    private String base_Id;
    private String base_Name;
    private String base_UpdateTime;
    private String brief;
    private String endTime;
    /**
     * Numeric id kept as an int, unlike base_Id, which is a String.
     */
    private int id_Creator;
    private String industryType;
    private String startTime;
    private String statusType;
    /**
     * Stored as text, so no rounding or number conversion happens in this class.
     */
    private String targetAmount;
    private int viewCount;
    /**
     * The audit fields read 0 until set, so 0 cannot be told apart from a value never assigned.
     */
    private int audit_Id;
    private int audit_Status;
    /**
     * Held as a string rather than a date type.
     */
    private String audit_Time;
    private String logo;
    private String introduction;
    public String getBase_Id()
    {
        return base_Id;
    }
    /**
     * Setters assign directly, without null or range checks.
     */
    public void setBase_Id(String base_Id)
    {
        this.base_Id = base_Id;
    }
    public int getAudit_Id()
    {
        return audit_Id;
    }
    public void setAudit_Id(int audit_Id)
    {
        this.audit_Id = audit_Id;
    }
    public int getAudit_Status()
    {
        return audit_Status;
    }
    /**
     * Any int is accepted; no set of allowed statuses is enforced here.
     */
    public void setAudit_Status(int audit_Status)
    {
        this.audit_Status = audit_Status;
    }
    public String getAudit_Time()
    {
        return audit_Time;
    }
    public void setAudit_Time(String audit_Time)
    {
        this.audit_Time = audit_Time;
    }

    public String getAuthentication_Id()
    {
        return authentication_Id;
    }

    public void setAuthentication_Id(String authentication_Id)
    {
        this.authentication_Id = authentication_Id;
    }

    public String getBase_CreateTime()
    {
        return base_CreateTime;
    }

    public void setBase_CreateTime(String base_CreateTime)
    {
        this.base_CreateTime = base_CreateTime;
    }

    public String getBase_Name()
    {
        return base_Name;
    }

    public void setBase_Name(String base_Name)
    {
        this.base_Name = base_Name;
    }

    public String getBase_UpdateTime()
    {
        return base_UpdateTime;
    }

    public void setBase_UpdateTime(String base_UpdateTime)
    {
        this.base_UpdateTime = base_UpdateTime;
    }

    public String getBrief()
    {
        return brief;
    }

    public void setBrief(String brief)
    {
        this.brief = brief;
    }

    public String getEndTime()
    {
        return endTime;
    }

    /**
     * No ordering against startTime is checked; both are free strings.
     */
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public int getId_Creator()
    {
        return id_Creator;
    }

    public void setId_Creator(int id_Creator)
    {
        this.id_Creator = id_Creator;
    }

    public String getIndustryType()
    {
        return industryType;
    }

    public void setIndustryType(String industryType)
    {
        this.industryType = industryType;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getStatusType()
    {
        return statusType;
    }

    public void setStatusType(String statusType)
    {
        this.statusType = statusType;
    }

    /**
     * Returns the stored string unchanged, or null if it was never set.
     */
    public String getTargetAmount()
    {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount)
    {
        this.targetAmount = targetAmount;
    }

    public int getViewCount()
    {
        return viewCount;
    }

    /**
     * Negative counts are accepted as given.
     */
    public void setViewCount(int viewCount)
    {
        this.viewCount = viewCount;
    }
    public String getLogo()
    {
        return logo;
    }
    /**
     * Accepts any string, including null or empty.
     */
    public void setLogo(String logo)
    {
        this.logo = logo;
    }
    public String getIntroduction()
    {
        return introduction;
    }
    /**
     * Like every setter here, it replaces the previous value with no side effects.
     */
    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }
}
