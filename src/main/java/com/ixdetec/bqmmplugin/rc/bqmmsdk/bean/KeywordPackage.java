package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;

/**
 * The keyword table sent by the emoji service: whether it changed (update "1"), the url prefix of
 * its images and the table itself as JSON text.
 */
public class KeywordPackage implements Serializable {
    /**
     * Fixed serial version; changing fields or their types can break reading instances serialized
     * before.
     */
    private static final long serialVersionUID = 1L;

    private String baseUrl;
    private String update;
    /**
     * Kept as unparsed JSON text.
     */
    private String dataList;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }
}
