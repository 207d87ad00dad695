/*
 * One row of a contact search list. m_type is meant to hold ITEM or SECTION, and each constructor
 * fills one payload: a department, user, group, conversation search result, or text. m_flag tells
 * the payloads apart: 4 for a conversation result, 2 for a group, 0 for text, and 10 for a
 * type-only row, while department and user rows take the flag from the caller. The constructor
 * that takes positions leaves m_flag at its default of 0.
 */
package cn.galvorix.model;

import io.rong.imlib.model.SearchConversationResult;

public class SearchContactModel {

    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public ImsDepartItem m_imsDepartmentItem;
    public ImsGroupInfo m_imsGroupInfo;
    public ImsUserInfo m_imsUserInfo;
    public SearchConversationResult m_result;
    /**
     * Compared against ITEM or SECTION, though the constructors accept any int.
     */
    public int m_type;
    public int m_flag;
    public String m_text;
    /**
     * Default 0. Set by the setters or by the four-argument constructor.
     */
    public int listPosition;
    public int sectionPosition;

    public SearchContactModel(int szType, ImsDepartItem ImsDepartItem, int flag) {
        m_type = szType;
        m_imsDepartmentItem = ImsDepartItem;
        m_flag = flag;
    }

    public SearchContactModel(int szType, ImsUserInfo imsUserInfo, int flag) {
        m_type = szType;
        m_imsUserInfo = imsUserInfo;
        m_flag = flag;
    }

    public SearchContactModel(int szType, SearchConversationResult result) {
        m_type = szType;
        m_result = result;
        m_flag = 4;
    }

    public SearchContactModel(int szType, ImsGroupInfo imsGroupInfo) {
        m_type = szType;
        m_imsGroupInfo = imsGroupInfo;
        m_flag = 2;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public SearchContactModel(int type, String text) {
        m_type = type;
        m_text = text;
        m_flag = 0;
    }

    public SearchContactModel(int type) {
        m_type = type;
        m_flag = 10;
    }

    public SearchContactModel(int type, String text, int sectionPosition, int listPosition) {
        m_type = type;
        m_text = text;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    @Override
    public String toString() {
        // Returns null for rows built without text, such as user, group or department rows.
        return m_text;
    }
}
