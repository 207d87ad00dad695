/*
 * Bare holder of an int id and a name, both public fields.
 */
package cn.galvorix.model;

public class BasePopUpWindowModel
{
    public int m_nId;
    public String m_szName;
}
