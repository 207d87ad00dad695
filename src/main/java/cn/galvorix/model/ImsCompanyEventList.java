/*
 * Wraps a list of ImsCompany records, exposed through a getter and setter.
 */
package cn.galvorix.model;

import java.util.ArrayList;
import java.util.List;

public class ImsCompanyEventList{

    private ArrayList<ImsCompany> m_list;

    public ImsCompanyEventList(String strMsg, int iSelectIndex) {

    }
    public ImsCompanyEventList(List<ImsCompany> list) {
        // The cast accepts only an ArrayList or null; any other List implementation throws
        // ClassCastException here.
        this.m_list = (ArrayList<ImsCompany>) list;
    }

    public ArrayList<ImsCompany> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<ImsCompany> m_list) {
        this.m_list = m_list;
    }
}
