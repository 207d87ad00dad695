/*
 * Plain bean for the details of one sourcing record, with private fields reached only through
 * getters and setters. It has no parsing, Parcel or Serializable support, so whatever builds it
 * must fill it through the setters. Every setter stores its value as given, with no checks.
 */
package cn.galvorix.model;

public class SourcingDetail {

    /**
     * Stored as an int and defaults to 0 until set.
     */
    private int isCollection;//收藏ID
    private String base_Id;//基础主表ID
    private int audit_Id;//发布ID
    /**
     * Trade status is an int, while the separate status field below is a String; nothing in this
     * class links the two.
     */
    private int audit_Status;//交易状态
    /**
     * Every time value here (audit, create, update, start and end) is kept as a string, so no date
     * parsing or ordering check happens in this class.
     */
    private String audit_Time;//发布时间
    private String authentication_Id;//认证主表ID
    private String base_CreateTime;//创建时间
    private String base_Name;//名称
    private String base_UpdateTime;//更新时间
    private String brief;//备注
    /**
     * Budget and delivery cycle are strings rather than numbers, so any formatting is left to
     * whoever reads them.
     */
    private String budgetAmount;//预算
    private String deliveryCycle;//交货周期
    private String endTime;//结束时间
    /**
     * The creator id is an int here, while ServerOrgEntity holds its creator id as a long.
     */
    private int id_Creator;
    private String industryType;//行业类型
    private String startTime;//开始时间
    /**
     * View count is an int defaulting to 0, and nothing in this class increments it.
     */
    private int viewCount;//浏览量
    private String status;


    /**
     * Getters return the stored value directly, so an unset String field returns null.
     */
    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public String getBase_Id() {
        return base_Id;
    }

    public void setBase_Id(String base_Id) {
        this.base_Id = base_Id;
    }

    public int getAudit_Id() {
        return audit_Id;
    }

    public void setAudit_Id(int audit_Id) {
        this.audit_Id = audit_Id;
    }

    public int getAudit_Status() {
        return audit_Status;
    }

    public void setAudit_Status(int audit_Status) {
        this.audit_Status = audit_Status;
    }

    public String getAudit_Time() {
        return audit_Time;
    }

    public void setAudit_Time(String audit_Time) {
        this.audit_Time = audit_Time;
    }

    public String getAuthentication_Id() {
        return authentication_Id;
    }

    public void setAuthentication_Id(String authentication_Id) {
        this.authentication_Id = authentication_Id;
    }

    public String getBase_CreateTime() {
        return base_CreateTime;
    }

    public void setBase_CreateTime(String base_CreateTime) {
        this.base_CreateTime = base_CreateTime;
    }

    public String getBase_Name() {
        return base_Name;
    }

    public void setBase_Name(String base_Name) {
        this.base_Name = base_Name;
    }

    public String getBase_UpdateTime() {
        return base_UpdateTime;
    }

    public void setBase_UpdateTime(String base_UpdateTime) {
        this.base_UpdateTime = base_UpdateTime;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBudgetAmount() {
        return budgetAmount;
    }

    public void setBudgetAmount(String budgetAmount) {
        this.budgetAmount = budgetAmount;
    }

    public String getDeliveryCycle() {
        return deliveryCycle;
    }

    public void setDeliveryCycle(String deliveryCycle) {
        this.deliveryCycle = deliveryCycle;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getId_Creator() {
        return id_Creator;
    }

    public void setId_Creator(int id_Creator) {
        this.id_Creator = id_Creator;
    }

    public String getIndustryType() {
        return industryType;
    }

    public void setIndustryType(String industryType) {
        this.industryType = industryType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
