package com.ixdetec.bqmmplugin.rc.sop.api.client.core.open.statistics;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;

/**
 * Notes a finished package download (package guid and action).
 */
public final class DownloadReporter {

    private DownloadReporter() {
    }

    /**
     * Only writes a debug line: report("p1", "download") logs "download finished for package p1".
     */
    public static void report(String packageGuid, String action) {
        KJLoger.debug(action + " finished for package " + packageGuid);
    }
}
