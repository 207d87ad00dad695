/*
 * Plain holder pairing an organization type with its organization count, reached either through
 * the public fields or through getters and setters that add no checks.
 */
package cn.galvorix.model;

public class EntrepreneurEnterTypeEntity {
    /**
     * 机构类型
     */
    public String m_szOrgType;
    /**
     * 机构数目
     */
    public long m_ulOrgNum;

    /**
     * 获得机构类型
     */
    public String getM_szOrgType() {
        return m_szOrgType;
    }

    /**
     * 设置机构类型
     */
    public void setM_szOrgType(String m_szOrgType) {
        this.m_szOrgType = m_szOrgType;
    }

    /**
     * 获得机构数目
     */
    public long getM_ulOrgNum() {
        return m_ulOrgNum;
    }

    /**
     * 设置机构数目
     */
    public void setM_ulOrgNum(long m_ulOrgNum) {
        this.m_ulOrgNum = m_ulOrgNum;
    }
}
