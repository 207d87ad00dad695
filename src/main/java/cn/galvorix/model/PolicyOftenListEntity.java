/*
 * A Serializable place record holding province, city and district, plus an int count, accessed
 * through getters and setters. PolicyOftenComparator orders these records by the count, highest
 * first.
 */
package cn.galvorix.model;

import java.io.Serializable;

public class PolicyOftenListEntity implements Serializable{
    private String m_szProvince;
    private String m_szCity;
    private String m_szDistrict;
    /**
     * The int that PolicyOftenComparator compares. It stays 0 until the setter is called.
     */
    private int m_szCount;

    public PolicyOftenListEntity() {
    }

    public String getM_szProvince() {
        return m_szProvince;
    }

    public void setM_szProvince(String m_szProvince) {
        this.m_szProvince = m_szProvince;
    }

    public String getM_szCity() {
        return m_szCity;
    }

    public void setM_szCity(String m_szCity) {
        this.m_szCity = m_szCity;
    }

    public String getM_szDistrict() {
        return m_szDistrict;
    }

    public void setM_szDistrict(String m_szDistrict) {
        this.m_szDistrict = m_szDistrict;
    }

    public int getM_szCount() {
        return m_szCount;
    }

    public void setM_szCount(int m_szCount) {
        this.m_szCount = m_szCount;
    }
}
