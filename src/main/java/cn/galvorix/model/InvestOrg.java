package cn.galvorix.model;

/**
 * A finance organisation (金融机构) as the organisation list returns it: name, picture, region and industry.
 */
public class InvestOrg {

    /**
     * Spelled baseId, unlike base_Id in Base and BaseSpace; keep each name as it is.
     */
    private String baseId;
    private String baseName;
    private String pic;
    /**
     * The region is held in three separate parts (province, city, district), each a text of its
     * own.
     */
    private String province;
    private String city;
    private String district;
    private String industry;

    public String getBaseId() {
        return baseId;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getPic() {
        return pic;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getIndustry() {
        return industry;
    }
}
