/*
 * Pairs a classify id, which may be null because it is an Integer, with a name.
 */
package cn.galvorix.model;

public class ImsMainPageClassify {
    public Integer m_id;
    public String m_classifyName;
}
