/*
 * Pairs a group id with its name, plus a change flag that starts false in both constructors.
 */
package cn.galvorix.model;

public class ImsGroupItem {
    public long m_ulGroupID;
    public String m_szGroupName;

    public boolean  m_bIsChanged;
    public ImsGroupItem(long ulGroupID, String szGroupName)
    {
        m_ulGroupID = ulGroupID;
        m_szGroupName = szGroupName;
    }
    /**
     * Defaults to id 0 and an empty name, so m_szGroupName is not null on this path.
     */
    public ImsGroupItem()
    {
        m_ulGroupID = 0;
        m_szGroupName = "";
    }
}
