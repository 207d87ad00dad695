/*
 * Holds one entry of a friend search list, either a text entry or a user, group or
 * department-member record, with m_flag marking which constructor filled it. Section and list
 * positions can be kept alongside through the getters and setters.
 */
package cn.galvorix.model;

public class SearchFriendModel {

    public int m_szType;
    public String m_szText;
    public ImsUserInfo m_imsUserInfo;
    /**
     * Set by the constructors: 0 for text, 1 for user, 2 for group and 3 for department member.
     * The four-argument constructor does not assign it, so it keeps the default 0.
     */
    public int m_flag;

    public ImsGroupInfo m_imsGroupInfo;
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public ImsDepartMember m_imsDepartMember;

    public SearchFriendModel() {
    }

    public SearchFriendModel(int szType, ImsGroupInfo imsGroupInfo) {
        this.m_szType = szType;
        this.m_imsGroupInfo = imsGroupInfo;
        m_flag = 2;
    }

    public SearchFriendModel(int szType, ImsDepartMember imsDepartMember) {
        this.m_szType = szType;
        this.m_imsDepartMember = imsDepartMember;
        m_flag = 3;
    }

    public SearchFriendModel(int szType, ImsUserInfo imsUserInfo) {
        this.m_szType = szType;
        this.m_imsUserInfo = imsUserInfo;
        m_flag = 1;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int sectionPosition;

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public int listPosition;

    public SearchFriendModel(int szType, String szText) {
        this.m_szType = szType;
        this.m_szText = szText;
        m_flag = 0;
    }

    public SearchFriendModel(int szType, String szText, int sectionPosition, int listPosition) {
        this.m_szType = szType;
        this.m_szText = szText;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    @Override
    public String toString() {
        // Returns null for entries built from a user, group or department member, because only the
        // text constructors set m_szText.
        return m_szText;
    }

}
