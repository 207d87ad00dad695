package cn.galvorix.model;

/**
 * One sign-in of the user's footprint for a month (v1/oa/footprint): the place as coordinates
 * (text), its province/city/area and address, the photo, remark and time of the sign-in.
 */
public class FootPrint
{
    /**
     * Holds the same fields as SignModel, but only through getters and without Parcelable, so a
     * footprint cannot be put in an Intent the way a SignModel can.
     */
    private String m_szName;
    private String m_szAddress;
    private String m_szImage;
    private String m_szRemark;
    private String m_szCreateTime;
    /**
     * The coordinates are text, not numbers; a caller must parse them and handle null.
     */
    private String latitude;
    private String longitude;
    private String province;
    private String city;
    private String area;

    public String getM_szName()
    {
        return m_szName;
    }

    public String getM_szAddress()
    {
        return m_szAddress;
    }

    public String getM_szImage()
    {
        return m_szImage;
    }

    public String getM_szRemark()
    {
        return m_szRemark;
    }

    public String getM_szCreateTime()
    {
        return m_szCreateTime;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public String getProvince()
    {
        return province;
    }

    public String getCity()
    {
        return city;
    }

    public String getArea()
    {
        return area;
    }
}
