/*
 * Describes one grid cell by a name, an int image value and a check flag.
 */
package cn.galvorix.model;

public class GridItem {
    private int m_nImage;
    private String m_szName;

    /**
     * Public and also reachable through isM_IsCheck and setM_IsCheck; both routes touch the same
     * field.
     */
    public boolean m_IsCheck;

    public GridItem(String name, int image) {
        m_szName = name;
        m_nImage = image;
    }

    public GridItem(String name, int image, boolean IsCheck) {
        m_szName = name;
        m_nImage = image;
        m_IsCheck = IsCheck;
    }

    /**
     * With only a name, the image stays 0 and the check flag false.
     */
    public GridItem(String name) {
        m_szName = name;
    }

    public void setImage(int image) {
        m_nImage = image;
    }

    public int getImage() {
        return m_nImage;
    }

    public void setName(String name) {
        m_szName = name;
    }

    public String getName() {
        return m_szName;
    }


    public boolean isM_IsCheck() {
        return m_IsCheck;
    }

    public void setM_IsCheck(boolean m_IsCheck) {
        this.m_IsCheck = m_IsCheck;
    }
}
