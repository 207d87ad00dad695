package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * A label attached to a package or an emoticon.
 */
public class Tags {
    /**
     * One label. Packages and emoticons hold them as List<Tags>.
     */
    private String guid;
    private String label;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
