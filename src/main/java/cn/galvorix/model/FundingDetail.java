/*
 * Holds the details of one funding item as a bean with private fields, paired getters and setters,
 * and no logic of its own. No constructor is declared, so the int fields start at 0 and every
 * String, as well as list, starts null until a setter runs. Times and the target amount stay
 * strings, so any parsing or formatting happens in the caller.
 */
package cn.galvorix.model;

import java.util.List;

public class FundingDetail {
	private String base_Id;
	private String brief;
	private int id_Creator;// 用户id
	private String audit_Time;
	private int audit_Id;
	private int audit_Status;
	private String industryType;
	private String authentication_Id;
	/**
	 * startTime and endTime are independent strings; nothing here checks that one comes before the
	 * other.
	 */
	private String endTime;
	private String statusType;
	private String startTime;
	private String base_UpdateTime;
	private String base_CreateTime;
	private String base_Name;
	/**
	 * Held as text; no numeric check or conversion happens in this class.
	 */
	private String targetAmount;
	private int viewCount;
	/**
	 * getList and setList pass this reference through unchanged, so changes made through a
	 * returned list show up in this object too.
	 */
	private List<ZCHB> list;
	/**
	 * Stored as an int; before setIsCollection runs it reads 0.
	 */
	private int isCollection;
	private String logo;

	public int getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public String getAuthentication_Id() {
		return authentication_Id;
	}

	public void setAuthentication_Id(String authentication_Id) {
		this.authentication_Id = authentication_Id;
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

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getTargetAmount() {
		return targetAmount;
	}

	public void setTargetAmount(String targetAmount) {
		this.targetAmount = targetAmount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<ZCHB> getList() {
		return list;
	}

	public void setList(List<ZCHB> list) {
		this.list = list;
	}

}
