/*
 * Writes one debug line made of the action, a space, then the emoticons' guids joined by commas. A
 * null or empty list leaves only the action and a trailing space.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.analytics.client.report.events;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.util.List;

/**
 * Notes an action on emoticons (e.g. "send") with the emoticons it concerned.
 */
public final class SopEventLogger {

    private SopEventLogger() {
    }

    public static void log(String action, List<Emoticon> emoticons) {
        StringBuilder guids = new StringBuilder();
        if (emoticons != null) {
            for (Emoticon e : emoticons) {
                if (guids.length() > 0) {
                    guids.append(',');
                }
                guids.append(e.getGuid());
            }
        }
        KJLoger.debug(action + " " + guids);
    }
}
