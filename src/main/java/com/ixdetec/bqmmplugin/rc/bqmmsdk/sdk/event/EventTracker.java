/*
 * Turns user actions into BQMMEvent records stored through EmojiDao, each holding the event name,
 * the save time, a duration and the optional parameters as a JSON string. Nothing is stored until
 * init() has run. Timed events pair beginTiming with endTiming by event name. The other public
 * methods only forward to track or to these two.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Records user actions as {@link BQMMEvent} rows through {@link EmojiDao}. Timed events (visit
 * times) are started with beginTiming and stored with their duration by endTiming. The other
 * method names are the same two calls under the names the callers use.
 */
public final class EventTracker {

    /**
     * Start time per event name, guarded by the class lock. A second beginTiming for the same name
     * replaces the first, so only the latest start counts, and endTiming removes the entry so each
     * start is used at most once.
     */
    private static final Map<String, Long> START_TIMES = new HashMap<String, Long>();
    private static boolean initialized;

    private EventTracker() {
    }

    /**
     * Enables recording; events before init are dropped.
     */
    public static synchronized void init() {
        initialized = true;
        // Drops starts recorded before init, so an endTiming for them stores nothing.
        START_TIMES.clear();
    }

    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, BQMMEventParam param) {
        save(eventName, param, 0);
    }

    public static void trackEvent(String eventName) {
        track(eventName, null);
    }

    public static void trackEvent(String eventName, BQMMEventParam param) {
        track(eventName, param);
    }

    public static void trackWithParam(String eventName, BQMMEventParam param) {
        track(eventName, param);
    }

    public static void trackEventWithParam(String eventName, BQMMEventParam param) {
        track(eventName, param);
    }

    public static void logEvent(String eventName) {
        track(eventName, null);
    }

    public static void logEventWithParam(String eventName, BQMMEventParam param) {
        track(eventName, param);
    }

    public static void report(String eventName, BQMMEventParam param) {
        track(eventName, param);
    }

    public static synchronized void beginTiming(String eventName) {
        START_TIMES.put(eventName, System.currentTimeMillis());
    }

    public static void startTimeTracking(String eventName) {
        beginTiming(eventName);
    }

    public static void trackDuration(String eventName) {
        beginTiming(eventName);
    }

    public static void beginEvent(String eventName) {
        beginTiming(eventName);
    }

    /**
     * Stores the event with the time since beginTiming; without a start it is ignored.
     */
    public static void endTiming(String eventName) {
        Long start;
        synchronized (EventTracker.class) {
            // The entry is removed under the lock and saved outside it, so the database write does
            // not hold the class lock. The entry is gone even when save then drops the event
            // because init has not run.
            start = START_TIMES.remove(eventName);
        }
        if (start != null) {
            // Example: a begin at 1000 ms and an end at 4500 ms store a duration of 3500; untimed
            // events go through track with duration 0.
            save(eventName, null, System.currentTimeMillis() - start);
        }
    }

    public static void endTimeTracking(String eventName) {
        endTiming(eventName);
    }

    public static void endEvent(String eventName) {
        endTiming(eventName);
    }

    private static void save(String eventName, BQMMEventParam param, long duration) {
        if (!initialized) {
            return;
        }
        BQMMEvent event = new BQMMEvent();
        event.setEventName(eventName);
        // This is the save time, so for a timed event it marks the end, not the start.
        event.setEventTime(System.currentTimeMillis());
        event.setDuration(duration);
        event.setParams(toJson(param));
        EmojiDao.getInstance().saveEvent(event);
    }

    /**
     * putOpt skips null values, so only parameters that are set appear. index is written only when
     * it is 0 or more, and promotion is always written. For example, packageId "p1" with index -1
     * gives an object holding packageId and promotion only. With no param, or on JSONException,
     * this returns null and the event is stored without params.
     */
    private static String toJson(BQMMEventParam param) {
        if (param == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("packageId", param.getPackageId());
            json.putOpt("emojiId", param.getEmojiId());
            json.putOpt("emojiCode", param.getEmojiCode());
            json.putOpt("categoryId", param.getCategoryId());
            json.putOpt("keyword", param.getKeyword());
            json.putOpt("isNew", param.getIsNew());
            json.putOpt("unicodeString", param.getUnicodeString());
            if (param.getIndex() >= 0) {
                json.put("index", param.getIndex());
            }
            json.put("promotion", param.getPromotion());
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
