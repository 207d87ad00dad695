package cn.galvorix.model;

import java.io.Serializable;

/**
 * Serializable, so value must also be serializable. ImsCollectValue is.
 */
public class ImsCollect implements Serializable{
    public ImsCollectValue value;
    public String category;
    public String relId;
    public String createtime;
    /**
     * This is selection state only. It starts false.
     */
    public boolean m_bSelected=false;
}
