package cn.galvorix.model;

import java.io.Serializable;

/**
 * Serializable, so value must also be serializable. ImsCollect1 is.
 */
public class ImsCollect implements Serializable{
    public ImsCollect1 value;
    public String category;
    public String relId;
    public String createtime;
    /**
     * This is selection state only. It starts false.
     */
    public boolean m_bSelected=false;
}
