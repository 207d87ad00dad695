/*
 * Plain holder for one joined organisation row, with getters and setters over public fields. No
 * constructor is declared, so every field is null until set, and the two counts are kept as
 * strings with no number parsing here.
 */
package cn.galvorix.model;

/**
 * 入驻机构
 */
public class EntrepreneurOrgJoinListEntity {
    public String m_szUid;//机构Id
    public String m_szSpaceName;//机构名字
    public String m_img;//机构图标
    /**
     * Kept as a String, so callers convert it before doing arithmetic.
     */
    public String m_ulFhNum;//孵化项目数
    public String m_ulJoinNum;//加盟项目数

    public String getM_szUid() {
        return m_szUid;
    }

    public void setM_szUid(String m_szUid) {
        this.m_szUid = m_szUid;
    }

    public String getM_szSpaceName() {
        return m_szSpaceName;
    }

    public void setM_szSpaceName(String m_szSpaceName) {
        this.m_szSpaceName = m_szSpaceName;
    }

    public String getM_ulFhNum() {
        return m_ulFhNum;
    }

    public void setM_ulFhNum(String m_ulFhNum) {
        this.m_ulFhNum = m_ulFhNum;
    }

    public String getM_ulJoinNum() {
        return m_ulJoinNum;
    }

    public void setM_ulJoinNum(String m_ulJoinNum) {
        this.m_ulJoinNum = m_ulJoinNum;
    }

    public String getM_img() {
        return m_img;
    }

    public void setM_img(String m_img) {
        this.m_img = m_img;
    }

}
