/*
 * Plain holder of a search entry's type, content, reminder text and two image values.
 */
package cn.galvorix.model;

public class SearchModel {

    public String m_szType;
    public String m_szContent;
    public String m_szRemindContent;
    public int m_nImage;
    public int m_nRemindImage;

}
