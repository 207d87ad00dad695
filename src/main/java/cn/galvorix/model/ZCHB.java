/*
 * Plain data holder: five private String fields, each with a getter and setter that store and
 * return the value as given, with no validation or conversion.
 */
package cn.galvorix.model;

public class ZCHB {

    private String base_Id;
    private String id_CrowdFunding;
    private String returnBrief;
    private String returnTime;
    /**
     * Amounts and times are kept as text, so any parsing or arithmetic has to happen wherever the
     * value is read.
     */
    private String targetAmount;

    public String getBase_Id() {
        return base_Id;
    }

    public void setBase_Id(String base_Id) {
        this.base_Id = base_Id;
    }

    public String getId_CrowdFunding() {
        return id_CrowdFunding;
    }

    public void setId_CrowdFunding(String id_CrowdFunding) {
        this.id_CrowdFunding = id_CrowdFunding;
    }

    public String getReturnBrief() {
        return returnBrief;
    }

    public void setReturnBrief(String returnBrief) {
        this.returnBrief = returnBrief;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }
}
