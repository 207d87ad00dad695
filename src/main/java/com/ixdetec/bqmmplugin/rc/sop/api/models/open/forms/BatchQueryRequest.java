package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import java.util.List;

/**
 * Body of the batch query of emoticons by code.
 */
public class BatchQueryRequest {
    /**
     * If written by JsonSerializer, a null list leaves the codes member out.
     */
    private List<String> codes;

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
