/*
 * Plain data holder for a coded type entry: an id, a name, creation and update times, code number
 * and code type fields, and an integer sort value, all exposed through getters and setters.
 */
package cn.galvorix.model;

public class KindType {
    private String base_Id;
    private String base_CreateTime;
    private String base_Name;
    private String base_UpdateTime;
    private String code_No;
    private String code_TypeNo;
    private String code_Type;
    /**
     * Defaults to 0 until setSort is called.
     */
    private int sort;

    public String getBase_Id() {
        return base_Id;
    }

    /**
     * Setters store what they receive without checks, so null and empty strings pass through
     * unchanged and any int is accepted.
     */
    public void setBase_Id(String base_Id) {
        this.base_Id = base_Id;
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

    public String getCode_No() {
        return code_No;
    }

    public void setCode_No(String code_No) {
        this.code_No = code_No;
    }

    public String getCode_TypeNo() {
        return code_TypeNo;
    }

    public void setCode_TypeNo(String code_TypeNo) {
        this.code_TypeNo = code_TypeNo;
    }

    public String getCode_Type() {
        return code_Type;
    }

    public void setCode_Type(String code_Type) {
        this.code_Type = code_Type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
