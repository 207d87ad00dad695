/*
 * Pairs an industry name with a selection flag. Both default to null and false until the setters
 * run, and the class is Serializable.
 */
package cn.galvorix.model;

import java.io.Serializable;

public class SetIndustryListEntity implements Serializable {

    private boolean isSelect;
    private String m_szName;

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
