/*
 * Plain data bean for one crowd-sourcing record, with a getter and setter for each private field.
 * There is no declared constructor, so new instances hold null strings and zero ints.
 */
package cn.galvorix.model;

public class CrowdSourcing
{
    private String authentication_Id;
    private String base_CreateTime;
    private String base_Id;
    private String base_Name;
    private String base_UpdateTime;
    private String brief;
    /**
     * Budget and delivery cycle are strings, so any unit or format passes through unchanged.
     */
    private String budgetAmount;
    private String deliveryCycle;
    private String endTime;
    /**
     * The creator id is an int while base_Id is a String; the class does not relate them.
     */
    private int id_Creator;
    private String industryType;
    private String startTime;
    private int viewCount;
    /**
     * Audit id and status default to 0, the same value as an explicit 0.
     */
    private int audit_Id;
    private int audit_Status;
    private String audit_Time;
    private String introduction;
    /**
     * Opinion and note are free text that is only stored and returned.
     */
    private String audit_Opinion;
    private String base_Note ;
    public String getBase_Id()
    {
        return base_Id;
    }
    /**
     * Direct assignment; a null id is accepted.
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
     * There is no check on which status values are valid.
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

    /**
     * Returns the stored text as is, or null when it was never set.
     */
    public String getBudgetAmount()
    {
        return budgetAmount;
    }

    public void setBudgetAmount(String budgetAmount)
    {
        this.budgetAmount = budgetAmount;
    }

    public String getDeliveryCycle()
    {
        return deliveryCycle;
    }

    /**
     * Accepts any string; no format for the cycle is enforced.
     */
    public void setDeliveryCycle(String deliveryCycle)
    {
        this.deliveryCycle = deliveryCycle;
    }

    public String getEndTime()
    {
        return endTime;
    }

    /**
     * endTime is not compared with startTime anywhere in this class.
     */
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public int getId_Creator()
    {
        return id_Creator;
    }

    /**
     * Any int, including a negative one, is stored as given.
     */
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


    public int getViewCount()
    {
        return viewCount;
    }

    /**
     * There is no lower bound; the count is stored exactly as passed.
     */
    public void setViewCount(int viewCount)
    {
        this.viewCount = viewCount;
    }
    public String getIntroduction()
    {
        return introduction;
    }
    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }
    public String getAudit_Opinion()
    {
        return audit_Opinion;
    }
    /**
     * Replaces any earlier opinion; nothing is appended.
     */
    public void setAudit_Opinion(String audit_Opinion)
    {
        this.audit_Opinion = audit_Opinion;
    }
    public String getBase_Note()
    {
        return base_Note;
    }
    /**
     * Stores the note reference directly, and later reads return this same reference.
     */
    public void setBase_Note(String base_Note)
    {
        this.base_Note = base_Note;
    }
}
